/*
 * Command-line entry that passes all arguments to Axis WSDL2Java and prints any exception.
 */
package mellano.awsi.generator;

import org.apache.axis.wsdl.WSDL2Java;

public class WSClientEmitter {
  public static void main(String[] args) {
    try {
      WSDL2Java.main(args);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
