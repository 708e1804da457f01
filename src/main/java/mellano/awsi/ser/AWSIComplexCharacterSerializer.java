package mellano.awsi.ser;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.utils.Messages;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

/**
 * Serializer for the 'char' complex type.
 */
public class AWSIComplexCharacterSerializer extends AWSICharacterSerializer {
	
	public static final String SIMPLE_CHAR_TYPE_NAME = "SimpleChar";
	public static final QName SIMPLE_CHAR_QNAME = new QName("http://ws.vendor.example", SIMPLE_CHAR_TYPE_NAME);
	/**
	 * Used in encoded style, where the SimpleChar child is written without a namespace.
	 */
	public static final QName SIMPLE_CHAR_QNAME_NO_NS = new QName("", SIMPLE_CHAR_TYPE_NAME);

	public AWSIComplexCharacterSerializer(Class javaType, QName xmlType) {
		super(javaType, xmlType);
	}
	
	public AWSIComplexCharacterSerializer(Class javaType, QName xmlType, TypeDesc typeDesc) {
		super(javaType, xmlType, typeDesc);
	}

	/**
	 * Actually do the serialization of this Character object.
	 */
	public void serialize(QName name, Attributes attributes, Object value,
	                      SerializationContext context)
	throws IOException {
		
		Class cls = value == null ? null : value.getClass();
		// Null is accepted and still produces the wrapper element. Any other non-Character value
		// fails with an IOException.
		if (value == null || cls == Character.class || cls == char.class) {
			// The caller's name and attributes go on the outer element. The inner SimpleChar
			// element gets no attributes.
			context.startElement(name, attributes);
			
			// The value is wrapped in a SimpleChar child element, unqualified when encoded
			QName QNforRes = SIMPLE_CHAR_QNAME;
			if(context.isEncoded())
				QNforRes = SIMPLE_CHAR_QNAME_NO_NS;
			
			// Goes through the inherited simple serialization, so values below 0x20 are replaced
			// here as well.
			super.serialize(QNforRes, null, value, context);
			context.endElement();
		} else {
			throw new IOException(Messages.getMessage("cantSerialize02"));
		}
		
	}
	
	// Cache of the SimpleChar element written per Types instance, so it is emitted only once
	private static Map simpleTypes = Collections.synchronizedMap(new WeakHashMap());

	/**
	 * Emits a complexType named "char" holding a sequence with one SimpleChar element, typed by
	 * the SimpleChar simple type.
	 */
	public Element writeSchema(Class javaType, Types types) throws Exception {

		// First emit the simpleChar type as an element here
		// so we don't have to dig through the bean properties.
		final String xsdUri = "http://www.w3.org/2001/XMLSchema";

		String simpleTypeName = SIMPLE_CHAR_QNAME.getLocalPart();

		// The SimpleChar simple type is written only on the first call for a given Types object.
		// Later calls reuse the cached element, so the type is not emitted twice.
		Element simpleType = (Element) simpleTypes.get(types);
		if (simpleType == null) {
			simpleType = writeSimpleChar(types, simpleTypeName);
			simpleTypes.put(types, simpleType);
		}
		
		String typeName = CHAR_QNAME.getLocalPart();
		
		String s = types.getQNameString(new QName(xsdUri, "complexType"));
		Element complexType = types.createElement(s);
		complexType.setAttribute("name", typeName);
		s = types.getQNameString(new QName(xsdUri, "sequence"));
		Element sequence = types.createElement(s);
		complexType.appendChild(sequence);
		
		s = types.getQNameString(new QName(xsdUri, "element")); 
		Element element = types.createElement(s);
		// Must match the namespace writeSimpleChar registers the simple type in.
		s = types.getQNameString(new QName(
		                             "http://ws.vendor.example", 
		                             simpleTypeName));
		element.setAttribute("type", s);
		element.setAttribute("name", simpleTypeName);
		sequence.appendChild(element);

		types.writeSchemaElement("http://ws.vendor.example", complexType);
		
		return complexType;
	}
}
