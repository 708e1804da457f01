/*
 * Tells a java.beans Encoder to rebuild an Axis Time by calling the static newInstance method of
 * its class with the value's Calendar; any other object gives a null expression.
 */
package mellano.awsi.generator.toJava;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

import org.apache.axis.types.Time;

public class TimePersistenceDelegate
    extends PersistenceDelegate
{
    public Class[] supportedTypes()
    {
        return new Class[] { Time.class };
    }

    protected Expression instantiate(Object oldInstance, Encoder out)
    {
        Expression res = null;
        if( oldInstance instanceof Time )
        {
            Time time = (Time)oldInstance;
            Object[] args = new Object[]{time.getAsCalendar()};
            res = new Expression(oldInstance, oldInstance.getClass(), "newInstance", args);
        }
        return res;
    }
}
