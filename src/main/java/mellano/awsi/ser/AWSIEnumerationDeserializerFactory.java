package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.ser.VectorDeserializerFactory;

/**
 * This factory creates the AWSI Enumeration Deserializer, a vector
 * deserializer that yields a Java Enumeration.
 */
public class AWSIEnumerationDeserializerFactory extends VectorDeserializerFactory {

    public static DeserializerFactory create (Class javaType, QName xmlType)
    {
        return new AWSIEnumerationDeserializerFactory (javaType, xmlType);
    }

    /**
     * <code>AWSIEnumerationDeserializerFactory</code>
     *
     * @param javaType 
     * @param xmlType 
     */
    public AWSIEnumerationDeserializerFactory(Class javaType, QName xmlType) {
        super (javaType, xmlType);
        // This is set after the base constructor so the factory builds AWSIEnumerationDeserializer
        // instead of the plain vector deserializer.
        deserClass = AWSIEnumerationDeserializer.class;
    } // ctor 

} // class AWSIEnumerationDeserializerFactory
