/*
 * Generates the Java source of a test client for a web-service proxy class. It builds on
 * TestClientGenerator and hands class naming and return types to a WSProxyGenerator built from the
 * same WSDL or proxy descriptions. When that generator is not backward compatible, holder argument
 * descriptions are swapped for the types they hold before they are declared or listed.
 * writeConstructor prints a constructor that parses command-line flags into a WSDL URL, an
 * endpoint and a simulation switch, then builds the proxy client from them.
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.tools.wsdl.ArgumentDescription;
import mellano.awsi.tools.wsdl.MethodDescription;
import mellano.awsi.tools.wsdl.ProxyClassDescription;
import mellano.awsi.tools.wsdl.arguments.HolderArgumentDescription;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.axis.utils.JavaUtils;

public class WSProxyTestClientGenerator extends TestClientGenerator {

	/**
	 * Set by every constructor right after the super call; the naming, return-type and
	 * holder-unwrapping overrides below all read it.
	 */
	protected WSProxyGenerator proxyGenerator;		
	/**
	 * These flag strings are copied into the generated source as literals at generation time, so
	 * changing one changes the options the generated client accepts.
	 */
	protected String wsdlFlag = "-wsdl";
	protected String serviceLocationFlag = "-l";	
	protected String serviceRootFlag = "-r";
	protected String simulateFlag = "-simulate";

			
	
	/**
	 * Public entry point for WSDL input: it passes null recipe name and prefix and false for both
	 * boolean options to the superclass.
	 */
	public WSProxyTestClientGenerator(String wsdl,  String toJavaDir) throws Exception {
		super (wsdl, toJavaDir, null, null, false, false);
		proxyGenerator = new WSProxyGenerator(wsdl,  toJavaDir);
	}

	
	public WSProxyTestClientGenerator(ProxyClassDescription[] proxies, String  toJavaDir, String recipeName, String namePrefix) throws Exception {
		super(proxies, toJavaDir, recipeName, namePrefix );
		proxyGenerator = new WSProxyGenerator(proxies, toJavaDir, recipeName, namePrefix );
	}	
	
// API for subclasses

	protected WSProxyTestClientGenerator(String wsdl,  String toJavaDir, 
							String recipeName, String namePrefix,
							boolean generatestubs, boolean isdelegate ) throws Exception {
		super (wsdl, toJavaDir, recipeName, namePrefix, generatestubs, isdelegate);
		proxyGenerator = new WSProxyGenerator(wsdl,  toJavaDir);
	}
		
	

	protected WSProxyTestClientGenerator(ProxyClassDescription[] proxies, String  toJavaDir, 
							String recipeName, String namePrefix, boolean isdelegate) throws Exception {
		super(proxies, toJavaDir, recipeName, namePrefix, isdelegate );
		proxyGenerator = new WSProxyGenerator(proxies, toJavaDir, recipeName, namePrefix );
	}

	protected String clientClassName( Class proxy) {
		// The test client's class name is the proxy client's name with "_TestClient" appended, so
		// the two generated classes stay paired by name.
		return proxyGenerator.clientClassName( proxy) + "_TestClient";
	}	

	protected String serviceInterface( ProxyClassDescription descr) {
		// The service type used by the test client is the proxy client class itself.
		return proxyGenerator.clientClassName( descr.getDescribedClass());
	}

	protected String successMessageForFile(String fileName) {
		return  "WSProxy test client source class has been generated: " + fileName;	
	}
	
	protected String USAGEmessage() {
		return "client [{-tm<included_operation>}][-tofile|-fromfile <filename>] [-wsdl <url>] [-l <url> | -r <host:port/web.app.root>] [-simulate] [-times  <repeat times>]";
	}

// The following routines make sure that no wsaws.Holder is declared or used in proxy	
	
	protected String declareArgument(ArgumentDescription descr, int decl_level, int arg_number) {
		// Only one holder level is unwrapped here, while getMethodContainerArgs peels holders in a
		// loop.
		if (!proxyGenerator.isBackwardCompatible() && descr instanceof HolderArgumentDescription)
			descr = ((HolderArgumentDescription)descr).getHeldType();
		return  super.declareArgument(descr, decl_level, arg_number);
	}


	protected ArgumentDescription[] getMethodContainerArgs( MethodDescription descr) {
		ArgumentDescription[] args =  super.getMethodContainerArgs(descr);
		// A null array from the superclass is treated as zero arguments and yields an empty array,
		// not null.
		int argslen = args == null ? 0 : args.length;
		// A new array is filled, so the superclass's array is never written to.
		ArgumentDescription[] _args = new ArgumentDescription[argslen];

		for (int i = 0; i < argslen; i++) {
			ArgumentDescription arg = args[i];
			// The loop peels nested holders until a non-holder description remains, so a holder of
			// a holder resolves to the innermost type.
			while (!proxyGenerator.isBackwardCompatible() && arg instanceof HolderArgumentDescription)
				arg = ((HolderArgumentDescription)arg).getHeldType();
			_args[i] = arg;
		}
		return _args;	
	}


	protected String methodReturnType( MethodDescription descr) {
		return proxyGenerator.methodReturnType(descr);
	}	
	
	protected void writeConstructor( ProxyClassDescription descr) throws IOException {


		clientWriter.print(offset ); 
		clientWriter.print("public ");
		clientWriter.print(clientClassName( descr.getDescribedClass()));
		clientWriter.println("(String[] args) throws Exception");
		clientWriter.print(offset );
		clientWriter.println("{");

		// Printed before any local declarations, since an explicit super or this call has to be
		// the first statement of a Java constructor.
		writeSuperCtorCall( descr);

		clientWriter.print(doffset ); clientWriter.println("boolean svcSimulated = false;");
		clientWriter.print(doffset ); clientWriter.println("String svcWsdl = null;");
		clientWriter.print(doffset ); clientWriter.println("String svcLocation = null;");		
		clientWriter.println();
		clientWriter.print(doffset ); clientWriter.println("ArrayList al = new ArrayList();");
		// Arguments are scanned left to right, and a later -l or -r overwrites svcLocation, so the
		// last one given wins.
		clientWriter.print(doffset ); clientWriter.println("int len = args == null ? 0 : args.length;");
		clientWriter.print(doffset ); clientWriter.println("for ( int i = 0; i < len; i ++ ) {");

		clientWriter.print(qoffset ); clientWriter.print("if (args[i].equals(\""); clientWriter.print(inputProviderPrefix); clientWriter.println("\")) {");
		// Each flag that takes a value first checks that another argument follows, so a trailing
		// flag throws IllegalArgumentException instead of reading past the array.
		clientWriter.print(hoffset ); clientWriter.println("if ( i == len-1 )");
		clientWriter.print(ooffset ); 
		clientWriter.println("throw new IllegalArgumentException(\"<Input provider class> is not supplied\");");
		clientWriter.print(hoffset ); clientWriter.println("String cn = args[++i];");
		clientWriter.print(hoffset ); clientWriter.println("Class clazz = Class.forName(cn);");
		// The input provider is loaded by class name and made with its no-argument constructor,
		// then cast to the provider type for this proxy.
		clientWriter.print(hoffset ); clientWriter.print(inputsProviderName());clientWriter.print(" = (" );clientWriter.print(inputsProviderClassName(descr.getDescribedClass()));clientWriter.println(")clazz.newInstance();");
		clientWriter.print(qoffset ); clientWriter.println("} // eof IF inputProvider");

		clientWriter.print(qoffset ); clientWriter.print("else if (args[i].equals(\""); clientWriter.print(toFileFlag); clientWriter.println("\")) {");
		clientWriter.print(hoffset ); clientWriter.println("mode = TOFILE;");
		clientWriter.print(hoffset ); clientWriter.println("if ( i == len-1 )");
		clientWriter.print(ooffset ); 
		clientWriter.println("throw new IllegalArgumentException(\"<to_file> is not supplied\");");
		clientWriter.print(hoffset ); clientWriter.println("dataFileName = args[++i];");
		clientWriter.print(qoffset ); clientWriter.println("} // eof IF tofile");

		clientWriter.print(qoffset ); clientWriter.print("else if (args[i].equals(\""); clientWriter.print(fromFileFlag); clientWriter.println("\")) {");
		clientWriter.print(hoffset ); clientWriter.println("mode = FROMFILE;");
		clientWriter.print(hoffset ); clientWriter.println("if ( i == len-1 )");
		clientWriter.print(ooffset ); clientWriter.println("throw new IllegalArgumentException(\"<from_file> is not supplied\");");
		clientWriter.print(hoffset ); clientWriter.println("dataFileName = args[++i];");
		clientWriter.print(qoffset ); clientWriter.println("} // eof if FROMFILE");

		clientWriter.print(qoffset ); clientWriter.print("else if (args[i].equals(\""); clientWriter.print(wsdlFlag); clientWriter.println("\")) {");
		clientWriter.print(hoffset ); clientWriter.println("if ( i == len-1 )");
		clientWriter.print(ooffset ); clientWriter.println("throw new IllegalArgumentException(\"<wsdl_name> is not supplied\");");		
		clientWriter.print(hoffset ); clientWriter.println("svcWsdl = args[++i];");
		clientWriter.print(qoffset ); clientWriter.println("} // eof if wsdl defined");		


		clientWriter.print(qoffset ); clientWriter.print("else if (args[i].equals(\""); clientWriter.print(serviceLocationFlag); clientWriter.println("\")) {");
		clientWriter.print(hoffset ); clientWriter.println("if ( i == len-1 )");
		clientWriter.print(ooffset ); clientWriter.println("throw new IllegalArgumentException(\"<service location> is not supplied\");");		
		clientWriter.print(hoffset ); clientWriter.println("svcLocation = args[++i];");
		clientWriter.print(qoffset ); clientWriter.println("} // eof if service location defined");		


		clientWriter.print(qoffset ); clientWriter.print("else if (args[i].equals(\""); clientWriter.print(serviceRootFlag); clientWriter.println("\")) {");
		clientWriter.print(hoffset ); clientWriter.println("if ( i == len-1 )");
		clientWriter.print(ooffset ); clientWriter.println("throw new IllegalArgumentException(\"<web.app root not supplied> is not supplied\");");		

		clientWriter.print(hoffset ); clientWriter.println("String svcRoot = args[++i];");
		clientWriter.print(hoffset ); clientWriter.println("if (!( svcRoot.startsWith(\"http://\") || svcRoot.startsWith(\"https://\")))");
		clientWriter.print(ooffset ); clientWriter.println("svcRoot = \"http://\" + svcRoot;");
		clientWriter.print(hoffset ); clientWriter.println("if ( svcRoot.endsWith(\"/\"))");
		clientWriter.print(ooffset ); clientWriter.println("svcRoot = svcRoot.substring(0, svcRoot.length()-1);");

		/* infer the service path part from the locator's default address */
		String defLocation = null;
		try {
			// The locator's default address is read at generation time by making a locator
			// instance and invoking its default-address accessor. Any failure is rethrown as an
			// IOException that carries the stack trace text.
			defLocation = (String)descr.getLocator().getDefaultAddressAccessor().invoke(descr.getLocator().getDescribedClass().newInstance(), new Class[0]);
		} catch (Exception e) {
			throw new IOException(JavaUtils.stackToString(e));
		}
		URL defLocationURL = new URL(defLocation);
		String path = defLocationURL.getPath();
		// File.getName gives the last path segment, which is used as the service name.
		String scvName = new File(path).getName();
		// Keeps only the path from the last occurrence of the service name onward. For example,
		// "/ctx/services/Foo" gives name "Foo", rootInx 13 and svcPath "/Foo". lastIndexOf takes the
		// last match, so a name that also appears earlier in the path is not kept.
		int rootInx = path.lastIndexOf(scvName) - 1;
		String svcPath= path.substring(rootInx);

		// svcPath is printed as a string literal, so the generated client joins the user-given
		// root to the path taken from the locator's address at generation time.
		clientWriter.print(hoffset ); clientWriter.print("svcLocation = svcRoot +\""); clientWriter.print(svcPath); clientWriter.println("\";");
		clientWriter.print(qoffset ); clientWriter.println("} // eof if service location root defined");		

		clientWriter.print(qoffset ); clientWriter.print("else if (args[i].equals(\""); clientWriter.print(simulateFlag); clientWriter.println("\")) {");
		clientWriter.print(hoffset ); clientWriter.println("svcSimulated = true;");
		clientWriter.print(qoffset ); clientWriter.println("} // eof if simulation defined");		

				
		clientWriter.print(qoffset ); clientWriter.println("else {");
		// Any unrecognized argument makes the generated client print it and exit with status -1.
		clientWriter.print(ooffset ); clientWriter.println("System.out.println(\"Unexpected argument: \"  + args[i]);");
		clientWriter.print(ooffset ); clientWriter.println("System.exit(-1);");
		clientWriter.print(qoffset ); clientWriter.println("}");

		clientWriter.print(doffset ); clientWriter.println("} // eof for args");
		clientWriter.println();		

		// svcSimulated is always declared and parsed, but it is passed to the proxy constructor
		// only when simulation is enabled, so the printed call has three or four arguments.
		boolean simulationEnabled = SimulatorGenerator.isSimulationEnabled();
		String simulationFlagArg = simulationEnabled ? ", svcSimulated" : "";


		clientWriter.print(doffset ); clientWriter.print(proxyVariableName()); clientWriter.println(" = new ");
		clientWriter.print(qoffset );clientWriter.print(proxyGenerator.clientClassName(descr.getDescribedClass()));
		// A missing -wsdl or endpoint becomes a null URL argument, and the third argument is
		// always a literal null.
		clientWriter.print("(svcWsdl == null ? null : new URL(svcWsdl), svcLocation == null ? null : new URL(svcLocation), null ");
		clientWriter.print(simulationFlagArg); clientWriter.println(");");

		clientWriter.print(offset ); clientWriter.println("} // Ctor");
	
	}

}  //class WSProxyTestClientGenerator
