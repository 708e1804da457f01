/*
 * Hands Axis AWSIComplexCharacterDeserializer instances for one Java and XML type pair; the static
 * create method only builds a new factory.
 */
package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;

/**
 * Factory for AWSIComplexCharacterDeserializer.
 */
public class AWSIComplexCharacterDeserializerFactory extends BaseDeserializerFactory{
	public AWSIComplexCharacterDeserializerFactory(Class javaType, QName xmlType) {
		// Argument order follows the base class: deserializer class, then XML type, then Java
		// type.
		super(AWSIComplexCharacterDeserializer.class, xmlType, javaType);
	}
	
	public static DeserializerFactory create(Class javaType, QName xmlType){
		return new AWSIComplexCharacterDeserializerFactory(javaType, xmlType);
	}
}
