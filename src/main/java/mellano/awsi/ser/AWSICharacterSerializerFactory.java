/*
 * Hands Axis AWSICharacterSerializer instances for one Java and XML type pair; the static create
 * method only builds a new factory.
 */
package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.ser.BaseSerializerFactory;

/**
 * Factory for AWSICharacterSerializer.
 */
public class AWSICharacterSerializerFactory extends BaseSerializerFactory {
	public AWSICharacterSerializerFactory(Class javaType, QName xmlType) {
		// Argument order follows the base class: serializer class, then XML type, then Java type.
		super(AWSICharacterSerializer.class, xmlType, javaType);
	}
	
	public static SerializerFactory create(Class javaType, QName xmlType){
		return new AWSICharacterSerializerFactory(javaType, xmlType);
	}
}
