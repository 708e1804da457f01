/*
 * Serializes an "arrays of" bean type and accepts either an instance of that bean or a bare array.
 * serialize takes a non-empty array whose class is neither the bean class nor an array of the bean
 * class. It creates the bean through its no-argument constructor and finds, by JavaBeans
 * introspection, the first property whose type equals the array's class. It stores the array
 * through that property's setter and passes the filled bean on to AWSIBeanSerializer.serialize. In
 * every other case the value goes to the superclass unchanged.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.WSDescriptor;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Array;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.xml.sax.Attributes;

/**
 * AWSI Serializer for "Arrays Of" wsdl style. A raw array value is wrapped into an instance
 * of the "array of" bean type before it is serialized.
 */


public class AWSIArrayOfsSerializer extends AWSIBeanSerializer {

  public AWSIArrayOfsSerializer(Class javaType, QName xmlType) {
    super(javaType, xmlType);
  }

  public AWSIArrayOfsSerializer(Class javaType, QName xmlType, TypeDesc typeDesc) {
    super(javaType, xmlType, typeDesc);
  }

  public AWSIArrayOfsSerializer(Class javaType, QName xmlType, TypeDesc typeDesc, BeanPropertyDescriptor[] propertyDescriptor) {
    super(javaType, xmlType, typeDesc, propertyDescriptor);
  }

  public AWSIArrayOfsSerializer(Class javaType, QName xmlType, TypeDesc typeDesc, BeanPropertyDescriptor[] propertyDescriptor, WSDescriptor descriptor) {
    super(javaType, xmlType, typeDesc, propertyDescriptor, descriptor);
  }

  public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException {
    Object fixedValue = value;
    // The two identity checks let an array of the bean type itself through unwrapped: with
    // javaType Foo, a Foo[] value is passed on as is.
    if (fixedValue != null && fixedValue.getClass().isArray() && javaType != fixedValue.getClass() && javaType != fixedValue.getClass().getComponentType()) {
      // wrap the raw array into the "array of" bean via its array-typed property
      int len = Array.getLength(value);
      // An empty array is not wrapped, so the superclass receives the raw zero-length array.
      if (len != 0) { // ignore __empty__ messages
        try {
          Object arrayInstance = javaType.newInstance();
          PropertyDescriptor[] props = Introspector.getBeanInfo(javaType).getPropertyDescriptors();
          PropertyDescriptor itemProp = null;
          int propsLen = props == null ? 0 : props.length;
          for (int i = 0; i < propsLen && itemProp == null; i++) {
            PropertyDescriptor prop = props[i];
            // Matching uses exact class equality, so a String[] value needs a property declared as
            // String[]; an Object[] property does not match.
            if (prop.getPropertyType() == value.getClass()) {
              itemProp = prop;
            }
          }
          // If no property matches, fixedValue stays the raw array and the bean instance that was
          // created is dropped.
          if (itemProp != null) {
            itemProp.getWriteMethod().invoke(arrayInstance, new Object[] {value});
            fixedValue = arrayInstance;
          }
        } catch (Throwable throwable) {
          throwable.printStackTrace();
          System.out.println("-- must be cleaned up, just forgotten-");
        }
      }
    }
    super.serialize(name, attributes, fixedValue, context);
  }

}
