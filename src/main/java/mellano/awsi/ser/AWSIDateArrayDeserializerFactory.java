/*
 * Supplies AWSIDateArrayDeserializer instances for one array type, so that destinations whose
 * component type is a Date come out as Date[].
 */
package mellano.awsi.ser;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.Deserializer;

import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.ser.ArrayDeserializer;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;

/**
 * Factory for AWSIDateArrayDeserializer.
 */
public class AWSIDateArrayDeserializerFactory extends BaseDeserializerFactory {

	public static DeserializerFactory create(Class javaType, QName xmlType)
	{
		return new AWSIDateArrayDeserializerFactory(javaType, xmlType);
	}

	public AWSIDateArrayDeserializerFactory(Class javaType, QName xmlType)
	{
		super(AWSIDateArrayDeserializer.class, xmlType, javaType);
	}

	public Deserializer getDeserializerAs(String mechanismType) {
		// The base factory builds an AWSIDateArrayDeserializer, a subclass of ArrayDeserializer,
		// so this cast holds, and the result is returned unchanged.
		ArrayDeserializer dser = 
			(ArrayDeserializer) super.getDeserializerAs(mechanismType);
		return dser;
	}

}
