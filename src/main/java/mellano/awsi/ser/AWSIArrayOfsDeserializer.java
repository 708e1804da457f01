/*
 * Deserializer for the "arrays of" WSDL style that adds no behaviour of its own. Each of its three
 * constructors passes its arguments unchanged to AWSIBeanDeserializer, so all parsing is
 * inherited.
 */
package mellano.awsi.ser;

import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * AWSI Deserializer for "Arrays Of" wsdl style.
 */

public class AWSIArrayOfsDeserializer extends AWSIBeanDeserializer {

  public AWSIArrayOfsDeserializer(Class javaType, QName xmlType) {
    super(javaType, xmlType);
  }

  public AWSIArrayOfsDeserializer(Class javaType, QName xmlType, TypeDesc typeDesc) {
    super(javaType, xmlType, typeDesc);
  }

  public AWSIArrayOfsDeserializer(Class javaType, QName xmlType, TypeDesc typeDesc, Map propertyMap) {
    super(javaType, xmlType, typeDesc, propertyMap);
  }

}
