package mellano.awsi.ser;

import mellano.awsi.common.AWSIProperties;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.ser.SimpleSerializer;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

/**
 * Serializer for the 'char' simple type.
 * Values that are not less than #20 are output as is. 
 * Values that are less than the character #20 are output as the configured "default.nonprintable.character.value" property. 
 */
public class AWSICharacterSerializer extends SimpleSerializer {

	/** The type name for the simple built-in type of char ("char"). */
	public static final String CHAR_TYPE_NAME = "char";

	/** The qualified name for the simple built-in type of char ("char" in the default WS namespace). */
	public static final QName CHAR_QNAME = new QName("http://ws.vendor.example", CHAR_TYPE_NAME); 

	public static final String DEFAULT_CHAR_PN = "default.nonprintable.character.value";
	/**
	 * Fallback used when the "default.nonprintable.character.value" property is absent or empty.
	 */
	protected char DEFAULT_DEF_CHAR = '?';
	protected char defaultCharValue;

	public AWSICharacterSerializer(Class javaType, QName xmlType) {
		super(javaType, xmlType);
		init();
	}
	
	public AWSICharacterSerializer(Class javaType, QName xmlType, TypeDesc typeDesc) {
		super(javaType, xmlType, typeDesc);
		init();
	}
	
	/**
	 * Reads the property once, when the serializer is built, so later property changes do not
	 * affect an existing instance.
	 */
	protected void init()
	{
		String defaultChar = AWSIProperties.getProperty(DEFAULT_CHAR_PN);
		if(defaultChar==null || defaultChar.length()==0)
			defaultCharValue = DEFAULT_DEF_CHAR;
		else
		{
			// A one-character value is used as is. A longer value is taken as delimited: the first
			// and last characters are dropped and the first enclosed one is used. For example
			// "[x]" gives 'x' and "[xy]" also gives 'x'. At least one character must sit between
			// the delimiters.
			if(defaultChar.length()==1)
				defaultCharValue = defaultChar.charAt(0);
			else
			{
				// Strip the surrounding delimiters and take the first enclosed character
				String val = defaultChar.substring(1, defaultChar.length()-1);
				defaultCharValue = val.charAt(0);
			}
		}
		
	}

	/**
	 * Get the String value of a Character object.
	 * Outputs the default non-printable character value if the value is less than the character #20. 
	 * @param value the Character Object
	 * @param context the SerializationContext within which we're working 
	 * @return String containing the string-formatted value
	 */
	public String getValueAsString(Object value, SerializationContext context) {
		// A null Character serializes as null text.
		if (value == null)
			return null;
		
		// If the Character passed-in is not a char, the following will throw ClassCastException (as expected):
		char charval = (char)((Character) value);
		// Only code points below 0x20, such as tab (0x09) or newline (0x0A), are replaced. Space
		// (0x20) and everything above it pass through, so 'A' stays 'A'.
		char val = charval < 0x20? defaultCharValue : charval; 
																
		String s = new String(new char[] { val });
		
		return s;
	}
		
	/**
	 * Emit schema information for a Java char.
	 * This is in the format as shown: <FONT COLOR=BLUE>
	 * <PRE>
	 *    &lt;simpleType name="char">
	 *      &lt;restriction base="xsd:string">
	 *        &lt;length value="1" />
	 *      &lt;/restriction>
	 *    &lt;/simpleType></PRE></FONT>
	 * @param javaType the java.lang.Class of the bean being serialized
	 * @param types an object representing everything in the <wsdl:types> section.
	 */
	public Element writeSchema(Class javaType, Types types) throws Exception {

		String typeName = CHAR_TYPE_NAME;
		return writeSimpleChar(types, typeName);
	}
	
	/**
	 * Builds a string restriction of length 1 named typeName and registers it in the vendor
	 * namespace. The complex serializer refers to that namespace when it names "SimpleChar".
	 */
	protected Element writeSimpleChar(final Types types, final String typeName) throws Exception{
		Element simpleType, restriction, length;
		final String xsdUri = "http://www.w3.org/2001/XMLSchema";

		String s = types.getQNameString(new QName(xsdUri, "simpleType"));
		simpleType = types.createElement(s);
		simpleType.setAttribute("name", typeName);
		s = types.getQNameString(new QName(xsdUri, "restriction"));
		restriction = types.createElement(s);
		s = types.getQNameString(new QName(xsdUri, "string")); 
		restriction.setAttribute("base", s);
		simpleType.appendChild(restriction);
		
		s = types.getQNameString(new QName(xsdUri, "length")); 
		length = types.createElement(s);
		length.setAttribute("value", "1");
		restriction.appendChild(length);

		types.writeSchemaElement("http://ws.vendor.example", simpleType);
		return simpleType;
	}
}
