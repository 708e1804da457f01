package mellano.awsi.generator.toJava;

import java.io.File;

import javax.wsdl.Definition;

import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaUndeployWriter;

/**
 * The undeploy wsdd writer.
 * Generated (undeploy) wsdd file name depends on WSDL name or local or uri.
 * May contain the path '?wsdl'
 *
 */
public class AWSIUndeployWriter extends JavaUndeployWriter {
    public AWSIUndeployWriter(Emitter emitter
    							, Definition definition
    							, SymbolTable notUsed) 
    {
        super(emitter, definition, notUsed);
    }

    protected String getFileName() {
        String name = getFileName(emitter, "_undeploy.wsdd");
        return name == null ? super.getFileName() : name;
    }

    /**
     * The wsdd file name from the WSDL's name with suffix in place of its extension, as both the
     * deploy and undeploy writers name their files; null when the emitter has no WSDL URI.
     */
    static String getFileName(Emitter emitter, String suffix) {
        String name = emitter.getWSDLURI();

        if(name == null) {
        	return null;
        }

        // try to cut out '?WSDL'
        String extension = name.substring(name.length() - 5);

        // Either suffix is matched case-insensitively; "svc/Foo?wsdl" becomes
        // "svc/Foo_undeploy.wsdd". Other names get the suffix appended.
        if(extension.equalsIgnoreCase(".wsdl") || extension.equalsIgnoreCase("?wsdl")) {
        	name = name.substring(0, name.length() - 5) + suffix;
        } else {
        	name = name + suffix;
        }

        File outF = new File(name);

        if(emitter.getOutputDir() != null) {
        	// With an output directory set, only the last path component of the name is kept.
        	outF = new File(emitter.getOutputDir(), outF.getName());
        }

        return outF.getPath();
    }
} // class AWSIUndeployWriter
