/*
 * Supplies AWSIDateTimeDeserializer instances, which read date-times as the calendar deserializer
 * does but turn the configured NIL date-time, or empty text, into null.
 */
package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;

/**
 * Factory for AWSIDateTimeDeserializer
 */
public class AWSIDateTimeDeserializerFactory extends BaseDeserializerFactory {
	public AWSIDateTimeDeserializerFactory(Class javaType, QName xmlType) {
		super(AWSIDateTimeDeserializer.class, xmlType, javaType);
	}

	public static DeserializerFactory create(Class javaType, QName xmlType){
		return new AWSIDateTimeDeserializerFactory(javaType, xmlType);
	}
}
