/*
 * Maps java.util.Locale to a complex XML type whose sequence holds the language, country and
 * variant strings. writeSchema declares that type, and serialize writes one outer element with
 * three children by calling the SimpleSerializer superclass once per field. Before each of those
 * calls serialize sets currentId, and getValueAsString switches on it to pick the matching Locale
 * getter. The field id and the child name must therefore be set together and in the same order.
 */
package mellano.awsi.ser;

import java.io.IOException;
import java.util.Locale;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.ser.SimpleSerializer;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

public class AWSILocaleSerializer extends SimpleSerializer
{
    /**
     * The local part of this name becomes the complexType name, and the three field names below
     * serve both as schema element names and as output child names.
     */
    public static final QName LOCALE_QNAME = new QName("http://ws.vendor.example","Locale");
    public static final String LANGUAGE_FIELD_NAME = "language";
    public static final QName LANGUAGE_FIELD_QNAME = new QName("http://ws.vendor.example",LANGUAGE_FIELD_NAME);
    /**
     * The no-namespace names are used for SOAP-encoded output and the namespaced names for literal
     * output.
     */
    public static final QName LANGUAGE_FIELD_QNAME_NO_NS = new QName("",LANGUAGE_FIELD_NAME);

    public static final String COUNTRY_FIELD_NAME = "country";
    public static final QName COUNTRY_FIELD_QNAME = new QName("http://ws.vendor.example",COUNTRY_FIELD_NAME);
    public static final QName COUNTRY_FIELD_QNAME_NO_NS = new QName("",COUNTRY_FIELD_NAME);

    public static final String VARIANT_FIELD_NAME = "variant";
    public static final QName VARIANT_FIELD_QNAME = new QName("http://ws.vendor.example",VARIANT_FIELD_NAME);
    public static final QName VARIANT_FIELD_QNAME_NO_NS = new QName("",VARIANT_FIELD_NAME);

    /**
     * Ids 1 to 3 select the getter in getValueAsString, and any other value yields null, including
     * the default 0 before the first serialize.
     */
    static final int LANGUAGE_FIELD_ID = 1;
    static final int COUNTRY_FIELD_ID = 2;
    static final int VARIANT_FIELD_ID = 3;

    /** The id of the field currently being serialized */
    private int currentId;

    /**
     * Base (serializer) constructor.
     * 
     * @param javaType -
     *            java type of the object to serialize
     * @param xmlType -
     *            xml type of the object to serialize
     */
    public AWSILocaleSerializer(Class javaType,QName xmlType)
    {
        super(javaType,xmlType);
    }

    /**
     * Writes the XML Schema for the Locale
     */
    public Element writeSchema(Class javaType,Types types) throws Exception
    {

       String TARGET_NAMESPACE = "http://ws.vendor.example";
        String LOCALE_TYPE_NAME = LOCALE_QNAME.getLocalPart();
        
        String XSD_NAMESPACE = org.apache.axis.Constants.URI_2001_SCHEMA_XSD;

        /* Field Qualified Names */
        String XSD_COMPLEX_TYPE = types.getQNameString(new QName(XSD_NAMESPACE,"complexType"));
        String XSD_SEQUENCE = types.getQNameString(new QName(XSD_NAMESPACE,"sequence"));
        String XSD_ELEMENT = types.getQNameString(new QName(XSD_NAMESPACE,"element"));
        String XSD_STRING = types.getQNameString(new QName(XSD_NAMESPACE,"string"));

        Element complexType = types.createElement(XSD_COMPLEX_TYPE);
        complexType.setAttribute("name",LOCALE_TYPE_NAME);

        // The sequence order language, country, variant matches the order in which serialize
        // writes the children.
        Element sequence = types.createElement(XSD_SEQUENCE);
        Element element = types.createElement(XSD_ELEMENT);
        element.setAttribute("name",LANGUAGE_FIELD_NAME);
        element.setAttribute("type",XSD_STRING);
        sequence.appendChild(element);

        element = types.createElement(XSD_ELEMENT);
        element.setAttribute("name",COUNTRY_FIELD_NAME);
        element.setAttribute("type",XSD_STRING);
        sequence.appendChild(element);

        element = types.createElement(XSD_ELEMENT);
        element.setAttribute("name",VARIANT_FIELD_NAME);
        element.setAttribute("type",XSD_STRING);
        sequence.appendChild(element);

        complexType.appendChild(sequence);

        // The complex type is registered under the vendor namespace, not the XML Schema namespace
        // that supplied the prefixed element names.
        types.writeSchemaElement(TARGET_NAMESPACE,complexType);

        return complexType;
    }

    /**
     * Serializes the given <code>Locale</code>.
     */
    public void serialize(QName name,Attributes attributes,Object value,SerializationContext context) throws IOException
    {
        // Opens the outer element with the caller's name and attributes, and the children written
        // below nest inside it until endElement.
        context.startElement(name,attributes);

        // Both branches emit the same three values and differ only in whether the child names
        // carry the vendor namespace, so for new Locale("en","US") the children hold en, then US,
        // then the variant.
        if (context.isEncoded())
        {
            // The text of each child comes from getValueAsString, which reads currentId, so it is
            // set before each superclass call.
            currentId = LANGUAGE_FIELD_ID;
            super.serialize(LANGUAGE_FIELD_QNAME_NO_NS,null,value,context);
            currentId = COUNTRY_FIELD_ID;
            super.serialize(COUNTRY_FIELD_QNAME_NO_NS,null,value,context);
            currentId = VARIANT_FIELD_ID;
            super.serialize(VARIANT_FIELD_QNAME_NO_NS,null,value,context);
        }
        else
        {
            currentId = LANGUAGE_FIELD_ID;
            super.serialize(LANGUAGE_FIELD_QNAME,null,value,context);
            currentId = COUNTRY_FIELD_ID;
            super.serialize(COUNTRY_FIELD_QNAME,null,value,context);
            currentId = VARIANT_FIELD_ID;
            super.serialize(VARIANT_FIELD_QNAME,null,value,context);
        }

        context.endElement();
    }

    public String getValueAsString(Object value,SerializationContext context)
    {
        if (value != null)
        {
            // A value that is not a Locale fails here with ClassCastException.
            Locale locale = (Locale) value;

            switch (currentId)
            {
              case LANGUAGE_FIELD_ID :
                return locale.getLanguage();
              case COUNTRY_FIELD_ID :
                return locale.getCountry();
              case VARIANT_FIELD_ID :
                return locale.getVariant();
            }
        }

        // Reached for a null value or for a currentId outside 1 to 3.
        return null;
    }
}
