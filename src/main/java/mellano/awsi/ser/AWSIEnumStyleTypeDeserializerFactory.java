/*
 * Builds deserializers for enum-style classes. The constructor looks up the Java type's known
 * names once through AWSIEnumStyleTypeSupport and keeps them in a field. Each deserializer made
 * later by getGeneralPurpose receives that same map to turn element text into a value. Because
 * init runs inside the constructor, the map is filled before any deserializer is requested.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.WSDescriptor;

import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializerFactory;

/**
 * Deserializer factory for enum-style types.
 */
public class AWSIEnumStyleTypeDeserializerFactory extends EnumDeserializerFactory {
    protected Map<String, Object> knownNames = null;

    public static DeserializerFactory create (Class javaType, QName xmlType) throws Exception
    {
        return new AWSIEnumStyleTypeDeserializerFactory (javaType, xmlType);
    }
            
    public AWSIEnumStyleTypeDeserializerFactory(Class javaType, QName xmlType, WSDescriptor descriptor) throws Exception {
        // The descriptor is not used; the result is the same as with the two-argument constructor.
        this (javaType, xmlType);
    }

    /**
     * 
     *
     * @param javaType 
     * @param xmlType 
     * @throws Exception 
     */
    public AWSIEnumStyleTypeDeserializerFactory(Class javaType, QName xmlType) throws Exception {
        super (javaType, xmlType);
        init (javaType);
    }
    
    protected void init (Class clazz) throws Exception
    {
        // getKnownNames returns a fresh copy of its cached map, so this factory does not share its
        // map with other callers.
        knownNames = mellano.awsi.ser.AWSIEnumStyleTypeSupport.getKnownNames (clazz);
    }
    
    
    protected Deserializer getGeneralPurpose(String mechanismType) {
        Deserializer deser = 
            new AWSIEnumStyleTypeDeserializer(javaType, xmlType, knownNames);
        return(deser);
    } /* getGeneralPurpose() */

}
// class AWSIEnumStyleTypeDeserializerFactory
