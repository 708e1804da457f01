package mellano.awsi.ber.gen.cpp;

import mellano.awsi.ber.gen.BEREmitter;
import mellano.awsi.ber.gen.BERStubCustomizer;
import mellano.awsi.ber.gen.Param;
import mellano.awsi.ber.gen.Var;
import mellano.awsi.ber.gen.java.JavaBERSkeletonEmitter;
import mellano.awsi.ber.gen.java.JavaVarFactory;
import mellano.awsi.common.AWSIProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the stub-emitter for C++ platform.
 * <p>
 * For a service interface a stub class <code><it>ServiceName</it>_BerStub</code>
 * is generated (.h and .cpp files). The stub class has two constructors:
 * <ul>
 * <li>A constructor with a given remote endpoint URI and AXIS protocol type.</li>
 * <li>A default constructor using a default endpoint URI.</li>
 * </ul>
 * <p>
 * Every stub method encodes its input parameters together with the method OID
 * into a BER structure, adds the Java skeleton class name, exchanges the request
 * with the remote service, checks for a remote error and decodes the output
 * parameters and the return value.
 * <p>
 * The customizers are also supported allowing to insert additional code into
 * the generated stub methods. The customizer class name is given by the
 * <code>'mellano.awsi.ber.CppStubCustomizer'</code> property.
 */
public class CPPBERStubEmitter extends BEREmitter {
    /**
     * BER-stub classes name suffix.
     */
    public static final String SUFFIX = "_BerStub";

    /**
     * The property defining the customizer class to
     * use to customize generated stubs.
     */
    public static final String PROP_CUSTOMIZER = "mellano.awsi.ber.CppStubCustomizer";

    /**
     * The code generation descriptor.
     */
    protected CPPBERDescriptor desc;

    /**
     * The service name to be used for generation.
     */
    protected String serviceName;

    /**
     * The generated class name.
     */
    protected String stubName;

    /**
     * The name of skeleton of the service (it will be used for invocation at remote JVM).
     */
    protected String skelClassName;

    /**
     * The modifiable buffer writer for the header (.h) file.
     */
    protected StringWriter hsw;

    /**
     * The modifiable print writer for header (.h) file.
     */
    protected PrintWriter hspw;

    /**
     * The .h file include statements.
     */
    protected Map hIncludes = new HashMap();

    /**
     * The modifiable buffer writer for C++ (.cpp) file.
     */
    private StringWriter cppsw;

    /**
     * The modifiable print writer for the C++ (.cpp) file.
     */
    private PrintWriter cppspw;

    /**
     * The include statements for C++ generated file.
     */
    protected Map cppIncludes = new HashMap();

    /**
     * The codec class emitter;
     */
    protected CPPBERCodecEmitter codecEmitter;

    /**
     * The stub customizer to customize the generated code a little.
     */
    protected BERStubCustomizer customizer;


    public CPPBERStubEmitter(CPPBERDescriptor desc) {
        super();
        this.desc = desc;
        // Resolved once at construction; setCustomizer can replace it afterwards.
        this.customizer = initCustomizer();
    }

    /**
     * Initializes the customizer class if specified by the
     * <code>PROP_CUSTOMIZER</code> property.
     *
     * @return The initialized customizer or <code>null</code> if not present
     * @see #PROP_CUSTOMIZER
     */
    protected BERStubCustomizer initCustomizer() {
        BERStubCustomizer customizer = null;
        // Load and instantiation failures only print a warning and yield null, so generation
        // continues without customization. newInstance needs an accessible no-arg constructor.
        String s = AWSIProperties.getProperty(PROP_CUSTOMIZER);
        if (s != null) {
            Class customizerCls = null;
            try {
                customizerCls = Class.forName(s);
            } catch (Throwable t) {
                System.err.println("Warning! C++ BER stub emitter - cannot load customizer class '"
                                   + s + "'");
            }
            if (customizerCls != null) {
                try {
                    customizer = (BERStubCustomizer) customizerCls.newInstance();
                } catch (Throwable t) {
                    System.err
                            .println("Warning! C++ BER stub emitter - cannot instantiate customizer class '"
                                     + s + "'");
                }
            }
        }
        return customizer;
    }

    @Override
    protected void startFile() throws Exception {
        // Any name set through setServiceName is overwritten here. The descriptor value wins,
        // falling back to the target's short class name.
        this.serviceName = desc.getServiceName();
        if (serviceName == null) {
            serviceName = CPPBERHelper.getCPPClassName(target);
        }
        this.stubName = serviceName + SUFFIX;
        this.skelClassName = JavaBERSkeletonEmitter.getSkeletonClassName(desc, target);
        // The include maps are cleared because one emitter can produce several files. Keys double
        // as values, and only the keys are written.
        hIncludes.clear();
        String cppNamespace = desc.getCppNamespace();
        String incName = CPPBERHelper.getShortFileName(cppNamespace, serviceName);
        // The stub header includes the service class header, named with the same namespace-prefix
        // rule.
        hIncludes.put(incName, incName);
        cppIncludes.clear();
        cppIncludes.put("BERlib", "BERlib");
        String shortFileName = CPPBERHelper.getShortFileName(cppNamespace, stubName);
        cppIncludes.put(shortFileName, shortFileName);
        // Both files are buffered. writeMethodSignature produces the .h declarations and the .cpp
        // definitions together, and each file's framing can only be written in endFile.
        this.hsw = new StringWriter();
        this.hspw = new PrintWriter(hsw);
        this.cppsw = new StringWriter();
        this.cppspw = new PrintWriter(cppsw);
    }

    @Override
    protected void endFile() throws Exception {
        try {
            // build includes and writer to the .h file
            String outdir = desc.getOutdir();
            File outdirFile = new File(outdir);
            outdirFile.mkdirs(); // just in case!
            String shortFileName = CPPBERHelper.getShortFileName(desc.getCppNamespace(),
                    stubName);
            hspw.flush();
            File f = new File(outdirFile, shortFileName + ".h");
            if (desc.isVerbose()) {
                System.out.println("C++ BER stub emitter: writing " + f.getAbsolutePath());
            }
            // These writers are not autoflush; close in the finally block flushes them.
            PrintWriter hfpw = new PrintWriter(new FileOutputStream(f));
            try {
                hfpw.println("#ifndef __" + shortFileName + "__");
                hfpw.println("#define __" + shortFileName + "__");
                hfpw.println();
                // process includes and write header
                CPPBERHelper.writeIncludes(hfpw, hIncludes);
                hfpw.println();
                String namespace = desc.getCppNamespace();
                if (namespace != null) {
                    hfpw.println("using namespace " + namespace + ';');
                }
                hfpw.println();
                hfpw.println("class " + stubName + " {");
                hfpw.println();
                hfpw.println("private:");
                hfpw.println("    char* _pcEndpointUri;");
                hfpw.println("public:");
                hfpw.println("    " + stubName
                             + "(const char* pcEndpointUri, AXIS_PROTOCOL_TYPE eProtocol = APTHTTP);");
                hfpw.println("    " + stubName + "();");
                hfpw.println("    virtual ~" + stubName + "();");
                // Buffered method declarations go inside the class body, after the constructors
                // and destructor.
                hfpw.print(hsw.toString());
                hfpw.println("};");
                hfpw.println();
                hfpw.println("#endif // ifndef __" + shortFileName + "__");
            } finally {
                hfpw.close();
            }
            // do the stuff to the C++ class
            cppspw.flush();
            f = new File(outdirFile, shortFileName + ".cpp");
            if (desc.isVerbose()) {
                System.out.println("C++ BER stub emitter: writing " + f.getAbsolutePath());
            }
            PrintWriter cppfpw = new PrintWriter(new FileOutputStream(f));
            try {
                // write includes
                CPPBERHelper.writeIncludes(cppfpw, cppIncludes);
                cppfpw.println();
                cppfpw.println("#define MAX_BUF " + CPPBERHelper.MAX_BUF_VAL);
                cppfpw.println();
                cppfpw.println("static const char* SKEL_CLASS_NAME = \"" + this.skelClassName
                               + "\";");
                cppfpw.println();
                cppfpw.println(stubName + "::" + stubName
                               + "(const char* pcEndpointUri, AXIS_PROTOCOL_TYPE eProtocol)");
                cppfpw.println("{");
                // The stub owns a strdup copy of the endpoint, and the destructor frees it.
                cppfpw.println("    _pcEndpointUri = strdup(pcEndpointUri);");
                cppfpw.println("}");
                cppfpw.println();
                cppfpw.println(stubName + "::" + stubName + "()");
                cppfpw.println("{");
                cppfpw.println("    _pcEndpointUri = strdup(\"http://127.0.0.1:7001/awsi/services/NFTServiceWrap\");");
                cppfpw.println("}");
                cppfpw.println();
                cppfpw.println(stubName + "::~" + stubName + "()");
                cppfpw.println("{");
                cppfpw.println("    free(_pcEndpointUri);");
                cppfpw.println("}");
                cppfpw.print(cppsw.toString());
            } finally {
                cppfpw.close();
            }
        } finally {
            // Reset even on failure, so the next file again takes its service name from the
            // descriptor or the target.
            serviceName = null;
        }
    }


    @Override
    protected void writeMethods(Method[] methods) throws Exception {
        // pre-methods file start
        if (this.customizer != null) {
            // Called once per file, before any method, and writes into the .cpp buffer only.
            customizer.startFile(cppspw, indent);
        }
        // methods themselves
        for (int i = 0; i < methods.length; i++) {
            List params = new ArrayList();
            Param ret = buildParams(methods[i], params);
            String mname = methods[i].getName();
            cppspw.println();
            // The method OID is {0, i+1}, taken from the position in the methods array, e.g. the
            // third method gets {0, 3}. Reordering the array changes every later OID.
            cppspw.println("static int _OID_" + mname + "[] = {0, " + (i + 1) + "};");
            cppspw.println("static Oid OID_" + mname + "(_OID_" + mname + ", 2);");
            cppspw.println();
            writeMethodSignature(mname, ret, params);
            cppspw.println("{");
            writeMethodBody(mname, ret, params);
            cppspw.println("}");
        }
    }

    /**
     * Builds the return parameter and arguments for a method.
     * <p>
     * Every Java parameter becomes an input parameter with a generated name.
     * For Holder parameters the type of the Holder's <code>value</code> field
     * is used and an additional output parameter is appended after the input
     * parameters. If Holders are present, the return value is also passed as
     * the last output parameter.
     *
     * @param m The method
     * @param params The parameters to build
     * @return The return parameter built or <code>null</code> if <code>void</code> returning
     * or if it was moved to the output parameters
     */
    protected Param buildParams(Method m, List params) throws Exception {
        // determine the return parameter
        Class rt = m.getReturnType();
        // A non-void return becomes an unnamed variable. Whether it stays the return value is
        // decided after the parameters are scanned.
        Param ret = null;
        if (rt != null && rt != void.class) {
            // non-void return
            CPPVar retVar = CPPVarFactory.getInstance().createVar(desc, rt, null, false);
            ret = new Param(retVar, 2);
        }
        // determine conventional (in) parameters
        Class[] pt = m.getParameterTypes();
        List outParams = new ArrayList(); // in case of holders present - they will go to the end
        boolean areHolders = false;
        for (int j = 0; j < pt.length; j++) {
            // A Holder parameter contributes both an input of its value type and an output of that
            // type, appended after all inputs. getField throws if the Holder has no public value
            // field. pt is the copy returned by getParameterTypes, so overwriting an entry only
            // affects this loop.
            if (JavaVarFactory.isHolder(pt[j])) {
                // find 'value' field of the Holder class
                Field fvalue = pt[j].getField("value");
                // use the type of the Holder's 'value' field
                pt[j] = fvalue.getType();
                CPPVar outVar = CPPVarFactory.getInstance().createVar(desc, pt[j], null, false);
                Param outParam = new Param(outVar, 2);
                outParams.add(outParam);
                areHolders = true;
            }
            CPPVar inVar = CPPVarFactory.getInstance().createVar(desc, pt[j], CPPVar.nextVar(), false);
            params.add(new Param(inVar, 1));
        }
        // E.g. int f(String a, IntHolder h) yields inputs for a and h, then outputs for h's int
        // and for the int return, and the generated method returns void.
        if (ret != null && areHolders) {
            // if Holders present move the return param to the end - as out param
            outParams.add(ret);
            ret = null;
        }
        params.addAll(outParams);
        return ret;
    }

    /**
     * Writes the method signature (into .h and .cpp files).
     *
     * @param methodName The method name
     * @param ret The return parameter
     * @param params The method parameters
     */
    protected void writeMethodSignature(String methodName, Param ret, List params) {
        String rtName = "void";
        if (ret != null) {
            Var retVar = ret.getVar();
            if (retVar != null) {
                rtName = retVar.getTypeName();
            }
        }
        // The same parameter text goes to both buffers. The .h line ends with a semicolon, while
        // the .cpp line is followed by the body.
        hspw.print("    " + rtName + ' ' + methodName + '(');
        cppspw.print(rtName + ' ' + stubName + "::" + methodName + '(');
        int paramsSz = params.size();
        for (int j = 0; j < paramsSz; j++) {
            Param p = (Param) params.get(j);
            Var pVar = p.getVar();
            if (j > 0) {
                hspw.print(", ");
                cppspw.print(", ");
            }
            String s;
            if (p.isOut()) {
                String ptName = pVar.getTypeName();
                String pName = getOutParamName(pVar.getName());
                // Outputs are pointers named with a leading underscore, e.g. a variable x of type
                // T gives AXIS_OUT_PARAM T *_x.
                s = "AXIS_OUT_PARAM " + ptName
                    + " *"
                    + pName;
            } else {
                s = pVar.getTypeName() + ' ' + pVar.getName();
            }
            hspw.print(s);
            cppspw.print(s);
        }
        hspw.println(");");
        cppspw.println(")");
    }

    /**
     * Writes the method body.
     *
     * @param methodName The method name
     * @param ret The return parameter
     * @param params The input/output parameters
     */
    protected void writeMethodBody(String methodName, Param ret, List params)
            throws Exception {
        // Must be lowered by the matching decIndent at the end of this method.
        indent = CPPBERHelper.incIndent(indent);
        // add pre-call stuff if any
        if (this.customizer != null) {
            customizer.preEncode(cppspw, indent, methodName, ret, params);
        }
        ////////////////////////////////////////
        //
        // Create input message - method OID and the encoded input parameters
        //
        ////////////////////////////////////////
        String vBerIn = "berIn";
        cppspw.println(indent + "// the method VB structure - contains method OID and encoded parameters");
        cppspw.println(indent + "BERConstructed* " + vBerIn + " = new BERConstructed();");
        cppspw.println(indent + "// add method OID");
        cppspw.println(indent + vBerIn + "->addChild(new BEROid(&OID_" + methodName + "));");
        cppspw.println(indent + "// add encoded parameters");
        int paramsSz = params.size();
        // Only inputs are encoded, in list order, which follows the Java parameter order. They
        // follow the OID inside berIn.
        for (int j = 0; j < paramsSz; j++) {
            Param p = (Param) params.get(j);
            if (p.isIn()) {
                CPPVar cppVar = (CPPVar) p.getVar();
                String pName = cppVar.getName();
                cppspw.println(indent + "// encode input parameter " + pName + ':' + cppVar.getTypeName());
                // encode Java parameter
                cppVar.writeEncode(cppspw, vBerIn, indent, cppIncludes);
            }
        }

        ////////////////////////////////////////
        //
        // Create main message - Java skeleton to call and
        //    the input message
        //
        ////////////////////////////////////////
        String vBerMsg = "berMsg";
        cppspw.println(indent + "// the request structure - contains Java skeleton class name and method VB");
        cppspw.println(indent + "BERConstructed* " + vBerMsg + " = new BERConstructed();");
        cppspw.println(indent + "// add Java skeleton class name");
        // The request's child order is fixed: the skeleton class name first, then the method
        // structure holding the OID and the inputs.
        cppspw.println(indent + vBerMsg + "->addChild(new BERString(new String((char*)SKEL_CLASS_NAME, true)));");
        cppspw.println(indent + "// add method VB");
        cppspw.println(indent + vBerMsg + "->addChild(" + vBerIn + ");");
        
        
        // add post-encoding stuff if any
        if (this.customizer != null) {
            // postEncode runs before the exchange, so customizer code can still add to berMsg.
            customizer.postEncode(cppspw, indent, methodName, ret, params);
        }
        ////////////////////////////////////////
        //
        // Call server
        //
        ////////////////////////////////////////
        cppspw.println(indent + "// call the remote service");
        cppspw.println(indent + "// Note: the exchange() method releases request object");
        String vBerOutCon = "berOutCon";
        cppspw.println(indent + "BERConstructed* " + vBerOutCon + " = exchange(_pcEndpointUri, " + vBerMsg + ");");
        
        ////////////////////////////////////////
        //
        // Process response - extracting output parameters
        //
        ////////////////////////////////////////
        // add pre-response-processing stuff if any
        if (this.customizer != null) {
            customizer.preDecode(cppspw, indent, methodName, ret, params);
        }
        cppspw.println(indent + "// check for remote error - throws appropriate exception if needed");
        cppspw.println(indent + "// Note: the checkRemoteError() method releases response object before throwing exception");
        cppspw.println(indent + "checkRemoteError(" + vBerOutCon + ");");
        // Outputs are read from response children starting at index 1, in list order. A return
        // value that was not moved to the outputs is read at the next index, e.g. two outputs at 1
        // and 2 and the return at 3, or a lone return at 1.
        int opcounter = 1;
        for (int j = 0; j < paramsSz; j++) {
            Param p = (Param) params.get(j);
            if (p.isOut()) {
                CPPVar cppVar = (CPPVar) p.getVar();
                String vName = cppVar.getName();
                String pName = getOutParamName(vName);
                cppspw.println(indent + "// decode output parameter " + pName);
                // decode the platform-specific parameter
                cppVar.writeDecode(cppspw, vBerOutCon, String.valueOf(opcounter++), indent, cppIncludes);
                // Copies each decoded value into the caller's out pointer.
                cppspw.println(indent + '*' + pName + " = " + vName + ';');
            }
        }
        CPPVar retVar = null;
        if (ret != null) {
            retVar = (CPPVar) ret.getVar();
        }
        if (retVar != null) {
            // if return value present
            cppspw.println(indent + "// decode return parameter");
            retVar.writeDecode(cppspw, vBerOutCon, String.valueOf(opcounter++), indent, cppIncludes);
        }
        cppspw.println(indent + "// release BER response object");
        // The response is deleted before postDecode and the return statement, so customizer code
        // in postDecode must not use berOutCon.
        cppspw.println(indent + "delete " + vBerOutCon + ";");
        // add post-response-processing stuff if any
        if (this.customizer != null) {
            customizer.postDecode(cppspw, indent, methodName, ret, params);
        }
        if (retVar != null) {
            cppspw.println(indent + "return " + retVar.getName() + ';');
        }
        indent = CPPBERHelper.decIndent(indent);
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * startFile replaces this value with the descriptor's service name or the target class name.
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    private String getOutParamName(String varName) {
        // by convention - place the underscore ('_') before the parameter name
        return '_' + varName;
    }

    public BERStubCustomizer getCustomizer() {
        return customizer;
    }

    public void setCustomizer(BERStubCustomizer customizer) {
        this.customizer = customizer;
    }
}
