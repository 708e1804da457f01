package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.ser.BaseSerializerFactory;

public class AWSITimeZoneSerializerFactory extends BaseSerializerFactory
{
    /** Construct a Factory */
    public static SerializerFactory create(Class javaType,QName xmlType)
    {
        return new AWSITimeZoneSerializerFactory(javaType,xmlType);
    }

    /**
     * Creates the standard SerializerFactory for serializing <code>TimeZone</code>
     * instances within complex objects.
     * @param javaType -
     *            java type to offer serialization services for
     * @param xmlType -
     *            xml type to offer serialization services for
     */

    public AWSITimeZoneSerializerFactory(Class javaType,QName xmlType)
    {
        // The parent receives the serializer class, then the XML type, then the Java type.
        super(AWSITimeZoneSerializer.class,xmlType,javaType);
    }
}
