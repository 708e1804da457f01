package mellano.awsi.generator.toJava;

import mellano.awsi.ser.DescriptorOwner;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Set;
import java.util.Vector;

import org.apache.axis.utils.ClassUtils;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;

/**
 * Base for Helper-writers, which are based on {@link AWSIBeanHelperWriter} and
 * use {@link DescriptorOwner} as their source of additional info.
 */
abstract public class AWSIDescriptorOwnerHelperWriter<T extends DescriptorOwner>
        extends AWSIBeanHelperWriter {

  /**
   * Constructor
   * 
   * All parameters, except <code>emitter</code> are passed directly to the
   * base-class:
   * 
   * @param emitter
   *          emitter instance (must be an instance of {@link AWSIEmitter})
   * @param type
   *          same as in base class
   * @param elements
   *          same as in base class
   * @param extendType
   *          same as in base class
   * @param attributes
   *          same as in base class
   * @param reservedPropNames
   *          same as in base class
   */
  protected AWSIDescriptorOwnerHelperWriter(Emitter emitter, TypeEntry type,
              Vector elements, TypeEntry extendType, Vector attributes,
                                            Set reservedPropNames) {
    super(emitter, type, elements, extendType, attributes, reservedPropNames);
  }

  /**
   * Abstract method, which must return name of the serializer factory to be
   * put into generated helper.
   */
  @Override
  abstract protected String getSerializerFactoryClass();

  /**
   * Abstract method, which must return name of the deserializer factory to be
   * put into generated helper.
   */
  @Override
  abstract protected String getDeserializerFactroryClass();

  /**
   * Creates implements-clause value for the generated helper-class, adding
   * "implements TheInterface" to the base-class' implements clause.
   * 
   * "TheInterface" is found as generic-interface if <code>this</code>
   * class using reflection.
   */
  @Override
  protected String getImplementsText() {
    // The interface name comes from this writer's type argument, so the generated helper declares
    // the same interface this writer was parameterized with.
    String intfName = getDescriptorOwnerClass().getName();
    String s = super.getImplementsText();
    // An empty or null base clause starts a new clause; otherwise the interface is appended. For
    // example, "implements java.io.Serializable" becomes "implements java.io.Serializable, X".
    String res = (s != null && 0 != s.length()) ? (s + ", " + intfName)
            : ("implements " + intfName);
    return res;
  }

  /**
   * Acquires class, representing descriptor-owner interface (which is the
   * type parameter of the current class).
   * 
   * Reflection is used to find Generics parameters: the result is actual
   * parameter, explicitly defined in the current class.
   */
  protected Class getDescriptorOwnerClass() {
    // The concrete writer must extend this class directly with a concrete type argument. A deeper
    // subclass, or a type variable as the argument, makes the casts in getGeneralizedClass fail at
    // runtime.
    Class genericArg = getGeneralizedClass(this.getClass());
    return genericArg;
  }

  /**
   * Acquires class, representing descriptor type for the seiralizer-owner
   * (which is parameter of the descriptor).
   * 
   * Reflection is used to find Generics parameters: the result is actual
   * parameter, explicitly defined in the generic-owning classes.
   */
  protected Class getDescriptorClass() {
    Class genDescrOwner = getDescriptorOwnerClass();
    // The owner is an interface, so its getGenericSuperclass is null and the argument of its first
    // generic super-interface gives the descriptor class.
    Class descrClass = getGeneralizedClass(genDescrOwner);
    return descrClass;
  }

  /**
   * Acquires parameter from passed-in generic class.
   */
  protected Class getGeneralizedClass(Class clazz) {
    // This cast fails with ClassCastException when the superclass is not parameterized, for
    // example when it is a plain Class.
    ParameterizedType genericSuper = (ParameterizedType) clazz.
            getGenericSuperclass();
    if (null == genericSuper) {
      // no generic superclass: use the first generic interface
      genericSuper = (ParameterizedType) (clazz.
              getGenericInterfaces()[0]);
    }
    Type[] genericTypes = genericSuper.getActualTypeArguments();
    // Only the first type argument is used. It must be a concrete Class, not a type variable or a
    // parameterized type.
    Class genericArg = (Class) genericTypes[0];
    return genericArg;
  }

  /**
   * Obtains serialized class, for which <code>this</code> serialized factory
   * object is currently created.
   */
  protected Class getCurrentType() {
    try {
      Class currType = null;
      // The entry's name is loaded as a top-level class first.
      currType = ClassUtils.forName(type.getName());
      return currType;
    } catch (ClassNotFoundException cnf) {
      // try to find it as an inner class
      Class currType = InnerClassNamesUtil.findAsInnerClass(type);
      if (currType != null) {
        return currType;
      }
      // When both lookups fail, the original ClassNotFoundException is kept as the cause.
      throw new RuntimeException(cnf);
    }
  }

  /**
   * Extends base class method, adding class-specific (but not value-specific)
   * initialization code.
   */
  @Override
  protected void writeFileBody(PrintWriter pw) throws IOException {
    // The descriptor getter is printed after everything the base class writes for the body.
    super.writeFileBody(pw);

    Method m = findDescriptorGetter();
    // and print it
    pw.println();
    // The return type is the concrete descriptor class, not the owner's type variable. This makes
    // the generated method a covariant implementation of the generic getter.
    pw.println("    public " + getDescriptorClass().getName() + " "
            + m.getName() + "() { ");

    writeDescrInstantiation(pw);

    pw.println("    }");
  }

  /**
   * Finds generic descriptor getter ( method with
   * <code>public (Type<T>) getXxx() {}</code> signature) of the
   * {@link #getDescriptorOwnerClass()}.
   */
  protected Method findDescriptorGetter() throws IOException {
    Class descrOwnerIntf = getDescriptorOwnerClass();
    Class descrType = getDescriptorClass();
    Method m = findDescriptorGetter(descrOwnerIntf, descrType);
    // A null result means the owner interface no longer declares a matching getter; this aborts
    // generation of this helper.
    if (null == m) {
      throw new IOException("Unexpected change of " + descrOwnerIntf.getName()
              + ": no getter found");
    }
    return m;
  }

  /**
   * Finds generic descriptor getter ( method with
   * <code>public (Type<T>) getXxx() {}</code> signature) of the passed class
   * instance.
   * 
   * @param descriptorOwnerClass
   *          actual interface class , which contains the getter
   * @param descriptorClass
   *          class, representing descriptor (SerDeserDescriptor)
   * @return found method or null
   */
  protected Method findDescriptorGetter(Class descriptorOwnerClass,
                                        Class descriptorClass) {
    Method m = null;
    // getMethods also lists public methods inherited from super-interfaces, so a getter declared
    // in DescriptorOwner is visible through the owner interface.
    Method[] ms = descriptorOwnerClass.getMethods();
    int mslen = (null == ms) ? 0 : ms.length;
    // The loop stops at the first match; any later candidates are ignored.
    for (int i = 0; (i < mslen && null == m); i++) {
      Method method = ms[i];
      // Only the declaration in DescriptorOwner itself counts; overrides declared in
      // sub-interfaces are skipped.
      if (method.getDeclaringClass() != DescriptorOwner.class) {
        continue;
      }
      // The getter must take no arguments and be declared to return a bare type variable, as in "T
      // getXxx()".
      if (method.getParameterTypes().length != 0) {
        continue;
      } else if (null == method.getGenericReturnType()) {
        continue;
      } else if (!(method.getGenericReturnType() instanceof TypeVariable)) {
        continue;// may be interface instead (T extends ...)
      }
      m = method;
    }

    return m;
  }

  /**
   * Writes body of the descriptor-instantiation method.
   * 
   * Writen code must be compilable with actual type-argument, which is
   * defined in interface or subint-class (the same, as for
   * {@link #getDescriptorClass()}).
   */
  abstract protected void writeDescrInstantiation(PrintWriter pw) throws
          IOException;
}
