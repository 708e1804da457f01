/*
 * Rebuilds a java.util.Locale from child elements named language, country and variant. Each child
 * gets an xsd:string SimpleDeserializer whose target is this deserializer. currentId records which
 * component the child fills when setValue receives its string. valueComplete builds the Locale
 * once components are ready; missing components stay empty strings.
 */
package mellano.awsi.ser;

import java.util.Locale;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.encoding.DeserializerTarget;
import org.apache.axis.encoding.ser.SimpleDeserializer;
import org.apache.axis.message.SOAPHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AWSILocaleDeserializer extends DeserializerImpl
{
    private String language = "";
    private String country = "";
    private String variant = "";
    /**
     * 1 means language, 2 country and 3 variant; set each time a child handler is created.
     */
    private int currentId;

    public AWSILocaleDeserializer(Class javaType, QName xmlType)
    {
    }

    public SOAPHandler onStartChild(String namespace,
                                    String localName,
                                    String prefix,
                                    Attributes attributes,
                                    DeserializationContext context)
            throws SAXException
    {
        if ("language".equals(localName))
        {
            return getHandler(1);
        }
        else if ("country".equals(localName))
        {
            return getHandler(2);
        }
        else if ("variant".equals(localName))
        {
            return getHandler(3);
        }

        // Any other child element name is rejected.
        throw new SAXException("Unexpected child of the character element");
    }

    private SOAPHandler getHandler(int id)
    {
        SimpleDeserializer dser = new SimpleDeserializer(String.class, Constants.XSD_STRING);
        // A DeserializerTarget on this deserializer with a null hint routes the child's finished
        // string back through setValue.
        dser.registerValueTarget(new DeserializerTarget(this, null));
        addChildDeserializer(dser);
        // currentId is overwritten for each child, so setValue assigns a value to the most
        // recently started child; for example, <country> sets 2 and " US " is stored in country as
        // "US".
        currentId = id;
        return dser;
    }

    public void setValue(Object value)
    {

        // Null values are ignored, and an id outside 1 to 3 changes nothing.
        if (value != null)
        {
            String s = String.valueOf(value).trim();
            switch(currentId)
            {
                case 1:
                    language = s;
                    break;
                case 2:
                    country = s;
                    break;
                case 3:
                    variant = s;
                    break;
            }
        }
    }

    public void valueComplete() throws SAXException
    {
        // Example: language "en", country "US" and variant "" give Locale en_US; the base
        // valueComplete runs whether or not the Locale was built.
        if (componentsReady())
        {
            value = new Locale(language, country, variant);
        }

        super.valueComplete();
    }
}
