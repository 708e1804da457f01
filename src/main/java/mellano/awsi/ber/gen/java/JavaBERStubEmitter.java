/*
 * Generates the client-side stub class for a target interface, plus a small factory class. Each
 * interface method becomes a stub method that packs the method OID and input parameters into a BER
 * constructed and wraps it with the skeleton class name. The stub sends this to the stored URL
 * through BERHelper.exchange, checks the remote status, and decodes out parameters and the return
 * value in the order the skeleton writes them. arrangeMethodExceptions prunes the declared
 * exceptions so the signature and catch clauses stay consistent. An optional BERStubCustomizer,
 * loaded by class name from a system property, can write extra code at fixed points in each file
 * and method.
 */
package mellano.awsi.ber.gen.java;

import mellano.awsi.ber.BERConstructed;
import mellano.awsi.ber.BERException;
import mellano.awsi.ber.BERHelper;
import mellano.awsi.ber.BEROid;
import mellano.awsi.ber.BERString;
import mellano.awsi.ber.BERStubFactory;
import mellano.awsi.ber.gen.BERDescriptor;
import mellano.awsi.ber.gen.BERStubCustomizer;
import mellano.awsi.ber.gen.Param;
import mellano.awsi.ber.gen.Var;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Java class emitter for BER stubs.
 */
public class JavaBERStubEmitter extends JavaBEREmitter {

    /**
     * Stub suffix.
     */
    public static final String SUFFIX = "_BerStub";
    /**
     * Factory suffix.
     */
    public static final String FACTORY_SUFFIX = "_BerStubFactory";

    /**
     * Stub customizer property.
     */
    public static final String PROP_CUSTOMIZER= "mellano.awsi.ber.JavaStubCustomizer";

    /**
     * Name of the generated field and constructor parameter holding the remote address;
     * writeMethodBody passes it to exchange.
     */
    private static final String FIELD_URL = "url";

    /**
     * Interface names for the generated stub; entries are appended, not replaced, and duplicates
     * are kept.
     */
    protected ArrayList baseInterfaces = new ArrayList();

    /**
     * Stub may be customized.
     * Customizer class is loaded depending on {@link #PROP_CUSTOMIZER} property.
     */
    protected BERStubCustomizer customizer;

    /**
     * Constructor - just calls base class constructor.
     */
    public JavaBERStubEmitter(BERDescriptor desc) {
        super(desc);
    }

    /**
     * Returns null when the property is unset or the class cannot be loaded or instantiated;
     * failures only print a warning, so generation goes on without customization. newInstance
     * needs an accessible no-argument constructor on the class.
     */
    protected BERStubCustomizer initCustomizer() {
        BERStubCustomizer customizer = null;
        String s = System.getProperty(PROP_CUSTOMIZER);

        if(s != null) {
            Class customizerCls = null;
            try {
                customizerCls = Class.forName(s);
            } catch(Throwable t) {
                System.err.println("Warning! Java BER stub emitter - cannot load customizer class '" + s + "'");
            }

            if(customizerCls != null) {
                try {
                    customizer = (BERStubCustomizer) customizerCls.newInstance();
                } catch(Throwable t) {
                    System.err.println("Warning! Java BER stub emitter - cannot instantiate customizer class '" + s + "'");
                }
            }
        }
        
        return customizer;
    }

    /**
     * Starts file writing.
     * Beside base class writes specific field(s).
     * @param className Java class/interface name.
     */
    protected void startClass(String className) throws Exception {
        // The customizer writes before the base class header, so its output lands at the top of
        // the file.
        if(customizer != null) customizer.startFile(pw, indent);

        super.startClass(className);

        pw.println();
        // Generated stubs keep the URL given at construction; the factory written by
        // writeFactoryClass calls this one-argument constructor.
        pw.println(indent + "private String " + FIELD_URL + ';');

        pw.println();
        
        String shortClsName = JavaBERHelper.getShortClassName(className);
        pw.println(indent + "public " + shortClsName + '(' + "String " + FIELD_URL + ") {");
        pw.println(indent + "    " + "this." + FIELD_URL + " = " + FIELD_URL + ';');
        pw.println(indent + '}');
    }

    protected void writeMethods(Method[] methods) throws Exception {

        // Parameters are built first because the signature and the body use the same variables; a
        // fresh list per method keeps them apart.
        for(int i = 0; i < methods.length; i++) {
            List params = new ArrayList();
            Param ret = buildParams(methods[i], params);

            pw.println();
            Class[] exceptions = arrangeMethodExceptions(methods[i].getExceptionTypes());

            writeMethodSignature(methods[i], ret, params, exceptions);

            pw.println(" {");

            writeMethodBody(methods[i], ret, params, exceptions);

            pw.println(indent + '}');
        }
    }

    /**
     * Create parameter descriptors.
     * Descriptors include types, directions (IN/OUT) and variable descriptors.
     * If there are return and out parameters, return parameter comes last.
     *
     * @param m Method.
     * @param params Method params - will be filled with params.
     * @return Return parameter, or null if not present.
     */
    protected Param buildParams(Method m, List params) throws Exception {

        // The return value gets direction 2 (out) and a null name, and it is returned separately
        // rather than added to params. Ordinary parameters get direction 1 (in) and holders get
        // 1|2 = 3, so isIn and isOut are both true for holders. Parameter names come from
        // JavaVar.nextVar().
        Param ret = null;
        Class rt = m.getReturnType();
        if(rt != null && rt != Void.TYPE) {
            JavaVar retVar = JavaVarFactory.getInstance().createVar(desc, rt, null);
            // direction: out
            ret = new Param(retVar, 2);
        }

        Class[] pt = m.getParameterTypes();
        for(int j = 0; j < pt.length; j++) {
            // direction: in, holders are also out
            int direction = 1;
            if(JavaVarFactory.isHolder(pt[j])) {
                direction |= 2;
            }
            JavaVar var = JavaVarFactory.getInstance().createVar(desc, pt[j], JavaVar.nextVar());
            params.add(new Param(var, direction));
        }

        return ret;
    }

    /**
     * Write method signature, for example:
     * <code>
     * public String foo(int p1, String p2);
     * </code>
     *
     * @param m Method.
     * @param ret Return parameter.
     * @param params Other parameters.
     * @param exceptions Method exceptions.
     */
    protected void writeMethodSignature(Method m, Param ret, List params, Class[] exceptions)
    {
        // A missing return Param or a missing Var both yield void.
        String retType = null;
        if(ret != null) {
            Var v = ret.getVar();
            if(v != null) {
                retType = v.getTypeName();
            }
        }
        if(retType == null) retType = "void";

        String mname = m.getName();
        pw.print(indent + "public " + retType + ' ' + mname + '(');
        int paramsSz = params.size();
        for(int j = 0; j < paramsSz; j++) {
            Param p = (Param) params.get(j);
            String ptName = p.getVar().getTypeName();
            String pName = p.getVar().getName();
            if(j > 0) pw.print(", ");
            pw.print(ptName + ' ' + pName);
        }
        pw.print(")");

        // write method exceptions
        boolean fe = true;
        // RuntimeException is skipped because arrangeMethodExceptions always appends it and it is
        // unchecked. For example, IOException plus RuntimeException prints a throws clause naming
        // only IOException, and RuntimeException alone prints no throws clause.
        for(int j = 0; j < exceptions.length; j++) {
            if(exceptions[j] != RuntimeException.class) {
                if(fe) {
                    pw.print(" throws ");
                    fe = false;
                } else {
                    pw.print(", ");
                }
                pw.print(JavaBERHelper.getTextClassName(exceptions[j].getName()));
            }
        }
    }

    /**
     * Writes query - encodes data and sends request to remote server,
     * waits for response and decodes it.
     */
    protected void writeMethodBody(Method m, Param ret, List params, Class[] exceptions)
      throws Exception
    {
        // One level is added for the body and one more for the try block; both are undone before
        // returning, leaving indent where writeMethods expects it for the closing brace.
        indent = JavaBERHelper.incIndent(indent);

        String mname = m.getName();

        // Customizer hooks run at fixed points: preEncode before the try, postEncode once the
        // envelope is built, preDecode right after the exchange, and postDecode after all outputs
        // are decoded but before the return statement.
        if(customizer != null) customizer.preEncode(pw, indent, mname, ret, params);

        pw.println(indent + "try {");
        indent = JavaBERHelper.incIndent(indent);

        // encode parameters
        pw.println(indent + "// encode request - constructed of target method");
        String bvar = "bvar";
        pw.println(indent + BERConstructed.class.getName() + ' ' + bvar
          + " = new " + BERConstructed.class.getName() + "();");

        pw.println(indent + "// encode target method OID");
        // Child 0 of the method constructed is the OID, which the skeleton reads with getChild(0).
        // Input parameters follow from child 1, which is where the skeleton decodes them, and
        // holders count as input too.
        pw.println(indent + bvar + ".addChild(" + "new " + BEROid.class.getName()
          + "(OID_" + mname + "));");

        pw.println(indent + "// encode target method parameters");
        int psz = params.size();
        for(int j = 0; j < psz; j++) {
            Param param = (Param) params.get(j);
            if(param.isIn()) {
                JavaVar javaVar = (JavaVar) param.getVar();
                javaVar.writeEncode(pw, bvar, indent);
            }
        }

        // encode
        pw.println(indent + "// create the request constructed envelope");
        String mvar = "mvar";
        // Envelope layout: child 0 is the skeleton class name from getSkeletonClassName, and child
        // 1 is the method constructed.
        pw.println(indent + BERConstructed.class.getName() + ' ' + mvar
          + " = new " + BERConstructed.class.getName() + "();");

        pw.println(indent + "// add to envelope target skeleton class name");
        pw.println(indent + mvar + ".addChild(new " + BERString.class.getName()
          + "(\"" + JavaBERSkeletonEmitter.getSkeletonClassName(desc, target)
          + "\"));");

        pw.println(indent + "// add constructed of target method");
        pw.println(indent + mvar + ".addChild(" + bvar + ");");

        if(customizer != null) customizer.postEncode(pw, indent, mname, ret, params);

        pw.println(indent + "// call the remote service");
        // bvar is reused for the response, so from here on it holds the reply rather than the
        // request.
        pw.println(indent + bvar + " = " + BERHelper.class.getName()
          + ".exchange(" + FIELD_URL + ", " + mvar + ");");

        if(customizer != null) customizer.preDecode(pw, indent, mname, ret, params);

        pw.println(indent + "// check for remote error - throws appropriate exception if needed");
        pw.println(indent + BERHelper.class.getName() + ".checkRemoteError(" + bvar + ");");

        // write output variables decode commands
        pw.println(indent + "// decode response - output parameters");
        // The index starts at 1 because child 0 of the response is the status. Out parameters come
        // first in parameter order, and the return value takes the next index, matching the
        // skeleton's encoding; for example, one holder and a return value decode from children 1
        // and 2.
        int p = 1;
        for(int j = 0; j < psz; j++) {
            Param param = (Param) params.get(j);
            if(param.isOut()) {
                JavaVar javaVar = (JavaVar) param.getVar();
                javaVar.writeDecode(pw, bvar, String.valueOf(p++), indent);
            }
        }

        // write return value decode command
        JavaVar retVar = null;
        if(ret != null) retVar = (JavaVar) ret.getVar();

        if(retVar != null) {
            pw.println(indent + "// decode return parameter");
            retVar.writeDecode(pw, bvar, String.valueOf(p++), indent);
        }

        if(customizer != null) customizer.postDecode(pw, indent, mname, ret, params);

        if(retVar != null) {
            String rvar = retVar.getName();
            pw.println(indent + "return " + rvar + ';');
        }

        indent = JavaBERHelper.decIndent(indent);
        pw.println(indent + "// handle exceptions");
        // Each arranged exception, RuntimeException included, is rethrown unchanged, and anything
        // else is wrapped in a BERException naming the method. Pruning subclasses keeps each catch
        // reachable, since Java rejects a catch for a subclass placed after one for its
        // superclass.
        for(int j = 0; j < exceptions.length; j++) {
            pw.println(indent + "} catch("
              + JavaBERHelper.getTextClassName(exceptions[j].getName()) + " ex) {");
            pw.println(indent + "    " + "throw ex;");

        }
        pw.println(indent + "} catch(Throwable ex) {");
        pw.println(indent + "    " + "throw new " + BERException.class.getName()
          + "(\"" + mname + " error.\", ex);");
        pw.println(indent + '}');

        indent = JavaBERHelper.decIndent(indent);
    }

    protected String getOutParamName(String vName) {
        // For example, v1 becomes v1.value, the same form JavaHolderVar uses for a holder's value
        // field.
        return vName + ".value";
    }

    /**
     * Builds exception classes list. Adds RuntimeException to the list,
     * then drops every exception that is a subclass of another listed one.
     */
    protected Class[] arrangeMethodExceptions(Class[] exceptions) {
        // Null input is treated as empty, which gives just RuntimeException.
        int len = 0;
        if(exceptions != null) len = exceptions.length;

        // add RuntimeException
        Class[] exs = new Class[len + 1];
        if(exceptions != null) System.arraycopy(exceptions, 0, exs, 0, len);
        exs[len] = RuntimeException.class;
        exceptions = exs;

        ArrayList el = new ArrayList(exceptions.length);
        // An entry is dropped when another entry is a superclass of it, or when the same class
        // appears earlier. For example, IOException, FileNotFoundException, IOException plus
        // RuntimeException yields IOException and RuntimeException; if Exception is declared,
        // RuntimeException itself is dropped.
        for(int i = 0; i < exceptions.length; i++) {
            boolean add = true;
            for(int j = 0; add && j < exceptions.length; j++) {
                if(i != j && exceptions[j].isAssignableFrom(exceptions[i])
                  && (exceptions[j] != exceptions[i] || j < i))
                    add = false;
            }
            if(add)
                el.add(exceptions[i]);
        }
        Class[] es = new Class[el.size()];
        el.toArray(es);
        return es;
    }

    protected String getSuffix() {
        return SUFFIX;
    }

    protected String getBaseClass() {
        // As in the skeleton emitter, "_BerStub" is cut to "_Ber".
        return getBaseClassName(desc, target) + SUFFIX.substring(0, SUFFIX.length() - 4);
    }

    protected void endFile() throws Exception 
    {
        // The factory is written after the stub file is finished, to a separate writer and file in
        // the descriptor's output directory.
        super.endFile();

        writeFactoryClass();
    }

    /**
     * Write BER stub factory class definition.
     * Stub factory creates stub objects given remote URL.
     */
    protected void writeFactoryClass() throws Exception {

        // The factory name shares the stub's base name, and its getBERStub builds the stub with
        // the URL constructor written by startClass.
        String fClsName = getBaseClassName(desc, target) + FACTORY_SUFFIX;

        PrintWriter fpw = JavaBERHelper.getClassWriter(desc.getOutdir(), fClsName);

        JavaBERHelper.writeHeader(fpw, this.getClass().getName());
        JavaBERHelper.startClassFile(fpw, fClsName, BERStubFactory.class.getName(), null);

        fpw.println();
        fpw.println("    /**");
        fpw.println("     * @return New BER stub object.");
        fpw.println("     */");
        fpw.println("    public Object getBERStub(String url) {");
        // Built like the factory name, but with SUFFIX in place of FACTORY_SUFFIX.
        String className = getBaseClassName(desc, target) + SUFFIX;
        fpw.println("        return new " + className + "(url);");
        fpw.println("    }");

        fpw.println("}");
        // Closing fpw finishes the factory file; it is separate from pw, which the stub file uses.
        fpw.close();
    }

    public String[] getBaseInterfaces() {
        // Returns a new array, so callers cannot change the stored list through it.
        String[] res = new String[baseInterfaces.size()];
        baseInterfaces.toArray(res);
        return res;
    }

    public void setBaseInterfaces(String[] ifaces) {
        // Appends to any names already added rather than replacing them.
        for(int i = 0; i < ifaces.length; i++)
            baseInterfaces.add(ifaces[i]);
    }

    public void addBaseInterface(String iface) {
        baseInterfaces.add(iface);
    }

}
