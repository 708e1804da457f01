package mellano.awsi.generator.fromJava;

import mellano.awsi.generator.WSDescriptor;

import org.apache.axis.wsdl.fromJava.Emitter;

/**
 * Based on org.apache.axis.wsdl.Java2WSDL.
 * @see org.apache.axis.wsdl.Java2WSDL
 * @see mellano.awsi.generator.fromJava.Java2Wsdl
 */
public class Java2WsdlCallback extends org.apache.axis.wsdl.Java2WSDL
{
  /**
   * Constructor.
   * Build all required properties from the descriptor
   * @param desc is wsdl descriptor parsed from mellano descriptor.
   * @param wsdlName - name of generated wsdl (not null).
   * @param callback - callback class (not null)
   */
  public
  Java2WsdlCallback  ( WSDescriptor desc, String wsdlName, Class callback )
  {
    // the emitter was created by createEmitter() in the super constructor.
    CallbackWSDLEmitter callbackWSDLEmitter = (CallbackWSDLEmitter)this.emitter;
    
    // These fields belong to Java2WSDL and are set after its constructor has created the emitter.
    className = callback.getName();
    wsdlFilename = wsdlName;
    callbackWSDLEmitter.setDescriptor(desc);
    callbackWSDLEmitter.setCallback(callback);
  }
  
  /**
   * Get the wsdl file name.
   */
  public String getWsdlName() {
      return wsdlFilename;
  }

  protected Emitter createEmitter() {
      try {
        // ClassNotFoundException yields null, and the constructor's cast then leaves a null
        // emitter.
        return new CallbackWSDLEmitter();
      }  
      catch(ClassNotFoundException ex) {
          ex.printStackTrace();
          return null;
      }
  }

  public static void run(WSDescriptor desc, String wsdlName, Class callback, String[] args) {
      // set -l wsdl_url
      int p = 2;
      for(int i=0;i<args.length;i++) {
          if ("-l".equals(args[i]) || "--location".equals(args[i])) {
              p = 0;
              break;
          }
      }
      if (p > 0) {
          String[] args1 = new String[args.length+p];
          String uri = desc.getCallbackUri();
          // Falls back to the service URI when there is no callback URI.
          if (uri == null) uri = desc.getUri();
          args1[0]="-l";
          args1[1]=uri;
          System.arraycopy(args, 0, args1, p, args.length);
          args = args1;
      }

      Java2WsdlCallback java2WsdlCallback = new Java2WsdlCallback(desc, wsdlName, callback);
      // A nonzero exit code means the run failed.
      int rc = java2WsdlCallback.run(args);
      if (rc != 0) {
          throw new RuntimeException("Callback WSDL generation failed with exit code " + rc);
      }
  }
}
