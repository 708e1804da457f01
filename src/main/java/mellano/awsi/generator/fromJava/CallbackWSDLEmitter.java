/*
 * Configures an Axis WSDL emitter for a callback class from a WSDescriptor. setDescriptor installs
 * the descriptor's type mapping, the callback URI as location, wrapped style, the namespace map
 * and any hidden or extra classes. setCallback makes the one class both interface and
 * implementation. createTypes then builds AWSITypes with the stored descriptor, so schema output
 * follows descriptor settings. The no-argument constructor leaves both unset, so setDescriptor and
 * setCallback must run before generation.
 */
package mellano.awsi.generator.fromJava;

import mellano.awsi.generator.AWSITypeMapping;
import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.util.StringUtils;

import java.io.IOException;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.axis.constants.Style;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.wsdl.fromJava.Emitter;
import org.apache.axis.wsdl.fromJava.Namespaces;
import org.apache.axis.wsdl.fromJava.Types;
import org.xml.sax.SAXException;

/**
 * WSDL emitter for callback classes.
 * @see WSDLEmitter
 */
public class CallbackWSDLEmitter extends Emitter
{
  /**
   * Passed to every AWSITypes that createTypes builds; it stays null until setDescriptor is
   * called.
   */
  private WSDescriptor descriptor;

  public CallbackWSDLEmitter (WSDescriptor descriptor, Class callback) throws ClassNotFoundException {
      setDescriptor(descriptor);
      setCallback(callback);
  }

  public CallbackWSDLEmitter() throws ClassNotFoundException {}

  public WSDescriptor getDescriptor() {
      return descriptor;
  }

  /**
   * Set descriptor, configure typeMapping and other props.
   * @param descriptor is the web service descriptor.
   */
  public void setDescriptor(WSDescriptor descriptor) {
      this.descriptor = descriptor;
      // If the mapping lookup throws ClassNotFoundException, it is rethrown unchecked so no
      // WSDL is generated from a partly configured emitter.
      try {
          // This lookup is the call that can throw ClassNotFoundException, which the catch below
          // turns into an unchecked failure.
          AWSITypeMapping mapping = AWSITypeMapping.getInstance(descriptor);
          super.setTypeMapping(mapping);
          super.setLocationUrl(descriptor.getCallbackUri());
          super.setStyle(Style.WRAPPED);
          super.setNamespaceMap(descriptor.getNamespaceMapsH());

          // set "stopClasses" = hiddenClasses (exclude from parents while generate wsdl)
          String[] hiddenClasses = descriptor.getHiddenClasses();
          // Without hidden classes the emitter's stop-class list is left as it was.
          if (hiddenClasses != null) {
              super.setStopClasses(StringUtils.array2string(hiddenClasses, ' '));
          }
          // set extra located classes to generated wsdl
          String[] extraClasses = descriptor.getExtraClasses();
          if (extraClasses != null) {
              super.setExtraClasses(StringUtils.array2string(extraClasses, ' '));
          }
      }
      catch(ClassNotFoundException ex) {
          System.err.println("Warning: failed to set descriptor to WSDLEmitter.");
          throw new IllegalStateException("Failed to set descriptor to WSDLEmitter.", ex);
      }
  }
  public Class getCallback() {
      return super.getCls();
  }
  /**
   * The same class is set as cls and implCls, so Axis reads both operations and implementation
   * details from the callback.
   */
  public void setCallback(Class callback) {
      super.setCls(callback);
      super.setImplCls(callback);
  }

  /**
   * Use own AWSITypes
   */
  protected Types createTypes(Definition def)
    throws IOException, WSDLException, SAXException, ParserConfigurationException
  {
    TypeMapping tm = this.getTypeMapping();
    Namespaces namespaces = (Namespaces) this.getNamespaceMap();
    String intfNS = getIntfNamespace();
    List stopClasses = getStopClasses();
    ServiceDesc serviceDesc = getServiceDesc();
    // The default mapping goes in separately from the descriptor-based mapping so AWSITypes gets
    // both, as in the base constructor.
    AWSITypes types = new AWSITypes(this.descriptor, def, tm, this.getDefaultTypeMapping(),
                                    namespaces, intfNS, stopClasses, serviceDesc);
    return types;
  }

}
