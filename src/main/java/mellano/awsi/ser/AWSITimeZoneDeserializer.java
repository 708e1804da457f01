/*
 * Rebuilds a java.util.TimeZone from an element whose only allowed child is id. onStartChild hands
 * the id text to a String deserializer that reports back through setValue. valueComplete then
 * turns the stored, trimmed id into a TimeZone once the child deserializers are ready.
 */
package mellano.awsi.ser;

import java.util.TimeZone;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.encoding.DeserializerTarget;
import org.apache.axis.encoding.ser.SimpleDeserializer;
import org.apache.axis.message.SOAPHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AWSITimeZoneDeserializer extends DeserializerImpl
{
    /** this represents content of an XML <id> element, ie the region name */
    protected String id;

    /**
     * Both arguments are ignored, and neither type is stored.
     */
    public AWSITimeZoneDeserializer(Class javaType,QName xmlType) 
    {
    }

    public SOAPHandler onStartChild(String namespace,String localName,String prefix,Attributes attributes,DeserializationContext context) throws SAXException
    {
        if ("id".equals(localName))
        {
            SimpleDeserializer dser = new SimpleDeserializer(String.class,Constants.XSD_STRING);

            dser.registerValueTarget(new DeserializerTarget(this, null));
            addChildDeserializer(dser);
            return dser;
        }
        else
        {
            // Any child other than id aborts parsing.
            throw new SAXException("Unexpected child of the character element");
        }
    }

    public void setValue(Object value)
    {
        if (value != null)
        {
            // Trimming strips whitespace around the region name, so " America/New_York " becomes
            // "America/New_York".
            this.id = String.valueOf(value).trim();
        }
    }

    public void valueComplete() throws SAXException
    {
        if (componentsReady())
        {
            // With no id child, id stays null and the result falls back to the JVM default zone.
            if (id == null)
            {
                this.value = TimeZone.getDefault();
            }
            else
            {
                // TimeZone.getTimeZone returns GMT for an id it does not recognise instead of
                // failing.
                value = TimeZone.getTimeZone(id);
            }
        }
        super.valueComplete();
    }
}
