/*
 * Serializer factory for "arrays of" types. It reuses the setup in AWSIBeanSerializerFactory of
 * the type description, property descriptors and WSDescriptor, and getGeneralPurpose hands those
 * fields to a new AWSIArrayOfsSerializer so that raw arrays are wrapped before serialization.
 */
package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.SerializerFactory;

/**
 * Serializer factory for "array of" types. Read javadoc for AWSIArrayOfsSerializer
 */

public class AWSIArrayOfsSerializerFactory extends AWSIBeanSerializerFactory {

  public static SerializerFactory create(Class javaType, QName xmlType) {
    return new AWSIArrayOfsSerializerFactory(javaType, xmlType);
  }
  
  public AWSIArrayOfsSerializerFactory(Class javaType, QName xmlType) {
    super(javaType, xmlType);
  }

  protected Serializer getGeneralPurpose(String mechanismType) {
    return new AWSIArrayOfsSerializer(javaType, xmlType, typeDesc, propertyDescriptor, descriptor);
  }
}
