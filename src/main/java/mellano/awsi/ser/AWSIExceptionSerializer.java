/*
 * Serializes exception classes as beans. updatePD drops the inherited cause and stackTrace
 * properties and may append the "where" ExceptionPD. writeField leaves "where" out of the schema
 * of an exception whose direct superclass is a user exception. checkConstructorCompliance accepts
 * the descriptor's exception class and any class with a public String constructor. The constructor
 * calls updatePD after the base constructor, so the property list is rebuilt from the descriptors
 * the base was given.
 */
package mellano.awsi.ser;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.generator.ExceptionDescriptor;
import mellano.awsi.generator.WSDescriptor;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

public class AWSIExceptionSerializer extends AWSIBeanSerializer
{
    /**
     * Separate copy of the exception class, used by writeField to inspect its direct superclass.
     */
    private Class javaType;

    public AWSIExceptionSerializer(Class javaType, QName xmlType, TypeDesc typeDesc,
                                   BeanPropertyDescriptor[] propertyDescriptor,
                                   WSDescriptor descriptor)
    {
        super(javaType, xmlType, typeDesc, propertyDescriptor, descriptor);
        this.javaType = javaType;
        updatePD();
    }

    protected void updatePD()
    {
        // A null descriptor array counts as zero properties; the extra slot in the list's capacity
        // leaves room for "where".
        int l = propertyDescriptor != null ? propertyDescriptor.length : 0;
        List pdl = new ArrayList(l + 1);

        if (l > 0)
        {
            for (int i = 0; i < l; i++)
            {
                String name = propertyDescriptor[i].getName();
                Class type = propertyDescriptor[i].getType();

                // Drops the Throwable-typed "cause" property, so a chained exception is not
                // written as a field.
                if (Throwable.class == type && "cause".equals(name))
                {
                    continue; // skip the inherited cause property
                }

                if (type.isArray())
                {
                    // Drops the StackTraceElement[] "stackTrace" property.
                    if ("java.lang.StackTraceElement".equals(type.getComponentType().getName()) && "stackTrace".equals(name))
                    {
                        continue; // skip the inherited stack trace property
                    }
                }


                pdl.add(propertyDescriptor[i]);
            }
        }

        // "where" is added only when the disable property is false and, if a TypeDesc exists, that
        // TypeDesc declares a "where" field; with no TypeDesc, not being disabled is enough.
        boolean addWHERE = !AWSIProperties.getBoolean(AWSIExceptionSerializerFactory.DISABLE_AWSI_EXCEPTION_PD);
        if (addWHERE && super.typeDesc != null)
        {
            if (super.typeDesc.getFieldByName("where") == null)
            {
                addWHERE = false;
            }
        }

        if (addWHERE)
        {
            pdl.add(new ExceptionPD());
        }


        // Example: descriptors [message, cause, stackTrace, code] with "where" enabled become
        // [message, code, where].
        BeanPropertyDescriptor[] npd = new BeanPropertyDescriptor[pdl.size()];
        pdl.toArray(npd);
        this.propertyDescriptor = npd;
    }


    protected void writeField(org.apache.axis.wsdl.fromJava.Types types,
                              String fieldName,
                              QName xmlType,
                              Class fieldType,
                              boolean isUnbounded,
                              boolean isOmittable,
                              Element where,
                              boolean isAnonymous,
                              QName itemQName) throws Exception
    {
        // "where" is written only when the direct superclass is null, one of the listed base
        // classes, or a stop class; for example, MyEx extends Exception writes it, but SubEx
        // extends MyEx returns without writing it.
        if ("where".equals(fieldName))
        {
            Class superClass = javaType.getSuperclass();
            List stopClasses = types.getStopClasses();
            if (superClass != null &&
                    superClass != Object.class &&
                    superClass != Exception.class &&
                    superClass != RuntimeException.class &&
                    superClass != Throwable.class &&
                    superClass != RemoteException.class &&
                    superClass != AxisFault.class &&
                    (stopClasses == null || !stopClasses.contains(superClass.getName())))
            {
                return;
            }
        }
        super.writeField(types, fieldName, xmlType, fieldType,
                isUnbounded, isOmittable, where, isAnonymous, itemQName);
    }


    /**
     * Returns without recording anything when javaType is the descriptor's exception class (its
     * root exception class when the class is null) or has a public String constructor; only
     * otherwise does the base check run.
     */
    protected void checkConstructorCompliance(Class javaType, List contradictionsList)
    {

        // the exception declared by the descriptor is exempt from the constructor check

        ExceptionDescriptor apde = descriptor != null ? descriptor.getException() : null;
        Class clz = apde != null ? apde.getCls() : null;
        if (clz == null)
        {
            clz = apde != null ? apde.getRootExceptionCls() : null;
        }

        if (clz != null)
        {
            if (javaType.equals(clz))
            {
                return;
            }
        }


        try
        {
            javaType.getConstructor(new Class[]{String.class});
            return;
        }
        catch (NoSuchMethodException nsmex)
        {
            //ignoring here. parent method will catch it
        }

        super.checkConstructorCompliance(javaType, contradictionsList);
    }
}
