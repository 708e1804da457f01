/*
 * Deserializes exception beans and hands them back wrapped in RemoteException. updatePD adds an
 * ExceptionPD under the key "where" unless the disable property is set. instantiate reads that
 * message to build the exception through a String constructor, then calls commit on each
 * LazyBeanPD in the property map with the new object. valueComplete replaces the finished
 * Throwable with a RemoteException that carries it as its cause.
 */
package mellano.awsi.ser;

import mellano.awsi.common.AWSIProperties;

import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.xml.sax.SAXException;

public class AWSIExceptionDeserializer extends AwsiLazyBeanDeserializer
{

    public AWSIExceptionDeserializer(Class javaType, QName xmlType)
    {
        super(javaType, xmlType);
    }


    public AWSIExceptionDeserializer(Class javaType, QName xmlType, TypeDesc typeDesc)
    {
        super(javaType, xmlType, typeDesc);
    }

    public AWSIExceptionDeserializer(Class javaType, QName xmlType, TypeDesc typeDesc, Map propertyMap)
    {
        super(javaType, xmlType, typeDesc, propertyMap);
    }

    /**
     * "where" is also the key that instantiate and valueComplete read back, so all three must use
     * the same name.
     */
    protected void updatePD()
    {
        super.updatePD();
        if (!AWSIProperties.getBoolean(AWSIExceptionSerializerFactory.DISABLE_AWSI_EXCEPTION_PD))
        {
            super.propertyMap.put("where", new ExceptionPD());
        }

    }


    /**
     * Example: a "where" value of "disk full" leads to javaType's String constructor being called
     * with "disk full".
     */
    protected Object instantiate() throws Exception
    {
        ExceptionPD epd = (ExceptionPD) propertyMap.get("where");
        String msg = null;
        if (epd != null)
        {
            msg = epd.getValue();
        }

        Exception e = null;

        // With a null or empty message no constructor is called; an existing value that is an
        // Exception is reused, and otherwise null is returned.
        if (msg != null && msg.length() > 0)
        {
            Constructor ctor = null;

            try
            {
                ctor = javaType.getConstructor(new Class[]{String.class});
                e = (Exception) ctor.newInstance(new Object[]{msg});
            }
            catch (Exception ex)
            {
                System.err.println("Exception deserialization warning! Class "+ javaType.getName() + " has no constructor (String param). Using default constructor. The exception message may be lost.");
                // Fallback when the String constructor is missing or fails: the no-argument
                // constructor is used, and a failure here propagates to the caller.
                ctor = javaType.getConstructor(null);
                e = (Exception) ctor.newInstance(null);
            }
        }
        else if (value instanceof Exception)
        {
            e = (Exception) value;
        }

        // RemoteException instances do not have bean properties copied onto them.
        if (e != null && !(e instanceof RemoteException))
        {
            Iterator iter = propertyMap.values().iterator();
            while (iter.hasNext())
            {
                Object val = iter.next();
                // Only LazyBeanPD entries are committed; a commit failure is logged and skipped,
                // so one property without a setter does not stop the others.
                if (val instanceof LazyBeanPD)
                {
                    LazyBeanPD lbpd = (LazyBeanPD) val;
                    try
                    {
                        lbpd.commit(e);
                    }
                    catch (Exception ex)
                    {
                        System.err.println("Exception deserialization warning! Cannot set value for "+ lbpd.getName() + ':' +lbpd.getType() + ". Probably the field has no corresponding setter");
                    }
                }
            }

        }

        return e;
    }

    public void valueComplete() throws SAXException
    {
        try
        {
        super.valueComplete();
        // Example: an IllegalStateException whose "where" is "bad state" becomes
        // RemoteException("RemoteException: bad state") with that exception as its cause; with no
        // "where" the text reads "RemoteException: null".
        if ((value instanceof Throwable) && !(value instanceof RemoteException))
        {
            Throwable curr = (Throwable) value;
            ExceptionPD epd = (ExceptionPD) propertyMap.get("where");
            String msg = null;
            if (epd != null)
            {
                msg = epd.getValue();
            }
            RemoteException re = new RemoteException("RemoteException: " + msg, curr);
            value = re;
        }
        }
        catch(Throwable th)
        {
                    // Any failure is printed and then signalled to the caller as a SAXException.
                    th.printStackTrace();
                    if (th instanceof SAXException)
                    {
                        throw (SAXException) th;
                    }
                    // Errors are rethrown unchanged rather than wrapped.
                    if (th instanceof Error)
                    {
                        throw (Error) th;
                    }
                    // SAXException only wraps Exception, so any other Throwable is first wrapped
                    // in a plain Exception.
                    throw new SAXException(th instanceof Exception ? (Exception) th : new Exception(th));
        }


    }


}
