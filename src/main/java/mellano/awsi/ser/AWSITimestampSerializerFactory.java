/*
 * Axis serializer factory that produces AWSITimestampSerializer instances for the given Java and
 * XML types; create is a static shortcut to the constructor.
 */
package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.ser.BaseSerializerFactory;

public class AWSITimestampSerializerFactory extends BaseSerializerFactory
{
    public static SerializerFactory create(Class argJavaType, QName argXMLType)
    {
        return new AWSITimestampSerializerFactory(argJavaType, argXMLType);
    }

    public AWSITimestampSerializerFactory(Class argJavaType, QName argXMLType)
    {
        // BaseSerializerFactory takes the serializer class, then the XML type, then the Java type,
        // hence the reordered arguments.
        super(AWSITimestampSerializer.class, argXMLType, argJavaType);
    }
}
