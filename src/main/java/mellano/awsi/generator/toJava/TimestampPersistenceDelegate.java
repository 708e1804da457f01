/*
 * Tells a java.beans Encoder to rebuild a Timestamp or other Date through the class's long
 * constructor, passing the getTime milliseconds, so only millisecond precision is carried; objects
 * that are not Dates give a null expression.
 */
package mellano.awsi.generator.toJava;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;
import java.sql.Timestamp;
import java.util.Date;

public class TimestampPersistenceDelegate
    extends PersistenceDelegate
{
    public Class[] supportedTypes()
    {
        return new Class[] { Timestamp.class };
    }

    protected Expression instantiate(Object oldInstance, Encoder out)
    {
        Expression res = null;
        if( oldInstance instanceof Date )
        {
            Date dt = (Date)oldInstance;
            Object[] args = new Object[]{new Long(dt.getTime())};
            res = new Expression(oldInstance, oldInstance.getClass(), "new", args);
        }
        return res;
    }
}
