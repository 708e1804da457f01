package mellano.awsi.tools.wsdl;

import mellano.awsi.generator.SchemaLocationDescriptor;
import mellano.awsi.generator.WSDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.Constants;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used to split a wsdl file with embedded schemas definitions into multiple
 * wsdl and xsd files.<br/>
 * In case that a wsdl file has more than one schema definition the generated wsdl file will include a relative import for each
 * individual schema.
 *
 */
public class WsdlSchemaSplitter {

    /**
     * A marker in normalized WSDL names; it never stays in the result, because only the text after
     * its last occurrence is kept.
     */
    private static final char WSDL_NAME_UNIQUE_CHAR = '#';
    //command line flags
	public static final String ARGS_WSDL_FLAG = "w"; //the input wsdl file name with ext
	public static final String ARGS_TARGET_PATH_FLAG = "t"; //the target absolute path
	public static final String ARGS_XSD_FILE_PREFIX = "p"; //the xsd file prefix
	public static final String ARGS_XSD_FILE_GEN_PREFIX = "generateSchemaPrefix"; //the xsd file generated prefix as a flag to indicate to generate prefix using the wsdl file prefix
	public static final String WSDESCRIPTOR_FILE_PREFIX = "r"; //the WSDescriptor file name
	public static final String KEEP_MESSAGES_SCHEMA_FLAG = "keepMsg"; //flag for whether to keep the messages element inside the WSDL 
	public static final String OMIT_SCHEMA_LOCATIONS = "omitLocations"; //flag for whether to keep schemaLocation instructions
 	private static final String URI_DEFAULT_WSDL = "http://schemas.xmlsoap.org/wsdl/";
	private static final String WSDL_URI_EXT = "?wsdl";
	
	//if system property has value, it can override default include type
	//possible values are: 'import' | 'include'
	public static final String INCLUDE_TYPE_KEY = "awsi.wsdlSplitter.includeType";

	private static final String INCLUDE_TYPE_INCLUDE = "include";
	private static final String INCLUDE_TYPE_IMPORT = "import";
	
	private static final String PROCESSING_SCHEMA_MSG = "\n processing schema: ";
	private static final String PROCESSING_WSDL_MSG = " for WSDL file: ";
	private static final String NEW_LINE = "\n";
	private static final String TABED_NEW_LINE = "\n\t";
	
	private static final String XSD_FILE_EXT = ".xsd";
	private static final String WSDL_FILE_EXT = ".wsdl";
	
	private static final String TARGET_NAMESPACE_ATTR = "targetNamespace";
	private static final String HTTP_PROTOCOL_STR = "http://";
	

	//WSDL elements names
	private static final String WSDL_TYPES_ELEMENT = "types";
	private static final String WSDL_DEF_ELEMENT = "definitions";	
	private static final String SCHEMA_ELEMENT = "schema";
	private static final String IMPORT_ELEMENT = "import";
	private static final String INCLUDE_ELEMENT = "include";
	
	//prefix attr for namespaces
	private static final String NAMSPACE_PREFIX = "xmlns:";
	
	private static final String NAMSPACE_ATTR = "namespace";
	
	private static final String SCHEMA_LOCATION_ATTR = "schemaLocation";
	private static final String TYPE_ATTR = "type";
	private static final String BASE_ATTR = "base";
	private static final String XSD_IMPORT_ELEMENT_NAME = "xsd:import";
	private static final String ELEMENT_NAME_ATTR = "name";
	private static final String COMPLEX_TYPE_ELEMENT_NAME = "complexType";
	private static final String ELEMENT_ELEMENT_NAME = "element";
	
	//message name space context for WSDL
	private String wsdlPrefix = "";
	private String targetNamespace = "";

	/**
	 * A map of namespace declaration name <-> namespace URI from the WSDL root element
	 */
	private HashMap namespacesMap = new HashMap();
	
	/**
	 * A map of namespace <-> schema element 
	 */
	private HashMap schemasMap = new HashMap();
	
	/**
	 * Read once per instance. Any value other than "import" or "include" still extracts the schema
	 * but leaves its stub in the WSDL with no reference.
	 */
	private String includeType = System.getProperty(INCLUDE_TYPE_KEY, INCLUDE_TYPE_IMPORT);

	private String xsdFilePrefix;
	
	private SchemaLocationResolver schemaLocationResolver=null;
	
	//Flag if true will keep the messages schema inside the WSDL instead of extracting it to an XSD file
	private boolean keepMessagesSchema = false;
	
	private boolean omitSchemaLocationsInTypeSchemas = false;
	
	/**
	 * Path to shared schemas location. 
	 */
	private String splitSharePath = "";
	
	//optional flag which indicates if extracted schemas should have prefixed by the wsdl name
	private boolean generateSchemaPrefix = false;

	
	/**
	 * @param args the -w wsdl file name with ext. and -p the xsd file name prefix, set to "payload" for payload schemas
	 */
	public static void main(String[] args) {
		
		MessageFormat missingValueFormat = new MessageFormat("{0} flag is used but the value is not provided");
	
		final String USAGE = "USAGE:\n[cmd]-"+ARGS_WSDL_FLAG +" <wsdl-location> [-"+ARGS_TARGET_PATH_FLAG+" <target-dir-location> ][-"+ARGS_XSD_FILE_PREFIX+" <xsd-files-prefix>][-"+ARGS_XSD_FILE_GEN_PREFIX+"][-"+WSDESCRIPTOR_FILE_PREFIX+"][-"+KEEP_MESSAGES_SCHEMA_FLAG+"][-"+OMIT_SCHEMA_LOCATIONS+"] <web service descriptor file>";
		
		final String NOTE =  "\n\nNOTE:\nyou can set system-property '"+INCLUDE_TYPE_KEY+"' as "+
		                    "'"+INCLUDE_TYPE_IMPORT+"' or '"+INCLUDE_TYPE_INCLUDE+"'";
		String targetPath = null;
		String wsdl = null;
		File wsdlFile = null;
		String xsdFilePrefix = null;
		String wsDescrFile = null;
		boolean keepMessages = false; //flag for whether to keep the messages element inside the WSDL 
		boolean omitLocations = false; //flag for whether to omit schema locations

		/*
		 * Flag for using <wsdl-name>_<schema-namespace-name>.xsd (where name=prefix)
		 * Unqualified types in wsdl schemas may also be represented in other wsdl
		 * with other definitions, and when doing summary for wsdl it will merge this
		 * schema with the one from the other wsdl and the other included wsdl will be broken
		 * Example -payload_types.xsd-
		 */
		boolean generateSchemaPrefix = false;
		
		if (args == null || args.length == 0) {
			System.out.println(USAGE + NOTE);
			return;
		} else {

			String errMessage = null;

			ArrayList<String> argsList = new ArrayList<String>();
			argsList.addAll(Arrays.asList(args));
			// Flags are accepted with or without a leading '-', and unknown words are skipped. A
			// value flag takes the next argument whatever it is, and reports a missing value only
			// when it is the last argument.
			while (!argsList.isEmpty() && errMessage == null) {

				boolean missingValue = false;

				String flag = (String) argsList.remove(0);

				boolean hasMore = argsList.size() > 0;

				if (flag != null && flag.startsWith("-")) {
					flag = flag.substring(1);
				}

				if (ARGS_WSDL_FLAG.equals(flag)) {
					if (hasMore) {
						wsdl = (String) argsList.remove(0);
					} else {
						missingValue = true;
					}
				} else if (ARGS_TARGET_PATH_FLAG.equals(flag)) {
					if (hasMore) {
						targetPath = (String) argsList.remove(0);
					} else {
						missingValue = true;
					}
				} else if (ARGS_XSD_FILE_PREFIX.equals(flag)) {
					if (hasMore) {
						xsdFilePrefix = (String) argsList.remove(0);
					} else {
						missingValue = true;
					}
				} else if (ARGS_XSD_FILE_GEN_PREFIX.equals(flag)) {
					generateSchemaPrefix = true;
				} else if (WSDESCRIPTOR_FILE_PREFIX.equals(flag)) {
					if (hasMore) {
						wsDescrFile = (String) argsList.remove(0);
					} else {
						missingValue = true;
					}
				} else if (KEEP_MESSAGES_SCHEMA_FLAG.equals(flag)) {
					keepMessages = true;
				} else if (OMIT_SCHEMA_LOCATIONS.equals(flag)) {
					omitLocations  = true;
				}
				
				if(missingValue) {
					errMessage = missingValueFormat.format(new Object[]{flag});
				}
			}
		
			if(errMessage != null) {
				System.out.println("[WsdlSchemaSplitter] : ");
				System.out.println("\t\t : "+errMessage);
				System.out.println(USAGE);
				return;
			}
			
			if (wsdl == null) {
				System.out.println(USAGE);
				return;
			}
			
			wsdlFile = new File(wsdl);			
		}
		
		WsdlSchemaSplitter splitter = new WsdlSchemaSplitter();
		
		if(keepMessages) {
			splitter.setKeepMessagesSchema(keepMessages);
		}
		
		if(omitLocations) {
			splitter.setOmitSchemaLocationsInTypeSchemas(omitLocations);
		}
		try {
			WSDescriptor wsdesc = null;
			if (wsDescrFile!=null) {
				wsdesc = WSDescriptor.loadDesc(wsDescrFile);
				splitter.installLocationsResolver(wsdesc);
			}
			splitter.setGenerateSchemaPrefix(generateSchemaPrefix);
			splitter.xsdFilePrefix = xsdFilePrefix;
			splitter.parseAndSplit(wsdl, targetPath);
		}
		catch (Exception e) {
			// Reached only for errors from loading the descriptor or creating the resolver;
			// parseAndSplit catches and prints its own.
			System.out.println("[WsdlSchemaSplitter] failed to procces: '"+wsdlFile.getName()+"'");
		}
	}
	
		
	/**
	 * This method will parse the WSDL schema types defined in wsdlFile, replace their definition with an
	 * import of a split off schema xsd file and create a separate schema xml for each schema with the same set of namespaces
	 * as the original wsdl (which are the required for the schema to be self complete)
	 * The new wsdl file which is created will consists only the import and will have the same namespaces are the original wsdl
	 * which are relevant for the schema definitions.
	 * The new wsdl and schema files are created under the targetPath with the same names the original ones.
	 * @param wsdlFileName - the wsdl file to process
	 * @param targetPath - the targetPath under which the new wsdl and schemas will be created
	 */
	public void parseAndSplit(String wsdlFileName, String targetPath) {
		File newWsdlFile = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			factory.setNamespaceAware(true);
			//do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			// If the parser does not support one of these features, setFeature throws and the run
			// is reported as a parse failure.
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			Document wsdlDoc = builder.parse(wsdlFileName);
			Element wsdlDocRoot = wsdlDoc.getDocumentElement();
				
			
			// The namespace map must be filled first: it sets the WSDL prefix that fillSchemaMap
			// needs to find the types element by its qualified name.
			fillNamespaceMap(wsdlDoc);
			fillSchemaMap(wsdlDoc);
			
			// Copy shared schema from share path to local temp folder
			if (getSplitSharePath() != null && getSplitSharePath().length() > 0) {
				// Copies every .xsd from <share>/schemas into <target>/schemas before any schema
				// is split, replacing files of the same name.
				String schemaTemp = targetPath + File.separator + "schemas";
				File tempDir = new File(schemaTemp);
				File splitSharePath = new File(getSplitSharePath() + File.separator + "schemas");
				String xsdFileNamesList[] = splitSharePath.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						if (name.endsWith(XSD_FILE_EXT)) {
							return true;
						}
						return false;
					}
				});
				
				FileOutputStream fos = null;
				FileInputStream fis = null;
				File xsdTempFile = null;
				File splitXsdFile = null;
				// list returns null when the share folder does not exist, and then nothing is
				// copied.
				if (xsdFileNamesList != null) {
					for (String xsdFileName : xsdFileNamesList) {
						xsdTempFile = new File(schemaTemp + File.separator + xsdFileName);
						if (!xsdTempFile.exists()) {
							xsdTempFile.getParentFile().mkdirs();
							xsdTempFile.createNewFile();

						}
						splitXsdFile = new File(splitSharePath + File.separator + xsdFileName);
						fis = new FileInputStream(splitXsdFile);
						try {
							fos = new FileOutputStream(xsdTempFile);
							try {
								fis.getChannel().transferTo(0, splitXsdFile.length(), fos.getChannel());
							} finally {
								fos.close();
							}
						} finally {
							fis.close();
						}
					}
				}
			}
			// Iteration is in HashMap order, so schemas are processed, logged and merged in no
			// fixed order.
			Iterator itr = schemasMap.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry)itr.next();
				Element schemaElement = (Element)entry.getValue();
				Node parent = schemaElement.getParentNode();
				
				// handel share split
				if (getSplitSharePath() != null && getSplitSharePath().length() > 0) {
					splitSchemaDoc(builder, wsdlDoc, wsdlFileName, parent, schemaElement, targetPath, true);
				} else {
					splitSchemaDoc(builder, wsdlDoc, wsdlFileName, parent, schemaElement, targetPath, false);
				}
			}
			// The output WSDL keeps only the input's bare file name and is written directly under
			// targetPath, or the working directory when targetPath is empty.
			wsdlFileName = getNormalizedWsdlFileName(wsdlFileName);
			
			newWsdlFile = getTargetFile(targetPath, wsdlFileName);
			
			writeDocumentWithFailover(wsdlDoc, newWsdlFile);
						
		} catch (Exception e) {
			// newWsdlFile is assigned only after all schemas are split, so a failure while
			// splitting or writing an XSD is also reported as a parse failure.
			if (newWsdlFile == null) {
				System.out.println("[WsdlSchemaSplitter] Failed while parsing WSDL '" + wsdlFileName + "'");
			} else {
				System.out.println("[WsdlSchemaSplitter] Failed writing output WSDL '" + newWsdlFile.getName() + "'");
			}
			e.printStackTrace();
		}
	}
	
		public boolean isKeepMessagesSchema() {
		return keepMessagesSchema;
	}

	public void setKeepMessagesSchema(boolean keepMessagesSchema) {
		this.keepMessagesSchema = keepMessagesSchema;
	}

    public boolean isOmitSchemaLocationsInTypeSchemas() {
        return omitSchemaLocationsInTypeSchemas;
    }

    public void setOmitSchemaLocationsInTypeSchemas(boolean omitSchemaLocationsInTypeSchemas) {
        this.omitSchemaLocationsInTypeSchemas = omitSchemaLocationsInTypeSchemas;
    }

    /**
	 * Split out the schema definitions from wsdl document using the specified builder to a schema xml file, embedd an xsd import for this file in the provided original
	 * wsdlTypeNode and inside the <wsdl><definitions> elements source document.
	 * Note: if the wsdl definition document, has coppy of the schema definition with same targetNamespace as the regular schemas 
	 * it will be ignored as it is the "messages" definition
	 * @param builder
	 * @param wsdlDoc - the wsdl document to split out the schema from
	 * @param  wsdlName - the name (and path!!!) of the wsdl definition file we are splitting its schema definitions
	 * @param  wsdlTypeNode - the parent node where the schema elements were removed from and a reference for it will be added
	 * @param  schemaNode - the schema element highest node 
	 * @param storeOnShared 
	 */
	private void splitSchemaDoc(DocumentBuilder builder, Document wsdlDoc, String wsdlName, Node wsdlTypeNode, Node schemaNode, String targetPath, boolean storeOnShared) throws Exception {
		
		File schemaFile = null;
		File sharedSchemaFile = null;
		String schemaFileName = "";
		String schemaNamspace = schemaNode instanceof Element ? ((Element)schemaNode).getAttribute(TARGET_NAMESPACE_ATTR) : "";
		String schemaNamePrefix = "";
		String wsdlTNS = wsdlDoc.getDocumentElement().getAttribute("targetNamespace");
		
		
		if (isGenerateSchemaPrefix()) {
			schemaNamePrefix = "_" + getWsdlShortName(wsdlName) + "__";
		}
		
		// The messages schema is the one whose targetNamespace equals the WSDL's own. keepMsg
		// leaves only that schema inside the WSDL, and omitLocations never applies to it.
		boolean isMessagesSchema = wsdlTNS!=null && wsdlTNS.equals(schemaNamspace);
		boolean avoidExtracting = isKeepMessagesSchema() && isMessagesSchema;
		boolean omitLocations = isOmitSchemaLocationsInTypeSchemas() && !isMessagesSchema;
	
        //after the clone we now have a target document
		Document targetDoc = avoidExtracting?wsdlDoc : builder.newDocument();
		// The deep copy goes into a fresh document, so handleImports edits the copy and the WSDL's
		// own schema node stays intact until it is replaced. When the messages schema is kept, the
		// WSDL node itself is edited in place.
		Node root = avoidExtracting?schemaNode : targetDoc.importNode(schemaNode, true);
		
		//go over all import elements in the targetNode and convert the schemaLocation 
		//references to a full path and if schemaLocation not found, remove import element
		handleImports(root, schemaNamePrefix, schemaNamspace,omitLocations);
		
		if (avoidExtracting) {
			System.out.println(PROCESSING_SCHEMA_MSG + "(Messages):" + schemaNamspace + " without extracting");
			return;
		}
		// A schema without a targetNamespace normalizes to "", so its file name is just the prefix
		// plus ".xsd".
		schemaFileName = getNormalizedSchemaFileName(schemaNamspace, schemaNamePrefix);
		
		targetDoc.appendChild(root);
		
		
		String schemaPath=null;
		boolean suppressFile=false;
		// QName.valueOf on a plain namespace string gives a QName whose local part is that string
		// and whose namespace is empty; the resolver receives it in that form.
		QName schemaNS = QName.valueOf(schemaNamspace);
		if (schemaLocationResolver!=null) {
			schemaPath = schemaLocationResolver.getSchemaLocation(null, schemaNS);
			suppressFile = schemaLocationResolver.isSuppressFile(null, schemaNS);
		}
		
		// A resolver location wins. Without one, shared-path runs put schemas under "schemas/"
		// relative to the WSDL, the folder filled from the share earlier.
		if (storeOnShared && schemaPath==null) { //default for schemas placed on shared path
			//in this case by default we place the schemas in the schemas subfolder of the wsdl file relative location
			schemaPath = "schemas";
		}
		
		if (schemaPath!=null) {
			if (!schemaPath.endsWith("/"))
				schemaPath += "/";
			// The path becomes part of schemaFileName, so it appears both in the stub's
			// schemaLocation and in the file path under targetPath. Example: path "common" and
			// name "x.org_types.xsd" give "common/x.org_types.xsd".
			schemaFileName =  schemaPath + schemaFileName;
		}
	
		System.out.println(PROCESSING_SCHEMA_MSG + schemaFileName + PROCESSING_WSDL_MSG + wsdlName); 
		
		// This is a shallow copy. It keeps the schema element's attributes, including its xmlns
		// declarations, but none of its children, and it becomes the stub left in the types
		// section.
		Node newSchemaNode = wsdlDoc.importNode(schemaNode, false);
		
		
		//get the xsd ns prefix in the source document
		String xsdprefix = XMLUtils.getPrefix("http://www.w3.org/2001/XMLSchema", newSchemaNode);
		
		//in case namespace is not found add xsd for the source document
		if (xsdprefix == null) {
	        // The generated import or include element uses this prefix. If the schema element has
	        // none bound to the XML Schema namespace, "xsd" is declared on the WSDL root.
	        Element rootElt = wsdlDoc.getDocumentElement();
	        xsdprefix = "xsd";
	        String attrName = NAMSPACE_PREFIX + xsdprefix;
	        rootElt.setAttribute(attrName, "http://www.w3.org/2001/XMLSchema");
	    }
		
		
		/**
		 * Will add an import/include element inside the definition of the wsdl. 
		 */
		if (INCLUDE_TYPE_IMPORT.equals(includeType)) {
			((Element)newSchemaNode).removeAttribute(TARGET_NAMESPACE_ATTR);
			// The stub above no longer has a targetNamespace, because an XML Schema may not import
			// its own target namespace.
			Element importNode = wsdlDoc.createElement(xsdprefix + ":" + IMPORT_ELEMENT);
			importNode.setAttribute(NAMSPACE_ATTR,schemaNamspace);
			importNode.setAttribute("schemaLocation", schemaFileName);
			
			// The default transformer does not indent, so these text nodes are what put the
			// reference on its own line.
			newSchemaNode.appendChild(wsdlDoc.createTextNode(TABED_NEW_LINE));
			newSchemaNode.appendChild(importNode);
			newSchemaNode.appendChild(wsdlDoc.createTextNode(NEW_LINE));
			
		} else if (INCLUDE_TYPE_INCLUDE.equals(includeType)) {
			// The include stub keeps its targetNamespace, because an included schema must have the
			// same target namespace as the including one, or none.
			Element importNode = wsdlDoc.createElement(xsdprefix + ":" + INCLUDE_ELEMENT);
			importNode.setAttribute("schemaLocation", schemaFileName);
			
			newSchemaNode.appendChild(wsdlDoc.createTextNode(TABED_NEW_LINE));
			newSchemaNode.appendChild(importNode);
			newSchemaNode.appendChild(wsdlDoc.createTextNode(NEW_LINE));
		}
			
			
		//replace the xsd root element node with the new import reference/include node under Types
		wsdlTypeNode.replaceChild(newSchemaNode, schemaNode);
		/*
		 * set all needed namespace definitions in document root
		 */
		copyNamespaceDefs(targetDoc);
		
		//write the schema xsd file generated
		if (!suppressFile) {
			schemaFile = getTargetFile(targetPath, schemaFileName);
			// With a share path, the schema is merged with the shared copy and written back there.
			// The same merged document is then also written under targetPath.
			if (storeOnShared) {
				System.out.println("Writing XSD file for schema: " + schemaNS);
				sharedSchemaFile = getTargetFile(getSplitSharePath(), schemaFileName);
				
				//Merge with the schema already on the share directory
				targetDoc = mergeSchemas(sharedSchemaFile, targetDoc);
				writeDocumentWithFailover(targetDoc, sharedSchemaFile);
			} else {
				// Otherwise it is merged with a file of the same name already under targetPath,
				// such as one written for another WSDL that shares this namespace.
				System.out.println("Merging XSD file for schema: " + schemaNS);
				//Merge with the schema already in the target directory
				targetDoc = mergeSchemas(schemaFile, targetDoc);
			}
			writeDocumentWithFailover(targetDoc, schemaFile);
		} else {
			// The stub still refers to schemaFileName; only the file itself is not written.
			System.out.println("Suppressed writing XSD file for schema: " + schemaNS);
		}
	}

	


	/**
	 * Get short name of WSDL file (file name without path, package and extension)
	 * @param wsdlName
	 * @return
	 */
	private String getWsdlShortName(String wsdlName) {
		String retName = "";
		if (wsdlName != null) {
			retName = wsdlName;
			//remove path
			File f = new File(wsdlName);
			wsdlName = f.getName();
			
			// Drops the directories, then everything up to the last dot before ".wsdl":
			// "a/b/pkg.Order.wsdl" gives "Order". A name without ".wsdl" is returned whole, path
			// included.
			int wsdlExtIdx = wsdlName.lastIndexOf(WSDL_FILE_EXT);
			if (wsdlExtIdx != -1) {
				retName = wsdlName.substring(0, wsdlExtIdx);
				//remove package name (if any)
				int lastPckgIndex = retName.lastIndexOf('.');
				if (lastPckgIndex != -1) {
					retName = retName.substring(lastPckgIndex + 1);
				}
				
				int lastPathIndex = retName.lastIndexOf(File.separator);
				//remove path (if any)
				if (lastPathIndex != -1) {
					retName = retName.substring(lastPathIndex + 1);
				}
			}
		}
		return retName;
	}
	
	/**
	 * Merges the target document into the existing schema file, if that file exists.
	 * 
	 * @param schemaFile
	 * @param targetDoc
	 * @return
	 */
	private Document mergeSchemas(File schemaFile, Document targetDoc) {
		
		if (schemaFile != null && schemaFile.exists()) {
			Document mergedDoc = mergeDocs(targetDoc, schemaFile);
			if (mergedDoc != null) {
				targetDoc = mergedDoc;
			}
		}
		
		return targetDoc;
			
	}


	/**
	 * Merges targetDoc into the parsed schema file and returns the file's document. On any
	 * exception the stack trace is printed and targetDoc is returned unmerged, so the caller
	 * writes the new schema on its own.
	 */
	private Document mergeDocs(Document targetDoc, File sharedSchemaFile) {
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		factory.setNamespaceAware(true);
		
		Node importedNode = null;
		
		try {
			//do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
		
			Document existingDoc = builder.parse(sharedSchemaFile);
			
			
			// Only direct root children named exactly "xsd:import" count, keyed by their namespace
			// attribute. Imports written with another prefix are not seen.
			HashMap<String, Node> existingImports = getImportNodes(existingDoc); 
			HashMap<String, Node> targetImports = getImportNodes(targetDoc); 

			//Merge the name space structure
			Node existingSchemaNode = existingDoc.getDocumentElement(); 
			Node newSchemaNode = targetDoc.getDocumentElement();
			
			
			
			if (targetImports.size() > 0 ) {
				Node importNodeLocation = null;
				
				if (existingImports.size() > 0) {
					// New imports go before one existing import, chosen in HashMap order, or else
					// before the root's first child, so they stay ahead of the definitions. A root
					// with no children receives none.
					importNodeLocation = (Node) (existingImports.values().iterator().next());
				}
				else {
					importNodeLocation = existingDoc.getDocumentElement().getFirstChild();
				}
				
				if (importNodeLocation != null) {
					for (String targetImportNodeName: targetImports.keySet()) {
						if (!existingImports.containsKey(targetImportNodeName)) {
							importedNode = existingDoc.importNode(targetImports.get(targetImportNodeName), false);
							existingDoc.getDocumentElement().insertBefore(importedNode, importNodeLocation);
						}
					}
				}
			}
			
			//Merge Schema Namespace
			SchemaNamespaceHelper helper = new SchemaNamespaceHelper(existingSchemaNode, newSchemaNode);
			helper.parseAndMerge();
			
		
			
			//Merge complexTypes and elements
			HashMap<String, Node> existingNodes = getNodesByNameAttr(existingDoc);
			HashMap<String, Node> targetNodes = getNodesByNameAttr(targetDoc);
			
			for (String nodeName: targetNodes.keySet()) {
				boolean add = false;
				Node targetNode = targetNodes.get(nodeName);
				// An existing definition with the same name and the same node name wins, and the
				// new one is dropped. The same name on a different kind of node is appended. A
				// different prefix also counts as different, since node names include it.
				if (!existingNodes.containsKey(nodeName)) {
					add = true;
				}
				else {
					Node existingNode = existingNodes.get(nodeName);
					if (!existingNode.getNodeName().equals(targetNode.getNodeName())) {
						add = true;
					}
				}
				
				if (add) {
					importedNode = existingDoc.importNode(targetNode, true);
					existingDoc.getDocumentElement().appendChild(importedNode);
				}
			}
			
			return existingDoc;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return targetDoc;
	}
	
	
	private String trimXmlnsKey(String val) {
		if (val.startsWith("xmlns:")) {
			return val.substring("xmlns:".length());
		}
		
		return val;
	}
	
	private HashMap<String, String> mergeSchemaNs(Node existingSchemaNode, Node newSchemaNode) {
		
		HashMap<String, String> existingSchemaNsMap = new HashMap<String, String>();
		HashMap<String, String> newSchemaNsMap = new HashMap<String, String>();
		
	    NamedNodeMap existingSchemaAttr = existingSchemaNode.getAttributes();
	    NamedNodeMap newSchemaAttr = newSchemaNode.getAttributes();
	    
	    HashMap<String, String> resMap = new HashMap<String, String>();
	    
	    //Go over all namespace attributes of existing schema
	    fillNsSchemaMap(existingSchemaNsMap, existingSchemaAttr);
	    
	    //Go over all namespace attributes of new schema
	    fillNsSchemaMap(newSchemaNsMap, newSchemaAttr);
	    //go over new schema name spaces
		for (String newKey : newSchemaNsMap.keySet())
		{
			if (newKey != null)
			{
				String existingNsNodeValue = null;
				String NewNsNodeValue = null;
				
				if (existingSchemaNsMap.get(newKey) == null)
				{
					((Element)existingSchemaNode).setAttribute(newKey, newSchemaNsMap.get(newKey));
				}
				else
				{
					existingNsNodeValue = existingSchemaNsMap.get(newKey);
					NewNsNodeValue = newSchemaNsMap.get(newKey);
					if (!existingNsNodeValue.equals(NewNsNodeValue))
					{
						String newNsName = newKey + "_1_";
						resMap.put(newKey, newNsName);
						((Element)existingSchemaNode).setAttribute(newNsName, newSchemaNsMap.get(newKey));
					}
				}	
			}
		}
		
		return resMap;
	}
	
	/**
	 * Goes over all namespace attributes of schema
	 * @param schemaNsMap
	 * @param existingSchemaAttr
	 */
	private void fillNsSchemaMap(HashMap<String, String> schemaNsMap,NamedNodeMap existingSchemaAttr)
	{
		if (existingSchemaAttr.getLength() > 0 )
	    {
	    	Node currentNode = null;
	    	for (int i=0; i < existingSchemaAttr.getLength(); i++)
	    	{
	    		currentNode = existingSchemaAttr.item(i);
	    		if ((currentNode != null) && 
	    			(currentNode.getNodeName() != null) && 
	    			(currentNode.getNodeName().startsWith("xmlns:")))
	    		{
	    			schemaNsMap.put(currentNode.getNodeName(), currentNode.getNodeValue());
	    		}
	    	}
	    }
	}
	
	
	private HashMap<String, Node> getImportNodes(Document doc) {
		
		return getNodeByName(doc, "xsd:import", "namespace");
	}
	
	private HashMap<String, Node> getNodesByNameAttr(Document doc) {
		
		return getNodeByName(doc, null, "name");
	}
	
	/**
	 * Scans only the root's direct children; a null nodeName matches any node. Children whose
	 * attribute is absent or empty are skipped, and for repeated values the later sibling wins.
	 */
	private HashMap<String, Node> getNodeByName(Document doc, String nodeName, String attrName) {
		
		HashMap<String, Node> ret = new HashMap<String, Node>();
		
		Element root = doc.getDocumentElement();
		NodeList childNodes = root.getChildNodes();
		
		if (childNodes != null && childNodes.getLength() > 0) {
			
			Node childNode = childNodes.item(0);
			
			while (childNode != null) {
				
				if (childNode.getNodeName().equals(nodeName) || (nodeName == null)) {
					
					if (childNode.getAttributes() != null ) {
						Node attrNode = childNode.getAttributes().getNamedItem(attrName);
						if (attrNode != null && attrNode.getNodeValue().length() > 0) {
							ret.put(attrNode.getNodeValue(), childNode);
						}
					}
				}
				
				childNode = childNode.getNextSibling();
			}
		}
		
		return ret;
	}
	
	/**
	 * Without targetPath, a relative name resolves against the working directory. getCanonicalPath
	 * normalizes ".." and may throw IOException.
	 */
	private File getTargetFile(String targetPath, String targetFileName) throws IOException {
		
		File schemaFile = null;
		if( targetPath != null && targetPath.length() > 0) {
			schemaFile = new File(targetPath, targetFileName);
		}
		else {
			schemaFile = new File(targetFileName);
		}
		
		return new File(schemaFile.getCanonicalPath());
		
	}
	
	
	/**
	 * Works only on direct children of the schema element. An import of the schema's own namespace
	 * is removed. An import whose namespace is not embedded in this WSDL is also removed. An
	 * embedded SOAP encoding namespace keeps its import unchanged. Every other import is pointed
	 * at this splitter's file name for that namespace, unless omitLocations is set. Imports
	 * without a namespace attribute are left as they are.
	 */
	private void handleImports(Node node, String prefix, String targetNameSpace, boolean omitLocations) {
		
		if(node == null || !node.hasChildNodes()) {
			return;
		}
		else {
			NodeList list = node.getChildNodes();
			int len = list.getLength();
			for(int i=len-1; i>=0; i--) {
				Node child = list.item(i);
				if (child != null) {
					/*
					 * remove import element will point to itself
					 */
					NamedNodeMap attrList = child.getAttributes();
					Node namespace = null;
					String nodeValue = null;
					
					if (attrList != null) {
						namespace = attrList.getNamedItem(NAMSPACE_ATTR);
					}
					
					if(isValidImportElement(child)) {
						
						if(namespace!=null && targetNameSpace!=null) {
							nodeValue = namespace.getNodeValue();
							if(targetNameSpace.equals(nodeValue)) {
								node.removeChild(child);
								continue;
							}
						}
						
						if(namespace!=null) {
							boolean isValid = true;
							//check that we have the corresponding xsd in our map if not remove the import
							//we shouldnt have import for xsd which is not defined in wsdl
							if(schemasMap.containsKey(nodeValue)) {
								//check for soap encoding uri as we do not create xsd for it and should remove the schema location attribute
								for (int j=0; j<Constants.URIS_SOAP_ENC.length; j++) {
									if(Constants.URIS_SOAP_ENC[j].equals(nodeValue)) {
										isValid = false;
										break;
									}
								}
								if(isValid) {
									//normalize the schemaLocation attr to point to the derived xsd
									//should be: [prefix][namespace].xsd
									if (!omitLocations) {										
										String attrValue = getNormalizedSchemaFileName(nodeValue, prefix);
										((Element)child).setAttribute(SCHEMA_LOCATION_ATTR, attrValue);
									}
								}
							}
							else {
								//remove invalid import...
								node.removeChild(child);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Determines if a given node is a valid import node
	 * @param node
	 * @return
	 */
	private boolean isValidImportElement(Node node) {
		
		boolean isValid = false;
		if(node!=null && node.getNodeType()==Node.ELEMENT_NODE) {
			String name = node.getNodeName();
			// Matched by name suffix, so any prefix or none counts, whatever the element's
			// namespace.
			if(name.endsWith(IMPORT_ELEMENT)) {//ns:import or xsd:import
				isValid = true;
			}
		}
		return isValid;
	}
	
	/**
	 * Determines if a given node is a valid schema node
	 * @param node
	 * @return
	 */
	private boolean isValidSchemaElement(Node node) {
		boolean is = isValidXSDElement(node, SCHEMA_ELEMENT);
		return is;
	}
	
	/**
	 * Determines if a given node is a valid xsd element
	 * @param node
	 * @param xsdElement - the name of the element to check for
	 * @return true if valid, false otherwize
	 */
	private boolean isValidXSDElement(Node node, String xsdElement) {
		boolean is = false;
		if(node!=null && node.getNodeType()==Node.ELEMENT_NODE) {
			String name = node.getNodeName();
			if(name.endsWith(xsdElement)) {//ns:schema or xsd:schema
				String uri = node.getNamespaceURI();
				if(uri==null || "http://www.w3.org/2001/XMLSchema".equals(uri)) {
					//this is a non ns node so we check if it is a valid namespace
					QName elementName = XMLUtils.getQNameFromString(name, node);
					if(elementName!=null && 
					   elementName.getLocalPart().equals(xsdElement) &&
					   //if uri is null, element is valid				
					   (uri!=null || elementName.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema"))) {
						is = true;
					}
				}
			}
		}
		return is;
	}
	
	/**
	 * This method will fill the namespaces map from attributes of the root WSDL node.
	 * @param wsdlDoc
	 */
	private void fillNamespaceMap(Document wsdlDoc) {
		//add content attr NS values from root element 
		namespacesMap.clear();
		if(wsdlDoc!=null && wsdlDoc.hasChildNodes()) {
			Node rootNode = wsdlDoc.getDocumentElement();
			if(rootNode != null && rootNode.hasAttributes()) {
				NamedNodeMap srcAttrs = rootNode.getAttributes();
				int len = srcAttrs.getLength();
				for(int i=0; i<len; i++) {
					Node attrNode = srcAttrs.item(i);
					if(attrNode.getNodeName().startsWith(NAMSPACE_PREFIX))
					{
						namespacesMap.put(attrNode.getNodeName(), attrNode.getNodeValue());
						//check for xsd ns
						for(int j=0; j<Constants.URIS_SCHEMA_XSD.length; j++) {
							if(Constants.URIS_SCHEMA_XSD[j].equals(attrNode.getNodeValue())) {
								break;
							}
						}
						//check for wsdl default ns
						if(URI_DEFAULT_WSDL.equals(attrNode.getNodeValue())) {
							wsdlPrefix = getNamspacePrefix(attrNode);
						}
					}
					else if(TARGET_NAMESPACE_ATTR.equals(attrNode.getNodeName())) {
						targetNamespace = attrNode.getNodeValue();
					}
				}
			}
		}
	}
		
	/**
	 * "xmlns:wsdl" gives "wsdl:", ready to be put in front of a local name.
	 */
	private String getNamspacePrefix(Node attrNode) {
		String prefix = attrNode.getNodeName().substring(NAMSPACE_PREFIX.length());
		return prefix!=null && prefix.length()>0? prefix+":" : prefix;
	}
	
	/**
	 * This method will fill the schemas map from xsd embedded definitions inside the WSDL file.
	 * @param wsdlDoc
	 */
	private void fillSchemaMap(Document wsdlDoc) {
		schemasMap.clear();
		if(wsdlDoc!=null && wsdlDoc.hasChildNodes()) {
			// The lookup is by qualified tag name, e.g. "wsdl:types", so it must use the prefix
			// the root declares for the WSDL namespace. With a default WSDL namespace the prefix
			// stays empty and "types" is searched. Only the first types element is read.
			NodeList wsdlTypes = wsdlDoc.getElementsByTagName(wsdlPrefix+WSDL_TYPES_ELEMENT);
			if(wsdlTypes!=null) {
				Node wsdlTypeNode = wsdlTypes.item(0);
				if (wsdlTypeNode != null) {
					NodeList wsdlTypeChildren = wsdlTypeNode.getChildNodes();
					for(int j=0; j< wsdlTypeChildren.getLength(); j++) {
						Node wsdlTypeChild = wsdlTypeChildren.item(j);
						if (isValidSchemaElement(wsdlTypeChild)) {
							Element schemaElement = (Element)wsdlTypeChild;
							String key = schemaElement.getAttribute(TARGET_NAMESPACE_ATTR);
							// The map is keyed by targetNamespace. A schema without one gets the
							// key "". A second schema with the same namespace replaces the first,
							// so only the last of them is split.
							schemasMap.put(key, schemaElement);
						}
					}
				}
			}
		}
	}
	
	/** 
	 * This method will copy all stored top most namespace definitions of the wsdl root node
	 * to the root node of the target document.
	 * This will include al XMLNS attr which will be inline with the wsdl message namespace definitons
	 * @param targetDoc - the target
	 */
	private void copyNamespaceDefs(Document targetDoc) {
		if(targetDoc!=null && targetDoc.hasChildNodes()) {
			Node targetDefNode = targetDoc.getChildNodes().item(0);
			Element targetElement = (Element)targetDefNode;
			//iterate over the stored ns values
			Iterator itr = namespacesMap.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry)itr.next();
				String key = (String)entry.getKey(); 
				String value = (String)entry.getValue();
				
				if (!targetElement.hasAttribute(key)) {
					targetElement.setAttribute(key, value);
				}
				
			}
		}
	}
	
	
	/**
	 * Write the contents of the provided dom document to an XML file specified by the target.
	 * If a problem occurred and file was not found it means that the path to the file does not yet exist so we will
	 * try to recreate it and try again to write the file
	 * @param doc
	 * @param target
	 */
	private void writeDocumentWithFailover(Document doc, File target) throws Exception
	{
		try
		{
			
			//writing contents of the document without xsl 
			writeDocument(doc,target);
			
			
		}
		catch(TransformerException e)
		{
			if (e.getCause() instanceof FileNotFoundException)
			{
				//if it is a path problem recreate it and try again
				File parent = target.getParentFile();
				if(parent!=null)
				{
					parent.mkdirs();
				}
				try
				{
					//writing contents of the document without xsl
					writeDocument(doc, target);
				}
				catch (TransformerException e2)
				{
					System.out.println("failed to write schema file: "+target.getCanonicalPath());
					e2.printStackTrace();
				}
			}
			else
			{
				throw e;
			}
		}
		
	}
	
	/**
	 * Write the document to the target File using the default JAXP transformer.
	 * 
	 * @param doc
	 * @param target
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerConfigurationException
	 * @throws TransformerException
	 */
	private void writeDocument(Document doc, File target) throws TransformerFactoryConfigurationError, TransformerConfigurationException, TransformerException
	{
		// The default factory gives an identity transform, so the output keeps exactly the
		// whitespace text nodes present in the DOM.
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(target);
		transformer.transform(source, result);
	}
	
	private String getNormalizedSchemaFileName(String name, String prefix)
	{
		if (prefix != null)
		{
		  return prefix + getNormalizedFileName(name, XSD_FILE_EXT, '_');
		}
		else
		{
		  return getNormalizedFileName(name, XSD_FILE_EXT,'_');
		}
	}
	
	private String getNormalizedWsdlFileName(String name)
	{
		//use not valid file name char in order to spot the old file name boundary
		name = getNormalizedFileName(name, WSDL_FILE_EXT, WSDL_NAME_UNIQUE_CHAR);
		//take the end part which is the file name w/o the path that continues
		int pos = name.lastIndexOf(WSDL_NAME_UNIQUE_CHAR);
		if (pos < 0 && xsdFilePrefix != null) {
			pos = xsdFilePrefix.length() - 1;
		}
		return name.substring(pos + 1);
	}
	
	
	private String getNormalizedFileName(String name, String extension, char tempChar)
	{
		if (name != null)
		{
			name = getNormalizedName(name, tempChar);
			if(xsdFilePrefix!=null)
			{
				name = xsdFilePrefix+name;
			}
			// The extension is appended only when it does not already occur anywhere in the name.
			int pos = name.indexOf(extension);
			if (pos < 0)
			{
				name = name.concat(extension);
			}
		}
		return name;
	}
	
	
	private String getNormalizedName(String name, char tempChar)
	{
		//get rid of the "http://" prefix
		int pos = name.indexOf(HTTP_PROTOCOL_STR);
		if (pos >= 0)
		{													   
			name = name.substring(HTTP_PROTOCOL_STR.length());
		}
		//clear not valid file name chars
		//try '/'
		name = name.replace('/', tempChar);
		//try '\'
		name = name.replace('\\', tempChar);
		pos = name.indexOf(WSDL_URI_EXT);
		if (pos >= 0)
		{
			name = name.substring(0, pos);
		}

		//replace ':' with tempChar
		name = name.replace(':', tempChar);
		
		name = name.trim();
		
		return name;
	}
	
	/**
	 * @param splitSharePath the splitSharePath to set
	 */
	public void setSplitSharePath(String splitSharePath) {
		this.splitSharePath = splitSharePath;
	}


	/**
	 * @return the splitSharePath
	 */
	public String getSplitSharePath() {
		return splitSharePath;
	}

    /** 
     * sets the generateSchemaPrefix
     * @param genSchemaPrefix
     */
    public void setGenerateSchemaPrefix(boolean genSchemaPrefix)
    {
        generateSchemaPrefix = genSchemaPrefix;
    }
    
    /**
     * checks the generateSchemaPrefix boolean
     * @return
     */
    public boolean isGenerateSchemaPrefix()
    {
        return generateSchemaPrefix;
    }
	
    
    /**
     * A null descriptor, or one without schema locations, clears the resolver. The locator class
     * needs a public no-argument constructor and must implement SchemaLocationResolver. The field
     * is set only after init succeeds, so a failing init leaves the previous resolver in place.
     */
    public synchronized void installLocationsResolver(WSDescriptor wsDescriptor) throws Exception {
    	
    	SchemaLocationDescriptor locations = wsDescriptor==null? null : wsDescriptor.getSchemaLocations();
    	
    	if (locations==null) {
    		schemaLocationResolver = null;
    		return;
    	}
    	
    	Class resolverClass = locations.getSchemaLocatorClass();
    	if (resolverClass==null)
    		resolverClass = DefaultSchemaLocationResolver.class;
    	
    	SchemaLocationResolver resolver = (SchemaLocationResolver)resolverClass.newInstance();
    	resolver.init(locations);
    	
    	schemaLocationResolver = resolver;
    }
    
	/**
	 * This class aims to help resolving name-space conflicts in
	 * schemas handling
	 *
	 */
	protected static class SchemaNamespaceHelper{
		private Node newSchemaNode = null;
		private Node existingSchemaNode = null;
		
		/**
		 *  Build Name-space Helper.
		 *  
		 *  IMPORTANT: Arguments order is a big deal! put the 'master'
		 *  first and new node that should be written into master
		 *  as node 2!
		 *  
		 * @param existingSchemaNode
		 * @param newSchemaNode
		 */
		public SchemaNamespaceHelper(Node existingSchemaNode, Node newSchemaNode){
			if (existingSchemaNode == null || newSchemaNode == null){
				throw new IllegalArgumentException("Please provide non null arguments.");
			}
			this.existingSchemaNode = existingSchemaNode;
			this.newSchemaNode = newSchemaNode;
		}
		
		/**
		 * Parse the two initial nodes and merge them.
		 */
		public void parseAndMerge(){
			// Order matters: first the URI-to-prefix map of the existing root, then the
			// declarations added to the existing root together with the rename map, then the
			// renames applied to the new tree.
			Map<String, String> existingNamespaces = mapUsedNamespaces();
			
			Map<String, String> schemaPrefixesToReplace =mapMargedNamepsces(existingNamespaces);
			
			replaceElementNamespaceTag(schemaPrefixesToReplace);
		}
		
		/**
		 * Will replace element namespace prefixes when merging schemas
		 * the problem is that we need to replace them in the sub tree of the of the schema node.
		 * @param schemaPrefixesToReplace
		 */
		private void replaceElementNamespaceTag(Map<String, String> schemaPrefixesToReplace) {
			if (schemaPrefixesToReplace == null){
				return;
			}
			
			replaceElementNamespaceTagRecursive(schemaPrefixesToReplace, newSchemaNode);
		}
		
		/**
		 * Recursive calls of replace element name tag
		 * @param schemaPrefixesToReplace
		 * @param node
		 */
		private void replaceElementNamespaceTagRecursive(Map<String, String> schemaPrefixesToReplace,
				Node node){
			
			NodeList list = node.getChildNodes();
			int size = list != null ? list.getLength() : 0;
			for (int i=0; i< size; i++){
				Node element = list.item(i);
				if (element != null){
					NamedNodeMap attrList = element.getAttributes();
					if (attrList != null){

						// Only base is rewritten, or type when base is absent; ref and other
						// QName-valued attributes keep their prefixes. Example, with tns mapped to
						// tns_2: type="tns:Foo" becomes "tns_2:Foo".
						Node attrNode = attrList.getNamedItem(BASE_ATTR);
						if(attrNode == null){
							attrNode = attrList.getNamedItem(TYPE_ATTR);
						}
						if (attrNode != null){
							String valueToReplace = attrNode.getNodeValue();
							if (valueToReplace != null && valueToReplace.length() > 0){
								//example type="xsdq:Stringaaa" - we are interested in 'xsdq' only ...
								int pos = valueToReplace.indexOf(":");
								if (pos >= 0){
									String valueToKeep = valueToReplace.substring(pos);
									String prefix = valueToReplace.substring(0, pos);

									if (schemaPrefixesToReplace.containsKey(prefix)){
										String newValue = schemaPrefixesToReplace.get(prefix) + valueToKeep;
										attrNode.setNodeValue(newValue);
									}
								}
							}
							
						}
					
						//Now recursive call to subtree.
						replaceElementNamespaceTagRecursive(schemaPrefixesToReplace, element);
					}
				}
			}
		}
		
		/**
		 * Scan the merging nodes and merge them in put the result in
		 * master node as a side effect, in same time produce a map telling us
		 * which namespace were replaced and are those in mapedNamespaces
		 * 
		 * @param existingNamespaces
		 * @return - name-space map.
		 */
		private Map<String, String> mapMargedNamepsces(Map<String, String> existingNamespaces){
			
			// This handles each xmlns: declaration on the new root. If its URI is already bound in
			// the existing root, the new prefix is mapped onto the existing one. A new URI with a
			// free prefix is copied over. A new URI whose prefix is already taken gets prefix_i,
			// where i is the attribute index. Example: existing xmlns:tns="urn:a" and new
			// xmlns:tns="urn:b" at index 2 add xmlns:tns_2="urn:b" and map tns to tns_2.
			Map<String, String> schemaPrefixesToReplace = new HashMap<String, String>();
			NamedNodeMap newSchemaAttr = newSchemaNode.getAttributes();
			
		    int size = newSchemaAttr != null ? newSchemaAttr.getLength() : 0; 
		    for (int i=0; i< size ; i++){
		    	Node currNameSpace = newSchemaAttr.item(i);
	    		String address = currNameSpace.getNodeValue();
	    		String prefix = getNamespaceTag(currNameSpace);
	    		if (prefix != null){
	    			if (existingNamespaces.containsKey(address)){
	    				String existingPrefix = existingNamespaces.get(address);
	    				if (!existingPrefix.equals(prefix)){
	    					schemaPrefixesToReplace.put(prefix, existingPrefix);
	    				}
	    			}else if (!existingNamespaces.values().contains(prefix)){
    					//no conflict import namespace as is.
	    				Node nameSpaceAttrToImport = existingSchemaNode.
	    						getOwnerDocument().importNode(currNameSpace, true);
	    				existingSchemaNode.getAttributes().setNamedItem(nameSpaceAttrToImport);
	    				existingNamespaces.put(address, prefix);
					}else {
						//might be conflict.
						String calculated = prefix + "_" + i;
						schemaPrefixesToReplace.put(prefix, calculated);
						String newAttrName = NAMSPACE_PREFIX + calculated; 
    					Attr newNamespaceAttr = existingSchemaNode.getOwnerDocument().createAttribute(newAttrName);
    					newNamespaceAttr.setNodeValue(address);
    					existingSchemaNode.getAttributes().setNamedItem(newNamespaceAttr);
    					//now do the actual import name-space replacement
    					existingNamespaces.put(address, calculated);
    				}
	    		}
	    	}
		    return schemaPrefixesToReplace;
		}
		
		/**
		 * Map existing name-spaces such that later on when merging schemas
		 * we will be able to validate that we are not messing with the old
		 * xsd ...
		 * @return - name spaces
		 */
		private Map<String, String> mapUsedNamespaces(){
			// This maps URI to prefix. Non-xmlns: attributes and the default xmlns are skipped,
			// and when two prefixes are bound to one URI the later attribute wins.
			Map<String, String> existingNamespaces = new HashMap<String, String>();
			NamedNodeMap existingSchemaAttr = existingSchemaNode.getAttributes();
			
			int size = existingSchemaAttr != null ? existingSchemaAttr.getLength() : 0;
			for (int i=0; i< size ; i++){
				Node currNameSpace = existingSchemaAttr.item(i);
				String address = currNameSpace.getNodeValue();
				String tag = getNamespaceTag(currNameSpace);
				if (tag != null){
					existingNamespaces.put(address, tag);
				}
			}
			return existingNamespaces;
		}
		
		/**
		 * Extract the 'abc' from xmlns:abc attribute
		 * @param node - attribute node
		 * @return - the name space 'abc'
		 */
		protected static String getNamespaceTag(Node node){
			String tag = null;
			if (node!= null  && node.getNodeName() != null){
				tag = extractTagName(node.getNodeName());
			}
			return tag;
		}
		
		/**
		 * Extract the 'abc' from xmlns:abc attribute
		 * @param val - attribute name
		 * @return - the name space 'abc'
		 */
		protected static String extractTagName(String val){
			if (val == null || val.length() == 0){
				return null;
			}
			
			String tag = null;
			
			// Expects the name to start with "xmlns:": "xmlns:abc" gives "abc", and a name without
			// it gives null.
			int pos = val.indexOf(NAMSPACE_PREFIX);
			
			if (pos >= 0){
				tag = val.substring(NAMSPACE_PREFIX.length());
			}
			
			return tag;
		}
	}
}
