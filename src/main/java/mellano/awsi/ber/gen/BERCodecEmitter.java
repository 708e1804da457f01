package mellano.awsi.ber.gen;

import mellano.awsi.ber.gen.cpp.CPPBERCodecEmitter;
import mellano.awsi.ber.gen.cpp.CPPBERDescriptor;
import mellano.awsi.ber.gen.java.JavaBERCodecEmitter;
import mellano.awsi.ber.gen.java.JavaBERHelper;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * BER codec emitter.  Is is functional class intended for performing BER codec generation. Currently it supporting
 * Java and C++. However abstract emitter is parametrized by specific descriptor class.
 */
public abstract class BERCodecEmitter
{
    /** Map of types we have encoders generated for. */
    private static final Map generatedTypes = new HashMap();


    /**
     * Prints help.
     */
    private static void usage()
    {
        System.err.println();
        System.err.println("Usage: java " + BERCodecEmitter.class.getName()
            + " [-h] [-d <outdir>] [-java] [-cpp] <Java Data Type1> <Java Data Type2> ... ");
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
            boolean generateJava = false;
            boolean generateCpp = false;
            String outdir = null;
            String namespace = null;
            ArrayList names = new ArrayList();
            ArrayList emitters = new ArrayList(2);
            for (int i = 0; i < args.length; i++)
            {
                // Check user help command.
                if ("-h".equals(args[i]))
                {
                    usage();
                    // Options before "-h" are parsed, but nothing is generated.
                    System.exit(0);
                }

                // "-d" and "-cppns" consume the next argument. If either is the last argument,
                // args[++i] throws, the outer catch prints the trace, and nothing is generated.
                if ("-d".equals(args[i]))
                    outdir = args[++i];
                else if ("-java".equals(args[i]))
                    generateJava = true;
                else if ("-cpp".equals(args[i]))
                    generateCpp = true;
                else if ("-cppns".equals(args[i]))
                    namespace = args[++i];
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

            // Create description object.
            BERDescriptor javaDesc = new BERDescriptor();
            javaDesc.setOutdir(outdir);

            // Create C++ descriptor.
            CPPBERDescriptor cppDesc = new CPPBERDescriptor();
            cppDesc.setOutdir(outdir);
            // Stays null unless "-cppns" is given.
            cppDesc.setCppNamespace(namespace);

            // Prepare desired output.
            if (!generateJava && !generateCpp)
            {
                generateJava = true;
                generateCpp = true;
            }

            if (generateJava)
            {
                BERCodecEmitter javaEmitter = new JavaBERCodecEmitter(javaDesc);
                emitters.add(javaEmitter);
            }

            if (generateCpp)
            {
                BERCodecEmitter cppEmitter = new CPPBERCodecEmitter(cppDesc);
                emitters.add(cppEmitter);
            }

            // Main files writing cycle.
            int sz = names.size();
            for (int i = 0; i < sz; i++)
            {
                // A class that fails to load or generate is reported and skipped, and the
                // remaining names are still processed. A failing emitter also skips the emitters
                // after it for that class.
                try
                {
                    // Obtain next object.
                    String className = (String)names.get(i);
                    Class cls = Class.forName(className);
                    System.out.println("AWSI BER codec emitter: writing codec for "
                        + JavaBERHelper.getTextClassName(cls.getName()) + " to " + dir.getAbsolutePath());

                    for (int j = 0; j < emitters.size(); j++)
                    {
                        BERCodecEmitter emitter = (BERCodecEmitter)emitters.get(j);
                        try
                        {
                            emitter.writeCodec(cls);
                        }
                        finally
                        {
                            // The registered-type map is cleared after every emitter, so the next
                            // emitter writes the same class again instead of treating it as done.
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


    /**
     * Registers type in the map of types we have encoders generated for.
     * @param type codec class to be registered.
     */
    public static void registerType(Class type)
    {
        // The map is used as a set, with the class as both key and value. It is static, so
        // registrations are shared by all emitter instances until cleanup().
        generatedTypes.put(type, type);
    }


    /**
     * Checks either type is registered into the codecEmittered types map.
     * @param type type to be checked.
     * @return true if type registered, false otherwise.
     */
    public static boolean isTypeRegistered(Class type)
    {
        return generatedTypes.get(type) != null;
    }


    /**
     * Clears codecEmittered types map.
     */
    public static void cleanup()
    {
        generatedTypes.clear();
    }


    /**
     * Pattern for current identation, ie. for current place of code generation inside a method or 'if'/'while' block.
     * In all subclasses identation logically means current number of tabulations.
     */
    protected String indent = "";

    /** Data type the codec is currently generated for. */
    protected Class target;

    /** Class describer. */
    protected BERDescriptor desc;


    /**
     * Public constructor.
     * @param desc description object.
     */
    public BERCodecEmitter(BERDescriptor desc)
    {
        this.desc = desc;
    }


    /**
     * Writes serializer and deserializer code for major data type.
     * @param dataType java dataType we generated User Data Type for.
     */
    public void writeCodec(Class dataType) throws Exception
    {
        // target is assigned before the registration check, so it is updated even when the method
        // returns early.
        target = dataType;

        // Do not process already processed classes.
        if (isTypeRegistered(dataType))
            return;
        // Registering before any output makes a repeated writeCodec call for this class return at
        // once until cleanup() runs.
        registerType(dataType);

        // Create file for new class which reprersent encoded data type.
        startFile();

        try
        {
            // Get property named types.
            Object[] pds = null;
            // Classes in the field serializer map are described by their own declared fields,
            // excluding static and transient ones. Inherited fields are not included, but private ones
            // are. All other classes are described by their bean properties.
            if (desc.getFieldSerializerMap().get(dataType) != null)
            {
                Field[] fs = dataType.getDeclaredFields();
                ArrayList fls = new ArrayList();
                int fieldslen = fs == null ? 0 : fs.length;
                for (int i = 0; i < fieldslen; i++)
                {
                    Field field = fs[i];
                    int m = field.getModifiers();
                    if (!Modifier.isStatic(m) && !Modifier.isTransient(m))
                        fls.add(field);
                }
                // Elements are Field objects here and PropertyDescriptor objects in the other branch.
                // Both loops below tell them apart with instanceof.
                pds = new Object[fls.size()];
                fls.toArray(pds);
            }
            else
            {
                // The bean properties include the "class" property inherited from Object. typeAllowed
                // drops it because its type is Class.
                BeanInfo bi = Introspector.getBeanInfo(dataType);
                PropertyDescriptor bpds[] = bi.getPropertyDescriptors();
                pds = new Object[bpds.length];
                System.arraycopy(bpds, 0, pds, 0, bpds.length);
            }

            // Write encoder method of former JavaBeans.
            startEncodeMethod();
            for (int i = 0; i < pds.length; i++)
            {
                // Use only encodeable types.
                Object pd = pds[i];
                Class pt = null;
                if (pd instanceof PropertyDescriptor)
                    pt = ((PropertyDescriptor)pd).getPropertyType();
                else
                    if (pd instanceof Field)
                        pt = ((Field)pd).getType();
                if (typeAllowed(pt))
                    writeFieldEncode(pt, pd, "res");
            }
            endEncodeMethod();

            // Write decoder method of format JavaBeans.
            startDecodeMethod();
            // This walks the same array with the same typeAllowed filter as the encode loop, so the
            // decoder covers exactly the fields the encoder wrote, in the same order.
            for (int i = 0; i < pds.length; i++)
            {
                // Use only encodeable types.
                Object pd = pds[i];
                Class pt = null;
                if (pd instanceof PropertyDescriptor)
                    pt = ((PropertyDescriptor)pd).getPropertyType();
                else
                    if (pd instanceof Field)
                        pt = ((Field)pd).getType();
                if (typeAllowed(pt))
                    writeFieldDecode(pt, pd, "value", "p++");
            }
            endDecodeMethod();
        }
        finally
        {
            // Finish file generating.
            endFile();
        }
    }


    /**
     * Test type on present in hiddens.
     * @param type type to test.
     * @return true if type is not present in hidden list.
     */
    protected boolean typeAllowed(Class type)
    {
        // Check on Class type.
        if (type == java.lang.Class.class)
            return false;

        // Check on type present in hiddens.
        Map hiddenClasses = desc.getHiddenClasses();
        // Matches on the exact Class key only, so subclasses of a hidden class are still allowed.
        if (hiddenClasses.get(type) != null)
            return false;
        return true;
    }


    /**
     * Starts file generation.
     * @exception Exception if any error occured.
     */
    protected abstract void startFile() throws Exception;


    /**
     * Ends file generation.
     */
    protected abstract void endFile();


    /**
     * Starts "encode" method generation if any.
     * @exception Exception if any error occured.
     */
    protected abstract void startEncodeMethod() throws Exception;


    /**
     * Ends "encode" method generation if any.
     * @exception Exception if any error occured.
     */
    protected abstract void endEncodeMethod() throws Exception;


    /**
     * Starts "decode" method generation if any.
     * @exception Exception if any error occured.
     */
    protected abstract void startDecodeMethod() throws Exception;


    /**
     * Ends "decode" method generation if any.
     * @exception Exception if any error occured.
     */
    protected abstract void endDecodeMethod() throws Exception;


    /**
     * Writes to the current generated codec encoder for the given field and its type. Commonly it is fields of class
     * which have setter/getter pair and which are encodeable types such as primitive and object types.
     * @param type type of the field.
     * @param pd field descriptor - either property descriptor or field descriptor.
     * @param resultName name of resulting byte array object.
     * @exception Exception if any error occured.
     */
    protected abstract void writeFieldEncode(Class type, Object pd, String resultName) throws Exception;


    /**
     * Writes to the current generated codec decoder for the given field and its type. Commonly it is fields of class
     * which have setter/getter pair and which are encodeable types such as primitive and object types.
     * @param type type of the field.
     * @param pd field descriptor - either property descriptor or field descriptor.
     * @param valueName name of resulting decoded value.
     * @param indexExpr starting index expression inside target value byte array.
     * @exception Exception if any error occured.
     */
    protected abstract void writeFieldDecode(Class type, Object pd, String valueName, String indexExpr) throws Exception;
}
