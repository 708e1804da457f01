/*
 * Pseudo property named "where", of type String, exposed on a Throwable; it is always readable and
 * writeable and never indexed. Reading returns either the throwable's stack trace between
 * server-side markers or just its message, depending on SerConstants.isSerializeStackTrace().
 */
package mellano.awsi.ser;

import java.lang.reflect.InvocationTargetException;

import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.JavaUtils;

public class ExceptionPD extends BeanPropertyDescriptor
{
    public static final String PD_NAME = "where";
    private Object value;

    @Override
    public boolean isReadable()
    {
        return true;
    }

    @Override
    public boolean isWriteable()
    {
        return true;
    }

    @Override
    public Object get(Object obj) throws InvocationTargetException, IllegalAccessException
    {
        // obj must be a Throwable; any other object fails the cast with ClassCastException.
        Throwable t = (Throwable) obj;
        if (SerConstants.isSerializeStackTrace())
        {
            return "\n<SERVER SIDE STACK TRACE START>\n" +  JavaUtils.stackToString(t) + "\n<SERVER SIDE STACK TRACE END>\n";
        }
        else
        {
            return t.getMessage();
        }
    }

    @Override
    public void set(Object obj, Object newValue) throws InvocationTargetException, IllegalAccessException
    {
        // The target object is ignored; the value is kept in this descriptor instance and read
        // back through getValue.
        this.value = newValue;
    }

    public String getValue()
    {
        // Returns "null" when set has not been called or was given null.
        return String.valueOf(value);
    }

    @Override
    public boolean isIndexed()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return PD_NAME;
    }

    @Override
    public Class getType()
    {
        return String.class;
    }
}
