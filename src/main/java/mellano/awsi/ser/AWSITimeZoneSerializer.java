/*
 * Writes java.util.TimeZone as a complex type with one string child, id, holding the zone ID that
 * AWSITimeZoneDeserializer reads back. writeSchema declares that type under the vendor namespace.
 * serialize wraps the superclass output in an outer element, and getValueAsString supplies the ID
 * text for the child.
 */
package mellano.awsi.ser;

import java.io.IOException;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.ser.SimpleSerializer;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

public class AWSITimeZoneSerializer extends SimpleSerializer
{
    public static final QName TIMEZONE_QNAME = new QName("http://ws.vendor.example","TimeZone");
    public static final String ID_FIELD_NAME = "id";
    public static final QName ID_FIELD_QNAME = new QName("http://ws.vendor.example",ID_FIELD_NAME);
    /**
     * The unqualified child name is used for SOAP-encoded output, and the namespaced one above for
     * literal output.
     */
    public static final QName ID_FIELD_QNAME_NO_NS = new QName("", ID_FIELD_NAME);

    /**
     * Base (serializer) constructor.
     * 
     * @param javaType -
     *            java type of the object to serialize
     * @param xmlType -
     *            xml type of the object to serialize
     */
    public AWSITimeZoneSerializer(Class javaType,QName xmlType)
    {
        super(javaType,xmlType);
    }

    /**
     * Writes the XML Schema for the TimeZone
     */
    public Element writeSchema(Class javaType,Types types) throws Exception
    {
        String TIMEZONE_NAMESPACE = "http://ws.vendor.example";
        String TIMEZONE_TYPE_NAME = TIMEZONE_QNAME.getLocalPart();
        
        String XSD_NAMESPACE = org.apache.axis.Constants.URI_2001_SCHEMA_XSD;

        /* Field Qualified Names */
        String XSD_COMPLEX_TYPE = types.getQNameString(new QName(XSD_NAMESPACE,"complexType"));
        String XSD_SEQUENCE = types.getQNameString(new QName(XSD_NAMESPACE,"sequence"));
        String XSD_ELEMENT = types.getQNameString(new QName(XSD_NAMESPACE,"element"));
        String XSD_STRING = types.getQNameString(new QName(XSD_NAMESPACE,"string"));

        Element complexType = types.createElement(XSD_COMPLEX_TYPE);
        complexType.setAttribute("name",TIMEZONE_TYPE_NAME);

        // The single element must keep the local name id, because the deserializer matches
        // children only by that local name.
        Element sequence = types.createElement(XSD_SEQUENCE);
        Element element = types.createElement(XSD_ELEMENT);
        element.setAttribute("name",ID_FIELD_NAME);
        element.setAttribute("type",XSD_STRING);

        sequence.appendChild(element);
        complexType.appendChild(sequence);

        types.writeSchemaElement(TIMEZONE_NAMESPACE,complexType);

        return complexType;
    }

    public void serialize(QName name,Attributes attributes,Object value,SerializationContext context) throws IOException
    {
        // The outer element takes the caller's name and attributes, and the superclass writes the
        // id child inside it with no attributes.
        context.startElement(name,attributes);

        // The two branches differ only in whether the id child name carries the vendor namespace.
        if (context.isEncoded())
        {
            super.serialize(ID_FIELD_QNAME_NO_NS,null,value,context);
        }
        else
        {
            super.serialize(ID_FIELD_QNAME,null,value,context);
        }

        context.endElement();
    }

    public String getValueAsString(Object value,SerializationContext context)
    {
        if (value != null)
        {
            // A value that is not a TimeZone fails here with ClassCastException. getID yields a
            // region name such as America/New_York, which TimeZone.getTimeZone maps back to that
            // zone on reading.
            TimeZone timezone = (TimeZone) value;
            return timezone.getID();
        }
        // A null value yields null text for the id child.
        return null;
    }

}
