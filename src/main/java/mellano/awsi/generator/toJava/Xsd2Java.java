package mellano.awsi.generator.toJava;

import mellano.awsi.common.AWSIProperties;

import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Takes as input an xsd file and generates the java files representing the types in the xsd.
 *
 */
public class Xsd2Java {

	public static final String NS_WSDL = "http://schemas.xmlsoap.org/wsdl/";
	public static final String LP_DEFINITIONS = "definitions";
	public static final String LP_TYPES = "types";

	/**
	 * Takes the options first and the xsd file last. Having no arguments prints the usage and
	 * exits with 1. Other failures print a stack trace and are not rethrown.
	 */
	public static void main(String[] args) {
		try {
			String outDir = System.getProperty("user.dir");
			String inFile = null;

			//set this property to true to generate the helper classes by default (no more to set with -helpers)
			boolean allowHelpers = AWSIProperties.getBoolean("mellano.awsi.xsdgen.allowHelpers");

			int lastIndex = args.length - 1;
			if (lastIndex < 0) {
				System.err.println("Usage: java " + Xsd2Java.class.getName() + " [-helpers] "
					+ "[-d out_dir] xsd_file");
				System.exit(1);
			}

			// Stops before the last argument, so the file name is never read as an option. "-d"
			// consumes the next argument as the output directory.
			for (int i=0; i<lastIndex; ++i) {
				if ("-d".equals(args[i])) {
					++i;
					outDir = args[i];
				}

				if ("-helpers".equals(args[i])) {
					allowHelpers = true;
				}
			}

			//the last argument is the input file ...
			inFile = args[lastIndex];

			xsd2java(outDir, inFile, allowHelpers);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void xsd2java(String outDir, String inFile, boolean allowHelpers) throws Exception {
		// A null output directory falls back to the working directory.
		if (outDir == null) outDir = System.getProperty("user.dir");

		//let's synthesize the wsdl model
		Document doc = XMLUtils.newDocument();
		Document inputDoc = XMLUtils.newDocument(inFile);

		// Wraps the schema in a synthetic wsdl definitions/types document, so the WSDL emitter can
		// process a plain xsd.
		Element root = doc.createElementNS(NS_WSDL, LP_DEFINITIONS);
		doc.appendChild(root);

		Element types = doc.createElementNS(NS_WSDL, LP_TYPES);
		Node typesNode = root.appendChild(types);

		// Deep import is required because DOM nodes owned by another document cannot be appended
		// directly.
		Node schema = doc.importNode(inputDoc.getDocumentElement(), true);
		typesNode.appendChild(schema);

		//let's pass the wsdl model to the same emitter the wsdlgen uses ...
		AWSIEmitter emitter = new AWSIEmitter();
		// With helpers allowed, the emitter keeps its default factory and writes helper classes
		// too.
		if (!allowHelpers) {
			emitter.setFactory(new XsdGeneratorFactory(emitter));
		}
		emitter.setAllWanted(true);
		emitter.setHelperWanted(true);
		emitter.setOutputDir(outDir);

		//run the emitter ... (passing it the wsdl model as document)
		emitter.run(null, doc);
	
	}
}
