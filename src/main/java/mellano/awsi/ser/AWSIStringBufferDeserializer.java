package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.SimpleDeserializer;

/**
 * Turns the element text into a StringBuffer, pairing with the serializer that writes it as a
 * plain string.
 */
public class AWSIStringBufferDeserializer extends SimpleDeserializer
{
    /**
     * Instantiates a new StringBuffer deserializer.
     * 
     * @param javaType the java type represented by this type
     * @param xmlType the xmlType mapped by this deserializer 
     */
    public AWSIStringBufferDeserializer(Class javaType,QName xmlType) 
    {
        super(javaType,xmlType);
    }

    /**
     * Materializes this type from the string source.
     *
     * @param source deserialized XML by axis
     * @return instance of the object of the corresponding java type
     */
    public Object makeValue(String source)
    {
        // Materialize the StringBuffer
        Object result = new StringBuffer(source);

        return result;
    }

}
