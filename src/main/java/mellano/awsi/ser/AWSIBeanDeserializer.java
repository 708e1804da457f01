/*
 * Extends the Axis bean deserializer for SAX parsing of AWSI beans. Elements that OmitHelper
 * reports as omitted are skipped in every start and end callback. startElement creates the bean
 * before the base class fills it, either through a no-argument constructor or, for a non-static
 * member class, with an enclosing bean found on the context's handler stack. onStartChild and
 * getDeserializer share per-name child counters to set the base class's collectionIndex.
 * onStartElement and onEndElement push and pop the message context on IdManager around each
 * element, and setFieldDescriptor replaces property descriptors with id, id-ref or type-def
 * wrappers.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.BaseFieldDescriptor;
import mellano.awsi.generator.IdFieldDescriptor;
import mellano.awsi.generator.IdRefFieldDescriptor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.DefaultTypeMappingImpl;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.encoding.ser.BeanDeserializer;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPHandler;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.JavaUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Deserializer for AWSI beans.
 */

public class AWSIBeanDeserializer extends BeanDeserializer  {

  protected OmitHelper omh = OmitHelper.getInstance();
  protected Class javaType = null;
  private Class targetClass;
  private DeserializationContext context;
  /**
   * Number of non-omitted child elements started on this deserializer; getDeserializer compares it
   * with the per-name counts.
   */
  private int childCounter;
  /**
   * Maps each child element name to its occurrence count minus one: 0 after the first occurrence,
   * 1 after the second, and so on.
   */
  protected Map<QName,Integer> children = new HashMap<QName,Integer>();

  public AWSIBeanDeserializer(Class javaType, QName xmlType) {
    super(javaType, xmlType);
    this.javaType = javaType;
  }

  public AWSIBeanDeserializer(Class javaType, QName xmlType, TypeDesc typeDesc) {
    super(javaType, xmlType, typeDesc);
    this.javaType = javaType;
  }

  public AWSIBeanDeserializer(Class javaType, QName xmlType, TypeDesc typeDesc, Map propertyMap) {
    super(javaType, xmlType, typeDesc, propertyMap);
    this.javaType = javaType;
  }

  protected OmitHelper createOmitHelper() {
    return OmitHelper.getInstance();
  }

  /**
   * Wraps the property-map entry for the field according to the descriptor kind. An id descriptor
   * always yields an IdPropertyDescriptor, which is built even when the map has no entry, in which
   * case null is passed in as the wrapped descriptor. Id-ref and other descriptors are wrapped
   * only if an entry already exists. An entry that already has the matching id-ref or type-def
   * wrapper is left untouched, so repeated calls do not nest wrappers.
   */
  public void setFieldDescriptor(BaseFieldDescriptor fieldDescriptor) {
    String fieldName = fieldDescriptor.getFieldName();
    BeanPropertyDescriptor pd = (BeanPropertyDescriptor)propertyMap.get(fieldName);
    boolean updatePropertyMap = true;
    if (fieldDescriptor instanceof IdFieldDescriptor) {
      if (!(pd instanceof IdPropertyDescriptor)) {
        pd = new IdPropertyDescriptor(pd, (IdFieldDescriptor)fieldDescriptor);
      }
    } else {
      if (pd != null) {
        if (fieldDescriptor instanceof IdRefFieldDescriptor) {
          if (!(pd instanceof IdRefPropertyDescriptor)) {
            pd = new IdRefPropertyDescriptor(pd, (IdRefFieldDescriptor)fieldDescriptor);
          } else {
            updatePropertyMap = false;
          }
        } else {
          if (!(pd instanceof TypeDefPropertyDescriptor)) {
            pd = new TypeDefPropertyDescriptor(pd, fieldDescriptor);
          } else {
            updatePropertyMap = false;
          }
        }
      }
    }
    if (updatePropertyMap && pd != null) {
      propertyMap.put(fieldName, pd);
    }
  }

  public void startElement(String namespace, String localName, String prefix, Attributes attributes, DeserializationContext context) throws SAXException {
    if (omh.isOmitted(namespace, localName)) {
      return;
    }
    // An instance is created only while no value has been set yet.
    if (value == null) {
      Object val = null;
      int modif = javaType.getModifiers();
      // A non-static member class needs an enclosing instance, so it goes through
      // newInnerInstance, and any exception from that path is rethrown as a SAXException.
      if (javaType.isMemberClass() && !Modifier.isStatic(modif)) {
        try {
          val = newInnerInstance(context);
        } catch (Exception ex) {
          throw new SAXException(ex);
        }
      } else {
        // A failure of the no-argument constructor is swallowed, and value then stays null when
        // the base startElement runs.
        try {
          Constructor ctor = javaType.getDeclaredConstructor();
          ctor.setAccessible(true);
          val = ctor.newInstance(new Object[0]);
        } catch (Exception ignored) {
        }
      }
      if (val != null) {
        setValue(val);
      }
    }
    super.startElement(namespace, localName, prefix, attributes, context);
  }

  public SOAPHandler onStartChild(String namespace, String localName, String prefix, Attributes attributes, DeserializationContext context) throws SAXException {
    this.context = context;
    if (omh.isOmitted(namespace, localName)) {
      return this;
    }
    // Example: children a, a, a give collectionIndex 0 on the second a and 1 on the third, and the
    // stored count then ends at 2.
    childCounter++;
    QName childQName = new QName(namespace, localName);
    Integer index = children.get(childQName);
    if (index == null) {
      index = new Integer(0);
    } else {
      collectionIndex = index.intValue();
      index = new Integer(index.intValue() + 1);
    }
    children.put(childQName, index);
    return super.onStartChild(namespace, localName, prefix, attributes, context);
  }

  public void onStartElement(String namespace, String localName, String prefix, Attributes attributes, DeserializationContext context) throws SAXException {
    if (omh.isOmitted(namespace, localName)) {
      return;
    }
    // This push and the pop in onEndElement use the same omission check, so every push has a
    // matching pop for the same element.
    IdManager.getInstance().pushMessageContext(context.getMessageContext());
    super.onStartElement(namespace, localName, prefix, attributes, context);
  }

  public void onEndElement(String namespace, String localName, DeserializationContext context) throws SAXException {
    if (omh.isOmitted(namespace, localName)) {
      return;
    }
    IdManager.getInstance().popMessageContext(context.getMessageContext());
    super.onEndElement(namespace, localName, context);
  }

  public void onEndChild(String namespace, String localName, DeserializationContext context) throws SAXException {
    if (omh.isOmitted(namespace, localName)) {
      return;
    }
    super.onEndChild(namespace, localName, context);
  }

  /**
   * Finds a child deserializer in three steps: the base lookup first, then the Axis default type
   * mapping through the "Axis SAX Mechanism", then the base lookup again with the wrapper class
   * JavaUtils gives for javaType (for example Integer for int). The declared Java type is recorded
   * on an AWSI child so that findCurrentInnerEncloser can match on it, and collectionIndex is
   * adjusted for interleaved repeated children.
   */
  protected Deserializer getDeserializer(QName xmlType, Class javaType, String href, DeserializationContext context) {
    Deserializer dser = super.getDeserializer(xmlType, javaType, href, context);

    if (dser == null) {
      DeserializerFactory deserializerFactory = DefaultTypeMappingImpl.getSingletonDelegate().getDeserializer(javaType, xmlType);
      javax.xml.rpc.encoding.Deserializer rpcDeser = deserializerFactory != null ? deserializerFactory.getDeserializerAs("Axis SAX Mechanism") : null;
      if (rpcDeser != null && rpcDeser instanceof Deserializer) {
        dser = (Deserializer) rpcDeser;
      }
    }
    if (dser == null) {
      Class wrapperClazz = JavaUtils.getWrapperClass(javaType);
      if (wrapperClazz != null) {
        dser = super.getDeserializer(xmlType, wrapperClazz, href, context);
      }
    }
    if (javaType != null && dser instanceof AWSIBeanDeserializer) {
      AWSIBeanDeserializer awsiDser = (AWSIBeanDeserializer)dser;
      awsiDser.setTargetClass(javaType);
    }
    MessageElement curElement = context.getCurElement();
    if (curElement != null) {
      QName childName = curElement.getQName();
      Integer index = children.get(childName);
      // The stored count equals childCounter - 1 only if every child so far has this name. For
      // children a, b, a the count for a is 1 at childCounter 3, so collectionIndex becomes 0.
      if (index != null && index.intValue() != childCounter - 1) {
        collectionIndex = index.intValue() - 1;
      }
    }
    return dser;
  }

  public void valueComplete() throws SAXException {
    super.valueComplete();
  }

  public void setTargetClass(Class targetClass) {
    this.targetClass = targetClass;
  }

  public Class getTargetClass() {
    return targetClass;
  }

  /**
   * Instantiates a non-static member class through a declared one-argument constructor, passing in
   * the enclosing bean taken from the handler stack. It returns null for static member classes and
   * for non-member classes.
   */
  protected Object newInnerInstance(DeserializationContext context) throws Exception {
    Object instance = null;
    if (javaType.isMemberClass()) {
      int modif = javaType.getModifiers();
      if (Modifier.isStatic(modif)) {
        return instance;
      }
      Class enclosingClass = javaType.getEnclosingClass();
      Constructor innerCtor = null;
      Constructor[] ctors = javaType.getDeclaredConstructors();
      int ctorsLen = ctors == null ? 0 : ctors.length;
      for (int i = 0; i < ctorsLen && innerCtor == null; i++) {
        Constructor ctor = ctors[i];
        Class[] args = ctor.getParameterTypes();
        // The first one-argument constructor found is taken as the enclosing-instance constructor,
        // and the method fails at once if that parameter cannot accept the enclosing class. If no
        // constructor has exactly one parameter, innerCtor stays null and the call below ends in
        // the SAXException thrown from its catch block.
        if (args.length == 1) {
          // suppose found the one
          if (!args[0].isAssignableFrom(enclosingClass)) {
            throw new SAXException("Can not find appropriate ctor for inner type: " + javaType.getName());
          }
          innerCtor = ctor;
        }
      }
      Object encloser = findCurrentInnerEncloser(context);
      try {
        instance = innerCtor.newInstance(new Object[] {encloser});
      } catch (Exception ex) {
        throw new SAXException("Cannot instantiate inner-type object: " + javaType.getName(), ex);
      }
    }
    return instance;
  }

  /**
   * Pops handlers off the context's element-handler stack until it finds a DeserializerImpl whose
   * value is an instance of the enclosing class. An AWSIBeanDeserializer whose target class is the
   * enclosing class or a subtype also matches. Every popped handler is then pushed back in reverse
   * order, so the stack is as before on return. The result is null for a top-level class or when
   * the stack runs out without a match.
   */
  protected Object findCurrentInnerEncloser(DeserializationContext context) throws Exception {
    Class enclosingClass = javaType.getEnclosingClass();
    if (enclosingClass == null) {
      return null;
    }
    Object encloser = null;
    ArrayList handlersStack = new ArrayList();
    SOAPHandler downStackHandler = this;
    for (; (downStackHandler != null) && (encloser == null) ;) {
      downStackHandler = context.popElementHandler();
      if (downStackHandler != null) {
        handlersStack.add(downStackHandler);
        // Handlers that are not deserializers, and deserializers still without a value, are kept
        // for restoring but cannot be the encloser.
        if (!(downStackHandler instanceof DeserializerImpl)) {
          continue;
        }
        DeserializerImpl deser = (DeserializerImpl)downStackHandler;
        Class targetType = deser instanceof AWSIBeanDeserializer ? ((AWSIBeanDeserializer)deser).getTargetClass() : null;
        Object val = deser.getValue();
        if (val == null) {
          continue;
        }
        if (enclosingClass.isAssignableFrom(val.getClass())) {
          encloser = val;
          continue;
        }
        // Here the declared type is checked instead of the runtime value class: the encloser is
        // accepted when the declared target class is the enclosing class or a subtype of it.
        if (targetType != null && enclosingClass.isAssignableFrom(targetType)) {
          encloser = val;
          continue;
        }
      }
    }
    // restore the popped handlers in their original order
    for (int i = handlersStack.size() - 1; i > -1; i--) {
      SOAPHandler soapHandler = (SOAPHandler)handlersStack.get(i);
      context.pushElementHandler(soapHandler);
    }
    return encloser;
  }
}
