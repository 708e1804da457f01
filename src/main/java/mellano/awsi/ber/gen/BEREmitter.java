package mellano.awsi.ber.gen;

import mellano.awsi.ber.gen.cpp.CPPBERDescriptor;
import mellano.awsi.ber.gen.cpp.CPPBERStubEmitter;
import mellano.awsi.ber.gen.java.JavaBERBaseEmitter;
import mellano.awsi.ber.gen.java.JavaBERHelper;
import mellano.awsi.ber.gen.java.JavaBERSkeletonEmitter;
import mellano.awsi.ber.gen.java.JavaBERStubEmitter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BER emitter.  Is is functional class intended for performing BER stub/skeleton generation. Currently it supporting Java
 * and C++ languages- C++ on client side only.
 */
public abstract class BEREmitter
{
    /**
     * Prints help.
     */
    private static void usage()
    {
        System.err.println();
        System.err.println("Usage: java " + BEREmitter.class.getName()
            + " [-h] [-d <outdir>] [-java] [-cpp] [-cppns] [-server] [-client] <Java Class1> <Java Class2> ... ");
        System.err.println("where:");
        System.err.println("-h\tprint this message;");
        System.err.println("-d <outdir>\tput generated files to <outdir>;");
        System.err.println("-sn\tuse as base name for stub/skeleton files;");
        System.err.println("-java\tgenerate files for Java language;");
        System.err.println("-cpp\tgenerate files for C++ language;");
        System.err.println("-cppns\tuse C++ namespace in the generated files;");
        System.err.println("-server\tgenerate server side (skeletons);");
        System.err.println("-client\tgenerate client side (stubs).");
        System.err.println("Note: C++ code is generated for client side only.");
    }


    /**
     * Entry point to the whole generator application.
     * @param args command line arguments.
     */
    public static void main(String args [])
    {
        try
        {
            // Process command line arguments.
            boolean verbose = false;
            boolean generateJava = false;
            boolean generateCpp = false;
            boolean generateServer = false;
            boolean generateClient = false;
            String outdir = null;
            String namespace = null;
            String serviceName = null;
            ArrayList names = new ArrayList();
            Map hidden = new HashMap();
            Map fieldSer = new HashMap();
            ArrayList emitters = new ArrayList(2);
            BERDescriptor javaDesc = null;
            for (int i = 0; i < args.length; i++)
            {
                // Check user help command.
                if ("-h".equals(args[i]))
                {
                    usage();
                    System.exit(0);
                }

                // "-d", "-sn", "-cppns", "-hidden" and "-field" consume the next argument. If one
                // of them is last, args[++i] throws into the outer catch and nothing is generated.
                if ("-d".equals(args[i]))
                    outdir = args[++i];
                else if ("-sn".equals(args[i]))
                    serviceName = args[++i];
                else if ("-java".equals(args[i]))
                    generateJava = true;
                else if ("-cpp".equals(args[i]))
                    generateCpp = true;
                else if ("-cppns".equals(args[i]))
                    namespace = args[++i];
                else if ("-server".equals(args[i]))
                    generateServer = true;
                else if ("-client".equals(args[i]))
                    generateClient = true;
                else if ("-hidden".equals(args[i]))
                {
                    String clsName = args[++i];
                    try
                    {
                        // Class.forName also initializes the class. Any failure, including a
                        // linkage error, only prints a warning and the option is ignored.
                        Class cls = Class.forName(clsName);
                        hidden.put(cls, cls);
                    }
                    catch (Throwable ex)
                    {
                        System.err.println("Warning! Cannot load hidden class " + clsName + ". Please check name.");
                    }
                }
                else if ("-field".equals(args[i]))
                {
                    String clsName = args[++i];
                    try
                    {
                        Class cls = Class.forName(clsName);
                        fieldSer.put(cls, cls);
                    }
                    catch (Throwable ex)
                    {
                        System.err.println("Warning! Cannot load class " + clsName +
                            " for field serialization. Please check name.");
                    }
                }
                else if ("-verbose".equals(args[i]))
                    verbose = true;
                else if (args[i].startsWith("-"))
                {
                    // An unknown option exits with status 0, the same as "-h".
                    System.err.println("Invalid command line argument.");
                    usage();
                    System.exit(0);
                }
                else
                    names.add(args[i]);
            }

            // Default out dir is current.
            if (outdir == null)
                outdir = ".";

            // Used only to print the absolute output path.
            File dir = new File(outdir);

            // Prepare desired output.
            if (!generateJava && !generateCpp)
            {
                generateJava = true;
                generateCpp = true;
            }
            // With neither "-server" nor "-client", both sides are generated.
            if (!generateServer && !generateClient)
            {
                generateServer = true;
                generateClient = true;
            }

            if (generateJava)
            {
                // Create common Java descriptor object.
                javaDesc = new BERDescriptor();
                javaDesc.setOutdir(outdir);
                javaDesc.setServiceName(serviceName);
                javaDesc.setHiddenClasses(hidden);
                javaDesc.setFieldSerializerMap(fieldSer);
                javaDesc.setVerbose(verbose);

                // Create Java base emitter.
                BEREmitter javaBaseEmitter = new JavaBERBaseEmitter(javaDesc);
                emitters.add(javaBaseEmitter);

                if (generateServer)
                {
                    // Create Java server side emitter.
                    BEREmitter javaSkeletonEmitter = new JavaBERSkeletonEmitter(javaDesc);
                    emitters.add(javaSkeletonEmitter);
                }

                if (generateClient)
                {
                    // Create Java client side emitter.
                    BEREmitter javaStubEmitter = new JavaBERStubEmitter(javaDesc);
                    emitters.add(javaStubEmitter);
                }
            }

            if (generateCpp)
            {
                // Create common C++ descriptor object.
                CPPBERDescriptor cppDesc = new CPPBERDescriptor();
                cppDesc.setOutdir(outdir);
                cppDesc.setServiceName(serviceName);
                cppDesc.setCppNamespace(namespace);
                cppDesc.setHiddenClasses(hidden);
                cppDesc.setFieldSerializerMap(fieldSer);
                cppDesc.setVerbose(verbose);

                // Create C++ code emitter - client side only.
                BEREmitter cppStubEmitter = new CPPBERStubEmitter(cppDesc);
                emitters.add(cppStubEmitter);
            }

            // Main files writing cycle.
            int sz = names.size();
            for (int i = 0; i < sz; i++)
            {
                // A failure skips the remaining emitters for this class, but later class names are
                // still processed.
                try
                {
                    // Obtain next object.
                    String className = (String)names.get(i);
                    Class cls = Class.forName(className);
                    System.out.println("AWSI BER emitter: writing files for "
                        + JavaBERHelper.getTextClassName(cls.getName()) + " to " + dir.getAbsolutePath());

                    for (int j = 0; j < emitters.size(); j++)
                    {
                        BEREmitter emitter = (BEREmitter)emitters.get(j);
                        // The stub implements the service interface (the target itself, or the
                        // interfaces of a service class); a new stub emitter per class keeps
                        // them to this class's stub.
                        if (emitter instanceof JavaBERStubEmitter)
                        {
                            emitter = new JavaBERStubEmitter(javaDesc);
                            Class[] ifaces = cls.isInterface() ? new Class[] { cls } : cls.getInterfaces();
                            for (int k = 0; k < ifaces.length; k++)
                                ((JavaBERStubEmitter)emitter).addBaseInterface(JavaBERHelper.getTextClassName(ifaces[k].getName()));
                        }
                        // The target must be set before writeBer, which throws when it is null.
                        emitter.setTarget(cls);
                        try
                        {
                            emitter.writeBer();
                        }
                        finally
                        {
                            // Clears the BERCodecEmitter registry after every emitter, so no
                            // registration carries over to the next emitter or class.
                            BERCodecEmitter.cleanup();
                        }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /** Interface, method of which we generate stub for. */
    protected Class target;

    /**
     * Pattern for current identation, ie. for current place of code generation inside a method or 'if'/'while' block.
     * In all subclasses identation logically means current number of tabulations.
     */
    protected String indent = "";


    /**
     * Performs whole base emitter generation process.
     * @exception Exception if any error occured.
     */
    public void writeBer() throws Exception
    {
        // Verify target.
        if (target == null)
            throw new Exception("BEREmitter error: target class must be assigned.");

        // Start processing.
        startFile();

        try
        {
            // Get methods.
            Method ms[] = getMethods();

            // Batch for processing methods.
            writeMethods(ms);
        }
        finally
        {
            // Finish writing files.
            endFile();
        }
    }


    /**
     * Returns methods being processed.
     * @return array of methods to generate.
     */
    protected Method[] getMethods()
    {
        // Get all methods of the target class.
        Method ms[] = target.getMethods();

        // Filter skipped methods - belonging to specific java system packages.
        List ml = new ArrayList();
        // getMethods returns public methods, including inherited ones, in no particular order.
        // Methods declared in java.* or javax.* classes, such as those of Object, are dropped.
        for (int i = 0; i < ms.length; i++)
        {
            // Cast methods on belonging to Java pckage.
            Class dc = ms[i].getDeclaringClass();
            if (dc != null)
            {
                String dcname = dc.getName();
                if (dcname != null && !dcname.startsWith("java.") && !dcname.startsWith("javax."))
                {
                    ml.add(ms[i]);
                }
            }
        }
        ms = new Method[ml.size()];
        ml.toArray(ms);

        return ms;
    }


    /**
     * Starts file generation. Here you open file for writing and prepare all around stuff.
     * @exception Exception if error occured.
     */
    protected abstract void startFile() throws Exception;


    /**
     * Ends file generation. Here you close file for writing.
     * @exception Exception if error occured.
     */
    protected abstract void endFile() throws Exception;


    /**
     * Writes stub methods to current opened file.
     * @param methods array of methods to be generated.
     * @exception Exception if any error occured.
     */
    protected abstract void writeMethods(Method[] methods) throws Exception;


    /**
     * Returns the target.
     * @return target the target.
     */
    public Class getTarget()
    {
        return target;
    }


    /**
     * Sets the target.
     * @param target the target to set.
     */
    public void setTarget(Class target)
    {
        this.target = target;
    }
}
