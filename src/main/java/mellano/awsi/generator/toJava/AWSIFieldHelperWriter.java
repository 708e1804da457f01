package mellano.awsi.generator.toJava;

import mellano.awsi.generator.FieldSerDescriptor;
import mellano.awsi.ser.AWSIFieldDeserializerFactory;
import mellano.awsi.ser.AWSIFieldSerializerFactory;
import mellano.awsi.ser.FieldSerDescriptOwner;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Set;
import java.util.Vector;

import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;

/**
 * Writes helper class for class, represented by
 * {@link mellano.awsi.generator.FieldSerDescriptor} instance.
 */
public class AWSIFieldHelperWriter
        extends AWSIDescriptorOwnerHelperWriter<FieldSerDescriptOwner> {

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
  protected AWSIFieldHelperWriter(Emitter emitter, TypeEntry type,
              Vector elements, TypeEntry extendType, Vector attributes,
                                  Set reservedPropNames) {
    super(emitter, type, elements, extendType, attributes, reservedPropNames);
  }

  /**
   * Returns name of the serializer factory to be put into generated helper.
   */
  @Override
  protected String getSerializerFactoryClass() {
    return AWSIFieldSerializerFactory.class.getName();
  }

  /**
   * Returns name of the deserializer factory to be put into generated helper.
   */
  @Override
  protected String getDeserializerFactroryClass() {
    return AWSIFieldDeserializerFactory.class.getName();
  }

  /**
   * Writes body of the descriptor-instantiation method.
   * 
   * Writen code must be compilable with actual type-argument, which is
   * defined in interface or subint-class (the same, as for
   * {@link #getDescriptorClass()}).
   */
  @Override
  protected void writeDescrInstantiation(PrintWriter pw) throws IOException {
    Class currClazz = getCurrentType();
    // This requires an AWSIEmitter with a non-null descriptor; otherwise the cast or the call
    // fails.
    FieldSerDescriptor currDescr = ((AWSIEmitter) emitter).getDescriptor().
            getFieldSerDescriptor(currClazz);
    // A type without a field serializer descriptor cannot produce a helper, so generation stops
    // with an IOException.
    if (null == currDescr) {
      throw new IOException("FieldSerDescriptor is not found for: "
              + currClazz.getName());
    }

    // The runtime class is used, so a descriptor subclass is instantiated as that subclass.
    String fieldDescCL = currDescr.getClass().getName();

    // The output has the form "return new D(pkg.Foo.class, false, true);". It compiles only if D
    // has a constructor taking (Class, boolean, boolean).
    pw.println("         return new " + fieldDescCL + "(");
    pw.println("                    " + currClazz.getName() + ".class,");
    pw.println("                       " + currDescr.isForbidDefCtor() + ",");
    pw.println("                       " + currDescr.isRecursive() + ");");
  }
}
