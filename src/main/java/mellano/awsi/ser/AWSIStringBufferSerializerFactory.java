package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DefaultTypeMappingImpl;
import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.ser.BaseSerializerFactory;

/**
 * This helper class registers serializer-deserializer factories for StringBuffer 
 */
public class AWSIStringBufferSerializerFactory extends BaseSerializerFactory
{
    /**
     * Registration happens once, when this class is first loaded. It pairs this factory with the
     * StringBuffer deserializer factory under SB_QNAME in the shared default type mapping.
     */
    private static final QName XSD_STRING = new QName("http://www.w3.org/2001/XMLSchema","string");
    
    // Registers the StringBuffer factories in the default type mapping when the class is loaded
    static
    {
        
        DefaultTypeMappingImpl.getSingletonDelegate().register(StringBuffer.class,
                AWSIStringBufferSerializer.SB_QNAME,
                new AWSIStringBufferSerializerFactory(StringBuffer.class,AWSIStringBufferSerializer.SB_QNAME),
                new AWSIStringBufferDeserializerFactory(StringBuffer.class,AWSIStringBufferSerializer.SB_QNAME));
    }

    /** Construct a Factory */
    public static SerializerFactory create(Class javaType,QName xmlType)
    {
        // The xmlType argument is ignored here and in the constructor; SB_QNAME is always used.
        return new AWSIStringBufferSerializerFactory(javaType,AWSIStringBufferSerializer.SB_QNAME);
    }

    /**
     * Creates the standard SerializerFactory for serializing <code>StringBuffer</code>
     * instances within complex objects.
     * @param javaType -
     *            java type to offer serialization services for
     * @param xmlType -
     *            xml type to offer serialization services for
     */

    public AWSIStringBufferSerializerFactory(Class javaType,QName xmlType)
    {
        super(AWSIStringBufferSerializer.class,AWSIStringBufferSerializer.SB_QNAME,javaType);
    }
}
