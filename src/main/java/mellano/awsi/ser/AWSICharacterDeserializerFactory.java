/*
 * Factory for AWSICharacterDeserializer: it passes that deserializer class together with the XML
 * and Java types to the Axis BaseDeserializerFactory, which creates the deserializers for them.
 */
package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;

/**
 * DeserializerFactory for Character
 */
public class AWSICharacterDeserializerFactory extends BaseDeserializerFactory  {
  public static DeserializerFactory create(Class javaType, QName xmlType) {
    return new AWSICharacterDeserializerFactory(javaType, xmlType);
  }
  public AWSICharacterDeserializerFactory(Class javaType, QName xmlType) {
    super(AWSICharacterDeserializer.class, xmlType, javaType);
  }
}
