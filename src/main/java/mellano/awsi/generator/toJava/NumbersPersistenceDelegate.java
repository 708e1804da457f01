/*
 * A java.beans persistence delegate that lets an encoder write BigInteger, BigDecimal and the Axis
 * unsigned number types as an expression that calls the class with the value's toString text.
 * supportedTypes lists the classes it is meant to be registered for.
 */
package mellano.awsi.generator.toJava;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;
import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.axis.types.UnsignedByte;
import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedLong;
import org.apache.axis.types.UnsignedShort;

public class NumbersPersistenceDelegate extends PersistenceDelegate
{

    @SuppressWarnings("unchecked")
    public Class[] supportedTypes()
    {
        // Each listed class is rebuilt by the one-String-argument expression in instantiate, so
        // any class added here needs a constructor taking its own toString form.
        return new Class[]
        {
          BigInteger.class ,
          BigDecimal.class ,
          UnsignedByte.class ,
          UnsignedShort.class ,
          UnsignedInt.class ,
          UnsignedLong.class 
        };
    }

    
    // the number is rebuilt from its String form through the class constructor
    /* (non-Javadoc)
     * @see java.beans.PersistenceDelegate#instantiate(java.lang.Object, java.beans.Encoder)
     */
    protected Expression instantiate(Object oldInstance, @SuppressWarnings("unused") Encoder out)
    {
        // A Class target with method name "newInstance" is run by java.beans as a constructor
        // call; a null instance yields no expression.
        return (oldInstance == null) ? null : new Expression( oldInstance, oldInstance.getClass(), "newInstance", new Object[]{oldInstance.toString()});
    }
}
