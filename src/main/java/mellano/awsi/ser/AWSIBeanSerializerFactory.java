/*
 * Builds serializers for AWSI beans on top of the Axis bean serializer factory. The constructor
 * selects EnumSerializer or AWSIBeanSerializer and collects property descriptors. These come from
 * the class's Axis type description, or from plain bean introspection when the no-helper flag is
 * set or no description exists. When a WSDescriptor is attached, classes it lists as
 * helper-described have their descriptors renamed to their fields' XML element names.
 * getGeneralPurpose and getSerializerAs then give the descriptors and the WSDescriptor to each
 * AWSIBeanSerializer.
 */
package mellano.awsi.ser;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.generator.WSDescriptor;

import java.io.Serializable;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.description.FieldDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.ser.BeanSerializer;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.EnumSerializer;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.BeanUtils;
import org.apache.axis.utils.JavaUtils;

/**
 * Factory for AWSI beans.
 */

public class AWSIBeanSerializerFactory extends BeanSerializerFactory implements WSDescriptorOwner {

  public static final String NO_HELPER_SER = "mellano.awsi.NoHelperSerializer";

  /**
   * Read from AWSIProperties when the class loads, and only the constructor consults it, so
   * setNoHelperSerializer affects only factories built afterwards.
   */
  private static boolean noHelperSerializer = AWSIProperties.getBoolean(NO_HELPER_SER);

  protected WSDescriptor descriptor = null;

  public static SerializerFactory create(Class javaType, QName xmlType) {
    return new AWSIBeanSerializerFactory(javaType, xmlType);
  }

  public AWSIBeanSerializerFactory(Class javaType, QName xmlType) {
    // The super call receives Serializable.class; javaType and xmlType are set to the real values
    // right after it.
    super(Serializable.class, xmlType);
    if (JavaUtils.isEnumClass(javaType)) {
      serClass = EnumSerializer.class;
    } else {
      serClass = AWSIBeanSerializer.class;
    }
    this.javaType = javaType;
    this.xmlType = xmlType;
    if (noHelperSerializer) {
      this.propertyDescriptor = BeanUtils.getPd(javaType, null);
    } else {
      this.typeDesc = TypeDesc.getTypeDescForClass(javaType);
      if (typeDesc != null) {
        this.propertyDescriptor = typeDesc.getPropertyDescriptors();
      } else {
        this.propertyDescriptor = BeanUtils.getPd(javaType, null);
      }
    }
  }

  public AWSIBeanSerializerFactory(Class javaType, QName xmlType, WSDescriptor descriptor) {
    this(javaType, xmlType);
    this.descriptor = descriptor;
    updateToDescriptor(descriptor);
  }

  /**
   * Acts only for classes named in the descriptor's helper-described list. It reloads the type
   * description and, for each property except the Class-typed "class" property, looks up its field
   * by name. If the field's XML local name differs from the property name, the descriptor is
   * wrapped so that getName returns the XML name. A property with no matching field is reported on
   * standard error and kept unchanged.
   */
  protected void updateToDescriptor(WSDescriptor descriptor) {
    if (descriptor == null) {
      return;
    }
    if (javaType == null) {
      return;
    }
    List helperDescribedClasses = descriptor.getHelperDescribedClassesA();
    if (helperDescribedClasses.contains(javaType.getName())) {
      typeDesc = TypeDesc.getTypeDescForClass(javaType);
      if (typeDesc != null) {
        this.propertyDescriptor = typeDesc.getPropertyDescriptors();
        int len = propertyDescriptor == null ? 0 : propertyDescriptor.length;
        for (int i = 0; i < len; i++) {
          BeanPropertyDescriptor beanPropertyDescriptor = propertyDescriptor[i];
          String name = beanPropertyDescriptor.getName();
          if ("class".equals(name) && Class.class.equals(beanPropertyDescriptor.getType())) {
            continue;
          } else {
            FieldDesc fieldDesc = typeDesc.getFieldByName(name);
            if (fieldDesc == null) {
              // Retries with the first letter lower-cased: a property named "Amount" is looked up
              // again as "amount".
              name = "" + java.lang.Character.toLowerCase(name.toCharArray()[0]) + name.substring(1);
              fieldDesc = typeDesc.getFieldByName(name);
            }
            if (fieldDesc == null) {
              System.err.println("Warning: can't founf a fieldDesc for " + beanPropertyDescriptor.getName() + " of " + beanPropertyDescriptor.getActualType().getName());
            } else {
              QName xmlname = fieldDesc.getXmlName();
              final String localName = xmlname.getLocalPart();
              if (!propertyDescriptor[i].getName().equals(localName)) {
                // expose the property under its XML element name
                BeanPropertyDescriptor proxyPD =
                        new ProxyPropertyDescriptor(beanPropertyDescriptor) {
                  public String getName() {
                    return localName;
                  }
                };
                propertyDescriptor[i] = proxyPD;
              }
            }
          }
        }
      }
    }
  }

  protected Serializer getGeneralPurpose(String mechanismType) {
    Serializer ser = super.getGeneralPurpose(mechanismType);
    // Any non-bean serializer chosen by the base is kept; a plain BeanSerializer or null result is
    // replaced by an AWSIBeanSerializer carrying this factory's descriptors.
    if (ser != null && !(ser instanceof BeanSerializer)) {
      return ser;
    }
    return new AWSIBeanSerializer(javaType, xmlType, typeDesc, propertyDescriptor, descriptor);
  }

  public javax.xml.rpc.encoding.Serializer getSerializerAs(String mechanismType) {
    // Whatever path created it, any AWSIBeanSerializer returned through this entry point is given
    // this factory's WSDescriptor.
    javax.xml.rpc.encoding.Serializer ser = super.getSerializerAs(mechanismType);
    if (ser instanceof AWSIBeanSerializer) {
      AWSIBeanSerializer awsiSer = (AWSIBeanSerializer)ser;
      awsiSer.setWSDescriptor(descriptor);
    }
    return ser;
  }

  protected Serializer getSpecialized(String mechanismType) {
    // This checks the JVM system property of this name, not the static flag; when it is true, no
    // specialized serializer is offered.
    if (Boolean.getBoolean(NO_HELPER_SER)) {
      return null;
    }
    return super.getSpecialized(mechanismType);
  }

  public WSDescriptor getWSDescriptor() {
    return descriptor;
  }

  public void setWSDescriptor(WSDescriptor descriptor) {
    // A non-null descriptor reruns the renaming, while null only clears the field and keeps any
    // descriptors already renamed.
    this.descriptor = descriptor;
    updateToDescriptor(descriptor);
  }

  public static void setNoHelperSerializer(boolean noHelperSer) {
    noHelperSerializer = noHelperSer;
  }

  public static boolean isNoHelperSerializer() {
    return noHelperSerializer;
  }

  
}
