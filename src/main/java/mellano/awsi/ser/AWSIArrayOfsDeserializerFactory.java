/*
 * Deserializer factory for "arrays of" types. The static create method and the constructor only
 * forward to AWSIBeanDeserializerFactory, and getGeneralPurpose builds an AWSIBeanDeserializer
 * from the type, XML name, type description and property map that the base factory holds.
 */
package mellano.awsi.ser;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.DeserializerFactory;

/**
 * Deserializer factory for "Arrays Of" style; hands out plain AWSIBeanDeserializer instances.
 */

public class AWSIArrayOfsDeserializerFactory extends AWSIBeanDeserializerFactory {
  
  public static DeserializerFactory create(Class javaType, QName xmlType) {
    return new AWSIArrayOfsDeserializerFactory(javaType, xmlType);
  }
  
  public AWSIArrayOfsDeserializerFactory(Class javaType, QName xmlType) {
    super(javaType, xmlType);
  }

  /**
   * Unlike the parent factory, there is no exception-type branch here, so every request yields a
   * bean deserializer.
   */
  protected Deserializer getGeneralPurpose(String mechanismType) {
    return new AWSIBeanDeserializer(javaType, xmlType, typeDesc, propertyMap);
  }

}
