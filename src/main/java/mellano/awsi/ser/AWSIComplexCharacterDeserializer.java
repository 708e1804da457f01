package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.encoding.DeserializerTarget;
import org.apache.axis.message.SOAPHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Deserializer for the 'char' complex type.
 */
public class AWSIComplexCharacterDeserializer extends DeserializerImpl {
	/** The java.lang.class for Char. */
	protected Class javaType;

	/**
	 * xmlType is ignored. Only javaType is passed on to the child deserializer.
	 */
	public AWSIComplexCharacterDeserializer(Class javaType, QName xmlType) {
		this.javaType = javaType;
	}

	public SOAPHandler onStartChild(String namespace,
	             String localName,
	             String prefix,
	             Attributes attributes,
	             DeserializationContext context)
	throws SAXException {
		// Only the local name is compared, so SimpleChar is accepted both qualified and
		// unqualified, matching how the serializer writes it. Any other child aborts the parse.
		if (!AWSIComplexCharacterSerializer.SIMPLE_CHAR_QNAME.getLocalPart().equals(localName))
		{
			throw new SAXException("Unexpected child of the character element");
		}
		
		// We found the SimpleChar element; delegate it to the simple character
		// deserializer, whose value becomes the value of this deserializer.
		AWSICharacterDeserializer dser = new AWSICharacterDeserializer(
		                                   javaType,
		                                   AWSIComplexCharacterSerializer.SIMPLE_CHAR_QNAME);
		// The child's value becomes this deserializer's value once the child completes.
		dser.registerValueTarget(new DeserializerTarget(this,null));
		// Registered as a child so this deserializer is not complete before the SimpleChar value
		// arrives.
		addChildDeserializer(dser);
		return dser;
	}
}
