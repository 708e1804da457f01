package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;

/**
 * The parent receives the deserializer class, then the XML type, then the Java type, which is not
 * the order of the constructor's parameters.
 */
public class AWSIMapDeserializerFactory extends BaseDeserializerFactory
{
    /**
     * Method used by TypeMapping to create a new DeserializerFactory.
     * 
     * @param javaType the java type which objects materialized by the created DesializerFactory 
     * @param xmlType the xml type to be deserialized by the created DesializerFactory  
     */
    public static DeserializerFactory create(Class javaType,QName xmlType)
    {
        return new AWSIMapDeserializerFactory(javaType,xmlType);
    }

    /**
     * Constructor - it is used internally by the <code>create</code> method and for the AWSI extensions.
     * 
     * @param javaType the java type which objects materialized by the created DesializerFactory 
     * @param xmlType the xml type to be deserialized by the created DesializerFactory  
     */
    public AWSIMapDeserializerFactory(Class javaType,QName xmlType)
    {
        super(AWSIMapDeserializer.class,xmlType,javaType);
    }

}
