/*
 * Defines the command-line options of the web service generator and checks how they combine. Each
 * option is kept under its short key in the inherited option bag. Flag options are set by storing
 * the key with a null value and are read by testing whether the key is present. Valued options are
 * read back as one string or, for descriptor, Java and EJB inputs, as a list. checkUsage runs
 * after the arguments are loaded: it first decides whether generation starts from Java-side inputs
 * or from a WSDL file, then hands off to checkUsageOtherThenDescriptor for protocol, output and
 * mode rules. Emitter argument arrays are built by splitting property strings read from
 * AWSIProperties.
 */
package mellano.awsi.generator;

import mellano.awsi.common.AWSIProperties;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Extends ParamDescriptor, whose bag, option accessors, init and verbose flag are used here; most
 * accessors in this class are thin wrappers that fix the key.
 */
public class WSGenerationParamDescriptor extends ParamDescriptor {

    /**
     * Option keys are stored without the leading dash; the usage text adds the dash when printing,
     * and each *_DESCR or *_DESC string is the help text shown beside its key.
     */
    public final static String CPP = "cpp";
    protected final static String CPP_DESC = "C++ client – generates C++ if the argument is specified. The value is required " + "and specifies the output directory for C++ generated code.";
    
    public final static String PROTOCOL = "f";
    protected final static String PROTOCOL_DESCR = "Specifies Message format. SOAP or BER. Optional, default is SOAP.";
    
    public final static String WSDL_FILE = "w";
    protected final static String WSDL_FILE_DESCR = "Wsdl file name – used for generation of consumer side of Web Service. " +
    "Output jar (classes) will contain client side code, proxy code and simulator code. " +
    "Only one wsdl file could be provided";
    
    public final static String DESCR_FILE="r";
    private final static String DESCR_FILE_DESCR = "Specifies Web Service descriptor file. Required to generate full Web Service. " +
    "Multiple descriptor files could be provided.";
    
    public final static String GLOBAL_DESCR_FILE="gr";
    private final static String GLOBAL_DESCR_FILE_DESCR = "Specifies Web Service global definitions descriptor file. Useful when multiple descriptor files provided. " +
    	    "Allows to specify  in a single file definitions relevant to different services, e.g. " +
    	    " type mappings, common header, customized types etc";

    public final static String JAVA_OUT_DIR="d";
    private final static String JAVA_OUT_DIR_DESCR ="Java sources output folder - WSDL file(s) and Java sources will be generated to this directory. " + 
    " Must be specified to keep generated sources";
    
    public final static String CLASS_OUT_DIR="c";
    private final static String CLASS_OUT_DIR_DESCR="Java compilation output folder – generated sources will be compiled to this directory. " + 
    "Must be specified to keep unpacked class files.";
    
    public final static String JAR_OUT_FILE="o";
    private final static String JAR_OUT_FILE_DESCR = "Web Service jar name – archive of generated sources and compiled classes. " +
    "Must be specified to get packed ready-for-deployment jar file.";
    
    public final static String PACKAGE="p";
    private final static String PACKAGE_DESCR = "Package prefix will be added to the package name of generated Java files.";
    
    public final static String TEST_CLIENT="t";
    private final static String TEST_CLIENT_DESCR = "Test Client – generate test client and proxy test client if the argument is specified, don't generate by default. " +
    "The value is optional, used for package name.  If wsdl file (-w) is specified, the test client is always generated.";
    
    public final static String EJB_DD="e";
    private final static String EJB_DD_DESCR="EJB deployment descriptor name. Multiple ejb dd could be specified";
    
    public final static String JAVA_FILE="j";
    private final static String JAVA_FILE_DESCR = "Full java class name to generate Web Service and descriptor file. " +
    "Multiple java files could be specified ";

    public final static String WSDL_ONLY = "wo";
    private final static String WSDL_ONLY_DESCR = "Generate wsdl only for each specified descriptor file (-r).";
    
    public final static String SIMULATOR = "s";
    private final static String SIMULATOR_DESCR = "Generate Simulator classes and data file.";
    
    public final static String NOWRAPPED = "nw";
    private final static String NOWRAPPED_DESCR = "Do not try to treat input WSDL as wrapped-styled.";
    
    public final static String SPLIT_WSDL = "splitWsdl";
    private final static String SPLIT_WSDL_DESCR = "Splits the generated wsdl schema definitions and replaces it with import statements.";
    
    public final static String SHARE_SPLIT_WSDL_PATH = "splitSharePath";
    private final static String SHARE_SPLIT_WSDL_PATH_DESCR = "A shared location for all schema files that are generated. Can be used for multiple service generation which contain similar schema";    
        
    public final static String GENERATE_SCHEMA_PREFIX = "generateSchemaPrefix";
    private final static String GENERATE_SCHEMA_PREFIX_DESCR = "A flag indicates WSDL Schema splitter to generate a unique name to all split schema files. Generaly the scehma prefix is the wsdl short name";    
        
    public final static String KEEP_MESSAGES_SCHEMA = "keepMsg";
    private final static String KEEP_MESSAGES_SCHEMA_DESCR = "A flag indicates WSDL Schema splitter to avoid extracting of Messges schema out of WSDL file";    
    
    public final static String OMIT_SCHEMA_LOCATIONS = "omitLocations";
    private final static String OMIT_SCHEMA_LOCATIONS_ATTR_DESCR = "A flag indicates WSDL Schema splitter to remove schemaLocation attribute of <import> statement in extracted schema files";
    
    public final static String BACKWARD = "bkw";
    private final static String BACKWARD_DESCR = "Keep backward compatibility (client side mostly).";
    
    public final static String NOWSPROXY = "nws";
    private final static String NOWSPROXY_DESCR = "Supress *WSProxy class generation";
    
    public final static String TYPES_REPORT_FILE = "rep";
    public final static String TYPES_REPORT_FILE_DESC = "Creates type compliance report";
    
    public final static String SURVIVE_BEANALYZE = "svv";
    public final static String SURVIVE_BEANALYZE_DESC = "Do not failt the generation process  if bean compliance analyze founds fatal problems. " +
        " Used together with rep option  to get list of all known problems in one run.";
    
    public final static String KEEP_SRC_IN_JAR = "keepSrcInJar";
    public final static String DEFAULT_PACKAGE = "defaultPackage";
    
    //DOC SOURCE TAGS
    
    public final static String APIDOCS_SOURCE = "apidoc";
	public final static String APIDOCS_SOURCE_DESC = "API documentation provider sources";
	
    
    //PROTOCOLS
    public static final String SOAP = "SOAP";
    public static final String BER = "BER";
    
    //SIMULATOR OPTIONS
    public static final String CLIENT_SIMULATOR = "client";
    public static final String SERVER_SIMULATOR = "server";
    
    
    /**
     * Creates a descriptor with no arguments; options are then filled through the setters or
     * through init.
     */
    public WSGenerationParamDescriptor() {
        
    }


    /**
     * Hands the raw command-line arguments to the superclass constructor.
     */
    public WSGenerationParamDescriptor(String[] args){
        super(args);
    }


	/**
	 * Prints the superclass options first, then each key with a dash and its tab-separated
	 * description, one per line, to standard error in a single println ending with a blank line.
	 */
	protected void usageArgList() {
	    super.usageArgList(); 
	    System.err.println("-" + DESCR_FILE
	        + "\t" + DESCR_FILE_DESCR
	        + "\n-" + GLOBAL_DESCR_FILE
            + "\t" + GLOBAL_DESCR_FILE_DESCR 
	        + "\n-" + WSDL_ONLY
	        + "\t" + WSDL_ONLY_DESCR
	        + "\n-" + EJB_DD
	        + "\t" + EJB_DD_DESCR
	        + "\n-" + JAVA_FILE
	        + "\t" + JAVA_FILE_DESCR
	        + "\n-" + CPP
	        + "\t" + CPP_DESC	        
	        + "\n-" + PROTOCOL
	        + "\t" + PROTOCOL_DESCR
	        + "\n-" + WSDL_FILE
	        + "\t" + WSDL_FILE_DESCR
	        + "\n-" + JAVA_OUT_DIR
	        + "\t" + JAVA_OUT_DIR_DESCR  
	        + "\n-" + CLASS_OUT_DIR
	        + "\t" + CLASS_OUT_DIR_DESCR
	        + "\n-" + SIMULATOR
	        + "\t" + SIMULATOR_DESCR
	        + "\n-" + NOWRAPPED
	        + "\t" + NOWRAPPED_DESCR
	        + "\n-" + NOWSPROXY
	        + "\t" + NOWSPROXY_DESCR
	        + "\n-" + JAR_OUT_FILE
	        + "\t" + JAR_OUT_FILE_DESCR
	        + "\n-" + PACKAGE
	        + "\t" + PACKAGE_DESCR
	        + "\n-" + TEST_CLIENT
	        + "\t" + TEST_CLIENT_DESCR
	        + "\n-" + BACKWARD
	        + "\t" + BACKWARD_DESCR

	        + "\n-" + TYPES_REPORT_FILE
	        + "\t" + TYPES_REPORT_FILE_DESC

	        + "\n-" + SURVIVE_BEANALYZE
	        + "\t" + SURVIVE_BEANALYZE_DESC

	        + "\n-" + SPLIT_WSDL
	        + "\t" + SPLIT_WSDL_DESCR

	        + "\n-" + GENERATE_SCHEMA_PREFIX
	        + "\t" + GENERATE_SCHEMA_PREFIX_DESCR

	        + "\n-" + APIDOCS_SOURCE
	        + "\t" + APIDOCS_SOURCE_DESC

	        + "\n-" + SHARE_SPLIT_WSDL_PATH
	        + "\t" + SHARE_SPLIT_WSDL_PATH_DESCR

	        + "\n-" + KEEP_MESSAGES_SCHEMA
	        + "\t" + KEEP_MESSAGES_SCHEMA_DESCR

	        + "\n-" + OMIT_SCHEMA_LOCATIONS
	        + "\t" + OMIT_SCHEMA_LOCATIONS_ATTR_DESCR
	        + "\n"
        );
		
	}


	/**
	 * Prints one sample command line to standard error, built from WSBuilder's class name and the
	 * -r, -o and -cpp keys, followed by an explanation of what it produces.
	 */
	protected void usageSamples() {
		System.err.println("\nFor example:");
		System.err.println("java " + WSBuilder.class.getName() 
		        + " -" + DESCR_FILE + " src/MyService.xml"
		        + " -" + JAR_OUT_FILE + " out/MyServices.jar"
		        + " -" + CPP + " cpp/src"
		        + " -- generate Web Services for each Java /EJB specified " +
		                "in myService.xml "
		                + "and pack it into MyServices.jar under 'out' folder. "
		                + "Moreover C++ client is generated into 'cpp/src' folder");
	}


	/**
	 * Checks the generation source. Java-side generation is chosen when at least one descriptor,
	 * Java class or EJB descriptor is given, and in that case a WSDL file is forbidden. Otherwise
	 * a WSDL file is required and WSDL-only mode is forbidden. For example, '-r a.xml -w x.wsdl'
	 * fails at the first check and '-w x.wsdl -wo' fails at the last. Only after these checks pass
	 * are the other combinations checked.
	 */
	public void checkUsage()  throws ParametersValidationException {

	    // A null list and an empty list both count as no input, through isNotEmpty.
	    boolean isGenerateFromJava = isNotEmpty(getDescrFileList()) || isNotEmpty(getJavaFileList()) || 
	    	isNotEmpty(getEJBDDList()); 
	    if (isGenerateFromJava) {
	        if (getWSDLFile() != null) {
	    	    throw new ParametersValidationException(
                    "WSDL File (-" + WSDL_FILE + ") " +
                    "can't be specified if At least one Java File (-" + JAVA_FILE + ")" +
                    " or/and EJB deployment descriptor (-" + EJB_DD + ")" +
                    " or/and AWSI descriptor (-" + DESCR_FILE + ") is provided");                
	        }
	    }
	    else {
            // Neither path was given, so at least one source is missing.
            if (getWSDLFile() == null) {
                throw new ParametersValidationException(
                        "Java File (-" + JAVA_FILE + ")" +
                        " or/and EJB deployment descriptor (-" + EJB_DD + ")" +
                        " or/and AWSI descriptor (-" + DESCR_FILE + ")" +
                        " or WSDL File (-" + WSDL_FILE + ") must be specified.");
            }
	        // WSDL-only mode is accepted only on the Java-side path.
	        if (isWSDLOnly()) {
	            throw new ParametersValidationException(
                        "WSDL Only (-" + WSDL_ONLY + ") " +
                        "can't be specified if there is no descriptor file (-" + DESCR_FILE + ")" +
                        " or Java File (-" + JAVA_FILE + ")" +
                        " or EJB deployment descriptor (-" + EJB_DD + ")" +
                        " is provided");
	        }
	    }
	    //CHECK OTHER
	    checkUsageOtherThenDescriptor();
	}


	/**
	 * Treats a null list and an empty list alike, so callers need no separate null check.
	 */
	private boolean isNotEmpty(ArrayList list) {
	    return list != null && !list.isEmpty();
    }


    /**
     * Checks every combination that does not depend on which source was chosen. Each failed check
     * throws at once, so only the first problem found is reported. The checks run in order: C++
     * directory, protocol, nowrapped, output folders, then survive mode.
     */
    public void checkUsageOtherThenDescriptor() throws ParametersValidationException {
	    // Fails when -cpp is present but reads back no directory, for example when
	    // setCPPClient(true) stored the key with a null value.
	    if (isCPPClient() && getCppOutDir() == null) {
	        throw new ParametersValidationException(
                "C++ directory must be specified." +
                " Use: -" + CPP + " <value>, where <value> is a relative path of C++ output directory");
	    }
	    // Consumer generation from a WSDL accepts SOAP only. With -f absent, getProtocol reports
	    // SOAP and this check passes; '-f BER' fails it.
	    if (getWSDLFile() != null && (!getProtocol().isSOAP())) {
	        throw new ParametersValidationException(
                "Non SOAP format is prohibited for Consumer generation." +
                " Use -" + PROTOCOL + " " + SOAP);
	    }
	    // The nowrapped flag is rejected unless a WSDL file is given.
	    if (getWSDLFile() == null && isNowrapped()) {
	        throw new ParametersValidationException(
                "No wrapped option is valid for Consumer generation only.");
	    }

	    // With neither a classes folder nor a jar, nothing is compiled, so the checks below reject
	    // every mode that needs compiled output. Example: '-r a.xml -d gen' passes them all and
	    // reaches the warning, while '-r a.xml -d gen -s' fails on the simulator check.
	    if (getClassOutDir() == null && getJarOutFile() == null) {
	        // Without WSDL-only mode, a sources folder is the only output left. getJavaOutDir
	        // turns an empty value into null, so a bare -d still fails here.
	        if (!isWSDLOnly() && getJavaOutDir() == null) {
	            throw new ParametersValidationException(
                    "Either classes output folder (-" + CLASS_OUT_DIR + ") " +
                    "or JAR name (-" + JAR_OUT_FILE + ") " +
                    "or sources output folder (-" + JAVA_OUT_DIR + ") must be specified");
	        }
	        // BER output needs a classes folder or a jar, even when a sources folder is given.
	        if (!getProtocol().isSOAP()) {
	            throw new ParametersValidationException(
                    "Either classes output folder (-" + CLASS_OUT_DIR + ") " +
                    "or JAR name (-" + JAR_OUT_FILE + ") " +
                    "must be specified when Binary encoding (BER) is requested.");
	        }
	        if (isSimulator()) {
	            throw new ParametersValidationException(
                    "Either classes output folder (-" + CLASS_OUT_DIR + ") " +
                    "or JAR name (-" + JAR_OUT_FILE + ") " +
                    "must be specified when Simulator (-" + SIMULATOR + ") is requested.");
	        }
	        if (isTestClient()) {
	            throw new ParametersValidationException(
                    "Either classes output folder (-" + CLASS_OUT_DIR + ") " +
                    "or JAR name (-" + JAR_OUT_FILE + ") " +
                    "must be specified when Test Client (-" + TEST_CLIENT + ") is requested.");
	        }
	        // The warning goes to standard output and validation still succeeds; WSDL-only runs
	        // skip it because they compile nothing anyway.
	        if (!isWSDLOnly()) {
                System.out.println("Warning! Generated artifacts won't be compiled because the compilation output is not specified.");	            
	        }
	    }
	    
        // Survive mode cannot be combined with compiled output: a classes folder or a jar makes it
        // fail, while a sources folder alone is allowed.
        if (isSurviveBeanalyze() && (getJarOutFile() != null || getClassOutDir() != null)) {
            throw new ParametersValidationException(
                    "None of classes output folder (-" + CLASS_OUT_DIR + ") " +
                    "or JAR name (-" + JAR_OUT_FILE + ") " +
                    "can be specified when survive beananalyze mode (-" + SURVIVE_BEANALYZE  + ") is requested.");
            
        }
	    
	    
	}

	/**
	 * Delegates to the superclass unchanged.
	 */
	public void init(String[] args) {
		super.init(args);
	}

	public String getClassOutDir() {
	    return getOptionBykey(CLASS_OUT_DIR);
	}
	

	/**
	 * Removes the key before storing. In contrast, setCppOutDir, setDescrFile, setEJBDD,
	 * setJavaFile and setTypeCompilanceReportFile call setOption alone; the descriptor, EJB and
	 * Java keys are the ones read back as lists.
	 */
	public void setClassOutDir(String c) {
	    removeOption(CLASS_OUT_DIR);
	    setOption(CLASS_OUT_DIR, c);
	}
	

	/**
	 * True whenever the -cpp key is present, with or without a directory value.
	 */
	public boolean isCPPClient() {
	    return bag.containsKey(CPP);
	}


	/**
	 * Enabling stores the key with a null value, so no directory is known until setCppOutDir is
	 * called; disabling removes the key along with any directory.
	 */
	public void setCPPClient(boolean cpp) {
	    if (cpp){
	        setOption(CPP,null);
	    } else {
            removeOption(CPP);	        
	    }
	}


	public String getCppOutDir() {
	    return getOptionBykey(CPP);
	}


	public void setCppOutDir(String cppD) {
	    setOption(CPP,cppD);
	}


	/**
	 * Reads all -r values; checkUsage treats a null result and an empty list the same way.
	 */
	public ArrayList getDescrFileList() {
	    return getOptionBykeyList(DESCR_FILE);
	}


	public void setDescrFile(String file) {
	    setOption(DESCR_FILE,file);
	}
	
	public String getGlobalDescrFile() {
	    return getOptionBykey(GLOBAL_DESCR_FILE);
	}


	public void setGlobalDescrFile(String file) {
	    setOption(GLOBAL_DESCR_FILE,file);
	}

	public ArrayList getEJBDDList() {
	    return getOptionBykeyList(EJB_DD);
	}


	public void setEJBDD(String ejb) {
	   setOption(EJB_DD,ejb);
	}
	

	public String getJarOutFile() {
	    return getOptionBykey(JAR_OUT_FILE);
	}


	public void setJarOutFile(String jar) {
	    removeOption(JAR_OUT_FILE);
	    setOption(JAR_OUT_FILE, jar);
	}


	public ArrayList getJavaFileList() {
	    return getOptionBykeyList(JAVA_FILE);
	}


	public void setJavaFile(String file) {
	    setOption(JAVA_FILE,file);
	}


	/**
	 * Returns null both when -d is absent and when it has an empty value, so a bare -d means
	 * sources are not kept; isJavaOutDir still reports such a bare -d as present.
	 */
	public String getJavaOutDir() {
	    String dir = getOptionBykey(JAVA_OUT_DIR);
	    if (dir != null && dir.length() == 0) {
	        dir = null; //no argument specified - don't keep java
	    }
	    return dir;
	}
	

	public boolean isJavaOutDir() {
	    return bag.containsKey(JAVA_OUT_DIR);
	}
	
	/**
	 * Replaces any earlier -d value; an empty string makes getJavaOutDir return null while
	 * isJavaOutDir stays true.
	 */
	public void setJavaOutDir(String dir) {
	    removeOption(JAVA_OUT_DIR);
	    setOption(JAVA_OUT_DIR,dir);
	}
	
	public boolean isKeepSourcesInJar() {
	    return bag.containsKey(KEEP_SRC_IN_JAR);
	}
	

	public void setKeepSourcesInJar(boolean b) {
	    if (b){
	        setOption(KEEP_SRC_IN_JAR,null);
	    }
	    else {
	        removeOption(KEEP_SRC_IN_JAR);
	    }
	}
	
	public String getPackage() {
	    return getOptionBykey(PACKAGE);
	}
	

	public void setPackage(String pack) {
	    removeOption(PACKAGE);
	    setOption(PACKAGE, pack);
	}
	
	/**
	 * Reports presence of -p, even when getPackage yields no value.
	 */
	public boolean isPackage() {
	    return bag.containsKey(PACKAGE);
	}

	/**
	 * Builds a new ProtocolParam on each call from the -f value, with SOAP passed as the fallback
	 * for an absent option.
	 */
	public ProtocolParam getProtocol() {
	    return new ProtocolParam(getOptionBykey(PROTOCOL, SOAP));	    
	}

	public void setProtocol(String p) {
	    removeOption(PROTOCOL);	    
	    setOption(PROTOCOL, p);
	}
	

	/**
	 * True for any -s, whatever its value; a bare -s therefore counts in the output-folder check.
	 */
	public boolean isSimulator() {
	    return bag.containsKey(SIMULATOR);
	}

	/**
	 * 
	 * @return true, when the client simulator is requested
	 */
	public boolean isClientSimulator(){
	    // Only the exact lowercase value 'client' counts; a bare -s or '-s server' makes
	    // isSimulator true but this method false.
	    String value = getOptionBykey(SIMULATOR);
	    return value != null && value.equals(CLIENT_SIMULATOR);	    
	}
	
	/**
	 * Passing null still enables the simulator, because isSimulator only tests whether the key is
	 * present.
	 */
	public void setSimulator(String simulator) {
	    removeOption(SIMULATOR);
	    setOption(SIMULATOR,simulator);
	}
	

	/**
	 * True for a bare -t and for -t with a package value; the test client and its package share
	 * this one key.
	 */
	public boolean isTestClient() {
	    return bag.containsKey(TEST_CLIENT);
	}


	/**
	 * Disabling also drops any package set through setTestPackage, since both use the -t key.
	 */
	public void setTestClient(boolean testC) {
	    if (testC) {
	        setOption(TEST_CLIENT,null);
	    }
	    else {
	        removeOption(TEST_CLIENT);
	    }
	}


	/**
	 * Returns the value stored with -t, or whatever getOptionBykey gives for a bare flag.
	 */
	public String getTestPackage() {
	    return getOptionBykey(TEST_CLIENT);
	}


	public void setTestPackage(String pack) {
	    removeOption(TEST_CLIENT);        
	    setOption(TEST_CLIENT,pack);
	}


	/**
	 * A non-null result marks consumer generation in both validation methods.
	 */
	public String getWSDLFile() {
	    return getOptionBykey(WSDL_FILE);
	}


	public void setWSDLFile(String file) {
	    removeOption(WSDL_FILE);
	    setOption(WSDL_FILE,file);
	}
	

	/**
	 * When -wo is present, checkUsageOtherThenDescriptor drops the sources-folder requirement and
	 * skips the no-compilation warning.
	 */
	public boolean isWSDLOnly() {
	    return bag.containsKey(WSDL_ONLY);
	}


	public void setWSDLOnly(boolean wo) {
	    if (wo) {
	        setOption(WSDL_ONLY, null);
	    }
	    else {
	        removeOption(WSDL_ONLY);
	    }
	} 
	 
	/**
	 * Stored under its own key; getDEFAULT_PACKAGE returns the key name, not this value.
	 */
	public void setDefaultPackage(String pack)
	{
		removeOption(DEFAULT_PACKAGE);
		setOption(DEFAULT_PACKAGE, pack);
	}

	 
	public String getDefaultPackage()
	{
		return getOptionBykey(DEFAULT_PACKAGE);
	}	
	
	public void setNowrapped(boolean nowrap) {
	    if (nowrap) {
	        setOption(NOWRAPPED, null);
	    }
	    else {
	        removeOption(NOWRAPPED);
	    }
	}
	
	/**
	 * Valid only together with a WSDL file, as enforced in checkUsageOtherThenDescriptor.
	 */
	public boolean isNowrapped() {
	    return bag.containsKey(NOWRAPPED);
	}
	
	/**
	 * Neither validation method checks the schema-splitter flags or the share path, so any of them
	 * may be combined with either generation source.
	 */
	public boolean isSplitWsdl() {
		return bag.containsKey(SPLIT_WSDL);
	}
	
	public void setSplitWsdl(boolean splitWsdl) {
		if (splitWsdl) {
			setOption(SPLIT_WSDL, null);
		}
		else  {
			removeOption(SPLIT_WSDL);
		}
	}

	
	public boolean isKeepMsgsSchema() {
		return bag.containsKey(KEEP_MESSAGES_SCHEMA);
	}
	
	public void setKeepMsgsSchema(boolean keepMsgsSchema) {
		if (keepMsgsSchema) {
			setOption(KEEP_MESSAGES_SCHEMA, null);
		}
		else  {
			removeOption(KEEP_MESSAGES_SCHEMA);
		}
	}
	
	public boolean isOmitSchemaLocationsInTypeSchemas() {
		return bag.containsKey(OMIT_SCHEMA_LOCATIONS);
	}
	
	public void setOmitSchemaLocationsInTypeSchemas(boolean omitSchemaLocations) {
		if (omitSchemaLocations) {
			setOption(OMIT_SCHEMA_LOCATIONS, null);
		}
		else  {
			removeOption(OMIT_SCHEMA_LOCATIONS);
		}
	}
	
	/**
	 * Returns the shared folder given with -splitSharePath; the setter replaces any earlier value.
	 */
	public String getSplitSharePath() {
	    return getOptionBykey(SHARE_SPLIT_WSDL_PATH);
	}
	
	public void setSplitSharePath(String path) {
	    removeOption(SHARE_SPLIT_WSDL_PATH);
	    setOption(SHARE_SPLIT_WSDL_PATH, path);
	}	

	public boolean isGenerateSchemaPrefix() {
		return bag.containsKey(GENERATE_SCHEMA_PREFIX);
	}
	
	public void setGenerateSchemaPrefix(boolean genPrefix) {
		if (genPrefix)
			setOption(GENERATE_SCHEMA_PREFIX, null);
		else 
			removeOption(GENERATE_SCHEMA_PREFIX);
	}
		
	
	/**
	 * Holds the raw option value behind a typed view. As a non-static inner class it needs an
	 * enclosing descriptor, and its package-private constructor limits creation to this package.
	 */
	public class RangeParameter {
	    
	    protected String arg;
	    
	    RangeParameter(String arg) {
	        this.arg = arg;
	    }
	}
	
	/**
	 * Typed view of the -f value, created by getProtocol.
	 */
	public class ProtocolParam extends RangeParameter{

        ProtocolParam(String arg) {
            super(arg);
        }

	    /**
	     * Case-insensitive, so 'soap' and 'Soap' both count as SOAP; a null argument gives false.
	     */
	    public boolean isSOAP() {
	        return SOAP.equalsIgnoreCase(arg);
	    }

	    /**
	     * Anything other than SOAP is treated as BER, including unknown values such as 'XML'.
	     */
	    public boolean isBER() {
            return !isSOAP();
	    }
	}


    /**
     * Splits the awsi.emitter.args.wsdl property into emitter arguments; unlike the Java variants,
     * it adds no verbose flag.
     */
    public String[] getWSDLSystemProperties() {
        String systemArgs = AWSIProperties.getProperty("awsi.emitter.args.wsdl");
        return getArgs(systemArgs, null);
    }

    /**
     * With verbose on, '-v' goes after the property's tokens: a property of '-a -b x' yields
     * ['-a', '-b', 'x', '-v'].
     */
    public String[] getJavaSystemProperties() {
        ArrayList javaAddArgs = null;
        if (isVerbose()) {
            javaAddArgs = new ArrayList();
            javaAddArgs.add("-v");
        }
        String systemArgs = AWSIProperties.getProperty("awsi.emitter.args.java");
        return getArgs(systemArgs, javaAddArgs);
    }
    
    
    /**
     * Same as getWSDLSystemProperties, but reads the callback property.
     */
    public String[] getWSDLCallbackSystemProperties() {
        String systemArgs = AWSIProperties.getProperty("awsi.emitter.args.wsdl.callback");
        return getArgs(systemArgs, null);
    }

    /**
     * Same as getJavaSystemProperties, but reads the callback property, so verbose runs also get
     * '-v' appended.
     */
    public String[] getJavaCallbackSystemProperties() {
        ArrayList javaAddArgs = null;
        if (isVerbose()) {
            javaAddArgs = new ArrayList();
            javaAddArgs.add("-v");
        }
        String systemArgs = AWSIProperties.getProperty("awsi.emitter.args.java.callback");
        return getArgs(systemArgs, javaAddArgs);
    }


    

    
    /**
     * Flag option; enabling stores the key with a null value and disabling removes it.
     */
    public void setBackwardCompatibleClient(boolean keepBackward) {
	    if (keepBackward){
	        setOption(BACKWARD,null);
	    }
	    else {
	        removeOption(BACKWARD);            
	    }
	}
	
	public boolean isBackwardCompatibleClient(){
	    return bag.containsKey(BACKWARD);
	}
	
	
    public boolean isWsProxySuppressed() {
        return bag.containsKey(NOWSPROXY);
    }
    
	public void setWsProxySuppressed(boolean suppressed) {
	    
	    if (suppressed){
	        setOption(NOWSPROXY, null);
	    }
	    else {
            removeOption(NOWSPROXY);            
	    }
	}

	/**
	 * Returns the -rep value; the setter calls setOption without removing the key first.
	 */
	public String getTypeCompilanceReportFile() {
	    return getOptionBykey(TYPES_REPORT_FILE);
	}
	
	public void setTypeCompilanceReportFile(String typeCompilanceReportFile) {
	    setOption(TYPES_REPORT_FILE, typeCompilanceReportFile);
	}


    /**
     * checkUsageOtherThenDescriptor tests this against the classes folder and jar options.
     */
    public boolean isSurviveBeanalyze() {
        return bag.containsKey(SURVIVE_BEANALYZE);
    }


    public void setSurviveBeanalyze(boolean survive) {
        if (survive){
            setOption(SURVIVE_BEANALYZE,null);
        }
        else {
            removeOption(SURVIVE_BEANALYZE);
        }
    }

	/**
	 * @return true if at least one API docs source is set  
	 */
	public boolean isApiDocsSet()
	{
		// True when the key is present, whatever values it carries.
		return bag.containsKey(APIDOCS_SOURCE);
	}
	
	
	
	/**
	 * @return String array contains path to the API documentation provider 
	 * sources
	 */
	public String[] getApiDocsSources()
	{
		// A null list becomes an empty array. Otherwise the entries are copied into a new String
		// array, which throws ArrayStoreException if any entry is not a String.
		ArrayList list = getOptionBykeyList(APIDOCS_SOURCE);
		String[] sources = list==null ? new String[0] : (String[])list.toArray(new String[0]);
		return sources;
	}	
	
    /**
     * Uses StringTokenizer's default whitespace delimiters, so a quoted argument containing spaces
     * is split into pieces. Property tokens come first, then the extra arguments. A null string
     * with null extras gives an empty array.
     */
    private String[] getArgs(String argsString, ArrayList addArgs) {
        ArrayList ops = new ArrayList();
        if (argsString != null) {
            StringTokenizer st = new StringTokenizer(argsString);
            while (st.hasMoreTokens()) {
                ops.add(st.nextToken());                
            }
        }
        if (addArgs != null) {
            ops.addAll(addArgs);            
        }
        String[] args = new String[ops.size()];
        ops.toArray(args);
        return args;
    }

	/**
	 * Returns the constant key 'defaultPackage', not a package value; getDefaultPackage reads the
	 * stored value.
	 */
	public static String getDEFAULT_PACKAGE() {
		return DEFAULT_PACKAGE;
	}
	
}
