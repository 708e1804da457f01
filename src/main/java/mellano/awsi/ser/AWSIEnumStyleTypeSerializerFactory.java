/*
 * Builds serializers for enum-style classes. The constructor reads the Java type's value-to-name
 * map once through AWSIEnumStyleTypeSupport. Every serializer from getGeneralPurpose shares that
 * map, both for writing values and for listing schema enumerations.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.WSDescriptor;

import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.ser.EnumSerializerFactory;

/**
 * Serializer factory for enum-style types.
 */
public class AWSIEnumStyleTypeSerializerFactory extends EnumSerializerFactory {
    protected Map<Object, String> knownValues = null;

    public static SerializerFactory create (Class javaType, QName xmlType) throws Exception
    {
        return new AWSIEnumStyleTypeSerializerFactory (javaType, xmlType);
    }
            
    public AWSIEnumStyleTypeSerializerFactory(Class javaType, QName xmlType, WSDescriptor descriptor) throws Exception {
        // The descriptor is not used; this behaves like the two-argument constructor.
        this (javaType, xmlType);
    }

    /**
     * 
     *
     * @param javaType 
     * @param xmlType 
     * @throws Exception 
     */
    public AWSIEnumStyleTypeSerializerFactory(Class javaType, QName xmlType) throws Exception {
        super (javaType, xmlType);
        init (javaType);
    }

    protected void init (Class clazz) throws Exception
    {
        // Values map to field names; if two fields hold the same value, only one of their names
        // survives in this inverted map.
        knownValues = mellano.awsi.ser.AWSIEnumStyleTypeSupport.getKnownValues (clazz);
    }
            
    protected Serializer getGeneralPurpose(String mechanismType) {
        Serializer ser = 
            new AWSIEnumStyleTypeSerializer(javaType, xmlType, knownValues);
        return(ser);
    } /* getGeneralPurpose() */

} // class AWSIEnumStyleTypeSerializerFactory
