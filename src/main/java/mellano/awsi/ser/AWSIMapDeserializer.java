package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.ser.MapDeserializer;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Yields an instance of the configured Java map type rather than the parent's default map.
 */
public class AWSIMapDeserializer extends MapDeserializer
{
    protected Class javaType;
    protected QName xmlType;

    /**
     * Constructor taking Java and XML type objects representing the Java Map.
     *
     * @param javaType the Java type of this AWSIMapDeserializer
     * @param xmlType the XML QName of this AWSIMapDeserializer
    */

    public AWSIMapDeserializer(Class javaType,QName xmlType) 
    {
        super();
        this.javaType = javaType;
        this.xmlType = xmlType;
    }

    public void onStartElement(String namespace,String localName,String prefix,Attributes attributes,DeserializationContext context) throws SAXException
    {
        super.onStartElement(namespace,localName,prefix,attributes,context);

        // Creates an instance of the underlying java type
        try
        {
            // This runs after the parent call so that the parent's setup cannot replace it. The
            // type needs an accessible no-argument constructor, and any creation failure is
            // reported only by class name.
            value = javaType.newInstance();
        }
        catch(Exception ex)
        {
            throw new SAXException("Cannot create instance of " + javaType.getName());
        }
    }

}
