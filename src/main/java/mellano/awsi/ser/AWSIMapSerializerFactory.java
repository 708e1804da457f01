package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.ser.MapSerializerFactory;

public class AWSIMapSerializerFactory extends MapSerializerFactory
{
    /**
     * Method used by TypeMapping to create a new SerializerFactory.
     * 
     * @param javaType the java type which objects materialized to the xml type by the created SerializerFactory 
     * @param xmlType the xml type to be serialized by the created SerializerFactory  
     */
    public static SerializerFactory create(Class javaType,QName xmlType)
    {
        return new AWSIMapSerializerFactory(javaType,xmlType);
    }

    /**
     * Constructor - it is used internally by the <code>create</code> method and for the AWSI extensions.
     * 
     * @param javaType the java type which objects materialized to the xml type by the created SerializerFactory 
     * @param xmlType the xml type to be serialized by the created SerializerFactory  
     */
    public AWSIMapSerializerFactory(Class javaType,QName xmlType)
    {
        super(javaType,xmlType);
        // This must follow the parent constructor, which sets its own serializer class, so that
        // created serializers are AWSIMapSerializer.
        serClass = AWSIMapSerializer.class;

    }

}
