/*
 * Produces AWSIExceptionSerializer instances, and defines the property key that turns off the
 * "where" exception property.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.WSDescriptor;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.SerializerFactory;

public class AWSIExceptionSerializerFactory extends AWSIBeanSerializerFactory
{
    /**
     * Key read with AWSIProperties.getBoolean by the exception serializer and deserializer; when
     * it is true, neither adds the "where" descriptor.
     */
    public static final String DISABLE_AWSI_EXCEPTION_PD = "disable.awsi.exception.pd";


    public static SerializerFactory create(Class javaType, QName xmlType)
    {
        return new AWSIExceptionSerializerFactory(javaType, xmlType);
    }

    public AWSIExceptionSerializerFactory(Class javaType, QName xmlType)
    {
        super(javaType, xmlType);
    }

    public AWSIExceptionSerializerFactory(Class javaType, QName xmlType, WSDescriptor descriptor)
    {
        super(javaType, xmlType, descriptor);
    }

    /**
     * Each call builds a new serializer from this factory's Java type, XML type, type description,
     * property descriptors and service descriptor.
     */
    protected Serializer getGeneralPurpose(String mechanismType)
    {
        return new AWSIExceptionSerializer(javaType, xmlType, typeDesc, propertyDescriptor, descriptor);
    }

}
