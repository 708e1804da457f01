package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.ser.BaseSerializerFactory;

/**
 * The parent receives the serializer class, then the XML type, then the Java type, which is not
 * the order of this constructor's parameters.
 */
public class AWSILocaleSerializerFactory extends BaseSerializerFactory
{
    /** Construct a Factory */
    public static SerializerFactory create(Class javaType,QName xmlType)
    {
        return new AWSILocaleSerializerFactory(javaType,xmlType);
    }

    /**
     * Creates the standard SerializerFactory for serializing <code>Locale</code>
     * instances within complex objects.
     * @param javaType -
     *            java type to offer serialization services for
     * @param xmlType -
     *            xml type to offer serialization services for
     */

    public AWSILocaleSerializerFactory(Class javaType,QName xmlType)
    {
        super(AWSILocaleSerializer.class,xmlType,javaType);
    }
}
