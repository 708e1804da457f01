/*
 * Supplies AWSITimeZoneDeserializer instances through the Axis BaseDeserializerFactory, which
 * receives the deserializer class along with both types.
 */
package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;

public class AWSITimeZoneDeserializerFactory extends BaseDeserializerFactory
{
    public static DeserializerFactory create(Class javaType,QName xmlType)
    {
        return new AWSITimeZoneDeserializerFactory(javaType,xmlType);
    }

    public AWSITimeZoneDeserializerFactory(Class javaType,QName xmlType)
    {
        // The superclass takes xmlType before javaType.
        super(AWSITimeZoneDeserializer.class,xmlType,javaType);
    }

}
