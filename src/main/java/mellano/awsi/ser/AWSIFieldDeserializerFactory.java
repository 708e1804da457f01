/*
 * Builds AWSIFieldDeserializer instances and chooses, when the factory is constructed, an
 * Allocator for the target class. Whether that allocator may use the default constructor comes
 * from a FieldSerDescriptor. The descriptor is taken from the WSDescriptor when one is given,
 * otherwise from an optional class named after the type with "_Helper" appended. With no
 * descriptor, UseDefCtor_DEFAULT_VALUE decides.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.FieldSerDescriptor;
import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.ser.undocumented.Allocator;

import java.lang.reflect.Constructor;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.JavaUtils;

public class AWSIFieldDeserializerFactory extends BeanDeserializerFactory
{

    protected Constructor defaultCtor = null;
    /**
     * Chosen once in init and passed to every deserializer this factory builds.
     */
    protected Allocator allocator = null;

    public static DeserializerFactory create(Class javaType, QName xmlType)
    {
        return new AWSIFieldDeserializerFactory(javaType, xmlType);
    }

    public AWSIFieldDeserializerFactory(Class javaType, QName xmlType)
    {
        super(javaType, xmlType);
        init(javaType);
    }

    public AWSIFieldDeserializerFactory(Class javaType, QName xmlType, WSDescriptor descriptor)
    {
        super(javaType, xmlType);
        // descriptor must be non-null here; a null result from getFieldSerDescriptor makes init
        // fall back to UseDefCtor_DEFAULT_VALUE.
        FieldSerDescriptor fieldSerDescriptor = descriptor.getFieldSerDescriptor(javaType);
        init(javaType,fieldSerDescriptor);
    }

    protected void init(Class clazz)
    {
        FieldSerDescriptor fieldSerDescriptor = null;

        // Example: for com.x.Order the helper looked up is com.x.Order_Helper, which must
        // implement FieldSerDescriptOwner and be instantiable with no arguments; any failure
        // leaves the descriptor null.
        String helperClass = clazz.getName() + "_Helper";
        try
        {
            Class helperclazz = ClassUtils.forName(helperClass);
            FieldSerDescriptOwner descowner = (FieldSerDescriptOwner) helperclazz.newInstance();
            fieldSerDescriptor = descowner.getDescriptor();
        }
        catch (java.lang.Throwable th)
        {
            //helper class is not required
        }



        init(clazz,fieldSerDescriptor);
    }

    protected void init(Class clazz, FieldSerDescriptor fieldSerDescriptor)
    {
        // With a descriptor, default-constructor use is allowed unless the descriptor forbids it.
        boolean useCtor =  fieldSerDescriptor==null? UseDefCtor_DEFAULT_VALUE():!fieldSerDescriptor.isForbidDefCtor();

        try
        {
            // A failure is printed, then rethrown as a RuntimeException holding the stack trace
            // text, so constructing the factory fails.
            allocator = Allocator.getAllocatorFor(clazz, useCtor);
        }
        catch (java.lang.Throwable tx)
        {
            System.out.println("Failed to get object allocator for: " + clazz.getName());
            tx.printStackTrace();
            throw new RuntimeException(JavaUtils.stackToString(tx));
        }
    }




    protected Deserializer getGeneralPurpose(String mechanismType) {
    Deserializer deser =
            new AWSIFieldDeserializer(javaType, xmlType, typeDesc, allocator, true);
    return deser;
}

    /**
     * Default for types without a descriptor; subclasses can override it to disallow the default
     * constructor.
     */
    protected boolean UseDefCtor_DEFAULT_VALUE()
    {
        return true;
    }

}
