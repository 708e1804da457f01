/*
 * Factory whose deserializers are AWSILocaleDeserializer instances for the given Java and XML
 * types.
 */
package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;

public class AWSILocaleDeserializerFactory extends BaseDeserializerFactory
{
    public static DeserializerFactory create(Class javaType, QName xmlType)
    {
        return new AWSILocaleDeserializerFactory(javaType, xmlType);
    }

    public AWSILocaleDeserializerFactory(Class javaType, QName xmlType)
    {
        // BaseDeserializerFactory takes the deserializer class, then the XML type, then the Java
        // type, which is a different order from this constructor's parameters.
        super(AWSILocaleDeserializer.class, xmlType, javaType);
    }
}
