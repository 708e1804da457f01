/*
 * Describes java.lang.StringBuffer values in the generated schema as a simple type named
 * StringBuffer that restricts xsd:string, so they appear as plain text. Writing the values
 * themselves is left to the SimpleSerializer superclass.
 */
package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.SimpleSerializer;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

/**
 * Converts java.lang.StringBuffer (string buffer) 
 * to string of XML.
 */
public class AWSIStringBufferSerializer extends SimpleSerializer
{

    public static final String SB_TYPE_NAME = "StringBuffer";
    /**
     * The StringBuffer factory registers the type and builds its serializers under this name.
     */
    public static final QName SB_QNAME = new QName("http://ws.vendor.example",SB_TYPE_NAME);

    /**
     *  Serializer constructor.
     */
    public AWSIStringBufferSerializer(Class javaType,QName xmlType)
    {
        super(javaType,xmlType);
    }

    /**
     * Writes the XML Schema definition for the custom object type
     */
    public Element writeSchema(Class javaType,Types types) throws Exception
    {
        // These local copies repeat the namespace and local part of SB_QNAME, so they must change
        // together or the schema name will drift from the registered name.
        String SB_NAMESPACE = "http://ws.vendor.example";
        String SB_TYPE_NAME = "StringBuffer";

        String XSD_NAMESPACE = org.apache.axis.Constants.URI_2001_SCHEMA_XSD;

        /* Field Qualified Names */
        String XSD_SIMPLE_TYPE = types.getQNameString(new QName(XSD_NAMESPACE,"simpleType"));        
        String XSD_RESTRICTION = types.getQNameString(new QName(XSD_NAMESPACE,"restriction"));
        String XSD_STRING = types.getQNameString(new QName(XSD_NAMESPACE,"string"));

        Element simpleType = types.createElement(XSD_SIMPLE_TYPE);
        simpleType.setAttribute("name",SB_TYPE_NAME);

    
        // The restriction has no facets, so any string is accepted, and its base is the xsd string
        // name as prefixed in this Types document.
        Element restType = types.createElement(XSD_RESTRICTION);
        restType.setAttribute("base",XSD_STRING);
        simpleType.appendChild(restType);
        types.writeSchemaElement(SB_NAMESPACE,simpleType);

        return simpleType;
    }

}
