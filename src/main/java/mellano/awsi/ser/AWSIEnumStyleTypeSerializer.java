package mellano.awsi.ser;

import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.ser.EnumSerializer;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

/**
 * Serializes enum-style values by their known names and writes a schema
 * simpleType restricted to those names.
 */
public class AWSIEnumStyleTypeSerializer
    extends EnumSerializer {

    protected Map<Object, String> knownValues = null;
        
    /**
     * 
     *
     * @param javaType 
     * @param xmlType 
     * @param knownValues 
     */
    public AWSIEnumStyleTypeSerializer(Class javaType, QName xmlType, Map<Object, String> knownValues) {
        super(javaType, xmlType);
        this.knownValues = knownValues;
    }

    /**
     * 
     *
     * @param _value 
     * @param _context 
     * @return 
     */
    public String getValueAsString(Object _value, SerializationContext _context) {
        // The lookup tries the value first, then the value's string form. The second lookup
        // matches when a known value is a String equal to that text.
        String name = knownValues.get(_value);
        if (name == null) {
            if (_value != null) {
                name = knownValues.get(_value.toString());
            }
        } /* not found; try toString */ 
        if (name == null) {
            // Null and unknown values throw instead of writing anything.
            throw new IllegalArgumentException((_value == null) ? "null" : _value.toString());
        } // not found with toString() version
        return(name);
    } /* getValueAsString() */
        
    /**
     * <code>writeSchema</code>
     *
     * @param javaType
     * @param types
     * @return
     * @exception Exception 
     */
    public Element writeSchema(Class javaType, Types types) throws Exception {
            
        // xmlType must be non-null
        String xsdUri = "http://www.w3.org/2001/XMLSchema";
        String s = types.getQNameString(new QName(xsdUri, "simpleType"));
        Element simpleType = types.createElement(s);
            
        // Assign name attribute
        simpleType.setAttribute("name", xmlType.getLocalPart());

        // and xsd:restriction base="javaType's superclass's xsd representation"
        s = types.getQNameString(new QName(xsdUri, "restriction"));
        Element restriction = types.createElement(s);
        simpleType.appendChild(restriction);
            
        // Not certain this works for inherited types, as it must be the
        // explicitly base class or its recursive mapping
        Class baseClass = javaType.getSuperclass();
        // A direct subclass of Object, or a Java enum, restricts xsd:string. Any other superclass
        // has its type written into the schema and used as the base.
        String baseType = (baseClass != Object.class && !javaType.isEnum()) ?  
            types.writeType(baseClass, null) :
            types.getQNameString(new QName(xsdUri, "string"));
        restriction.setAttribute("base", baseType);
            
        // and walk through the known names, generating xsd:enumerations
        String[] names = knownValues.values().toArray(new String[0]);
        int names_len = (names == null) ? 0 : names.length;
        for (int i = 0; i < names_len; i++) {
            String name = names[i];
            s = types.getQNameString(new QName(xsdUri, "enumeration"));
            Element enumeration = types.createElement(s);
            enumeration.setAttribute("value", name);
            restriction.appendChild(enumeration);
        } /* for i over names */

        return(simpleType);
    }    // writeSchema()

} // class AWSIEnumStyleTypeSerializer
