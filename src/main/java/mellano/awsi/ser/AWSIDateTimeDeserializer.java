package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.CalendarDeserializer;

/**
 * An extension of the CalendarDeserializer class that supports 
 * a custom serialized NIL date-time value.
 *
 * See: getNilDateTime in SerConstants
 */
public class AWSIDateTimeDeserializer extends CalendarDeserializer
{
	public AWSIDateTimeDeserializer(Class javaType, QName xmlType) {
		super(javaType, xmlType);
	}

	/**
	 * Take the String representation of a date-time and return the deserialized value for it.
	 * Values starting with the configured NIL date-time are returned as null.
	 * @param source the date-time text
	 */
	public Object makeValue(String source){
		if(source != null)	// trim surrounding whitespace
			source = source.trim();
		String nilDateTime = SerConstants.getNilDateTime();
		// This is a prefix match, so the NIL value followed by more text, such as a zone suffix,
		// also yields null. Null or empty text yields null.
		if(source != null && nilDateTime != null) {
			if(source.startsWith(nilDateTime))
				return null;
		}
		if(source == null || source.length() == 0)
			return null;
		// Now parse the value
		Object res = super.makeValue(source);
		return res;
	}
}
