package mellano.awsi.generator.fromJava;

import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.generator.WSDescriptorContext;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.axis.wsdl.fromJava.Emitter;

/**
 * Based on org.apache.axis.wsdl.Java2WSDL.
 * @see org.apache.axis.wsdl.Java2WSDL
 */
public class Java2Wsdl extends org.apache.axis.wsdl.Java2WSDL
{
  /**
   * Constructor.
   * Build all required properties from the descriptor
   * @param desc is wsdl descriptor parsed from mellano descriptor.
   * @param dir is the prefix prepended to the wsdl file name.
   * @param wsdlSchema is an optional input schema location.
   */
    public Java2Wsdl(WSDescriptor desc, String dir, String wsdlSchema) {
        
        // the emitter was created by createEmitter() in the super constructor.
        WSDLEmitter  wsdlEmitter = (WSDLEmitter)emitter;
        // createEmitter returns null on failure, so this call then throws NullPointerException.
        wsdlEmitter.setDescriptor(desc);

        // initialize portType
        String s = desc.getPortType();
        // A null or empty port type keeps the emitter's default name.
        if (s != null && s.length() > 0) wsdlEmitter.setPortTypeName(s);
    
        className = desc.getTarget().getName();
        // dir is joined as plain text with no separator added, for example "out/" plus the WSDL
        // name.
        wsdlFilename = dir + wsdlEmitter.getWSDLName();

        if ( wsdlSchema != null ) {
            try {
                // convert to url
                final String normalizedSchema = normalizeSchemaName(wsdlSchema);
                // A bad schema location only logs a warning; generation goes on without it.
                wsdlEmitter.setInputSchema(normalizedSchema);
            }
            catch(Exception ex) {
                System.err.println("Warning: Cannot include input schema "+wsdlSchema);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Get the wsdl file name.
     */
    public String getWsdlName() {
        return wsdlFilename;
    }

    protected Emitter createEmitter() {
        try {
            return new WSDLEmitter();
        }
        catch(ClassNotFoundException ex) {
            ex.printStackTrace();
            return null;
        }
    }


    public static String run(WSDescriptor desc, String dir, String schema, String[] args) throws Exception {

        // set -l wsdl_url
        int i;
        // Stops at the first -l or --location; if i reaches args.length, no location was given.
        for(i=0; ! (i >= args.length || "-l".equals(args[i]) || "--location".equals(args[i]) );i++);
        if (i >= args.length) {
            // For example ["-o","x"] becomes ["-l", uri, "-o","x"].
            String[] args1 = new String[args.length+2];
            args1[0]="-l";
            args1[1]=desc.getUri();
            System.arraycopy(args, 0, args1, 2, args.length);
            args = args1;
        }

        Java2Wsdl java2wsdl = new Java2Wsdl(desc, dir, schema);
        WSDescriptorContext ctx = null;
        try {
            if (desc != null) {
                ctx = desc.getEmitterContext();
                // The context points at this emitter only for the run; finally clears it even when
                // the run fails.
                if (ctx != null) ctx.setCurrentWsdlEmitter((WSDLEmitter) java2wsdl.emitter);
            }
            // A nonzero exit code from the Axis run becomes an exception.
            if (java2wsdl.run(args) != 0) {
                throw new Exception("Java2Wsdl failed.");
            }
        } finally {
            if (ctx != null) ctx.setCurrentWsdlEmitter(null);
        }
        return java2wsdl.wsdlFilename;
    }

    private static String normalizeSchemaName(String schema) throws MalformedURLException {
        URL url = null;
        try {
            // try location as url
            url = new URL(schema);
        }
        catch(MalformedURLException ex) {
            // filename -> url
            File schemaFile = new File(schema);
            // Text that is not a URL is taken as a file path relative to the working directory.
            url = schemaFile.toURL();
        }
        return url.toString();
    }

}
