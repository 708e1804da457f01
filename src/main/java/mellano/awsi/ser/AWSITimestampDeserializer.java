package mellano.awsi.ser;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.message.SOAPHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Converts XML Schema datetime format into instance of the java.sql.Timestamp.
 */
public class AWSITimestampDeserializer extends AWSIDateTimeDeserializer
{
    public AWSITimestampDeserializer(Class javaType,QName xmlType)
    {
        super(javaType,xmlType);
    }

    /**
     * The <date> child needs no separate handler; its text is collected by this deserializer.
     */
    public SOAPHandler onStartChild(String namespace,String localName,String prefix,Attributes attributes,DeserializationContext context) throws SAXException
    {
        if ("date".equals(localName))
        {
            return this;        // There is no need in creating the child deserializer
        }
        else
        {
            throw new SAXException("Unexpected child of the character element");
        }
    }

    /**
     * Instantiates a new Java type from its String representation.
     * Overrides the parent implementation to be able to set the fractions of second.
     * @param source The string value of the element
     * @return date class instance
     */
    public Object makeValue(String source)
    {
        // Deal with fractional second section
        int nanos = 0;
        if(source != null)
        {
            source = source.trim(); // Need 'trimmed' content for further parsing too!
            // lastIndexOf returns -1 when no period is found, so start is 0 in that case.
            int start = source.lastIndexOf('.') + 1;
            if(start > 0) // Found period
            {
                // Dealing only with the digits following the period
                int length = source.length();
                int end;
                for(end = start; end < length; end++)
                {
                	if(!Character.isDigit(source.charAt(end)))
                	{
                		break;
                	}
                }

                // If too small number digits then just not using the fractions - we doing only major part
                int digits = end - start;
                // Three or fewer digits are left to the parent's millisecond parsing, and nanos
                // stays 0.
                if(digits > 3)
                {
                	// Keep only 9 digits (nanoseconds)
                	if(digits > 9)
                	{
                		digits = 9;
                	}
                	// Extracting the fraction        	
                	String fraction = source.substring(start, start + digits);
                	// Deal with fractional second section
                	nanos = Integer.parseInt(fraction);
                	// Shifting fraction to nanoseconds section
                	switch(9 - digits)
                	{
                	case 5:
                		nanos *= 100000;
                		break;
                	case 4:
                		nanos *= 10000;
                		break;
                	case 3:
                		nanos *= 1000;
                		break;
                	case 2:
                		nanos *= 100;
                		break;
                	case 1:
                		nanos *= 10;
                		break;
                	default:
                		break;
                	}
                	
                	// Zero the fourth fraction digit so the parent parsing doesn't round the milliseconds up
                	if(fraction.charAt(3) >= '5')
                	{
                		// For example, ".12350" becomes ".12300", so the parent sees 123 ms.
                		char[] chars = source.toCharArray();
                		chars[start + 3] = '0';
                		source = new String(chars);
                	}                	
                }
            }
        }

        Object result = super.makeValue(source);
        Timestamp stamp = null;
        Long time = null;
        if(result != null)
        {
            if (result instanceof Calendar)
            {
                time = ((Calendar) result).getTimeInMillis();
            }
            else if (result instanceof Date)
            {
                time = ((Date) result).getTime();
            }
        }
        // A result that is neither a Calendar nor a Date leaves time unset, so null is returned.
        if(time != null)
        {
            stamp = new Timestamp(time);
            if(nanos > 0)
            {
                // setNanos replaces the whole fractional second, including the milliseconds taken
                // from time, with the full parsed precision.
                stamp.setNanos(nanos);
            }
        }
        return stamp;
    }

}
