/*
 * Supplies the Axis type mapping with factories whose serializers are AWSIDateTimeSerializer
 * instances for one Java type and XML type.
 */
package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.ser.BaseSerializerFactory;

/**
 * Serializer factory producing {@link AWSIDateTimeSerializer} instances.
 */
public class AWSIDateTimeSerializerFactory extends BaseSerializerFactory {

    public static SerializerFactory create(Class _javaType, QName _xmlType) {
        return (SerializerFactory) (new AWSIDateTimeSerializerFactory(_javaType, _xmlType));
    }

    public AWSIDateTimeSerializerFactory(Class _javaType, QName _xmlType) {
        // The base constructor expects the XML type before the Java type, hence the swapped order.
        super(AWSIDateTimeSerializer.class, _xmlType, _javaType);
    }
}
