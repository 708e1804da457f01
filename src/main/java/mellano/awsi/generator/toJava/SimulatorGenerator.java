/*
 * Generates Java source for a simulator class that implements a web-service interface and
 * TargetSimulator, printing code through the inherited clientWriter from the TestClientGenerator
 * hooks it overrides. Each generated service method calls a delegate object when one was loaded.
 * Otherwise it fills holder arguments and the return value from a per-method container object,
 * looked up in the returnValues map. The generated setUp fills that map by decoding an XML file
 * with XMLDecoder. The generated main either writes a default XML file with XMLEncoder or checks
 * that one decodes. containedArgsList is the shared rule for which values go into a container: the
 * holder arguments first, then the return value if the method is not void.
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.common.TargetSimulator;
import mellano.awsi.generator.AWSITypeMapping;
import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.tools.wsdl.ArgumentDescription;
import mellano.awsi.tools.wsdl.ClassParser;
import mellano.awsi.tools.wsdl.MethodDescription;
import mellano.awsi.tools.wsdl.ProxyClassDescription;
import mellano.awsi.tools.wsdl.arguments.HolderArgumentDescription;
import mellano.awsi.util.MultiparentClassLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.wsdl.toJava.Utils;

/**
  Generator of the task simulators 
   for any java interface. 

 */

public class SimulatorGenerator extends TestClientGenerator 
{

    /**  predefined property holding the 'isSimulation' flag for service ... 
      value of this property will be used to bypass call to the actual service
        
     */
    public  static final String  AWSI_SIMULATED_PRFX = "awsi.simulated.";

    /**  predefined property holding the service delegate class name for service ... 
      */
    public  static final String  AWSI_SERVICE_DELEGATE_PRFX = "awsi.service.delegate."; 

    /**  predefined property holding the 'isSimulation' flag 
      value of this property will be used to bypass simulation
     */
    public  static final String  SIMULATIONS_DISABLED = "awsi.simulations.disabled"; 

    /**  predefined property pointing to the directory for storing 
      configuration files
     */
    public  static final String  CONFIGURATIONS_DIR = "awsi.simulators.dir"; 

    /** method name for the 'isSimulated' proxy method
     */
    public  static final String IS_SIMULATED_METHOD_NAME = "isSimulated";

    /** Generator usage string:
      generator <wsdl> <targetDir> [packages_prefix];
    */
    public static final String USAGE = "SimulatorGenerator <wsdl> <targetDir> [packages_prefix]";

    /** predefined property to disable reloading of the simulation data file
     */
    public static final String STATIC_SIMULATION_KEY = "awsi.simulate.static";

    /**
     * Command-line modes of the generated main. writeMain emits code that compares args[0] against
     * exactly these strings, and USAGEmessage lists them.
     */
    public static final String CREATE_FLAG   = "-create";
    public static final String VALIDATE_FLAG = "-validate";	



    /** 
        generate the simulator
    */
    public static void main(String[] args) throws Exception {
		
        // At least the WSDL location and the target directory are required; with fewer arguments
        // the usage line is printed and the JVM exits with status -1 before any generation.
        if (args == null || args.length < 2)
        {
            System.out.println("usage: " + USAGE);
            System.exit(-1);
        }
		
        String wsdl = args[0];
        String p_dir = args[1];
        // The optional third argument is the packages prefix; when it is absent, null is passed on
        // to the constructor.
        String packagesPrefix = (args.length > 2 ? args[2] : null);
        // Type mapping setup runs before generation; any Throwable from it is ignored and
        // generation continues.
        try 
        { 
            /* init type mapping */
            AWSITypeMapping.getInstance(null); 
        } 
        catch ( Throwable tx) 
        { 
				
        }


        // Passes null as the default package, then generates with class bodies written.
        SimulatorGenerator  sgen = new SimulatorGenerator (wsdl, p_dir, null/*pkg*/, packagesPrefix);
        sgen.generate(true/*write class bodies*/);
    }

    /**
     * Returns the JVM-wide static flag, which in this class is only changed by
     * setSimulationEnabled and starts as false.
     */
    public static boolean isSimulationEnabled() 
    {
        return isCurrentSimulationEnabled;
    } 

    /**
     * Returns the second static flag, set only through setSimulationParamEnabled and false until
     * then.
     */
    public static boolean isSimulationParamEnabled() 
    {
        return isSimulationParamEnabled;
    } 

    /** enable/disable simulation for the current run.
     * This method does not change simulation status for the subsequent 
     *  run (i.e. server restart)
     */
    public static void setSimulationEnabled(boolean simulated) 
    {
        // The field is static, so the change applies to every caller in this JVM until it is set
        // again.
        isCurrentSimulationEnabled = simulated;
    } 

    public static void setSimulationParamEnabled(boolean simulated) 
    {
        // Stores the value in the static field read by isSimulationParamEnabled, for the whole
        // JVM.
        isSimulationParamEnabled = simulated;
    } 

    public SimulatorGenerator(String wsdl, String target) throws Exception 
    {
        // Convenience form with no default package and no packages prefix.
        this(wsdl, target, null, null);
    }

    public SimulatorGenerator (String wsdl, String target, String defaultPackage,
                               String packagesPrefix)
        throws Exception 
    {
        // Forwards everything to the superclass and passes false for both trailing flags.
        super(wsdl, target, defaultPackage, packagesPrefix, false, false);
    }

    public SimulatorGenerator(WSDescriptor descriptor, String wsdl, String target) throws Exception {
        super(wsdl, target, null, null, false, false);
        // Kept for SimulatorClassParser's parsing action, which passes it to Wsdl2Java and also
        // passes whether it is non-null as a separate flag.
        this.descriptor = descriptor;
    }

    public SimulatorGenerator(ProxyClassDescription[] proxies, 
                              String target, 
                              String defaultPackage,
                              String packagePrefix) throws Exception 
    {
        // Builds from already-described proxy classes instead of a WSDL; descriptor stays null on
        // this path.
        super(proxies, target, defaultPackage, packagePrefix, false/*znp*/);
    }

    protected void init(String target) 
        throws IOException
    {
        // Adds nothing to the superclass initialization of the target directory.
        super.init(target);
    }

    protected ClassParser createClassParser(File target, boolean preferExistingClasses) 
    {
        // Every parser this generator creates is a SimulatorClassParser, so WSDL parsing runs
        // through its createParsingAction. containedArgsList and writeMethodBody also use it to
        // describe return types.
        return new SimulatorClassParser(target, preferExistingClasses);
    }

    protected String proxyVariableName() 
    {
        // Name of the field in the generated class that holds the delegate implementation. setUp
        // assigns it, and every generated method tests it for null before anything else.
        return "delegate";
    }

    protected void writeImports(ProxyClassDescription descr) 
        throws IOException
    {
        super.writeImports(descr);
        // The generated code refers to these classes by simple name, so their imports are emitted
        // after the inherited ones.
        clientWriter.println("import "+ByteArrayInputStream.class.getName()+";");
        clientWriter.println("import "+ByteArrayOutputStream.class.getName()+";");
        clientWriter.println("import "+ClassUtils.class.getName()+";");
        clientWriter.println("import "+AWSIProperties.class.getName()+";");
        clientWriter.println("import "+MultiparentClassLoader.class.getName()+";");
        
        // The described class must implement at least one interface, because element 0 is read.
        // The wildcard import pulls in the package of that first interface.
        clientWriter.println("import "+classPackage(descr.getDescribedClass().getInterfaces()[0])+".*;");

    }

    /** writes body of the generated client class.
     */
    protected void writeBody(ProxyClassDescription descr) 
        throws IOException 
    {
        // add awsi.simulated status method
        writeIsSimulated(descr);

        // Separates the isSimulated method from the inherited body output that follows.
        clientWriter.println();

        // write regular body 
        super.writeBody(descr);
		
    }
	
    /**
     * Emits the generated class's main. With -validate it decodes a given data file. With -create
     * it runs a fresh simulator instance for every method that has holders or a return value, and
     * writes the captured values as XML into the given directory.
     */
    protected void writeMain(ProxyClassDescription descr)
    {
        clientWriter.print(offset);
        clientWriter.println("public static void main(String[] args) throws Exception");
        clientWriter.print(offset);
        clientWriter.println("{");
        clientWriter.print(doffset);
        // The generated guard prints the usage text when -h is given or when fewer than two
        // arguments are supplied.
        clientWriter.println("if ( (args != null &&  args.length > 0 && args[0].equals(\"-h\")) ||");
        clientWriter.println("     args == null || args.length < 2 ) { ");

        clientWriter.print(qoffset);
        clientWriter.println("System.out.println(USAGE);");
        clientWriter.print(qoffset);
        clientWriter.println("return;");

        clientWriter.print(doffset);
        clientWriter.println("}");
        clientWriter.println("");

        clientWriter.print(doffset);
        // The first argument selects the mode. Any value other than the two flags prints the usage
        // text and returns without doing anything.
        clientWriter.println("String usage = args[0];");
        clientWriter.print(doffset);
        clientWriter.print("if ( !\""+VALIDATE_FLAG+"\".equals(usage) && ");
        clientWriter.println("!\""+CREATE_FLAG+"\".equals(usage)) {");

        clientWriter.print(qoffset);
        clientWriter.println("System.out.println(USAGE);");
        clientWriter.print(qoffset);
        clientWriter.println("return;");

        clientWriter.print(doffset);
        clientWriter.println("}");
        clientWriter.println("");

        clientWriter.print(doffset);
        // The generated validation loop reads objects until XMLDecoder throws
        // ArrayIndexOutOfBoundsException, which is how it reports that no objects remain. Decoding
        // problems are reported by the decoder's own exception listener, so the file is judged
        // only by whether messages appeared.
        clientWriter.println("if ( \""+VALIDATE_FLAG+"\".equals(usage)) {");
        // -validate

        clientWriter.print(qoffset);
        clientWriter.println("String input = args[1];");
        clientWriter.print(qoffset);
        clientWriter.println("InputStream is = new BufferedInputStream(new FileInputStream(input));");
        clientWriter.print(qoffset);
        clientWriter.println("XMLDecoder dec = new XMLDecoder(is);");
        clientWriter.print(qoffset);
        clientWriter.println("while (true) {");
        clientWriter.print(hoffset);
        clientWriter.println("try {");
        clientWriter.print(hoffset);
        clientWriter.println("Object o = dec.readObject();");
        clientWriter.print(hoffset);
        clientWriter.println("} catch (ArrayIndexOutOfBoundsException aix) {");
        clientWriter.print(ooffset);
        clientWriter.println("break;");
        clientWriter.print(hoffset);
        clientWriter.println("} // eof catch");
        clientWriter.print(qoffset);
        clientWriter.println("} // eof while");
        clientWriter.print(qoffset);
        clientWriter.println("System.out.println(\"If now error messages appeared - file is valid\");");
        clientWriter.print(qoffset);
        clientWriter.println("return;");


        clientWriter.print(doffset);
        clientWriter.println("} // eof if validate");
        clientWriter.println();
        clientWriter.println();


        


        // -------------- create 

        // determining output file
        clientWriter.print(doffset);
        // In create mode the second argument is the output directory. The file name comes from
        // configFileName, the same name setUp later looks for, e.g. Foo_simulated.xml for
        // interface Foo.
        clientWriter.println("String outputDir = args[1];");
        clientWriter.print(doffset);
        clientWriter.print("File outF = new File(outputDir, \"");
        clientWriter.print(configFileName(descr));
        clientWriter.println("\");");

        clientWriter.print(doffset);
        clientWriter.println("System.out.println(\"Creating default values file: \"+ outF.getCanonicalPath());");

        clientWriter.print(doffset);		
        // Encoding goes to an in-memory buffer rather than to the file. That way warnings can be
        // inserted into the header comment after encoding finishes, and only then is the whole
        // text written out.
        clientWriter.println("ByteArrayOutputStream os = new ByteArrayOutputStream();");

        clientWriter.print(doffset);		
        clientWriter.println("XMLEncoder enc = new XMLEncoder(os);");

        // initialize exceptions listener (to catch exceptions during encoding)
        clientWriter.print(doffset);
        // The replacement listener still forwards each exception to the encoder's original
        // listener and also records it in exList. After encoding, the generated main tests exList
        // to decide whether to add a warning.
        clientWriter.println("final ExceptionListener origexlist = enc.getExceptionListener();");

        clientWriter.print(doffset);
        clientWriter.println("final List exList = new ArrayList();");

        clientWriter.print(doffset);
        clientWriter.println("ExceptionListener newexlist = new ExceptionListener() {");

        clientWriter.print(qoffset);
        clientWriter.println("public void exceptionThrown(Exception e) {");

        clientWriter.print(hoffset);
        clientWriter.println("origexlist.exceptionThrown(e);");

        clientWriter.print(hoffset);
        clientWriter.println("exList.add(e);");

        clientWriter.print(qoffset);
        clientWriter.println("}");

        clientWriter.print(doffset);
        clientWriter.println("};");

        clientWriter.print(doffset);
        clientWriter.println("enc.setExceptionListener(newexlist);");
			

        // write offset header marker; the generated setUp reads and skips it
        clientWriter.print(doffset);
        // DATAFILE_HEAD must be the first object in the file, because the generated setUp discards
        // the first object it reads. Without this marker, the first method container would be
        // dropped instead.
        clientWriter.println("// data file header offset, do not delete it");
        clientWriter.print(doffset);
        clientWriter.print("enc.writeObject(\"");
        clientWriter.print(DATAFILE_HEAD);
        clientWriter.println("\");");
        clientWriter.print(doffset);
        // Flushing the encoder before text is written through pw keeps the header object ahead of
        // the comment text in the shared byte stream.
        clientWriter.println("enc.flush();");

        clientWriter.print(doffset);
        // This PrintWriter writes into the same buffer as the encoder. Plain XML comment lines can
        // then be interleaved with the encoded objects, provided each side is flushed before the
        // other writes.
        clientWriter.println("PrintWriter pw = new PrintWriter(os);");

        // write header
        //  write description here
        clientWriter.print(doffset);
        clientWriter.println("pw.println(\"  <!-- \");");
        clientWriter.print(doffset);
        clientWriter.println("pw.println(\"       Default values  for service \");");
        clientWriter.print(doffset);
        clientWriter.print("pw.println(\"        ");
        clientWriter.print(descr.getDescribedClass().getCanonicalName());
        clientWriter.println("\");");

        clientWriter.print(doffset);
        clientWriter.println("// Store position of error message if it will be needed");
        clientWriter.print(doffset);
        clientWriter.println("pw.flush();");
        clientWriter.print(doffset);
        // Records the buffer size right after the service-name line. If encoding exceptions occur,
        // the warning text is spliced in at this offset, so it appears inside the header comment.
        clientWriter.println("int position = os.size();");


        clientWriter.print(doffset);
        clientWriter.println("pw.println(\" To use the XML file:\");");
        clientWriter.print(doffset);
        // The instructions name the concrete property keys. For interface Foo they read
        // awsi.simulated.Foo=true and the directory property awsi.simulators.dir.
        clientWriter.print("pw.println(\"     1. set the AWSI property ");
        clientWriter.print(awsiSimulatedPropertyName(descr));
        clientWriter.println("=true\");");
        clientWriter.print(doffset);
        clientWriter.print("pw.println(\"     2. put this file to directory pointed by AWSI property ");
        clientWriter.print(CONFIGURATIONS_DIR);
        clientWriter.println("\");");

        clientWriter.print(doffset);
        clientWriter.println("pw.println();");
        clientWriter.print(doffset);
        clientWriter.println("pw.println(\" This file may be reloaded for each request or just once. Reloading is a default.\"); ");
        clientWriter.print(doffset);
        clientWriter.print("pw.println(\"   To disable file reloading (perf. tests) set AWSI property ");
        clientWriter.print(STATIC_SIMULATION_KEY);
        clientWriter.println("=true\");");

        clientWriter.print(doffset);
        clientWriter.println("pw.println();");

        clientWriter.print(doffset);
        clientWriter.println("pw.println(\" To use delegating class instead of this XML:\");");
        clientWriter.print(doffset);
        clientWriter.println("pw.println(\"     1. Implement the service interface \");");
        clientWriter.print(doffset);
        clientWriter.print("pw.println(\"              ");
        clientWriter.print(serviceInterface(descr));
        clientWriter.println("\");");
        clientWriter.print(doffset);
        clientWriter.print("pw.println(\"     2. set the AWSI property ");
        clientWriter.print(awsiSimulationDelegatePropertyName(descr));
        clientWriter.print("=<your_implementation_class_name>");
        clientWriter.println("\");");

        clientWriter.print(doffset);
        clientWriter.println("pw.println(\"    3. Add your implemenation_class to class path\");");
        clientWriter.print(doffset);
        clientWriter.println("pw.println();");
        clientWriter.print(doffset);
        clientWriter.println("pw.println(\"  To create this file run\");");
        clientWriter.print(doffset);
        clientWriter.print("pw.println(\"         java  ");
        // The run instruction uses the fully qualified simulator class name, e.g.
        // com.x.Foo_Simulator for com.x.Foo.
        clientWriter.print(simulatorClassName(serviceInterface(descr)));
        clientWriter.println("  <output_directory>\");");
        clientWriter.print(doffset);
        clientWriter.println("pw.println();");


        clientWriter.print(doffset);
        clientWriter.println("pw.println(\"   --> \");");
        clientWriter.print(doffset);
        clientWriter.println("pw.println();");

        // write the PrintWriter content
        clientWriter.print(doffset);
        clientWriter.println("pw.flush();");
		
        // proxy, need for default container objects
        clientWriter.print(doffset);
        // The generated main creates an instance of the simulator class itself. Its constructor
        // runs setUp, so a configured delegate or an existing data file supplies the values that
        // get written. Otherwise the generated defaults are used.
        String thisCN = Utils.getJavaLocalName(clientClassName(descr.getDescribedClass()));
        clientWriter.print(thisCN);
        clientWriter.print(" simulator = new ");
        clientWriter.print(thisCN);
        clientWriter.println("();");

        MethodDescription[] methods = (MethodDescription[]) descr.getMethods();
        // A null methods array is treated as empty, so only the header and the closing code are
        // generated.
        int methodslen = methods == null ? 0 : methods.length;
        for ( int i = 0; i < methodslen; i++)
        {
            MethodDescription method = methods[i];

            // list of method container objects (method's holder args and return value)
            List containedTypesL = null;
            // writeMain declares no checked exceptions, so a failure while describing the return
            // type is rethrown unchecked and aborts generation.
            try { containedTypesL = containedArgsList(method); } 
            catch (Exception ex) {  throw new RuntimeException(ex); } 

            
            // skip empty containers
            if ( containedTypesL == null || containedTypesL.isEmpty() ) continue;
			

            clientWriter.print(doffset);
            // Each method's code is wrapped in its own brace block. Names such as returnValue and
            // the holder variables can then repeat from one method to the next without clashing.
            clientWriter.print("{ // start block of method ");
            clientWriter.println(method.getMethod().getName());
			

            // creating container objects for return value and holders

            ArgumentDescription retValDescr = null;
		
            // {class} => {persistenceDelegate}
            Map persistenceDelegates = new HashMap(); 
			
            // all return and holders
            for ( int j = 0; j < containedTypesL.size(); j++)
            {
                ArgumentDescription contained = (ArgumentDescription)  containedTypesL.get(j);
                // Holder arguments are declared and created with their no-argument constructor.
                // They are then passed to the call below so that the simulator can fill their
                // value fields.
                if  ( contained instanceof HolderArgumentDescription)
                {
                    clientWriter.print(qoffset);
                    clientWriter.println("// Declaring holder object to retrieve stored value");
                    clientWriter.print(qoffset);
                    clientWriter.print(contained.getArgumentClass().getCanonicalName());
                    clientWriter.print(" ");
                    clientWriter.print(contained.getName());
                    clientWriter.println(" = ");
                    clientWriter.print(ooffset);
                    clientWriter.print(ooffset);
                    clientWriter.print(" new ");
                    clientWriter.print(contained.getArgumentClass().getCanonicalName());
                    clientWriter.println("();");
                }
                else 
                {
                    // Any entry that is not a holder is the return value. containedArgsList adds
                    // at most one, always last. It is declared without a value and is assigned by
                    // the call generated below.
                    retValDescr = contained;
                    String retType = JavaUtils.getTextClassName(retValDescr.getArgumentClass().getCanonicalName());
                    clientWriter.print(qoffset);
                    clientWriter.print(retType);
                    clientWriter.print(" ");
                    clientWriter.print(retValDescr.getName());
                    clientWriter.println(";");
                }
					
                // Collects into the map, keyed by type, the persistence delegate class to register
                // for this contained value. Repeated types within one method collapse into one
                // entry.
                getPersistenceDelegates(contained, persistenceDelegates);
            }
			

				
            clientWriter.println();

            // register persistence delegates for non-bean classes
            if ( !persistenceDelegates.isEmpty() )
            {
                clientWriter.print(qoffset);
                clientWriter.println("// Registering types specific persistenceDelegates");

                clientWriter.print(qoffset);
                clientWriter.println("// for non-java-bean classes");
            }
            // Each collected pair becomes a line of the form
            // enc.setPersistenceDelegate(Type.class, new DelegateType()). The map iteration order
            // is unspecified, and each registration stands on its own.
            Iterator iterator = persistenceDelegates.entrySet().iterator();
            while ( iterator.hasNext() )
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                Class type = (Class) entry.getKey();

                Class delegateType = (Class) entry.getValue();

                clientWriter.print(qoffset);
                clientWriter.print("enc.setPersistenceDelegate(");
                clientWriter.print(type.getCanonicalName());
                clientWriter.println(".class,");
					
                clientWriter.print(ooffset);
                clientWriter.print("new ");
                clientWriter.print(delegateType.getCanonicalName());
                clientWriter.println("());");
					
            }

		
            // invoke the simulator's method and store the return value
            clientWriter.print(qoffset);
            // The result is captured only when the method returns a value; void methods are called
            // for their holder side effects alone.
            if ( retValDescr != null)
            {
                clientWriter.print(retValDescr.getName());
                clientWriter.print(" = ");
            }
            clientWriter.print(" simulator.");
            clientWriter.print(method.getMethod().getName());
            clientWriter.print("(");
        
            ArgumentDescription[] args  = (ArgumentDescription[]) method.getArguments();
            int  argslen = args == null ? 0 : args.length;

            for ( int j = 0; j < argslen; j++)
            {
                ArgumentDescription arg = args[j];
                Class argType = arg.getArgumentClass();

                // Each argument is cast to its declared type so that the literal matches the
                // intended overload. For example, an int argument becomes (int)0x00, a char
                // becomes (char)'a', a boolean becomes (boolean)false and a String becomes
                // (java.lang.String)null.
                clientWriter.print("(");
                clientWriter.print(JavaUtils.getTextClassName(argType.getCanonicalName()));
                clientWriter.print(")");
			
                // write 'dummy' arguments values
                if ( !argType.isPrimitive() )
                {
                    // Holder arguments pass the variables declared above, so the values the
                    // simulator writes into them can be stored. All other object arguments are
                    // null.
                    if ( arg instanceof HolderArgumentDescription)
                        clientWriter.print(arg.getName());
                    else clientWriter.print("null");
                }
                else 
                {
                    Class wrapper = JavaUtils.getWrapperClass(argType);
                    // Every numeric primitive wrapper extends Number, so byte, short, int, long,
                    // float and double all get 0x00. Only boolean reaches the last branch.
                    if ( Number.class.isAssignableFrom(wrapper) )
                        clientWriter.print("0x00");
                    else if ( argType == Character.TYPE )
                        clientWriter.print("'a'");
                    else 
                        clientWriter.print("false");
                }
                if (j < argslen - 1) 
                    clientWriter.print(",");
			
            }
            clientWriter.println(");");


            /**
               dummy container method arguments list
             */
            final String containertype = methodArgsContainerName(method);
            // The container variable is the container type name prefixed with two underscores,
            // e.g. __T for container type T.
            final String containername = "__"+containertype;
			
            clientWriter.print(qoffset);
            clientWriter.print(containertype);
            clientWriter.print(" ");
            clientWriter.print(containername);
            clientWriter.print(" = new ");
            clientWriter.print(containertype);
            clientWriter.println("();");

            //  container method arguments list
            for ( int j = 0; j < containedTypesL.size(); j++)
            {
                ArgumentDescription argumentDescription = 
                    (ArgumentDescription) containedTypesL.get(j);

                clientWriter.print(qoffset);
                clientWriter.print(containername);
                clientWriter.print(".");
                clientWriter.print(argumentDescription.getName());
                clientWriter.print(" = ");
                clientWriter.print(argumentDescription.getName());
                clientWriter.println(";");
            }


            //
            // write method signature to file
            //
            clientWriter.print(qoffset);
            // Before each container, a comment naming the method's return type, name and argument
            // names is written into the data file, so readers can tell the entries apart.
            clientWriter.println("pw.println();");
            clientWriter.print(qoffset);
            clientWriter.println("pw.println(\"   <!-- Return value container object for method \");");
            clientWriter.print(qoffset);
            clientWriter.print("pw.println(\"           ");
            if ( retValDescr != null )
            {
                clientWriter.print(JavaUtils.getTextClassName(retValDescr.getArgumentClass().getCanonicalName()));
            }
            else 
            {
                clientWriter.print("void");
            }
			
            clientWriter.print("  ");
				
            clientWriter.print(method.getMethod().getName());
            clientWriter.print("(");
            for ( int j = 0; j < argslen; j++)
            {
                clientWriter.print(JavaUtils.getTextClassName(Utils.getJavaLocalName(args[j].getName())));
                if ( j < argslen - 1 )
                {
                    clientWriter.print(",");
                }
            }
            clientWriter.println(")\");");
            clientWriter.print(qoffset);
            clientWriter.println("pw.println(\"     -->\");");

            // write PrintWriter contents to XMLEncoder
            clientWriter.print(qoffset);
            // The comment text is flushed to the buffer before the container is encoded, so each
            // comment precedes its object in the file.
            clientWriter.println("pw.flush();");

            clientWriter.print(qoffset);
            clientWriter.print("enc.writeObject(");
            clientWriter.print(containername);
            clientWriter.println(");");
			
            clientWriter.print(qoffset);
            clientWriter.println("enc.flush();");
			
            clientWriter.print(doffset);
            clientWriter.print("} // EOF block of ");
            clientWriter.println(method.getMethod().getName());
        }
		
        clientWriter.print(doffset);
        // Closing the encoder completes the XML document. Only then is the buffer turned into text
        // with os.toString().
        clientWriter.println("enc.close();");
		
        clientWriter.print(doffset);
        clientWriter.println("String xmlContent = os.toString();");


        clientWriter.print(doffset);
        // The warning block is generated only when the listener recorded at least one encoding
        // exception; otherwise xmlContent is written unchanged.
        clientWriter.println("if ( !exList.isEmpty() ) {");

        clientWriter.print(qoffset);
        clientWriter.println("System.out.flush();");
        clientWriter.print(qoffset);
        clientWriter.println("System.err.flush();");

        clientWriter.print(qoffset);
        clientWriter.println("// Create error message string");
        clientWriter.print(qoffset);
        clientWriter.println("StringWriter errsw = new StringWriter();");
			
        clientWriter.print(qoffset);
        clientWriter.println("PrintWriter errpw = new PrintWriter(errsw);");
			
        clientWriter.print(qoffset);
        clientWriter.println("errpw.println(\"======  WARNING ====== \");");

        clientWriter.print(qoffset);
        clientWriter.print("errpw.println(\" # ");
        clientWriter.print(simulatorClassName(serviceInterface(descr)));
        clientWriter.println(" # \");");

        clientWriter.print(qoffset);
        clientWriter.println("errpw.println(\"%> Exceptions fired during default object serialization to XML.\");");

        clientWriter.print(qoffset);
        clientWriter.println("errpw.println(\"%> To change the default values consider implementing the simulation delegate:\");");
			
        clientWriter.print(qoffset);
        clientWriter.print("errpw.println(\"    1). implement interface  ");
        clientWriter.print(serviceInterface(descr));
        clientWriter.println("\");");
        clientWriter.print(qoffset);
        clientWriter.println("errpw.println(\"       and\");");
        clientWriter.print(qoffset);
        clientWriter.print("errpw.println(\"    2). register it as a AWSI property ");
        clientWriter.print(awsiSimulationDelegatePropertyName(descr));
        clientWriter.println("\");");

        clientWriter.print(qoffset);
        clientWriter.print("errpw.println();");

        clientWriter.print(qoffset);
        clientWriter.println("errpw.println(\"%> Fired exceptions list:  \");");
        clientWriter.print(qoffset);
        clientWriter.println("for (int i = 0; i < exList.size(); i++) {");
        clientWriter.print(hoffset);
        clientWriter.println("Exception exception = (Exception) exList.get(i);");

        clientWriter.print(hoffset);
        clientWriter.println("errpw.println(\" :: Exception:\" + exception );");
        clientWriter.print(qoffset);
        clientWriter.println("} // eof for exceptions");
        clientWriter.print(qoffset);
        clientWriter.println("errpw.println(\"===================== \");");
        clientWriter.print(qoffset);
        clientWriter.println("errpw.flush();");

        clientWriter.print(qoffset);
        clientWriter.println("String errmsg = errsw.toString();");

        // print to stdout
        clientWriter.print(qoffset);
        clientWriter.println("System.err.flush();");
        clientWriter.print(qoffset);
        clientWriter.println("System.out.flush();");
        clientWriter.print(qoffset);
        clientWriter.println("System.out.println(errmsg);");

        // Add error message to XML file
        clientWriter.print(qoffset);
        clientWriter.println("// add message to output file");
        clientWriter.print(qoffset);
        clientWriter.println("enc.flush();");
        clientWriter.print(qoffset);
        clientWriter.println("pw.flush();");
        clientWriter.print(qoffset);
        // Inserts the warning at the offset recorded after the service-name line. For example,
        // with position 300 the warning goes between character 300 and the "To use the XML file"
        // line, inside the header comment.
        clientWriter.println("xmlContent = xmlContent.substring(0, position)+errmsg+xmlContent.substring(position);");
					
        clientWriter.print(doffset);
        clientWriter.println("} // eof if !exList.isEmpty()");

        // write xml file
        clientWriter.print(doffset);
        // The file is written through a FileWriter, which replaces any existing file of the same
        // name in the output directory.
        clientWriter.println("BufferedWriter bw = new BufferedWriter(new FileWriter(outF));");
        clientWriter.print(doffset);
        clientWriter.println("bw.write(xmlContent);");
        clientWriter.print(doffset);
        clientWriter.println("bw.flush();");
        clientWriter.print(doffset);
        clientWriter.println("bw.close();");







	
		
        clientWriter.print(offset);
        clientWriter.println(" } // main");
        clientWriter.println("");
    }


    /**
     * The generated no-argument constructor runs the inherited superclass constructor call first,
     * then setUp. Any Throwable from setUp is printed and swallowed, so creating a simulator never
     * fails because of delegate or data-file problems; the methods then fall back to generated
     * defaults.
     */
    protected void writeConstructor(ProxyClassDescription descr) 
        throws IOException 
    {
        clientWriter.print(offset);
        clientWriter.print("public ");
        clientWriter.print(clientClassName(descr.getDescribedClass()));
        clientWriter.println("()");

        clientWriter.print(offset);
        clientWriter.println("{");
		

        writeSuperCtorCall(descr);
		
        clientWriter.print(doffset);
        clientWriter.println("try {");
        clientWriter.print(qoffset);
        clientWriter.println("this.setUp();");
        clientWriter.print(doffset);
        clientWriter.println("} catch (Throwable tx) {");
		
        clientWriter.print(qoffset);
        clientWriter.println("System.out.println(\"setUp failed, using hard-coded values:\\n\");");
        clientWriter.print(qoffset);
        clientWriter.println("tx.printStackTrace();");
        clientWriter.print(doffset);
        clientWriter.println("}");


        clientWriter.print(offset);
        clientWriter.println("}");
    }
	
    /**
     * The generated setUp tries sources in this order. First comes the delegate class named by the
     * awsi.service.delegate.<Interface> property. Only if no delegate is set does it turn to the
     * data file in the directory named by CONFIGURATIONS_DIR.
     */
    protected void writeSetUp(ProxyClassDescription descr) 
        throws IOException 
    {
        clientWriter.print(offset);
        clientWriter.println("protected void setUp() throws Exception");
        clientWriter.print(offset);
        clientWriter.println("{");

        clientWriter.print(doffset);
        clientWriter.print("String delegateCN = AWSIProperties.getProperty(\"");
        clientWriter.print(awsiSimulationDelegatePropertyName(descr));
        clientWriter.println("\");");
        clientWriter.print(doffset);
        clientWriter.println("if ( delegateCN != null ) { ");
        clientWriter.print(qoffset);
        clientWriter.println("try {");
        clientWriter.print(hoffset);
        // The delegate class is loaded through the Axis default class loader and created with
        // newInstance, so it needs an accessible no-argument constructor. On failure the delegate
        // field stays null and the data file is tried next.
        clientWriter.println("Class clazz = ClassUtils.getDefaultClassLoader().loadClass(delegateCN);");
        clientWriter.print(hoffset);
        clientWriter.print(proxyVariableName());
        clientWriter.print(" = (");
		

        // interface name could be allready imported in case 
        // if tests and interface classes resides in one package.
        // in this case we can not use FQ interface name - javac will think
        // that it is inner class and report as error
        String intfName = serviceInterface(descr);
        // The package of the interface is compared with that of the simulator class. A simple name
        // is used for the cast only when the two share a package, as the comment above explains.
        if ( Utils.getJavaPackageName(intfName).equals(Utils.getJavaPackageName(clientClassName(descr.getDescribedClass())))) 
        {
            // getJavaLocalName, of we are here classes share the package
            clientWriter.print(Utils.getJavaLocalName(serviceInterface(descr)));
        }
        else
        {
            clientWriter.print(intfName);
        }		
        clientWriter.println(") clazz.newInstance();");
        clientWriter.print(qoffset);
        clientWriter.println(" } catch ( Throwable th ) {");
        clientWriter.print(hoffset);
        clientWriter.println("System.err.println(\"Failed to create delegate:\");");
        clientWriter.print(hoffset);
        clientWriter.println("th.printStackTrace();");
        clientWriter.print(qoffset);
        clientWriter.println(" }");
        clientWriter.print(doffset);
        clientWriter.println(" } // eof if delegateCN != null");


        clientWriter.print(doffset);
        clientWriter.print("String homeDir = AWSIProperties.getProperty(\"");
        clientWriter.print(CONFIGURATIONS_DIR);
        clientWriter.println("\");");

        // A loaded delegate makes the data file irrelevant. Without a configured directory the
        // returnValues map stays empty, and every method uses its generated defaults.
        clientWriter.print(doffset);
        clientWriter.print("if ( ");
        clientWriter.print(proxyVariableName());
        clientWriter.println(" != null || homeDir == null )");
        clientWriter.print(qoffset);
        clientWriter.println("return;");
        clientWriter.println("");

        clientWriter.print(doffset);
        clientWriter.print("File configDat = new File(homeDir, \"");
        clientWriter.print(configFileName(descr));
        clientWriter.println("\");");

        clientWriter.print(doffset);
        // A missing data file is not an error; the returnValues map simply stays empty.
        clientWriter.println("if ( !configDat.exists() )");
        clientWriter.print(qoffset);
        clientWriter.println("return;");

        clientWriter.print(doffset);
        clientWriter.println("// Add this jar to CL to enable loading by XMLEncoding");		

        clientWriter.print(doffset);
        // XMLDecoder resolves classes through the thread context class loader when none is given.
        // The context loader is therefore replaced by one that also searches the simulator's own
        // loader, and the finally block below restores it.
        clientWriter.println("ClassLoader currCL = Thread.currentThread().getContextClassLoader();");


        clientWriter.print(doffset);
        clientWriter.println("");

        clientWriter.print(doffset);
        clientWriter.println("ClassLoader cl = new MultiparentClassLoader(new ClassLoader[]");
        clientWriter.print(hoffset);
        clientWriter.println("{currCL, this.getClass().getClassLoader()});");
        clientWriter.print(doffset);
        clientWriter.println("Thread.currentThread().setContextClassLoader(cl);");
        clientWriter.print(doffset);
        clientWriter.println("XMLDecoder dec = null;");
		
        clientWriter.print(doffset);
        clientWriter.println("try {");
			
        clientWriter.print(qoffset);
        clientWriter.println("dec = new XMLDecoder(");
        clientWriter.print(ooffset);
        clientWriter.println("new BufferedInputStream(new FileInputStream(configDat)));");

        // read the offset marker. DO NOT DELETE THIS
        clientWriter.print(qoffset);
        clientWriter.println("// Read the offset header. Do not delete it");
        clientWriter.print(qoffset);
        // Discards the DATAFILE_HEAD string that the generated main writes first.
        clientWriter.println("dec.readObject();");			

			
        clientWriter.print(qoffset);
        clientWriter.println("while (true) {");
        clientWriter.print(hoffset);
        clientWriter.println("try {");
        clientWriter.print(ooffset);
        clientWriter.println("Object o = dec.readObject();");
			
        clientWriter.print(ooffset);
        // A null object ends loading for the whole setUp; the finally block still closes the decoder.
        clientWriter.println("if ( o == null ) return ;"); // sanity


        // skip the outer-class prefix added by encoder. 
        // Needed by "key" to invoke method 
        clientWriter.print(ooffset);
        // Keys are derived from the runtime class name. For a nested class such as pkg.Outer$Inner
        // the key becomes Inner. A name without '$' gives index 0, so the full name, package
        // included, is kept. Decoded objects of the same class overwrite one another, so the last
        // one wins.
        clientWriter.println("String cln = o.getClass().getName();");
        clientWriter.print(ooffset);
        clientWriter.println("cln = cln.substring(cln.lastIndexOf('$')+1);");
			
        // Note: putting the stuff from the data file to container by class name

        clientWriter.print(ooffset);
        clientWriter.print(containerName());
        // Stores each decoded container in the returnValues map. The generated service methods
        // later look it up by their container class name.
        clientWriter.println(".put(cln, o);");
			
        clientWriter.print(hoffset);
        // ArrayIndexOutOfBoundsException from readObject marks the end of the stream, which ends
        // the read loop normally.
        clientWriter.println("} catch (ArrayIndexOutOfBoundsException aix) {");
        clientWriter.print(ooffset);
        clientWriter.println("break;");
        clientWriter.print(hoffset);
        clientWriter.println("}");
			
        clientWriter.print(qoffset);
        clientWriter.println("} // eof while");

        clientWriter.print(doffset);			
        clientWriter.println("} // ");

        clientWriter.print(doffset);			
        // Any other failure is printed. Containers already stored in the map stay there, so a
        // partly readable file still supplies its earlier entries.
        clientWriter.println("catch (Exception ex) {");
			
        clientWriter.print(qoffset);
        clientWriter.println("System.err.println(\"Failed to load data file \" + configDat);");
		
        clientWriter.print(qoffset);
        clientWriter.println("ex.printStackTrace();");
			
        clientWriter.print(doffset);
        clientWriter.println("}");
		
        clientWriter.print(doffset);
        clientWriter.println("finally {");
        clientWriter.print(qoffset);
        // Runs on every exit path, including the early return on a null object. It restores the
        // original context class loader and closes the decoder if it was opened.
        clientWriter.println("Thread.currentThread().setContextClassLoader(currCL);");
        clientWriter.print(qoffset);
        clientWriter.println("if ( dec != null ) dec.close();");
		
        clientWriter.print(doffset);		
        clientWriter.println("}");


        clientWriter.print(offset);
        clientWriter.println("} // setUp");
    }
	
    // no tear down methods - nothing to be closed
    protected void writeTearDown(ProxyClassDescription descr) 
        throws IOException 
    {
    }

    protected ArgumentDescription[] getMethodContainerArgs(MethodDescription descr)
    {
        try 
        {
            // Reuses the same holder-then-return list that writeMain and writeMethodBody work
            // from, so the container layout matches what they read and write.
            List storeList = containedArgsList(descr);

            ArgumentDescription[] args = new ArgumentDescription[storeList.size()];
            storeList.toArray(args);
            return args;
        } 
        catch (Exception ex) 
        { 
            // Checked failures are turned into an unchecked exception that carries the full stack
            // text.
            throw new RuntimeException(JavaUtils.stackToString(ex));
        }
    }

    protected void writeImplementerDeclaration(ProxyClassDescription descr) 
    {
        // The generated class implements both the service interface and TargetSimulator, so it can
        // stand in wherever the interface is expected.
        clientWriter.print(" implements ");
        clientWriter.print(serviceInterface(descr));
        clientWriter.print(", ");
        clientWriter.print(TargetSimulator.class.getName());
        clientWriter.print(" ");
    }

    protected String methodArgumentType(ArgumentDescription arg) 
    {
        // Types in java.lang are reduced to their simple names, e.g. java.lang.String becomes
        // String and java.lang.String[] becomes String[]. Every other type, such as
        // java.util.Date, stays fully qualified.
        String argClassName = JavaUtils.getTextClassName(arg.getArgumentClass().getCanonicalName());

        // handle java.lang
        if ( "java.lang".equals(Utils.getJavaPackageName(argClassName)))
        {
            argClassName = Utils.getJavaLocalName(argClassName);
        }
        return argClassName;
    }

    protected String methodReturnType(MethodDescription descr)
    {
        // Return types are always written fully qualified, including those from java.lang.
        String s = JavaUtils.getTextClassName(descr.getMethod().getReturnType().getCanonicalName());

        return s;
    }

    protected void writeMethod(MethodDescription descr)
        throws IOException 
    {	
        // make sure all methods have distinct arguments names
        descr.normalizeNames();

        // normalizeNames has run first, so the names used here for parameters are the same ones
        // writeMethodBody uses in the delegate call and as holder variable names.
        String methodName = descr.getMethod().getName();


        // cutting the string buffer is timely to keep the code readable
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.print(offset);
        pw.print("public ");
        pw.print(methodReturnType(descr));
        pw.print(" ");
        pw.print(methodName);
        pw.print("(");
        pw.flush();

        // len is the width of the text up to the opening parenthesis, offset included.
        // Continuation lines are indented by that many spaces so that wrapped parameters line up
        // under the first one.
        int len = sw.toString().length();


        ArgumentDescription[] args = descr.getArguments();

        int argslen = args == null ? 0 : args.length;
        for ( int i = 0; i < argslen; i++)
        {
            ArgumentDescription arg = args[i];
			
            String argClassName = methodArgumentType(arg);

            pw.print(argClassName);
            pw.print(" ");
            pw.print(arg.getName());

            if ( i < argslen - 1 )
            {
                pw.print(", ");
                pw.flush();
                String s = sw.toString();
                // After each comma, the text so far is checked. Once it is longer than 65
                // characters it is printed as a finished line, and a new buffer is started that
                // holds only the indentation. The last parameter never triggers a wrap.
                if ( s.length() > 65 ) 
                {
                    clientWriter.println(s);
                    sw = new StringWriter();
                    pw = new PrintWriter(sw);
                    for( int kk = 0; kk < len; kk++) pw.print(' ');
                }
            }
        }
        pw.flush();

        // write the method signature
        clientWriter.print(sw.toString());

        clientWriter.print(")");

        // Declared exceptions are copied from the interface method. Each one goes on its own line,
        // indented by two ooffset, with commas between them.
        Class[] exceptions = descr.getMethod().getExceptionTypes();
        int exceptionslen  = exceptions == null ? 0 : exceptions.length;
        if ( exceptionslen > 0 )
            clientWriter.print(" throws ");
        clientWriter.println("");
        for ( int i = 0; i < exceptionslen; i++)
        {
            clientWriter.print(ooffset);
            clientWriter.print(ooffset); // 2*offset

            Class exception = exceptions[i];
            clientWriter.print(exception.getName());

            if ( i < exceptionslen - 1 ) clientWriter.print(",");
            clientWriter.println();
        }

        clientWriter.print(offset);
        clientWriter.println("{");
			
        // method body
        writeMethodBody(descr);


        clientWriter.print(offset);
        clientWriter.print("} // ");
        clientWriter.println(methodName);
        clientWriter.println();
    }

    /**
     * The generated method body works in three stages. It returns the delegate's result when a
     * delegate is set. Otherwise it fetches the method's container from returnValues, fills each
     * non-null holder with a default value or the stored one, and finally builds a default return
     * value that the stored value overrides.
     */
    protected void writeMethodBody(MethodDescription descr)
        throws IOException
    {
        ArgumentDescription[] args = descr.getArguments();
        int  argslen = args == null ? 0 : args.length;

        Class retClass = descr.getMethod().getReturnType();


        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.print(proxyVariableName());
        pw.print(".");
        pw.print(descr.getMethod().getName());
        pw.print("(");
        for ( int i = 0; i < argslen; i++)
        {
            pw.print(args[i].getName());
            if ( i < argslen - 1 )
                pw.print(", ");
        }
        pw.print(")");
        pw.flush();

        // The delegate call passes the parameters through unchanged, e.g. delegate.getX(a, b).
        String proxyCall = sw.toString();


        // call to the proxy object, if set
        clientWriter.print(doffset);
        clientWriter.print("if ( ");
        clientWriter.print(proxyVariableName());
        clientWriter.println(" != null ) { ");
		
        clientWriter.print(qoffset);
        // Void methods call the delegate and return explicitly so that the container logic below
        // is skipped. Other methods return the call's result directly.
        if ( retClass == void.class || retClass == Void.class )
        {
            clientWriter.print(proxyCall);
            clientWriter.println(";");
            clientWriter.print(qoffset);
            clientWriter.println("return;");
        }
        else
        {
            clientWriter.print("return ");
            clientWriter.print(proxyCall);
            clientWriter.println(";");			
        }

        clientWriter.print(doffset);
        clientWriter.println("} // eof if proxy defined");
        clientWriter.println();


        // ---------------
        // otherwise return values from container
        // ---------------

        // container args list

        // all return- and holders-objects 
        List containedList = null; 
        // Failures here are turned into IOException, the only checked exception writeMethodBody
        // declares.
        try { containedList = containedArgsList(descr); }
        catch ( Exception e ) { throw new IOException(JavaUtils.stackToString(e)); } 

        // dataContainer is declared only when the list is non-empty. The code below refers to it
        // only for holder arguments or a non-void return, and both of those put entries in the
        // list, so the variable is always declared where it is used.
        if ( !containedList.isEmpty() )
        {
            String containerClassName = methodArgsContainerName(descr);

            clientWriter.print(doffset);
            clientWriter.print(containerClassName);
            clientWriter.print(" dataContainer = (");
            clientWriter.print(containerClassName);
            clientWriter.println(")");

            clientWriter.print(ooffset);
            clientWriter.print(containerName());
            // The lookup key is the container class name, matching the '$'-stripped key that setUp
            // stores. With no data file or no entry, dataContainer is null and defaults are used.
            clientWriter.print(".get(\"");
            clientWriter.print(containerClassName);
            clientWriter.println("\");");
        }

        clientWriter.print(doffset);
        clientWriter.println("try { ");

        // handling holders
        for ( int i = 0; i < argslen; i++)
        {
            ArgumentDescription callarg = args[i];

            // For each holder that the caller did not pass as null, the value is first set to a
            // generated default, so it is set even without data. It is then overwritten with the
            // stored holder's value when a container and that holder field both exist.
            if ( callarg instanceof HolderArgumentDescription ) 
            {
                // handle holder
                // read the value of
                //			dataContainer.{holderName}
                // to 
                //   {holderName}.value

                clientWriter.print(qoffset);
                clientWriter.print("if ( ");
                clientWriter.print(callarg.getName());
                clientWriter.println(" != null ) {");
                HolderArgumentDescription holderDercs = (HolderArgumentDescription) callarg;

                // {holderType} {holderValue};
                String valName = declareArgument(holderDercs.getComponents()[0], 1, i);
					
                // holderName.value = holderValue;
                clientWriter.print(hoffset);
                clientWriter.print(callarg.getName());
                clientWriter.print(".value = ");
                clientWriter.print(valName);
                clientWriter.println(";");

                String containerField = "dataContainer." + callarg.getName();

                // if (dataContainer != null && dataContainer.{holder} != null)
                //          holderName.value = dataContainer.{holder}.value;

                clientWriter.print(hoffset);						
                clientWriter.print("if (dataContainer != null && ");
                clientWriter.print(containerField);
                clientWriter.println(" != null )");
                clientWriter.print(ooffset);						
                clientWriter.print(callarg.getName());
                clientWriter.print(".value = ");
                clientWriter.print(containerField);
                clientWriter.println(".value;");

                clientWriter.print(qoffset);
                clientWriter.println("} // eof if holder not null");
            }

        }
        clientWriter.print(doffset);
        // Exceptions raised while filling holders are rethrown unchecked, because the generated
        // method may not declare them.
        clientWriter.println("} catch (Exception ex) {  ");

        clientWriter.print(qoffset);
        clientWriter.println("throw new RuntimeException(ex);");

        clientWriter.print(doffset);
        clientWriter.println("}");



        // create the default return value
        // Anyway it will be overriden by defaults set from container

        if (retClass != void.class && retClass != Void.class ) 
        {
            clientWriter.print(doffset);
            clientWriter.println("try { ");


            clientWriter.print(qoffset);
            clientWriter.println("// Create default return value");
            ArgumentDescription retdescr = null;
            try 
            {
                // The return class is parsed again under the name returnValName(). The field read
                // from the container below is named after the declared variable, so it must match
                // the field name that containedArgsList gives the return value.
                ClassParser cparser = createClassParser(targetDir, ClassParser.DEFAULT_PREFER_EXISTING_CLASSES);
                retdescr = cparser.parseArgumentClass(retClass, returnValName());
            } 
            catch (Exception ex) 
            { 
                throw new IOException(JavaUtils.stackToString(ex));
            } 
		
            retdescr.normalize(new HashMap(), new HashMap());
            final  String retValName = declareArgument(retdescr, 0, 0);

				
            // assign values from container
            clientWriter.println("");
            clientWriter.println("");
			

            clientWriter.print(qoffset);
            clientWriter.println("if ( dataContainer != null ) {");
			
            clientWriter.print(hoffset);
            clientWriter.println("// using supplied data args");

            clientWriter.print(ooffset);
            clientWriter.print(retValName);
            clientWriter.print(" = dataContainer.");
            clientWriter.print(retValName);
            clientWriter.println(";");
			

            clientWriter.print(qoffset);
            clientWriter.println("} // eof  if dataContainer not null ");

            clientWriter.print(qoffset);
			
            // return value
            clientWriter.print("return ");
            clientWriter.print(retValName);
            clientWriter.println(";");
        
            clientWriter.print(doffset);
            clientWriter.println("} catch (Exception ex) {  ");
            clientWriter.print(qoffset);
            clientWriter.println("throw new RuntimeException(ex);");
            clientWriter.print(doffset);
            clientWriter.println("}");
        }
    }




    /**
     * Derives the generated class's simple name from the service interface, e.g. com.x.Foo becomes
     * Foo_Simulator.
     */
    protected String clientClassName(Class proxy) 
    {
        Class interfaceClass = serviceInterface(proxy);

        String interfaceName = interfaceClass.getCanonicalName();

        String clientClassName = Utils.getJavaLocalName(simulatorClassName(interfaceName));
        return clientClassName;
    }

    protected String containerName()
    {
        // Name of the map in the generated class. setUp puts decoded containers into it, and the
        // service methods read from it.
        return "returnValues";
    }

    protected String testNamePrefix() 
    {
        return "";
    }

    protected String USAGEmessage() 
    {
        // For example: simulator <-create output_dir | -validate default_values_file>.
        return "simulator" + " <" + 
            CREATE_FLAG   + " output_dir" + " | " +
            VALIDATE_FLAG + " default_values_file" + ">";
    }

    protected String successMessageForFile(String fileName) 
    {
        return "Simulator class source has been generated: " + 
            fileName;

    }

    /** 
        collects holder arguments and the return value description of the method
        @throws Exception if containedArgsList could not be retrieved
    */
    protected List containedArgsList(MethodDescription descr)
        throws Exception
    {
        ArrayList storeList = new ArrayList();

        // check if arguments are holders
        ArgumentDescription[] args = (ArgumentDescription[]) descr.getArguments();
        int argslen = args == null ? 0 : args.length;
        for ( int i = 0; i < argslen; i++)
        {
            ArgumentDescription arg = args[i];
            if ( arg instanceof HolderArgumentDescription)
            {
                storeList.add(arg);
            }
        }
	    
        Class retVal = descr.getMethod().getReturnType();
        if (retVal != void.class && retVal != Void.class ) 
        {
            // A fresh parser is created on each call, and the return value is always described
            // under the name returnValName().
            ClassParser cparser = createClassParser(targetDir, ClassParser.DEFAULT_PREFER_EXISTING_CLASSES);
            ArgumentDescription retDescr = cparser.parseArgumentClass(retVal, returnValName());
            storeList.add(retDescr);
        }

        return storeList;
    }

    protected String testClassPackage(ProxyClassDescription descr) 
    {
        // An explicit user package wins. Otherwise the simulator is placed in the service
        // interface's package, which is the case where writeSetUp casts using the simple interface
        // name.
        if ( userPackage != null )
            return userPackage;

        String s = Utils.getJavaPackageName(serviceInterface(descr));

        return s;
    }

    /**
     * Emits a static method that reads the awsi.simulated.<Interface> property. Boolean.valueOf is
     * true only for "true" in any letter case, so a missing property or any other text gives
     * false.
     */
    protected void writeIsSimulated(ProxyClassDescription descr) 
        throws IOException
    {
        clientWriter.print(offset);	
        clientWriter.print("public static boolean ");
        clientWriter.print(IS_SIMULATED_METHOD_NAME);
        clientWriter.println("()");
		
        clientWriter.print(offset);
        clientWriter.println("{");

        clientWriter.print(doffset);
        clientWriter.print("String isSimStr = AWSIProperties.getProperty(\"");
        clientWriter.print(awsiSimulatedPropertyName(descr));
        clientWriter.println("\");");
		
        clientWriter.print(doffset);
        clientWriter.println("return Boolean.valueOf(isSimStr).booleanValue();");

        clientWriter.print(offset);
        clientWriter.print("} // ");
        clientWriter.println(IS_SIMULATED_METHOD_NAME);
    }

    protected String awsiSimulatedPropertyName(ProxyClassDescription descr)
    {
        // For interface com.x.Foo this gives awsi.simulated.Foo. The package is dropped, so
        // interfaces with the same simple name share one property.
        return AWSI_SIMULATED_PRFX + Utils.getJavaLocalName(serviceInterface(descr));
    }

    public static String simulatorClassName(String interfaceClassName)
    {
        // Appends the suffix to the name as given. A fully qualified name stays qualified, e.g.
        // com.x.Foo becomes com.x.Foo_Simulator.
        String clientClassName = interfaceClassName + "_Simulator";
        return clientClassName;
    }

    /**
     * Changes only how WSDL parsing runs. Being an inner class, its parsing action reads the
     * enclosing generator's descriptor, packagesPrefix and userPackage.
     */
    protected class SimulatorClassParser extends ClassParser
    {
        public SimulatorClassParser() throws IllegalArgumentException 
        {
            super();
        }

        public SimulatorClassParser(File tmpdir) throws IllegalArgumentException 
        {
            super(tmpdir);
        }

        public SimulatorClassParser(File tmpdir, boolean preferExistingClasses) throws IllegalArgumentException 
        {
            super(tmpdir, preferExistingClasses);
        }


        public SimulatorClassParser(File tmpdir, boolean preferExistingClasses, int maxDepth) throws IllegalArgumentException 
        {
            super(tmpdir, preferExistingClasses, maxDepth);
        }

        protected PrivilegedExceptionAction createParsingAction(String wsdl, File to) throws Exception
        {
            String wsdl_f = wsdl;
            // The target path is resolved up front, outside the privileged action, and the action
            // refers to the stored path string.
            String to_f = to.getCanonicalPath();
            PrivilegedExceptionAction parsing = new PrivilegedExceptionAction() 
                    {
                        public Object run() throws Exception 
                        {
                            try 
                            {

                                // Runs the project's Wsdl2Java on the WSDL into the target
                                // directory with the "-u" option. It also passes the descriptor,
                                // whether a descriptor is present, and this generator's package
                                // settings.
                                Wsdl2Java.run(descriptor, wsdl_f, to_f, new String[] { "-u" }, descriptor != null, false, packagesPrefix, userPackage);
                            } 
                            catch (Throwable e) 
                            {
                                // Any failure propagates out of run unchanged. On success the
                                // action returns null.
                                throw e;
                            }
                            return null;
                        }	
                    };
            return parsing;
        }

    }

    protected String configFileName(ProxyClassDescription descr)
    {
        // Shared by the generated main, which writes the file, and the generated setUp, which
        // reads it, so both use the same name, e.g. Foo_simulated.xml.
        return Utils.getJavaLocalName(serviceInterface(descr)) + "_simulated.xml";
    }

    /**
     * Name of the return-value field in every container and of the matching local variable in the
     * generated code.
     */
    protected String returnValName() { return "returnValue";  }

    protected String awsiSimulationDelegatePropertyName(ProxyClassDescription descr) 
    {
        // For interface com.x.Foo this gives awsi.service.delegate.Foo, the property the generated
        // setUp reads to find the delegate class.
        return AWSI_SERVICE_DELEGATE_PRFX + Utils.getJavaLocalName(serviceInterface(descr));
    }

    protected final static int DEPTH_Unlimited = -1;
    protected final static int DEPTH_Signature = 2;


    /**
     * Both flags start false for each JVM and are changed only through the static setters above.
     */
    protected static boolean isCurrentSimulationEnabled = false;
    protected static boolean isSimulationParamEnabled   = false;


    /**
     * Written as the first object of every data file and skipped by setUp. Changing it alters only
     * what new files contain, since setUp discards the first object whatever it is.
     */
    protected final static String DATAFILE_HEAD = "Header offset. Do not delete this line.";

    /**
     * Stays null unless the WSDescriptor constructor is used; SimulatorClassParser passes it to
     * Wsdl2Java.
     */
    protected WSDescriptor descriptor = null;
}
