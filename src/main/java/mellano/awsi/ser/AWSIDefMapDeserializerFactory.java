package mellano.awsi.ser;

import mellano.awsi.generator.AWSITypeMapping;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;

/**
 * Array deserializer factory whose component XML type is resolved through
 * the AWSI type mapping when the Java type is an array.
 */
public class AWSIDefMapDeserializerFactory extends ArrayDeserializerFactory {
    public AWSIDefMapDeserializerFactory() {
        super();
    }

    public AWSIDefMapDeserializerFactory(QName componentXmlType) {
        super(componentXmlType);
    }

    public static DeserializerFactory create(Class type, QName typeName) {
        DeserializerFactory dserF = null;
        QName componentTypeName = typeName;
        // getComponentType returns null for non-array types, so typeName is kept unchanged as the
        // component type.
        Class componentClass = type.getComponentType();
        if (componentClass != null) {
            AWSITypeMapping typeMapping = AWSITypeMapping.getInstance(null);
            componentTypeName = typeMapping.getTypeQName(componentClass);
        }
        // The result is a plain ArrayDeserializerFactory, not an instance of this class.
        dserF = new ArrayDeserializerFactory(componentTypeName);
        return (dserF);
    }
}
