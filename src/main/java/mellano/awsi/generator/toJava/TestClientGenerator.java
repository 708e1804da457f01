/*
 * Generates, for each described service proxy, the Java source of a standalone test client that
 * wraps the proxy and calls every operation with placeholder arguments. The descriptions come
 * either from parsing a WSDL or from a supplied array. The public constructors only choose a
 * generator class and build it reflectively, and generate() forwards to that instance. The
 * delegate then writes header, main, constructor, body, inputs-provider interface and footer in
 * that order through the shared clientWriter. Argument initializers come from inner
 * ArgumentDeclarator classes chosen by description type, which recurse for arrays, holders and
 * compound beans. Generated clients can record their inputs with XMLEncoder and replay them with
 * XMLDecoder.
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.AWSIVersion;
import mellano.awsi.common.AWSIProperties;
import mellano.awsi.generator.AWSITypeMapping;
import mellano.awsi.tools.wsdl.ArgumentDescription;
import mellano.awsi.tools.wsdl.ClassParser;
import mellano.awsi.tools.wsdl.MethodDescription;
import mellano.awsi.tools.wsdl.ProxyClassDescription;
import mellano.awsi.tools.wsdl.arguments.AbstractArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.ArrayArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.BaseArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.ComplexArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.EnumerationArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.HolderArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.LinkedListArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.ValueTypeArgumentDescription;
import mellano.awsi.util.StringUtils;
import mellano.awsi.util.SystemHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.axis.types.Time;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.wsdl.toJava.Utils;

/**
 * Test client generator: generates (from WSDL) Java source code
 * of test client: a "Wrapper" class, delegating calls to
 * its proxy with filled-in "dummy" invocation arguments.
 */
public class TestClientGenerator {

	/**
	 * Property read through AWSIProperties naming the generator class to instantiate; when null or
	 * empty, the choice falls back to the runtime flag below.
	 */
	public final static String GENERATOR_CLASS_PN = "awsi.testclient.generator.class";
	/**
	 * JVM system property read with Boolean.getBoolean; when it is "true" and no class is
	 * configured, TestClientRuntimeGenerator is used instead of this class.
	 */
	public final static String USE_RUNTIME_TEST_CLIENT_PN = "awsi.testclient.generator.runtime";
	
	/**
	 * Set only on instances built by the public constructors; generate() forwards to it when
	 * non-null. The protected constructors never set it, so the delegate itself generates directly
	 * and forwarding goes exactly one level deep.
	 */
	protected TestClientGenerator generatorDelegate = null;
	
	protected PrintWriter sourceWriter = null;
	/**
	 * Resolved by the WSDL-based protected constructor; it stays null when the instance is built
	 * from proxy descriptions, and generate() then uses proxies instead.
	 */
	protected URL wsdlURL = null;
	protected File targetDir = null;
	/**
	 * Writer for the client file being generated; generate() reassigns it for each proxy, and
	 * every write* method and declarator prints through it.
	 */
	protected PrintWriter clientWriter = null;
	protected boolean generatestubs = false;
	protected String userPackage = null;
	protected String packagesPrefix = null;
	/**
	 * Indentation units: offset is 2 spaces, doffset 4, qoffset 8, hoffset 12 and ooffset 16, each
	 * built from the smaller ones.
	 */
	protected String offset = "  ";
	protected String doffset = offset + offset;
	protected String qoffset = doffset + doffset;
	protected String hoffset = doffset + qoffset;
	protected String ooffset = qoffset + qoffset;
	
	/**
	 * Printed above placeholder initializers by the Simple, Enum and AbstractArg declarators so
	 * users find values to replace.
	 */
	protected String todoMsg = "// ToDo: set real value";

	/**
	 * Suffix appended by createArgName and incremented on every call for the generator's lifetime.
	 * Variables of the same type, level and position therefore still get distinct names, e.g.
	 * "string_1_11" and then "string_1_12".
	 */
	protected int argCountDiversificator = 1;

	/**
	 * Cache from reflected Method to its test method name, so writeMain, writeMethod, container
	 * names and provider getters all agree. The counter makes names unique, e.g. the first method
	 * "echo" becomes "test_echo_1".
	 */
	protected HashMap testmethods = new HashMap();
	protected int testmethoddeversificator = 1;

	/**
	 * Name and value pairs that writeConstants emits as protected fields of the client;
	 * SimpleDeclarer and ArrayDeclarer reference the names, never the values.
	 */
	protected String defaultNumericValName = "DEFAULT_NUMERIC_VAL";
	protected String defaultNumericValue = "0x01";
	protected String defaultFloatValName = "DEFAULT_FLOAT_VAL";
	protected String defaultFloatValue = "0.5f";
	protected String defaultCharacterValName = "DEFAULT_CHAR_VAL";
	protected String defaultCharacterValue = "a";
	protected String defaultStringValName = "DEFAULT_STRING_VAL";
	protected String defaultStringValue = "some_string";
	protected String defaultBoolValName = "DEFAULT_BOOLEAN_VAL";
	protected String defaultBoolValue = "true";
	protected String defaultArraySizeValName = "DEFAULT_ARRAY_SIZE_VAL";
	protected String defaultArraySizeValue = "2";

	/**
	 * Declarators keyed by ArgumentDescription class. getArgumentDeclarator walks the
	 * description's superclasses through this map.
	 */
	protected HashMap declarers = null;
	/**
	 * Declarators keyed by the argument's Java class; they are consulted before the
	 * description-type map.
	 */
	protected HashMap specialDeclarers = null;

	/**
	 * Flags understood by the generated client. The same strings feed USAGEmessage and the parsing
	 * code written into the client's main and constructor.
	 */
	protected String toFileFlag = "-tofile";
	protected String fromFileFlag = "-fromfile";
	protected String methodPrefix = "-tm";
	protected String timesPrefix = "-times";
	protected String inputProviderPrefix = "-inputsProvider";
	
	/**
	 * When non-null, generate() uses these descriptions instead of parsing wsdlURL.
	 */
	protected ProxyClassDescription[] proxies = null;
	
	public static final String USAGE = "usage: TestClientGenerator [-stubs] [-useexist] [-package <package>] <wsdl_file|generated_jar_file> <outpud_dir>\n"
		+ "\t if -stubs defined axis stubs generated also.\n"
		+ "\t if -useexist defined existing generated/types classes used.\n"
		+ "\t if -package <package name> defined the client package used "
		+ "instead of default"
		+"\t if -prefix <package_prefix name> defined the prefix added to a default package name;"
		;

	public static final String JDK13_WARNING = "Warning: for JDK versions earlier than 14 some client functions will be disabled";

	/**
	 * The last two arguments are always taken as the WSDL (or jar) and the output directory, and
	 * only the ones before them are scanned as options.
	 */
	public static void main(String[] args) throws Exception {
		if (args == null || args.length < 2) {
			System.out.println(USAGE);
			return;
		}
		boolean generatestubs = false;
		boolean preferExistingClasses = false;
		String userPackage = null;
		String packagePrefix = null;

		int i = 0;
		int len = args == null ? 0 : args.length;
		// Process optional arguments
		for ( ; i < len-2; i++ ) {
			if ("-stubs".equals(args[i]) )
				generatestubs = true;
			else if ("-useexist".equals(args[i]))
				preferExistingClasses = true;
			else if ("-package".equals(args[i])) {
				if (i == len) {
					System.out.println(USAGE);
					System.exit(-1); // to finish with error
				}
				// Pre-increment consumes the package value so the loop's i++ moves past it.
				userPackage = args[++i];
			}
			else if("-prefix".equals(args[i])){ 
				if (i == len) {
					System.out.println(USAGE);
					System.exit(-1); // to finish with error
				}
				packagePrefix = args[++i];
			}
		}
		// After the loop, i points at the first positional argument.
		String wsdl = args[i++];
		String target = args[i++];

		try {
			try {
				// Initialize mapping
				AWSITypeMapping.getInstance(null);
			} catch (Throwable th) { }
			// This public constructor only builds the delegate; the real work happens in the
			// delegate's generate().
			TestClientGenerator generator = new TestClientGenerator(wsdl, target, userPackage,
					packagePrefix, generatestubs);
			generator.generate(preferExistingClasses);
		} catch (Throwable ex) {
			System.out.println("---FAILED---");
			ex.printStackTrace();
		}
	} // main

	/**
	 * Convenience form with no user package and no prefix.
	 */
	public TestClientGenerator(String wsdl, String target, boolean generatestubs)
	throws Exception {
		this(wsdl, target, null, null, generatestubs);
	}
	
	/**
	 * Chooses the generator class name, loads it with Axis' default class loader and calls its
	 * six-argument protected constructor. The trailing boolean is what separates that constructor
	 * from this one. A configured class must extend TestClientGenerator and declare that exact
	 * signature itself, because getDeclaredConstructor does not search superclasses. Only
	 * generatorDelegate is set here; targetDir, declarers and the other fields stay unset on this
	 * wrapper.
	 */
	public TestClientGenerator(String wsdl, String target, String userPackage, String packagePrefix, boolean generatestubs)
	throws Exception {
	    // Check whether a delegate class is configured
	    String delegateClass = AWSIProperties.getProperty(GENERATOR_CLASS_PN);
	    if (delegateClass == null || "".equals(delegateClass)) {
	        // If no delegate is configured, another default functionality is used.
	        // The default is non-Runtime test client
	        boolean useRuntimeTestClient = Boolean.getBoolean(USE_RUNTIME_TEST_CLIENT_PN);
	        if (useRuntimeTestClient)
	            delegateClass = TestClientRuntimeGenerator.class.getCanonicalName();
	        else
	            delegateClass = this.getClass().getCanonicalName();
	    }
	    
        Class generatorDelegateClass = ClassUtils.getDefaultClassLoader().loadClass(delegateClass);
        Constructor ctor = generatorDelegateClass.getDeclaredConstructor(
                new Class[] {String.class, String.class, String.class, String.class, boolean.class, boolean.class });
        ctor.setAccessible(true);
        
        // The primitive boolean parameters are passed boxed; reflection unwraps them for the call.
        TestClientGenerator generator = (TestClientGenerator)ctor.newInstance(
                new Object[] {wsdl, target, userPackage, packagePrefix, new Boolean(generatestubs), Boolean.TRUE});
        this.generatorDelegate = generator;
	}

    /**
     * Same selection as the WSDL-based constructor, but the delegate must declare the
     * five-argument descriptions constructor.
     */
    public TestClientGenerator(ProxyClassDescription[] proxies, String target, 
            String userPackage, String packagePrefix) throws Exception {
	    // Check whether a delegate class is configured
	    String delegateClass = AWSIProperties.getProperty(GENERATOR_CLASS_PN);
	    if (delegateClass == null || "".equals(delegateClass)) {
	        // If no delegate is configured, another default functionality is used.
	        // The default is non-Runtime test client
	        boolean useRuntimeTestClient = Boolean.getBoolean(USE_RUNTIME_TEST_CLIENT_PN);
	        if (useRuntimeTestClient)
	            delegateClass = TestClientRuntimeGenerator.class.getCanonicalName();
	        else
	            delegateClass = this.getClass().getCanonicalName();
	    }
	    
        Class generatorDelegateClass = ClassUtils.getDefaultClassLoader().loadClass(delegateClass);
        Constructor ctor = generatorDelegateClass.getDeclaredConstructor(
                new Class[] {ProxyClassDescription[].class, String.class, String.class, String.class, boolean.class });
        ctor.setAccessible(true);
        
        TestClientGenerator generator = (TestClientGenerator)ctor.newInstance(
                new Object[] {proxies, target, userPackage, packagePrefix, Boolean.TRUE});
        this.generatorDelegate = generator;
    }

	/**
	 * Protected constructor for 'real' generator instantiation.
	 * @param wsdl String, WSDL component
	 * @param target the target directory name
	 * @param generatestubs generate axis stubs if true
	 */
	protected TestClientGenerator(String wsdl, String target, String userPackage,
			String packagesPrefix, boolean generatestubs, boolean isdelegate)
	throws IOException
	{
		// Tries the argument as a local file first (canonicalized when possible) and falls back to
		// parsing it as a URL; a malformed URL ends construction with MalformedURLException.
		File wsdlF = new File(wsdl);
		try {
			wsdlF = wsdlF.getCanonicalFile();
		} catch (Throwable th) { }
		if ( wsdlF.exists() )
			wsdlURL = wsdlF.toURL();
		else
			wsdlURL = new URL(wsdl);
		this.generatestubs = generatestubs;
		this.userPackage = userPackage;
		this.packagesPrefix = packagesPrefix;
		init(target);
	}
	
	/**
	 * Builds from ready descriptions: wsdlURL stays null and generatestubs keeps its default
	 * false.
	 */
	protected TestClientGenerator(ProxyClassDescription[] proxies, String target, 
				String userPackage, String packagePrefix, boolean isdelegate) throws IOException {
	    this.proxies = proxies;
		this.userPackage = userPackage;
		this.packagesPrefix = packagePrefix;
		init(target);
	}
	
	/**
	 * Prepares the output directory before building the declarator tables, and warns on JDKs
	 * before 1.4 because XML persistence code is then left out.
	 */
	protected void init(String target) throws IOException {
		initTarget(target);
		initDeclarers();
		if ( SystemHelper.isJdkLess14() )
			System.out.println(Utils.getJavaLocalName(getClass().getName()) + ": >> " + JDK13_WARNING);
	}
	
	/**
	 * Canonicalizes and creates the target path. If it names an existing file, or directory
	 * creation did not succeed, isDirectory() is false and IOException is thrown.
	 */
	protected void initTarget(String target)  throws IOException {

		targetDir = new File(target).getCanonicalFile();
		if ( !targetDir.exists() )
			targetDir.mkdirs();

		if ( !targetDir.isDirectory() )
			throw new IOException("supplied target name not a directory: " + target);
	}

	/**
	 * LinkedList and Abstract descriptions share the declarator that emits null. Lookup also walks
	 * superclasses, so subclasses of these description types reuse their parent's entry.
	 */
	protected void initDeclarers() {
		declarers = new HashMap();
		// Simple data types and object wrappers
		declarers.put(ValueTypeArgumentDescription.class, new SimpleDeclarer());
		declarers.put(BaseArgumentDescription.class, new SimpleDeclarer());
		declarers.put(ArrayArgumentDescription.class, new ArrayDeclarer());
		declarers.put(EnumerationArgumentDescription.class, new EnumDeclarer());
		declarers.put(HolderArgumentDescription.class, new HolderDeclarer());
		declarers.put(AbstractArgumentDescription.class, new AbstractArgDeclarer());
		declarers.put(LinkedListArgumentDescription.class, new AbstractArgDeclarer());
		declarers.put(CompoundArgumentDescription.class, new CompoundDeclarer());

		// These argument classes get SimpleDeclarer's fixed initializers whatever description
		// class describes them.
		specialDeclarers = new HashMap();
		specialDeclarers.put(Timestamp.class, new SimpleDeclarer());
		specialDeclarers.put(StringBuffer.class, new SimpleDeclarer());
		specialDeclarers.put(Enumeration.class, new SimpleDeclarer());
		specialDeclarers.put(Time.class, new SimpleDeclarer());
	}

	/**
	 * Factory hook that lets subclasses supply a different parser.
	 */
	protected ClassParser createClassParser(File target, 
					boolean preferExistingClasses) {
		return new ClassParser(target, preferExistingClasses);
	}

	/**
	 * Generates the test client sources and returns the generated files, or null if none.
	 */
	public File[] generate(boolean preferExistingClasses) throws Exception
	{
	    // Delegate the generation to a dedicated class
	    if (generatorDelegate != null)
	        return this.generatorDelegate.generate(preferExistingClasses);
	    else {
    		// Files are added before they are written so the error path can drop the one being
    		// written.
    		ArrayList generatedFiles = new ArrayList();
    		File clientFile = null;
    		try {
    			ProxyClassDescription[] descrs = null;
    			ClassParser cp = createClassParser(targetDir, preferExistingClasses);
    			// Supplied descriptions win; otherwise the parser builds them from the WSDL.
    			descrs = proxies == null ?
                        cp.getFullDescription(wsdlURL) : proxies;
                int len = descrs == null ? 0 : descrs.length;
    			for ( int i = 0; i < len; i++ ) {
    				ProxyClassDescription descr = descrs[i];
    
    				String clientPkg = testClassPackage(descr);
    				// Builds a path relative to targetDir from package and class name, then turns
    				// dots into separators. Example: package "com.x" and interface EchoPort give
    				// "com/x/EchoPort_TestClient.java". A null package yields a single leading
    				// separator before the class name.
    				String clientSourceName = ((clientPkg == null ? "" : clientPkg)
    					+ File.separatorChar + clientClassName(descr.getDescribedClass())).replace('.',
    						File.separatorChar);
    
    				clientSourceName += ".java";
    				clientFile = new File(targetDir, clientSourceName);
    				generatedFiles.add(clientFile);
    
    				// Creates the package directories; mkdirs result is not checked, and a failed
    				// creation surfaces when FileWriter opens the file.
    				clientFile.getParentFile().mkdirs();
    				clientWriter = new PrintWriter(
    					new java.io.BufferedWriter(new java.io.FileWriter(clientFile)));
    
    				// Fixed order: writeHeader leaves the class open, the members follow, and
    				// writeFooter closes the class.
    				writeHeader(descr);
    				clientWriter.println();
    				writeMain(descr);
    				clientWriter.println();
    
    				writeConstructor(descr);
    				clientWriter.println();
    
    				writeBody(descr);
    				writeInputsProviderInterface(descr);
    				writeFooter(descr);
    				clientWriter.flush();
    				clientWriter.close();
    			} // eof for
    
    			// Stub generation needs a WSDL URL, and the proxies constructor leaves
    			// generatestubs false.
    			if ( generatestubs )
    				cp.runWSDL2J(wsdlURL.toExternalForm(), targetDir);
    
    			// Reports only the last file written.
    			System.out.println(successMessageForFile(clientFile.getAbsolutePath()));
    		}
    		catch (Throwable thr) {
    			thr.printStackTrace();
    			if ( clientWriter != null )
    				try {
    					clientWriter.close();
    				} catch (Exception ex) {};
    			if ( clientFile != null ) {
    				try {
    					clientFile.delete();
    				} catch (Exception ex) { };
    				generatedFiles.remove(clientFile);
    			}
    		}
    		
    		// Returns null when nothing is left, e.g. with no descriptions or when the only file
    		// failed.
    		if ( generatedFiles.size() == 0 )
    			return null;
    		// Prepare an array of generated files
    		File[] generated = new File[generatedFiles.size()];
    		generatedFiles.toArray(generated);
    		return generated;
	    }
	}

	/**
	 * Overridable so subclasses can change the wording.
	 */
	protected String successMessageForFile(String fileName) {
    	return "Test client source class has been generated: " + fileName;
	}
		
	/**
	 * Named after the simple name of the proxy's first interface. Example: com.x.EchoPort gives
	 * "EchoPort_TestClient". A proxy with no interfaces makes serviceInterface throw
	 * ArrayIndexOutOfBoundsException.
	 */
	protected String clientClassName(Class proxy) {
		Class interfaceClass = serviceInterface(proxy);
		String interfaceName = interfaceClass.getName();
		String clientClassName = interfaceName.substring(interfaceName.lastIndexOf('.')+1)
			+ "_TestClient";
		return clientClassName;
	}

	/**
	 * Example: "EchoPort_TestClientInputsProvider", declared as a nested interface of the client.
	 */
	protected String inputsProviderClassName(Class proxy) {
		return clientClassName(proxy) + "InputsProvider";
	}

	/**
	 * Say the container name is "test_echo_3_Container",
	 * the getter name would be "getTest_echo_3_Container"
	 */
	protected String inputsProviderGetMethodName(MethodDescription method) {
		String containerType = methodArgsContainerName(method);
		// Only the first character is upper-cased; the rest of the container name is kept as is.
		String s = containerType.substring(0, 1).toUpperCase() +
			containerType.substring(1);
		return "get" + s;
	}
	
	/**
	 * Returns the base(original) implementation class package or null.
	 */
	protected String classPackage(Class proxy) {
		String pxname = proxy.getName();
		int inx = pxname.lastIndexOf('.');
		return inx == -1 ? null : pxname.substring(0, inx);
	}

	/**
	 * A user-supplied package replaces the proxy's own package for every generated client.
	 */
	protected String testClassPackage(ProxyClassDescription descr) {
		if ( userPackage != null )
			return userPackage;
		String s = classPackage(descr.getDescribedClass());
		return s;
	}

	/**
	 * Subclasses print an extends clause after the class name; the base prints nothing.
	 */
	protected void writeExtenderDeclaration(ProxyClassDescription descr) {
		// Hook for subclasses: extends clause
	}
	
	protected void writeImplementerDeclaration(ProxyClassDescription descr) {
		// Hook for subclasses: implements clause
	}

	/**
	 * Leaves the class body open after the constants and variables; writeFooter prints the closing
	 * brace.
	 */
	protected void writeHeader(ProxyClassDescription descr) throws IOException {
		String pkg = testClassPackage(descr);
		// The package line is skipped both for null and for the empty string.
		if (pkg != null && ! "".equals(pkg) ) {
			clientWriter.print("package ");
			clientWriter.print(pkg);
			clientWriter.println(";");
		}
		clientWriter.println();
		writeHeaderComments();

		clientWriter.println();
		writeImports(descr);

		clientWriter.println();
		clientWriter.print("public class ");
		clientWriter.print(clientClassName(descr.getDescribedClass()));
		clientWriter.print(" ");
		writeExtenderDeclaration(descr);
		writeImplementerDeclaration(descr);

		clientWriter.println("");
		clientWriter.println("{");
		clientWriter.println("");

		writeConstants(descr);
		clientWriter.println();
		writeVariables(descr);
	} // header


	/**
	 * Wildcard imports cover every type the generated code uses unqualified: collections from
	 * java.util, XMLEncoder and XMLDecoder from java.beans, file streams from java.io, URL from
	 * java.net, Constructor from java.lang.reflect and Options from Axis.
	 */
	protected void writeImports(ProxyClassDescription descr) throws IOException {
		
		clientWriter.println("import java.io.*;");
		clientWriter.println("import java.lang.reflect.*;");
		clientWriter.println("import java.util.*;");
		clientWriter.println("import java.net.*;");
		clientWriter.println("import java.beans.*;");
		clientWriter.println("import org.apache.axis.utils.*;");
	} // writeImports

	/**
	 * Emits USAGE, the three mode constants and the default-value fields. USAGEmessage is placed
	 * inside a Java string literal, so it must contain no quotes or backslashes. The defaults are
	 * protected instance fields rather than final constants, so subclasses of the generated client
	 * can change them.
	 */
	protected void writeConstants(ProxyClassDescription descr)
	throws IOException
	{
		clientWriter.print(offset);
		clientWriter.print("public final static String USAGE = \"");
		clientWriter.print(USAGEmessage());
		clientWriter.print("\";");
		clientWriter.println("");

		clientWriter.print(offset);
		clientWriter.println("public final static int NORMAL = 0;");

		clientWriter.print(offset);
		clientWriter.println("public final static int TOFILE = 1;");

		clientWriter.print(offset);
		clientWriter.println("public final static int FROMFILE = 2;");
		
		clientWriter.println("");

		clientWriter.print(offset);
		clientWriter.println("// Default values");
		clientWriter.print(offset);
		// Declared as byte so the same field can initialize byte, short, int and long arguments by
		// widening; "0x01" fits the byte range.
		clientWriter.print("protected byte ");
		clientWriter.print(defaultNumericValName);
		clientWriter.print(" = ");
		clientWriter.print(defaultNumericValue);
		clientWriter.println(";");
		
		clientWriter.print(offset);
		clientWriter.print("protected float ");
		clientWriter.print(defaultFloatValName);
		clientWriter.print(" = ");
		clientWriter.print(defaultFloatValue);
		clientWriter.println(";");
		
		clientWriter.print(offset);
		clientWriter.print("protected char ");
		clientWriter.print(defaultCharacterValName);
		// Wrapped in single quotes, so defaultCharacterValue must be exactly one character.
		clientWriter.print(" = '");
		clientWriter.print(defaultCharacterValue);
		clientWriter.println("';");
		
		clientWriter.print(offset);
		clientWriter.print("protected String ");
		clientWriter.print(defaultStringValName);
		clientWriter.print(" = \"");
		clientWriter.print(defaultStringValue);
		clientWriter.println("\";");
		
		clientWriter.print(offset);
		clientWriter.print("protected boolean ");
		clientWriter.print(defaultBoolValName);
		clientWriter.print(" = ");
		clientWriter.print(defaultBoolValue);
		clientWriter.println(";");
		
		clientWriter.print(offset);
		clientWriter.print("protected int ");
		clientWriter.print(defaultArraySizeValName);
		clientWriter.print(" = ");
		clientWriter.print(defaultArraySizeValue);
		clientWriter.println(";");
	} // writeConstants

	/**
	 * Declares the proxy field, typed by the service interface. The type is shortened to its local
	 * name only when the two package names returned by Utils compare equal.
	 */
	protected void writeVariables(ProxyClassDescription descr)
	throws IOException
	{
		clientWriter.println();
		clientWriter.print(offset);
		clientWriter.print("protected ");
		String proxtCN = serviceInterface(descr);
		if ( Utils.getJavaPackageName(proxtCN).equals(Utils
			.getJavaPackageName(clientClassName(descr.getDescribedClass()))) )
			proxtCN = Utils.getJavaLocalName(proxtCN);
		clientWriter.print(proxtCN);
		clientWriter.print(" ");
		clientWriter.print(proxyVariableName());
		clientWriter.println(" = null;");

		
		// dataFileName holds the value following -tofile or -fromfile in the generated client.
		clientWriter.print(offset);
		clientWriter.println("protected String dataFileName = null;");

		// The input container map is filled by setUp and keyed by simple container class name;
		// outArgsContainer is filled by test methods in TOFILE mode and written by tearDown.
		clientWriter.print(offset);
		clientWriter.print("protected HashMap ");
		clientWriter.print(containerName());
		clientWriter.println(" = new HashMap();");

		clientWriter.print(offset);
		clientWriter.println("protected HashMap outArgsContainer = new HashMap();");

		clientWriter.print(offset);
		clientWriter.println("protected int mode = NORMAL;");

		// Left null unless the client is started with the inputs-provider flag.
		clientWriter.print(offset);
		clientWriter.print("protected ");
		clientWriter.print(inputsProviderClassName(descr.getDescribedClass()));
		clientWriter.print(" ");
		clientWriter.print(inputsProviderName());
		clientWriter.println(" = null;");
	}

	/**
	 * With the default fields this yields "client [{-tm<included_operation>}][-tofile <filename>
	 * |-fromfile <filename>|-inputsProvider <className>] [-times <repeat times>][-l<url>]"; -l is
	 * passed on to Axis Options.
	 */
	protected String USAGEmessage() {
		return "client [{" + methodPrefix + "<included_operation>}]["
			+ toFileFlag + " <filename> |" + fromFileFlag
			+ " <filename>|" + inputProviderPrefix + " <className>] " + "["
			+ timesPrefix + " <repeat times>]" + "[-l<url>]";
	}

	/**
	 * The generated constructor consumes the provider, tofile and fromfile flags together with
	 * their values and passes every other argument to Axis Options. Options supplies the service
	 * URL, with the locator's default address as fallback. The proxy is then taken from the
	 * locator's first described method, which must therefore accept a single URL.
	 */
	protected void writeConstructor(ProxyClassDescription descr)
		throws IOException
	{
		clientWriter.print(offset);
		clientWriter.print("public ");
		clientWriter.print(clientClassName(descr.getDescribedClass()));
		clientWriter.println("(String[] args) throws Exception");

		clientWriter.print(offset);
		clientWriter.println("{");

		writeSuperCtorCall(descr);

		clientWriter.print(doffset);
		clientWriter.println("ArrayList al = new ArrayList();");
		clientWriter.print(doffset);
		clientWriter.println("int len = args == null ? 0 : args.length;");
		
		clientWriter.print(doffset);
		clientWriter.println("for ( int i = 0; i < len; i ++ ) {");
		
		clientWriter.print(qoffset);
		clientWriter.print("if (args[i].equals(\"");
		clientWriter.print(inputProviderPrefix);
		clientWriter.println("\")) {");
		
		// In the generated code, a flag given as the last argument has no value and raises
		// IllegalArgumentException.
		clientWriter.print(hoffset);
		clientWriter.println("if ( i == len-1 )");
		clientWriter.print(ooffset);
		clientWriter.println("throw new IllegalArgumentException(\"<Input provider class> is not supplied\");");
		
		clientWriter.print(hoffset);
		clientWriter.println("String cn = args[++i];");
		
		// The provider class is loaded by name and instantiated with newInstance, so it needs an
		// accessible no-argument constructor and must implement the nested inputs-provider
		// interface.
		clientWriter.print(hoffset);
		clientWriter.println("Class clazz = Class.forName(cn);");
		
		clientWriter.print(hoffset);
		clientWriter.print(inputsProviderName());
		clientWriter.print(" = (");
		clientWriter.print(inputsProviderClassName(descr.getDescribedClass()));
		clientWriter.println(")clazz.newInstance();");

		clientWriter.print(qoffset);
		clientWriter.println("} // eof IF inputProvider");

		clientWriter.print(qoffset);
		clientWriter.print("else if (args[i].equals(\"");
		clientWriter.print(toFileFlag);
		clientWriter.println("\")) {");

		clientWriter.print(hoffset);

		clientWriter.println("mode = TOFILE;");

		clientWriter.print(hoffset);
		clientWriter.println("if ( i == len-1 )");
		clientWriter.print(ooffset);
		clientWriter.println("throw new IllegalArgumentException(\"<file_name> is not supplied\");");

		clientWriter.print(hoffset);
		clientWriter.println("dataFileName = args[++i];");

		clientWriter.print(qoffset);
		clientWriter.println("} // eof IF tofile");

		clientWriter.print(qoffset);
		clientWriter.print("else if (args[i].equals(\"");
		clientWriter.print(fromFileFlag);
		clientWriter.println("\")) {");

		clientWriter.print(hoffset);

		clientWriter.println("mode = FROMFILE;");

		clientWriter.print(hoffset);
		clientWriter.println("if ( i == len-1 )");
		clientWriter.print(ooffset);
		clientWriter.println("throw new IllegalArgumentException(\"<file_name> is not supplied\");");

		clientWriter.print(hoffset);
		clientWriter.println("dataFileName = args[++i];");
		clientWriter.print(qoffset);
		clientWriter.println("} // eof if FROMFILE");
				
		clientWriter.print(qoffset);
		clientWriter.println("else {");
		
		clientWriter.print(ooffset);

		clientWriter.println("al.add(args[i]);");
		
		clientWriter.print(qoffset);
		clientWriter.println("}");
		clientWriter.print(doffset);
		clientWriter.println("} // eof for args");
				
		clientWriter.print(doffset);
		clientWriter.println("String[] optargs = new String[al.size()];");

		clientWriter.print(doffset);
		clientWriter.println("al.toArray(optargs);");

		clientWriter.print(doffset);
		clientWriter.println("Options opts = new Options(optargs);");
		clientWriter.print(doffset);
		clientWriter.print(descr.getLocator().getDescribedClass().
			getCanonicalName());
		clientWriter.println(" locator =");
		clientWriter.print(ooffset);
		clientWriter.print("new ");
		clientWriter.print(descr.getLocator().getDescribedClass().
			getCanonicalName());
		clientWriter.println("();");
		clientWriter.print(doffset);
		clientWriter.print("opts.setDefaultURL(locator.");
		clientWriter.print(descr.getLocator().getDefaultAddressAccessor().getName());
		clientWriter.println("());");
		clientWriter.print(doffset);
		clientWriter.println("String url = opts.getURL();");
		clientWriter.print(doffset);
		clientWriter.println("URL serviceURL = new URL(url);");
		clientWriter.print(doffset);
		clientWriter.print(proxyVariableName());
		clientWriter.print(" = locator.");
		// Depends on the ordering of the locator description's methods: index 0 is the port getter
		// that is called.
		clientWriter.print(descr.getLocator().getMethods()[0].getMethod().getName());
		clientWriter.println("(serviceURL);");
		clientWriter.print(offset);		
		clientWriter.println("} // Ctor");
	} // Ctor

	/**
	 * Hook whose output opens the generated constructor body, e.g. a super(...) call; the base
	 * prints nothing.
	 */
	protected void writeSuperCtorCall(ProxyClassDescription descr) {
		// ToDo: override, if needed
	}


	/**
	 * In the generated main, "-h" as first argument prints usage. "-tm<op>" collects operation
	 * names, "-times N" sets the repeat count, and all else goes to the constructor. Example:
	 * "-tmecho -times 3 -tofile d.xml" gives methods {echo}, times 3 and constructor args
	 * ["-tofile","d.xml"].
	 */
	protected void writeMain(ProxyClassDescription descr)
	{
		clientWriter.print(offset);
		clientWriter.println("public static void main(String[] args) throws Exception");
		clientWriter.print(offset);
		clientWriter.println("{");

		clientWriter.print(doffset);
		clientWriter.println("if ( args != null &&  args.length > 0 && args[0].equals(\"-h\" )){ ");
		
		clientWriter.print(qoffset);
		clientWriter.println("System.out.println(USAGE);");
		
		clientWriter.print(qoffset);
		clientWriter.println("return;");

		clientWriter.print(doffset);
		clientWriter.println("}");
		
		clientWriter.print(doffset);
		clientWriter.println("ArrayList argsL = new ArrayList();");

		clientWriter.print(doffset);
		clientWriter.println("HashSet methods = new HashSet();");

		clientWriter.print(doffset);
		clientWriter.println(
			"int argc = args == null ? 0 : args.length;");

		clientWriter.print(doffset);
		clientWriter.println("int times = 1;");

		clientWriter.print(doffset);
		clientWriter.println(
			"for ( int ii = 0; ii < argc; ii++ ) {");

		clientWriter.print(qoffset);
		clientWriter.print("if ( args[ii].startsWith(\"");
		clientWriter.print(methodPrefix);
		clientWriter.println("\") )");

		clientWriter.print(hoffset);
		clientWriter.print("methods.add(args[ii].substring(\"");
		clientWriter.print(methodPrefix);
		clientWriter.println("\".length()));");

		clientWriter.print(qoffset);
		clientWriter.print("else if (args[ii].equals(\"");
		clientWriter.print(timesPrefix);
		clientWriter.println("\")) {");

		clientWriter.print(hoffset);
		clientWriter.println("if ( ii == argc-1 )");
		clientWriter.print(ooffset);
		clientWriter.println("throw new IllegalArgumentException(\"<number of times> is not supplied\");");
		clientWriter.print(hoffset);
		clientWriter.println("times = Integer.parseInt(args[++ii]);");

		clientWriter.print(qoffset);
		clientWriter.println("} // eof if times");

		clientWriter.print(qoffset);
		clientWriter.println("else");

		clientWriter.print(hoffset);
		clientWriter.println("argsL.add(args[ii]);");

		clientWriter.print(doffset);
		clientWriter.println("}");
		clientWriter.print(doffset);

		clientWriter.println(
			"String[] _args = new String[argsL.size()];");

		clientWriter.print(doffset);
		clientWriter.println("argsL.toArray(_args);");

		clientWriter.print(doffset);
		clientWriter.println("System.out.println(\"Creating proxy..\");");

		clientWriter.print(doffset);
		clientWriter.print(clientClassName(descr.getDescribedClass()));
		clientWriter.print(" testClient = new ");
		clientWriter.print(clientClassName(descr.getDescribedClass()));
		clientWriter.println("(_args);");

		clientWriter.print(doffset);
		clientWriter.println("boolean succeeded = true;");

		clientWriter.print(doffset);
		// setUp runs once before all repetitions and tearDown once after them. In TOFILE mode the
		// file thus holds one container per operation, and later repetitions overwrite earlier
		// ones under the same key.
		clientWriter.println("testClient.setUp();");

		clientWriter.print(doffset);
		clientWriter.println("for (int repeat = 0; repeat < times; repeat++ ) { ");

		clientWriter.print(qoffset);
		clientWriter.println("if ( times > 1 ) ");

		clientWriter.print(hoffset);
		clientWriter.println("System.out.println(\"--- Iterance # \" + (repeat+1) );");

		// Each operation gets its own try/catch, so one failure does not stop the others; the exit
		// code is 0 only if every call in every repetition succeeded. An empty method set runs all
		// operations; unselected ones print "omitted" each repetition.
		for (int i = 0; i < descr.getMethods().length; i++) {

			clientWriter.print(qoffset);
			clientWriter.print("if ( methods.isEmpty() || methods.contains(\"");
			clientWriter.print(descr.getMethods()[i].getMethod().getName());
			clientWriter.println("\" )) { ");

			clientWriter.print(hoffset);
			clientWriter.println("try {");

			clientWriter.print(ooffset);
			clientWriter.print("System.out.println(\"testing ");
			clientWriter.print(descr.getMethods()[i].getMethod().getName());
			clientWriter.println("(...)\"); ");

			clientWriter.print(ooffset);
			clientWriter.print("testClient.");
			// Test method names were cached by this call during writeMain, so writeMethod later
			// reuses the same numbered names.
			clientWriter.print(testMethodName(descr.getMethods()[i]));
			clientWriter.println("();");

			clientWriter.print(ooffset);
			clientWriter.println("System.out.println(\"done\");");

			clientWriter.print(hoffset);
			clientWriter.println(" } catch (Throwable th) {");

			clientWriter.print(ooffset);
			clientWriter.println("succeeded = false;");

			clientWriter.print(ooffset);
			clientWriter.println("System.out.println(\"Failure: \");");

			clientWriter.print(ooffset);
			clientWriter.println("th.printStackTrace();");

			clientWriter.print(hoffset);
			clientWriter.println("}");

			clientWriter.print(qoffset);
			clientWriter.println("}");

			clientWriter.print(qoffset);
			clientWriter.println("else");

			clientWriter.print(hoffset);

			clientWriter.print("System.out.println(\"operation ");
			clientWriter.print(descr.getMethods()[i].getMethod().getName());
			clientWriter.println(" is omitted.\");");


		}

		clientWriter.print(doffset);
		clientWriter.println("} // eof for times");

		clientWriter.print(doffset);
		clientWriter.println("testClient.tearDown();");

		clientWriter.print(doffset);
		clientWriter.println("System.exit(succeeded ? 0 : -1);");

		clientWriter.print(offset);
		clientWriter.println("} // main");
	} // main


	/**
	 * Written after the package line and before the imports.
	 */
	protected void writeHeaderComments() {
		clientWriter.print(offset);
		clientWriter.println("// Generated code. ");

		clientWriter.print("// Generated by: ");
		clientWriter.println(AWSIVersion.getVersionString());
	}


	/**
	 * Writes setUp, then one test method per operation, then tearDown, and finally each
	 * operation's argument container class.
	 */
	protected void writeBody(ProxyClassDescription descr)
	throws IOException
	{
		clientWriter.println("");
		// Set-up: loads inputs from the data file
		writeSetUp(descr);

		MethodDescription[] methods = descr.getMethods();
		int len = methods == null ? 0 : methods.length;
		for (int i = 0; i < len; i++) {
			MethodDescription method = methods[i];
			clientWriter.println("");
			writeMethod(method);
		}
		clientWriter.println("");
		writeTearDown(descr);
		for (int i = 0; i < len; i++) {
			MethodDescription method = methods[i];
			clientWriter.println("");
			writeMethodArgsContainer(method);
		}
		clientWriter.println("");
	} // body


	/**
	 * On JDKs before 1.4 the body is left empty because XMLDecoder is not available there.
	 */
	protected void writeSetUp(ProxyClassDescription descr)
		throws IOException
	{
		clientWriter.print(offset);
		clientWriter.println(
			"protected void setUp() throws Exception");
		if ( SystemHelper.isJdkLess14() ) {

			clientWriter.print(offset);
			clientWriter.println(
					"{}");

			return;
		}

		clientWriter.print(offset);
		clientWriter.println(
			"{");

		clientWriter.print(doffset);
		clientWriter.println("if ( mode == FROMFILE ) {");

		clientWriter.print(qoffset);
		clientWriter.println("XMLDecoder dec = new XMLDecoder(");

		clientWriter.print(ooffset);
		clientWriter.println("new BufferedInputStream(new FileInputStream(dataFileName)));");

		clientWriter.print(qoffset);
		clientWriter.println("try {");

		clientWriter.print(qoffset);
		// The generated loop reads until XMLDecoder.readObject throws
		// ArrayIndexOutOfBoundsException, which it does once no objects remain; the decoder is
		// closed in finally.
		clientWriter.println("while (true) {");

		clientWriter.print(hoffset);
		clientWriter.println("try {");

		clientWriter.print(ooffset);
		clientWriter.println("Object o = dec.readObject();");

		clientWriter.print(ooffset);
		clientWriter.println("String cln = o.getClass().getName();");

		clientWriter.print(ooffset);
		// Containers are nested classes, so a binary name like "Client$test_echo_1_Container" is
		// cut to "test_echo_1_Container", the key the test methods look up.
		clientWriter.println("cln = cln.substring(cln.lastIndexOf('$')+1);");

		clientWriter.print(ooffset);
		clientWriter.print(containerName());
		clientWriter.println(".put(cln, o);");

		clientWriter.print(hoffset);
		clientWriter.println("} catch (ArrayIndexOutOfBoundsException aix) {");

		clientWriter.print(ooffset);
		clientWriter.println("break;");

		clientWriter.print(hoffset);
		clientWriter.println("}");

		clientWriter.print(qoffset);
		clientWriter.println("} // eof while");

		clientWriter.print(qoffset);
		clientWriter.println("} finally {");

		clientWriter.print(qoffset);
		clientWriter.println("dec.close();");

		clientWriter.print(qoffset);
		clientWriter.println("}");

		clientWriter.print(doffset);
		clientWriter.println("} // eof if fromfile");

		clientWriter.print(offset);
		clientWriter.println("} // setUp");
	} // setUp

	/**
	 * Returns null for void; otherwise the return type name as written in source.
	 */
	protected String methodReturnType(MethodDescription descr) {
		Class clazz = descr.getMethod().getReturnType();
		String s = clazz == void.class || clazz == Void.class ? null :
			JavaUtils.getTextClassName(descr.getMethod().getReturnType().getCanonicalName());
		return s;
	}

	/**
	 * Writes the test method for a proxy method and, if it returns a value,
	 * its verification method
	 */
	protected void writeMethod(MethodDescription descr)
	throws IOException
	{
		// Names are normalized before the arguments are read and declared.
		descr.normalizeNames();
		String methodName = testMethodName(descr);

		clientWriter.print(offset);
		clientWriter.print("public void ");
		clientWriter.print(methodName);
		clientWriter.println("() throws Exception");

		clientWriter.print(offset);
		clientWriter.println("{");

		ArgumentDescription[] args = descr.getArguments();
		int argc = args == null ? 0 : args.length;
		String[] argnames = new String[argc];

		clientWriter.print(doffset);
		clientWriter.println("// Declare all args");

		for (int i = 0; i < argc; i++) {
			clientWriter.print(doffset);
			clientWriter.print("// Declaring method argument # ");
			clientWriter.println(i + 1);

			// Each argument is declared at level 0, and the returned variable name is used in the
			// call, container copies and argument list.
			argnames[i] = declareArgument(args[i], 0, i);
			clientWriter.println();
		}
		clientWriter.println("");

		// Indexed in step with args and argnames, so an override of getMethodContainerArgs must
		// keep the same length and order.
		ArgumentDescription[] containerFields = getMethodContainerArgs(descr);
		String containerClassName = methodArgsContainerName(descr);

		clientWriter.print(doffset);
		// Only for JDK 1.4 or later. The generated code takes the container from the provider if
		// one is set, otherwise from the loaded file data. When none is found, the default values
		// declared above remain in use.
		if ( !SystemHelper.isJdkLess14() ) {

			clientWriter.print("if ( mode == FROMFILE || ");

			clientWriter.print(inputsProviderName());
			clientWriter.println(" != null ) {");

			clientWriter.print(qoffset);
			clientWriter.print(containerClassName);
			clientWriter.println(" dataContainer = ");

			clientWriter.print(ooffset);
			clientWriter.print(inputsProviderName());
			clientWriter.println(" != null ? ");
		
			clientWriter.print(ooffset);
			clientWriter.print(inputsProviderName());
			clientWriter.print(".");
			clientWriter.print(inputsProviderGetMethodName(descr));
			clientWriter.println("() : ");


			clientWriter.print(ooffset);
			clientWriter.print("(");
			clientWriter.print(containerClassName);
			clientWriter.println(")");
		
		
			clientWriter.print(ooffset);
			clientWriter.print(containerName());
			clientWriter.print(".get(\"");
			clientWriter.print(containerClassName);
			clientWriter.println("\");");

			clientWriter.print(qoffset);
			clientWriter.println("if ( dataContainer != null ) {");

			clientWriter.print(hoffset);
			clientWriter.println("// using supplied data args");

			for (int i = 0; i < argc; i++) {

				clientWriter.print(hoffset);
				clientWriter.print(argnames[i]);
				clientWriter.print(" = dataContainer.");
				clientWriter.print(containerFields[i].getMaidenName());
				clientWriter.println(";");
			}
			clientWriter.print(qoffset);
			clientWriter.println("} // eof  if dataContainer not null ");

			clientWriter.print(qoffset);
			clientWriter.println("else { // No required data found ");

			clientWriter.print(hoffset);
			clientWriter.print("System.out.println(\"No required container class: ");
			clientWriter.print(containerClassName);
			clientWriter.println("\\n\\t\" +  ");
			clientWriter.print(ooffset);
			clientWriter.println("\"found in the data file. Using defaults.\");");

			clientWriter.print(qoffset);
			clientWriter.println("} // container not found. ");

			clientWriter.print(doffset);
			clientWriter.print("} // eof if mode==FROMFILE");
		}
		clientWriter.println("");

		clientWriter.println("");
		clientWriter.print(doffset);
		// Outside TOFILE mode the operation is called. Every argument is first collected into a
		// list for the verification method, boxing primitives, e.g. an int becomes "new
		// java.lang.Integer(int_1_11)".
		clientWriter.println("if ( mode != TOFILE ) {");

		clientWriter.print(qoffset);
		clientWriter.println("ArrayList mehtodArgs = new  ArrayList();");

		for ( int i = 0; i < argc; i++ ) {
			String _arg = null;
			Class paramType = containerFields[i].getArgumentClass();
			if ( paramType.isPrimitive() )
				_arg = "new " + JavaUtils.getWrapperClass(paramType).getCanonicalName() +
					"(" + argnames[i] + ")"; 
			else
				_arg = argnames[i];

			clientWriter.print(qoffset);
			clientWriter.print("mehtodArgs.add(");
			clientWriter.print(_arg);
			clientWriter.println(");");
		}
		// The call line is built in a buffer to wrap long argument lists. len is the width up to
		// the opening parenthesis, result declaration included. After each separator, if the
		// buffer exceeds 65 characters it is printed as a line, and the next line starts with len
		// spaces so arguments align under the first.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		pw.print(qoffset);
		String retType = methodReturnType(descr);
		if ( "void".equals(retType) )
			retType = null;
		if ( retType != null ) {
			pw.print(retType);
			pw.print(" ");
			pw.print(returnResultName(descr));
			pw.print(" = ");
		}

		pw.print(proxyVariableName());
		pw.print(".");
		pw.print(descr.getMethod().getName());

		pw.print('(');
		pw.flush();
		int len = sw.toString().length();
		for (int i = 0; i < argc; i++) {
			pw.print(argnames[i]);
			if ( i < argc-1 ) {
				pw.print(", ");
				pw.flush();
				String s = sw.toString();
				if ( s.length() > 65 ) {
					clientWriter.println(s);
					sw = new StringWriter();
					pw = new PrintWriter(sw);
					for ( int kk = 0; kk < len; kk++ )
						pw.print(' ');
				}
			}
		}
		pw.flush();
		clientWriter.print(sw.toString());
		clientWriter.println(");");
		// For non-void operations the generated code prints the result and passes the argument
		// list and result to the verification method.
		if ( retType != null ) {
			clientWriter.print(qoffset);
			clientWriter.print("System.out.println(\"Returned: \" + ");
			clientWriter.print(returnResultName(descr));
			clientWriter.println(");");
			clientWriter.print(qoffset);
			clientWriter.print("this.");
			clientWriter.print(verificationMethodName(testMethodName(descr)));
			clientWriter.print("(mehtodArgs, ");
			clientWriter.print(returnResultName(descr));
			clientWriter.println(");");
		}

		clientWriter.print(doffset);
		clientWriter.println("} // eof NOT tofile");
		clientWriter.print(doffset);
		// In TOFILE mode no service call is made. The arguments are copied into a new container
		// and stored under the container class name, which is the same key setUp uses when reading
		// the file back.
		clientWriter.println("else { // Store args to file");
		if ( SystemHelper.isJdkLess14() ) {

			clientWriter.print(qoffset);
			clientWriter.println("System.out.println(\"No this option supported with JDKs earlier than 1.4\");");

			clientWriter.print(qoffset);
			clientWriter.println("return;");
		} else {
		
			clientWriter.print(qoffset);
			clientWriter.print(containerClassName);
			clientWriter.print(" dataContainer = new ");
			clientWriter.print(containerClassName);
			clientWriter.println("();");
	
			for (int i = 0; i < argc; i++) {
				clientWriter.print(qoffset);
				clientWriter.print("dataContainer.");
				clientWriter.print(containerFields[i].getMaidenName());
				clientWriter.print(" = ");
				clientWriter.print(argnames[i]);
				clientWriter.println(";");
			}
	
			clientWriter.print(qoffset);
			clientWriter.print("outArgsContainer.put(\"");
			clientWriter.print(containerClassName);
			clientWriter.println("\", dataContainer);");
		}

		clientWriter.print(doffset);
		clientWriter.println("} // eof Store args to file");

		clientWriter.print(offset);
		clientWriter.print("} // ");
		clientWriter.println(methodName);

		// The verification method unpacks each list element back into a local of the declared
		// type: wrapper value methods for primitives, e.g.
		// "((java.lang.Integer)args.get(0)).intValue()", and casts otherwise. Local names come
		// from argName without the counter, e.g. "int_1_1".
		if ( retType != null ) {
			clientWriter.println();
			clientWriter.print(offset);
			clientWriter.print("protected void ");
			clientWriter.print(verificationMethodName(methodName));
			clientWriter.print("(List args, ");
			clientWriter.print(retType);
			clientWriter.print(" ");
			clientWriter.print(returnResultName(descr));
			clientWriter.println(") throws Exception");
	
			clientWriter.print(offset);
			clientWriter.println("{");
			for ( int i = 0; i < argc; i++ ) {
				ArgumentDescription desc = containerFields[i];
				clientWriter.print(doffset);
				Class descType = desc.getArgumentClass();
				String descTypeName = JavaUtils.getTextClassName(descType.getName());
				clientWriter.print(descTypeName);
				clientWriter.print(" ");
				clientWriter.print(argName(descType, 0, i));
				clientWriter.print(" = ");
				if ( descType.isPrimitive() ) {
					clientWriter.print("((");
					clientWriter.print(JavaUtils.getWrapperClass(descType).getCanonicalName());
					clientWriter.print(")args.get(");
					clientWriter.print(i);
					clientWriter.print(")).");
					clientWriter.print(descTypeName);
					clientWriter.print("Value()");
				} else {
					clientWriter.print("(");
					clientWriter.print(descTypeName);
					clientWriter.print(")args.get(");
					clientWriter.print(i);
					clientWriter.print(")");
				}
				clientWriter.println(";");
			}
			writeCallResultVerification(descr);
			clientWriter.print(offset);
			clientWriter.print("} // ");
			clientWriter.println(verificationMethodName(testMethodName(descr)));
			clientWriter.println();
		}
	} // method

	/**
	 * Emits only a reminder line; subclasses override it to write real checks of the result.
	 */
	protected void writeCallResultVerification(MethodDescription descr) {
		// Todo: add real comparison
		clientWriter.print(doffset);
		clientWriter.println("// ToDo: Verify relation args <--> call result");
	}

	/**
	 * Writes tearDown(), which stores the collected args to the data file
	 */
	protected void writeTearDown(ProxyClassDescription descr)
	throws IOException
	{
		clientWriter.print(offset);
		clientWriter.println(
			"protected void tearDown() throws Exception");

		clientWriter.print(offset);
		clientWriter.println("{");

		// Before JDK 1.4 the method is closed immediately, with no persistence code.
		if ( SystemHelper.isJdkLess14() ) {
			clientWriter.println("}");
			return;
		}

		clientWriter.print(doffset);
		clientWriter.println("if ( mode == TOFILE ) {");

		clientWriter.print(qoffset);
		clientWriter.println("XMLEncoder enc = new XMLEncoder(");

		clientWriter.print(hoffset);
		clientWriter.println("new BufferedOutputStream(");

		clientWriter.print(ooffset);
		clientWriter.println("new FileOutputStream(dataFileName)));");

		  // register specific persistence delegates for non-java-bean types
		Map persistenceDelegates = new HashMap();
		
		MethodDescription[] methods = descr.getMethods();
		int methodslen = methods == null ? 0 : methods.length;
		for ( int i = 0; i < methodslen; i++ ) {
			MethodDescription method = methods[i];
			ArgumentDescription[] args = method.getArguments();
			int argslen = args == null ? 0 : args.length;
			for ( int j = 0; j < argslen; j++ ) {
				ArgumentDescription arg = args[j];
				getPersistenceDelegates(arg, persistenceDelegates);
			}
		}

		// The explanatory comment is written only when at least one delegate will be registered.
		if ( !persistenceDelegates.isEmpty() ) {
			clientWriter.print(qoffset);
			clientWriter.println("// Registering types specific persistenceDelegates");
			clientWriter.print(qoffset);
			clientWriter.println("// for non-java-bean classes");
		}
		for ( Iterator iterator = persistenceDelegates.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry entry = (Map.Entry)iterator.next();
			Class type = (Class)entry.getKey();
			Class delegateType = (Class)entry.getValue();

			clientWriter.print(qoffset);
			clientWriter.print("enc.setPersistenceDelegate(");
			clientWriter.print(type.getCanonicalName());
			clientWriter.println(".class,");

			clientWriter.print(ooffset);
			// Delegates are written as "new X()" with canonical names, so each delegate class
			// needs a no-argument constructor.
			clientWriter.print("new ");
			clientWriter.print(delegateType.getCanonicalName());
			clientWriter.println("());");
		}
		

		clientWriter.print(qoffset);
		clientWriter.println("Iterator contItr =  outArgsContainer.values().iterator();");
		clientWriter.print(qoffset);
		// Writes every collected container; the encoder is flushed and closed inside the generated
		// TOFILE branch.
		clientWriter.println("while (contItr.hasNext() ) { ");
		clientWriter.print(hoffset);
		clientWriter.println("Object o = contItr.next();");
		clientWriter.print(hoffset);
		clientWriter.println("enc.writeObject(o);");
		clientWriter.print(qoffset);
		clientWriter.println("} // eof while hasNext");
		clientWriter.print(qoffset);
		clientWriter.println("enc.flush();");
		clientWriter.print(qoffset);
		clientWriter.println("enc.close();");

		clientWriter.print(doffset);
		clientWriter.println("} // eof if tofile");
		clientWriter.print(offset);
		clientWriter.println("} // tearDown");
	}

	/**
	 * By default the container fields are exactly the method's arguments; subclasses may override
	 * but must keep the order.
	 */
	protected ArgumentDescription[] getMethodContainerArgs(MethodDescription descr) {
		ArgumentDescription[] args = descr.getArguments();
		return args;
	}

	/**
	 * Writes inputs provider interface to test client
	 */
	protected void writeInputsProviderInterface(ProxyClassDescription descr)
	throws IOException
	{
		String cName = inputsProviderClassName(descr.getDescribedClass());
		clientWriter.println("");
		clientWriter.print(offset);
		clientWriter.println("/**");
		
		clientWriter.print(doffset);
		clientWriter.println("Used as a hookup for application-specific test inputs");

		clientWriter.print(doffset);
		clientWriter.println(
			"Passed to test client during the runtime using flag " + inputProviderPrefix);

		clientWriter.print(offset);
		clientWriter.println("**/");

		clientWriter.print(offset);
		clientWriter.print("public interface ");
		clientWriter.println(cName);
		clientWriter.print(offset);
		clientWriter.println("{");
		
		// Writing by methods
		MethodDescription[] methods = descr.getMethods();
		int methodsLen = methods == null ? 0 : methods.length;
		for ( int i = 0; i < methodsLen; i++ ) {
			MethodDescription method = methods[i];
			String containerType = methodArgsContainerName(method);
			String getterMethodName = inputsProviderGetMethodName(method);
			clientWriter.print(doffset);
			clientWriter.println("/**");

			clientWriter.print(qoffset);
			clientWriter.println("Provides input for test invocation of method");

			clientWriter.print(hoffset);
			clientWriter.print(method.getMethod().getName());
			clientWriter.print("(");
			ArgumentDescription[] args = method.getArguments();
			int argsLen = args == null ? 0 : args.length;
			
			for ( int j = 0; j < argsLen; j++ ) {
				ArgumentDescription arg = args[j];
				clientWriter.print(arg.getMaidenName());
				if ( j < argsLen-1 )
					clientWriter.print(", ");
			}
			clientWriter.println(")");

			clientWriter.print(doffset);
			clientWriter.println("**/");

			clientWriter.print(doffset);
			clientWriter.print(doffset);
			clientWriter.print("public ");
			clientWriter.print(containerType);
			clientWriter.print(" ");
			clientWriter.print(getterMethodName);
			clientWriter.println("() throws Exception;");
			clientWriter.println("");
		}
		clientWriter.print(offset);
		clientWriter.print("} // interface " + cName);
		clientWriter.println(cName);
		clientWriter.println("");
		
	} // writeInputsProviderInterface
	
	/**
	 * Say test method name is "test_echo_3",
	 * the container name would be "test_echo_3_Container"
	 */
	protected void writeMethodArgsContainer(MethodDescription descr)
	throws IOException
	{
		String containername = methodArgsContainerName(descr);
		clientWriter.println("");
		clientWriter.print(offset);
		clientWriter.print("public static class ");
		clientWriter.print(containername);

		
		clientWriter.println("  implements java.io.Serializable");

		clientWriter.print(offset);
		clientWriter.println("{");

		ArgumentDescription[] args = getMethodContainerArgs(descr);
		int argslen = args == null ? 0 : args.length;
		for ( int i = 0; i < argslen; i++ ) {
			ArgumentDescription arg = args[i];
			clientWriter.print(qoffset);
			String argclass = JavaUtils.getTextClassName(arg.getArgumentClass().getCanonicalName());
			String pkg = classPackage(arg.getArgumentClass());
			if ( "java.lang".equals(pkg) )
				argclass = argclass.substring("java.lang".length() + 1);
			String argname = arg.getMaidenName();

			clientWriter.print(argclass);
			clientWriter.print(" ");
			clientWriter.print(argname);
			clientWriter.println(";");

			clientWriter.print(qoffset);
			clientWriter.print("public ");
			clientWriter.print(argclass);
			clientWriter.print(" get");
			// Accessor names capitalize only the first character, e.g. field "msg" gets getMsg and
			// setMsg.
			clientWriter.print(Character.toUpperCase(argname.charAt(0)));
			clientWriter.print(argname.substring(1));
			clientWriter.println("()");
			clientWriter.print(qoffset);
			clientWriter.print("{ return ");
			clientWriter.print(argname);
			clientWriter.println(";}");
			clientWriter.print(qoffset);
			clientWriter.print("public void set");
			clientWriter.print(Character.toUpperCase(argname.charAt(0)));
			clientWriter.print(argname.substring(1));
			clientWriter.print("(");
			clientWriter.print(argclass);
			clientWriter.print(" ");
			clientWriter.print(argname);
			clientWriter.println(")");
			clientWriter.print(qoffset);
			clientWriter.print("{ this.");
			clientWriter.print(argname);
			clientWriter.print(" = ");
			clientWriter.print(argname);
			clientWriter.println(";}");
			clientWriter.println("");
		}
		clientWriter.print(offset);
		clientWriter.print("} // class ");
		clientWriter.println(containername);
	} // writeMethodArgsContainer

	protected ArgumentDeclarator getArgumentDeclarator(ArgumentDescription descr) {

		// Argument-class overrides are tried first. Otherwise the description class and then each
		// superclass is looked up until a match is found; null means no declarator applies.
		ArgumentDeclarator res = (ArgumentDeclarator)specialDeclarers.get(descr.getArgumentClass());
		Class descrType = descr.getClass();
		while ( descrType != null && res == null ) {
			res = (ArgumentDeclarator)declarers.get(descrType);
			descrType = descrType.getSuperclass();
		}
		return res;
	} // getArgumentDeclarator

	/**
	 * A description's own name is preferred; otherwise a counter-suffixed name is generated. An
	 * unmapped description class raises an Error instead of emitting code.
	 */
	protected String declareArgument(ArgumentDescription descr, int decl_level, int arg_number) {
		String argname = descr.getName();
		if ( argname == null )
			argname = createArgName(descr.getArgumentClass(), decl_level,  arg_number);

		ArgumentDeclarator declarer = getArgumentDeclarator(descr);
		if ( declarer == null )
			throw new Error("Unknown/unexpeceted description class: " + descr.getClass());
		argname = declarer.declare(descr, argname, decl_level, arg_number);

		return argname;
	}
	
	/**
	 * Indents 4 spaces plus 4 per declaration level, e.g. level 2 gives 12 spaces.
	 */
	protected void writeOffset(int decl_level) {
		clientWriter.print(doffset);
		for ( int kk = 0; kk < decl_level; kk++ )
			clientWriter.print(doffset);
	}
	
	protected String proxyVariableName() {
		return "proxy";
	}

	protected String createArgName(Class argclass, int level, int argnum) {
		return argName(argclass, level, argnum) + argCountDiversificator++;
	}

	/**
	 * Builds the lower-cased simple name of the innermost component type, adds "_" plus "Arr_" per
	 * array dimension, then level+1 and argnum+1. Example: int[][] at level 0 as third argument
	 * gives "int_Arr_Arr_1_3"; String at 0,0 gives "string_1_1".
	 */
	protected String argName(Class argclass, int level, int argnum) {
		int arr_depth = 0;
		Class arrayType = null;
		String arr_pref = "_";
		arrayType = argclass;
		while ( arrayType.isArray() ) {
			arr_pref += "Arr_";
			arrayType = arrayType.getComponentType();
			arr_depth++;
		}

		return arrayType.getCanonicalName()
			.substring(arrayType.getCanonicalName().lastIndexOf('.')+1).toLowerCase() // short class name
			+ arr_pref
			+ (level + 1)
			+ '_'
			+ (argnum + 1);
	}

	/**
	 * The first request for a method fixes its number; later requests return the cached name.
	 */
	protected String testMethodName(MethodDescription descr) {
		String name = (String)testmethods.get(descr.getMethod());
		if ( name != null )
			return name;
		name = testNamePrefix() + descr.getMethod().getName() + '_' + testmethoddeversificator++;
		testmethods.put(descr.getMethod(), name);
		return name;
	}

	protected String testNamePrefix() {
		return "test_";
	}

	/**
	 * Built from the method name only, e.g. "_echo_invokationResult"; overloads share the name,
	 * but each use sits inside its own test method.
	 */
	protected String returnResultName(MethodDescription descr) {
		String name = "_" + descr.getMethod().getName() + "_invokationResult";
		return name;
	}
	
	protected String verificationMethodName(String methodname) {
		return "verify_" +  methodname;
	}

	protected String methodArgsContainerName(MethodDescription descr) {
		String containername = testMethodName(descr) + "_Container";
		return containername;
	}
	
	protected String containerName() {
		return "inArgsContainer";
	}
	
	protected String inputsProviderName() {
		return "inputsProvider";
	}

	/**
	 * Closes the class opened by writeHeader; no newline follows.
	 */
	protected void writeFooter(ProxyClassDescription descr)
	throws IOException
	{
		clientWriter.print("} // class ");
		clientWriter.print(clientClassName(descr.getDescribedClass()));
	}


	/**
	 * Both serviceInterface forms take interface index 0, so the client name and the proxy field
	 * type refer to the same interface.
	 */
	protected Class serviceInterface(Class proxy) {
		return proxy.getInterfaces()[0]; //use first implemented interface
	}

	protected String serviceInterface(ProxyClassDescription descr) {
		return descr.getDescribedClass().getInterfaces()[0].getCanonicalName();
	}


	/**
	 * Collects the XMLEncoder persistence delegates needed for the argument types
	 */
	protected Map getPersistenceDelegates(ArgumentDescription descr, Map outData) {
		Map delegates = outData != null ? outData : new HashMap();
		
		Map enums = search(descr, EnumerationArgumentDescription.class, null);
		for ( Iterator iterator = enums.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry entry = (Map.Entry)iterator.next();
			Class type = (Class)entry.getKey();
			ArgumentDescription argdescr = (ArgumentDescription)entry.getValue();
			delegates.put(type, EnumerationPersistenceDelegate.class);
		}
		
		NumbersPersistenceDelegate numdel = new NumbersPersistenceDelegate();
		Class[] numTypes = numdel.supportedTypes();
		int numTypeslen = numTypes == null ? 0 : numTypes.length;
		for ( int i = 0; i < numTypeslen; i++ ) {
			final Class<?> numType = numTypes[i];
			delegates.put(numType, NumbersPersistenceDelegate.class);
		}
		
		TimestampPersistenceDelegate tsdel = new TimestampPersistenceDelegate();
		Class[] tsTypes = tsdel.supportedTypes();
		int tsTypeslen = tsTypes == null ? 0 : tsTypes.length;
		for ( int i = 0; i < tsTypeslen; i++ ) {
			final Class<?> tsType = tsTypes[i];
			delegates.put(tsType, TimestampPersistenceDelegate.class);
		}

		TimePersistenceDelegate timedel = new TimePersistenceDelegate();
		Class[] timeTypes = timedel.supportedTypes();
		int timeTypeslen = timeTypes == null ? 0 : timeTypes.length;
		for ( int i = 0; i < timeTypeslen; i++ ) {
			final Class<?> tsType = timeTypes[i];
			delegates.put(tsType, TimePersistenceDelegate.class);
		}
		return delegates;
	} // getPersistenceDelegates

	/**
	 * ToDo: rework to IdentityHashMap() usage
	 */
	protected Map search(ArgumentDescription descr, Class descrType, Map out) {
		return search(descr, descrType, null, out);
	}

	/**
	 * Matches a description either by description class or by argument class, then recurses into
	 * the components of complex descriptions. Results are keyed by argument class, so a type met
	 * several times keeps the last description found.
	 */
	protected Map search(ArgumentDescription descr, Class searchedDescrType, Class searchedArgType, Map out) {
		Map found = out != null ? out : new HashMap();
		if ( searchedDescrType != null && searchedDescrType.isAssignableFrom(descr.getClass()) )
			found.put(descr.getArgumentClass(), descr);
		if ( searchedArgType != null && searchedArgType.isAssignableFrom(descr.getArgumentClass()) )
			found.put(descr.getArgumentClass(), descr);
		if ( descr instanceof ComplexArgumentDescription ) {
			ArgumentDescription[] fields = ((ComplexArgumentDescription)descr).getComponents();
			int fieldslen = fields == null ? 0 : fields.length;
			for ( int i = 0; i < fieldslen; i++ ) {
				search(fields[i], searchedDescrType, searchedArgType, found);
			}
		}
		return found;
	}

	/** Various types arguments declaration implementers hierarchy */

	
	protected abstract class ArgumentDeclarator {

		/** May be overridden in descendants */
		protected void writeComments(int oofset) {
			// Do nothing
		}

		/**
		 * Template for one declaration: optional comment line, indentation, "Type name = ", then
		 * the subclass prints the initializer and any follow-up statements. Returns the variable
		 * name callers should use.
		 */
		public String declare(ArgumentDescription descr, String argname, int decl_level, int arg_number) {
			writeComments(decl_level);
			String argclass = JavaUtils.getTextClassName(
				descr.getArgumentClass().getCanonicalName());
			String pkg = classPackage(descr.getArgumentClass());
			if ( "java.lang".equals(pkg) )
				argclass = argclass.substring("java.lang".length() + 1);

			writeOffset(decl_level);
			clientWriter.print(argclass);
			clientWriter.print(" ");

			clientWriter.print(argname);
			clientWriter.print(" = ");

			// Calls the inner four-argument declareArgument, not the outer three-argument one; the
			// overloads differ only by parameter list.
			String nm = declareArgument(descr, argname, decl_level, arg_number);
			return nm;
		}

		/** Called by default algorithm implemented in this class */
		protected abstract String declareArgument(ArgumentDescription descr, String argname, int decl_level, int arg_number);

		protected void writeOffset(int decl_level) {
			clientWriter.print(doffset);
			for ( int kk = 0; kk < decl_level; kk++ )
				clientWriter.print(doffset);
		}
	} // ArgumentDeclarer

	/**
	 * Emits fixed initializers from a MessageFormat table keyed by argument class, where {0} is
	 * replaced by the canonical class name.
	 */
	protected class SimpleDeclarer extends ArgumentDeclarator {


		/**
		 * Every class routed to this declarer needs an entry here; a missing one leaves the format
		 * null in declareArgument.
		 */
		protected HashMap defaultDeclarations = null;

		protected SimpleDeclarer() {
			initDefaults();
		}

		protected void initDefaults() {
			defaultDeclarations = new HashMap();
			
			MessageFormat mf = new MessageFormat(defaultStringValName);
			defaultDeclarations.put(String.class, mf);
			
			mf = new MessageFormat("new StringBuffer(\"" + defaultStringValName + "\");");
			defaultDeclarations.put(StringBuffer.class, mf);
			
			mf = new MessageFormat(defaultBoolValName);
			defaultDeclarations.put(boolean.class, mf);

			mf = new MessageFormat("Boolean.valueOf(" + defaultBoolValName + ")");
			defaultDeclarations.put(Boolean.class, mf);

			mf = new MessageFormat(defaultCharacterValName);
			defaultDeclarations.put(char.class, mf);

			mf = new MessageFormat("new Character(" + defaultCharacterValName + ")");
			defaultDeclarations.put(Character.class, mf);

			mf = new MessageFormat(defaultNumericValName);
			defaultDeclarations.put(byte.class, mf);

			defaultDeclarations.put(short.class, mf);
			defaultDeclarations.put(int.class, mf);
			defaultDeclarations.put(long.class, mf);

			mf = new MessageFormat(defaultFloatValName);
			defaultDeclarations.put(float.class, mf);
			defaultDeclarations.put(double.class, mf);

			// Example: Integer gives "new java.lang.Integer(DEFAULT_NUMERIC_VAL)"; the byte field
			// widens to each wrapper's constructor type.
			mf = new MessageFormat("new {0}(" + defaultNumericValName + ")");
			defaultDeclarations.put(Byte.class, mf);
			defaultDeclarations.put(Short.class, mf);
			defaultDeclarations.put(Integer.class, mf);
			defaultDeclarations.put(Long.class, mf);

			mf = new MessageFormat("new {0}(" + defaultFloatValName + ")");
			defaultDeclarations.put(Float.class, mf);
			defaultDeclarations.put(Double.class, mf);
			
			// Goes through the decimal text of the byte default, so with "0x01" the generated
			// value is BigInteger 1.
			mf = new MessageFormat("new java.math.BigInteger(Integer.toString(" + defaultNumericValName + "))");
			defaultDeclarations.put(BigInteger.class, mf);

			mf = new MessageFormat("new java.math.BigDecimal(Integer.toString(" + defaultNumericValName + "))");
			defaultDeclarations.put(BigDecimal.class, mf);
			
			mf = new MessageFormat("new java.sql.Timestamp(System.currentTimeMillis())");
			defaultDeclarations.put(java.sql.Timestamp.class, mf);
			
			mf = new MessageFormat("new java.util.Vector().elements()");
			defaultDeclarations.put(java.util.Enumeration.class, mf);
			
			mf = new MessageFormat("new org.apache.axis.types.Time(java.util.Calendar.getInstance())");
			defaultDeclarations.put(Time.class, mf);
		} // initDefaults

		protected void writeComments(int oofset) {
			writeOffset(oofset);
			clientWriter.println(todoMsg);

		}

		protected String declareArgument(ArgumentDescription descr, String argname, int decl_level, int arg_number) {
			MessageFormat declFmt = (MessageFormat)defaultDeclarations.get(descr.getArgumentClass());
			String decl = declFmt.format(new Object[] { (descr.getArgumentClass().getCanonicalName()) });
			clientWriter.print(decl);
			clientWriter.println(";");
			return argname;
		}
	} // SimpleDeclarer

	/**
	 * Allocates the array by replacing each "[]" with "[DEFAULT_ARRAY_SIZE_VAL]", e.g. int[][]
	 * becomes "new int[DEFAULT_ARRAY_SIZE_VAL][DEFAULT_ARRAY_SIZE_VAL]". One entry value is then
	 * declared from the first entry description at the next level, and a loop assigns it to every
	 * slot. For object entries all slots share that one instance.
	 */
	protected class ArrayDeclarer extends ArgumentDeclarator {
		protected String declareArgument(ArgumentDescription descr, String argname, int decl_level, int arg_number) {
			ArrayArgumentDescription arrdescr = (ArrayArgumentDescription)descr;
			String argclass = JavaUtils.getTextClassName(
					descr.getArgumentClass().getCanonicalName());
			clientWriter.println("");
			writeOffset(decl_level);
			clientWriter.print(ooffset);
			clientWriter.print("new ");
			String defsize = "[" + defaultArraySizeValName + "]";
			String decl = StringUtils.replaceAll(argclass, "[]", defsize);
			clientWriter.print(decl);
			clientWriter.println(";");

			writeOffset(decl_level);
			clientWriter.print("// Declaring array ");
			clientWriter.print(argname);
			clientWriter.println(" entry value:");
			ArgumentDescription ag = arrdescr.getEntries()[0];
			String entryname = TestClientGenerator.this.declareArgument(ag, decl_level+1, 0);
			writeOffset(decl_level);
			clientWriter.println("// Assignment declared to array entry(s):");
			writeOffset(decl_level);
			// The loop variable comes from createArgName, so nested arrays get distinct counters
			// such as "int_2_13".
			String m = createArgName(int.class, decl_level+1, 0);
			clientWriter.print("for (int " + m +" = 0; " + m +" < ");
			clientWriter.print(defaultArraySizeValName);
			clientWriter.println("; " + m + "++)");
			clientWriter.print(qoffset);
			writeOffset(decl_level);
			clientWriter.print(argname);
			clientWriter.print("[" + m + "] = ");
			clientWriter.print(entryname);
			clientWriter.println(";");
			clientWriter.println("");
			return argname;
		}
	} // ArrayDeclarer

	protected class EnumDeclarer extends ArgumentDeclarator {
		protected void writeComments(int oofset) {
			writeOffset(oofset);
			clientWriter.println(todoMsg);
		}

		/**
		 * The first fixed entry's key is printed as the initializer, so keys must be valid source
		 * expressions; with no entries the argument is initialized to null.
		 */
		protected String declareArgument(ArgumentDescription descr, String argname, int decl_level, int arg_number) {

			EnumerationArgumentDescription enumdescr = (EnumerationArgumentDescription)descr;

			Map.Entry[] enumerator = enumdescr.getFixedEntries();
			if ( enumerator == null || enumerator.length == 0 )
				clientWriter.print("null");
			else
				clientWriter.print(enumerator[0].getKey());
			clientWriter.println(";");
			return argname;

		}
	} // EnumDeclarer

	protected class HolderDeclarer extends ArgumentDeclarator {

		/**
		 * Creates the holder, declares the held value one level deeper, then assigns it to the
		 * holder's value field.
		 */
		protected String declareArgument(ArgumentDescription descr, String argname, int decl_level, int arg_number) {

			String argclass = JavaUtils.getTextClassName(
					descr.getArgumentClass().getCanonicalName());
			clientWriter.print(" new ");
			clientWriter.print(argclass);
			clientWriter.println("();");

			HolderArgumentDescription hdesc = (HolderArgumentDescription)descr;

			String nm = TestClientGenerator.this.declareArgument(hdesc.getHeldType(), decl_level + 1, 0);
			writeOffset(decl_level);
			clientWriter.print(argname);
			clientWriter.print(".value = ");
			clientWriter.print(nm);
			clientWriter.println(";");
			return argname;
		}
	} // HolderDeclarer

	protected class AbstractArgDeclarer extends ArgumentDeclarator {

		protected void writeComments(int oofset) {
			writeOffset(oofset);
			clientWriter.println(todoMsg);
		}

		/**
		 * Abstract and linked-list arguments get null, leaving the value to the user.
		 */
		public String declareArgument(ArgumentDescription descr, String argname, int decl_level, int arg_number) {
			clientWriter.println("null;");
			return argname;
		}
	} // AbstractArgDeclarer

	protected class CompoundDeclarer extends ArgumentDeclarator {

		/**
		 * Chooses one of three instantiation strategies. A public no-argument constructor that
		 * works at generation time gives "new T()". Otherwise a declared no-argument constructor
		 * that works after setAccessible gives a reflective Constructor. Otherwise the Allocator
		 * class is used. The setup lines are printed before super.declare writes the declaration
		 * itself.
		 */
		public String declare(ArgumentDescription descr, String argname, int decl_level, int arg_number) {
			Class clazz = descr.getArgumentClass();
			writeOffset(decl_level);
			if ( !useNew(descr) && useCtor(descr) ) {
				clientWriter.print("Constructor ctor");
				clientWriter.print(argname);
				clientWriter.println(" = ");
				writeOffset(decl_level);
				clientWriter.println(doffset);
				clientWriter.print(clazz.getCanonicalName());
				clientWriter.println(".class.getDeclaredConstructor(new Class[0]);");
				writeOffset(decl_level);
				clientWriter.print("ctor");
				clientWriter.print(argname);
				clientWriter.println(".setAccessible(true);");
			} else if ( !useNew(descr) && !useCtor(descr) ) {
				clientWriter.print("mellano.awsi.ser.undocumented.Allocator allocator");
				clientWriter.print(argname);
				clientWriter.println(" = ");
				writeOffset(decl_level);
				clientWriter.print(doffset);
				clientWriter.println("mellano.awsi.ser.undocumented.Allocator.getAllocatorFor(");
				writeOffset(decl_level);
				clientWriter.print(ooffset);
				clientWriter.print(clazz.getCanonicalName());
				clientWriter.println(".class);");
			}
			return super.declare(descr, argname, decl_level, arg_number);
		}

		/**
		 * After creating the instance, each component is declared one level deeper and then
		 * assigned by setter, by indexed setter for arrays with no plain setter, or by public
		 * field. When none of these apply, the component is declared but not assigned.
		 */
		protected String declareArgument(ArgumentDescription descr, String argname, int decl_level, int arg_number) {

			CompoundArgumentDescription compdesc = (CompoundArgumentDescription)descr;
			String argclass = JavaUtils.getTextClassName(
					descr.getArgumentClass().getCanonicalName());
			clientWriter.println();
			clientWriter.print(ooffset);
			if ( useNew(descr) ) {
				clientWriter.print("new ");
				clientWriter.print(argclass);
				clientWriter.print("()");
			} else {
				clientWriter.print("(");
				clientWriter.print(argclass);
				clientWriter.println(")");
				writeOffset(decl_level);
				clientWriter.print(hoffset);
				if ( useCtor(descr) ) {

					clientWriter.print("ctor");
					clientWriter.print(argname);
					clientWriter.print(".newInstance(new Object[0])");
				} else {
					clientWriter.print("allocator");
					clientWriter.print(argname);
					clientWriter.print(".instantiate()");
				}
			}
			clientWriter.println(";");

			ArgumentDescription[] inners = compdesc.getComponents();
			int innerslen = inners == null ? 0 : inners.length;
			for ( int i = 0; i < innerslen; i++ ) {
				ArgumentDescription inner = inners[i];
				// For java.util.Date and java.sql.Date only the "time" component is kept, and its
				// value is passed through Math.abs.
				boolean isdate = compdesc.getArgumentClass() == java.util.Date.class ||
					compdesc.getArgumentClass() == java.sql.Date.class;
				if ( isdate && !"time".equals(inner.getMaidenName()) )
					continue;
				String nm = TestClientGenerator.this.declareArgument(inner, decl_level + 1, i);
				writeOffset(decl_level);
				if ( inner.getSetter() == null && inner instanceof ArrayArgumentDescription
					&& ((ArrayArgumentDescription)inner).getIndexedSetter() != null) {
					// Emits a length variable named after the component, e.g.
					// "long_Arr_2_1_Length", and a loop calling the indexed setter for each
					// element.
					String lengthNM = nm + "_Length";
					clientWriter.print("int ");
					clientWriter.print(lengthNM);
					clientWriter.print(" = ");
					clientWriter.print(nm);
					clientWriter.print(" == null ? 0 :  ");
					clientWriter.print(nm);
					clientWriter.println(".length;");
					writeOffset(decl_level);
					clientWriter.print("for ( int j = 0; j < ");
					clientWriter.print(lengthNM);
					clientWriter.print("; ");
					clientWriter.print("j");
					clientWriter.println("++)");

					writeOffset(decl_level + 1);
					clientWriter.print(argname);
					clientWriter.print(".");
					clientWriter.print(((ArrayArgumentDescription)inner).getIndexedSetter().getName());

					clientWriter.print("(j, ");
					clientWriter.print(nm);
					clientWriter.println("[j]);");
				} else {
					if ( inner.getSetter() != null && inner.getGetter() != null ) {
						clientWriter.print(argname);
						clientWriter.print(".");
						clientWriter.print(inner.getSetter().getName());
						clientWriter.print("(");
						if ( isdate )
							clientWriter.print("Math.abs(");
						clientWriter.print(nm);
						if ( isdate )
							clientWriter.print(")");
						clientWriter.print(")");
					} else {
						// getField finds only public fields; when it throws, nothing is printed
						// and only the ";" below appears.
						try {
							compdesc.getArgumentClass().getField(inner.getMaidenName());
							clientWriter.print(argname);
							clientWriter.print(".");
							clientWriter.print(inner.getMaidenName());

							clientWriter.print(" = ");
							clientWriter.print(nm);
						} catch (Throwable th) {

						}
					}
					clientWriter.println(";");
				}
			}

			return argname;
		}

		/**
		 * getConstructor returns only public constructors, so isPublic is true whenever it
		 * succeeds. The class is then actually instantiated at generation time, and any Throwable,
		 * e.g. from an abstract class, yields false.
		 */
		protected boolean useNew(ArgumentDescription descr) {
			Class clazz = descr.getArgumentClass();
			boolean pubCtorExists = false;
			try {
				Constructor ctor = clazz.getConstructor();

				pubCtorExists = Modifier.isPublic(ctor.getModifiers());
				if ( pubCtorExists == true ) {
					ctor.newInstance();
				}
			} catch (Throwable th) {
				pubCtorExists = false;
			}
			return pubCtorExists;
		}

		/**
		 * Also instantiates the class during generation, after making its declared no-argument
		 * constructor accessible; any failure means the Allocator path is used.
		 */
		protected boolean useCtor(ArgumentDescription descr) {
			Class clazz = descr.getArgumentClass();
			boolean defCtorAllowed;
			try {
				Constructor ctor = clazz.getDeclaredConstructor();
				ctor.setAccessible(true);
				ctor.newInstance();
				defCtorAllowed = true;
			} catch (Throwable t) {
				defCtorAllowed = false;
			}
			return defCtorAllowed;
		}
	} // CompoundDeclarer

	protected class TimestampDeclarer extends ArgumentDeclarator {
		/**
		 * Prints nothing and returns an empty name.
		 */
		protected String declareArgument(ArgumentDescription descr, String argname, int decl_level, int arg_number) {
			return "";
		}
	} // TimestampDeclarer
}
