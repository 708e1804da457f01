/*
 * Chooses the deserializer for AWSI-mapped types. getGeneralPurpose returns an
 * AWSIExceptionDeserializer for Throwable subclasses that are not RemoteException subclasses. It
 * defers to the Axis bean factory when the Java or XML type is missing or the enum deserializer is
 * configured, and returns an AWSIBeanDeserializer in all other cases.
 */
package mellano.awsi.ser;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializer;

/**
 * Factory for AWSI beans.
 */

public class AWSIBeanDeserializerFactory extends BeanDeserializerFactory {

  public static DeserializerFactory create(Class javaType, QName xmlType) {
    return new AWSIBeanDeserializerFactory(javaType, xmlType);
  }

  public AWSIBeanDeserializerFactory(Class javaType, QName xmlType) {
    super(javaType, xmlType);
  }

  protected Deserializer getGeneralPurpose(String mechanismType) {
    // This check runs first, so an exception class takes this path before the null and enum tests
    // below.
    if (Throwable.class.isAssignableFrom(javaType) && !RemoteException.class.isAssignableFrom(javaType)) {
      return new AWSIExceptionDeserializer(javaType, xmlType, typeDesc, propertyMap);
    }
    if (javaType == null || xmlType == null || deserClass == EnumDeserializer.class) {
      return super.getGeneralPurpose(mechanismType);
    } else {
      return new AWSIBeanDeserializer(javaType, xmlType, typeDesc, propertyMap);
    }
  }

  

}
