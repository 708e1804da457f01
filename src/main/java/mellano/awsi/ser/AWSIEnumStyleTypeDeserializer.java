package mellano.awsi.ser;

import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.EnumDeserializer;

/**
 * Deserializes enum-style values by looking up their names in a map of
 * known names.
 */
public class AWSIEnumStyleTypeDeserializer extends EnumDeserializer {
    protected Map<String, Object> knownNames = null;

    protected AWSIEnumStyleTypeDeserializer(Class javaType, QName xmlType, Map<String, Object> knownNames) {
        super(javaType, xmlType);
        this.knownNames = knownNames;
    }
    
    /* (non-Javadoc)
     * @see org.apache.axis.encoding.ser.EnumDeserializer#makeValue(java.lang.String)
     */
    @Override
    public Object makeValue(String source) throws Exception {
        
        // Lookup is by exact field name. An unknown name, or a name whose field holds null, throws
        // IllegalArgumentException carrying the input text.
        Object val = knownNames.get(source);
        if (val == null) {
            throw new IllegalArgumentException((source));
        } // if
        return (val);
    }
    // makeValue()

}
// class AWSIEnumStyleTypeDeserializer
