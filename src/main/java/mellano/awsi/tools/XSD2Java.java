/*
 * Generates Java classes for the types of an XML schema by wrapping the schema in a throwaway WSDL
 * and running the WSDL-to-Java builder on it. generate draws a random target namespace.
 * createUpdatedWSDL parses the schema, places its root element in the types section of the
 * one-operation WSDL from getTemplateWSDL, and writes the result as temp.wsdl in the output
 * directory. After WSBuilder runs with proxies suppressed, the temporary WSDL is deleted together
 * with the directory derived from that namespace.
 */
package mellano.awsi.tools;

import mellano.awsi.generator.WSBuilder;
import mellano.awsi.generator.WSGenerationParamDescriptor;
import mellano.awsi.util.DirUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.Random;

import javax.wsdl.Definition;
import javax.wsdl.Types;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Creates Java classes loaded from given XSD
 */
public class XSD2Java {

	/**
	 * Flag that introduces the output directory on the command line.
	 */
	public final static String TARFET_DIR_FLAG = "-d";
	public final static String USAGE = "Usage: java " + XSD2Java.class.getName()
            + " [" + TARFET_DIR_FLAG + " out_dir] xsd_file";
    /**
     * @param args Specify argument with full path to XSD file    
     */
    public static void main(String[] args) throws Exception {
    	if (args == null || args.length < 1) {
            System.err.println(USAGE);
            System.exit(1);
    	}

        String schema = null;
        String targetDir = null;
        
		// The flag counts only with exactly three arguments: "-d out a.xsd" gives out and a.xsd,
		// while "-d out" alone gives the current directory and takes "out" as the schema.
		if (args.length == 3 && TARFET_DIR_FLAG.equals(args[0])) {
		    targetDir = args[1];
		} else {
			targetDir = ".";
		}
        schema = args[args.length -1]; // xsd_file
    	
    	File tgt = new File(targetDir);

        XSD2Java xsd2Java = new XSD2Java();
        xsd2Java.generate(schema, tgt);
    }

    public void generate(String schemaURI, File targetDir)
    	throws Exception {
        System.out.println("Generating Schema  " + schemaURI + " to dir " + targetDir.getAbsolutePath());
    
        // Each run draws a new random namespace, used both for the dummy WSDL and to find the
        // directory removed at the end.
        String tgtNS = createDummyNS();
        
    	File tmpWSDL = createUpdatedWSDL(schemaURI, tgtNS, targetDir);
        WSGenerationParamDescriptor params = new WSGenerationParamDescriptor();
        params.setWSDLFile(tmpWSDL.getAbsolutePath());
        params.setJavaOutDir(targetDir.getAbsolutePath());
        params.setWsProxySuppressed(true);
        WSBuilder.generate(params);
        tmpWSDL.delete();
        
        // remove the package generated for the dummy service
        int inx = tgtNS.lastIndexOf('.');
        String rootpkg = tgtNS.substring(inx+1);
        File wsDir = new File(targetDir, rootpkg);
        DirUtils.rm(wsDir);
    }
    
    protected String createDummyNS() {
        return "http://ws.delete_it_" + Math.abs(new Random().nextInt());
    }
    
    protected File createUpdatedWSDL(String schemaURI, String targetNS, File targetDir)
    	throws Exception {
    	
    	// get XSD doc
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    	// do not resolve external entities
    	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	DocumentBuilder db = dbf.newDocumentBuilder();
    	Document schemaDoc = db.parse(schemaURI);
    	Element schemaRootEl = schemaDoc.getDocumentElement();
    	
    	// create instrumental WSDL
    	WSDLFactory wsdlFactory = WSDLFactory.newInstance();
    	WSDLReader reader = wsdlFactory.newWSDLReader();
    	String wsdl = getTemplateWSDL(targetNS);
    	InputSource is = new InputSource(new StringReader(wsdl));
    	// The template is read with no context URI, so only the string content matters; a new
    	// Types section is then created and set on the definition.
    	Definition definition = reader.readWSDL(null, is);
    	Types types = definition.createTypes();
    	definition.setTypes(types);
    	UnknownExtensibilityElement importElement = new UnknownExtensibilityElement();
    	// The schema root element itself is wrapped as the extensibility element and tagged with
    	// the XML Schema import QName, so the written WSDL carries the whole schema inside its
    	// types section.
    	QName type = QName.valueOf("{http://www.w3.org/2001/XMLSchema}import");
    	importElement.setElement(schemaRootEl);
    	importElement.setElementType(type);
    	types.addExtensibilityElement(importElement);
    	
        // write  to file
        if (!targetDir.exists()) {
        	// Missing output directories are created here because temp.wsdl is written inside
        	// targetDir.
        	targetDir.mkdirs();
        }
        File tmpWSDL = new File(targetDir, "temp.wsdl");
    	Writer writer = new BufferedWriter(new FileWriter(tmpWSDL));
    	WSDLWriter wsdlWriter = wsdlFactory.newWSDLWriter();
    	wsdlWriter.writeWSDL(definition, writer);
    	writer.flush();
    	writer.close();
    	
    	return tmpWSDL;
    }
    
    /**
     * Builds a WSDL that uses the given namespace both as targetNamespace and for the impl prefix.
     * It holds one document-literal operation, dummyF, with empty request and response messages,
     * bound over SOAP HTTP and exposed at a fixed localhost address; it serves only to carry the
     * schema types.
     */
    protected String getTemplateWSDL(String targetNS) {
    	return
    	 "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
    	 "<wsdl:definitions targetNamespace=\""+targetNS+"\" " +
    	                    " xmlns:impl=\""+targetNS+"\" "+
    	                    "xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" " +
    	                    "xmlns:wsdlsoap=\"http://schemas.xmlsoap.org/wsdl/soap/\" "+ 
    	                    "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"+
    	"   <wsdl:message name=\"dummyFRequest\">\n"+
    	"   </wsdl:message>\n"+
    	"   <wsdl:message name=\"dummyFResponse\">\n"+
    	"   </wsdl:message>\n"+
    	"   <wsdl:portType name=\"dummySvc\">\n"+
    	"      <wsdl:operation name=\"dummyF\">\n"+
    	"         <wsdl:input message=\"impl:dummyFRequest\" name=\"dummyFRequest\"/>\n"+
    	"         <wsdl:output message=\"impl:dummyFResponse\" name=\"dummyFResponse\"/>\n"+
    	"      </wsdl:operation>\n"+
    	"   </wsdl:portType>\n"+
    	"   <wsdl:binding name=\"dummySvcSoapBinding\" type=\"impl:dummySvc\">\n"+
    	"      <wsdlsoap:binding style=\"document\"" + 
    	                      " transport=\"http://schemas.xmlsoap.org/soap/http\"/>\n"+
    	"      <wsdl:operation name=\"dummyF\">\n"+
    	"         <wsdlsoap:operation soapAction=\"\"/>\n"+
    	"         <wsdl:input name=\"dummyFRequest\">\n"+
    	"            <wsdlsoap:body use=\"literal\"/>\n"+
    	"         </wsdl:input>\n"+
    	"         <wsdl:output name=\"dummyFResponse\">\n"+
    	"            <wsdlsoap:body use=\"literal\"/>\n"+
    	"         </wsdl:output>\n"+
    	"      </wsdl:operation>\n"+
    	"   </wsdl:binding>\n"+
        "   <wsdl:service name=\"dummySvcService\">\n"+
    	"      <wsdl:port binding=\"impl:dummySvcSoapBinding\" name=\"dummySvc\">\n"+
    	"         <wsdlsoap:address location=\"http://localhost:7001/awsi/services/dummySvc\"/>\n"+
    	"      </wsdl:port>\n"+
        "   </wsdl:service>\n"+    	
    	"</wsdl:definitions>"
    	;
    }
}
