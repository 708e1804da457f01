/*
 * Produces AWSIEnumerationSerializer instances for Enumeration values, and registers itself
 * together with the matching deserializer factory in the default type mapping when the class is
 * first initialised.
 */
package mellano.awsi.ser;

import java.util.Enumeration;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DefaultTypeMappingImpl;
import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.ser.VectorSerializerFactory;

public class AWSIEnumerationSerializerFactory extends VectorSerializerFactory
{
    /**
     * Runs once when the class is initialised, so any use of this factory ensures Enumeration is
     * mapped to ENUM_QNAME.
     */
    static
    {
        DefaultTypeMappingImpl.getSingletonDelegate().register(Enumeration.class,
                AWSIEnumerationSerializer.ENUM_QNAME,
                new AWSIEnumerationSerializerFactory(Enumeration.class, AWSIEnumerationSerializer.ENUM_QNAME),
                new AWSIEnumerationDeserializerFactory(Enumeration.class, AWSIEnumerationSerializer.ENUM_QNAME));
    }

    public static SerializerFactory create(Class javaType, QName xmlType)
    {
        return new AWSIEnumerationSerializerFactory(javaType, xmlType);
    }

    public AWSIEnumerationSerializerFactory(Class javaType, QName xmlType)
    {
        // The xmlType argument is not passed on; every instance is bound to ENUM_QNAME.
        super(javaType,
                AWSIEnumerationSerializer.ENUM_QNAME);
        // serClass tells the VectorSerializerFactory base which serializer class to instantiate.
        serClass = AWSIEnumerationSerializer.class;
    }
}
