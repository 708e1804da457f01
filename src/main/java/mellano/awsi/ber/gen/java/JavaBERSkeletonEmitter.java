/*
 * Generates the server-side skeleton class for a target interface. writeMethods emits an exchange
 * method that reads a method OID from the first child of the incoming BER constructed. It
 * dispatches through an if/else chain of OID_ constants to a fresh instance of the implementation
 * class. It then encodes a response whose first child is a status code, followed by holder values
 * and the return value. Failures become error responses, and errorStage tells application
 * exceptions apart from BER processing errors. getTargetImpl chooses which class is instantiated,
 * and getSkeletonClassName gives the name the stub emitter embeds in its requests.
 */
package mellano.awsi.ber.gen.java;

import mellano.awsi.ber.BERConstructed;
import mellano.awsi.ber.BERException;
import mellano.awsi.ber.BERHelper;
import mellano.awsi.ber.BERInt;
import mellano.awsi.ber.BEROid;
import mellano.awsi.ber.BERSkel;
import mellano.awsi.ber.Oid;
import mellano.awsi.ber.gen.BERDescriptor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Emits Java BER Skeleton class.
 */
public class JavaBERSkeletonEmitter extends JavaBEREmitter {

    /**
     * Skeleton file/class name suffix.
     */
    public static final String SUFFIX = "_BerSkel";
    /**
     * Real implementation class, might differ from target.
     * Used when extending other skeleton.
     */
    protected Class targetImpl;

    /**
     * Constructor.
     */
    public JavaBERSkeletonEmitter(BERDescriptor desc) {
        super(desc);
    }

    /**
     * The emitted method never throws: every path ends by returning methodVb, which is reassigned
     * to either the response or an encoded error. The pw and indent fields carry output state, so
     * each incIndent here is matched by a decIndent before the method's closing brace is printed.
     */
    protected void writeMethods(Method[] methods) throws Exception {
        pw.println(indent + "public " + BERConstructed.class.getName()
          + " exchange(" + BERConstructed.class.getName()
          + " methodVb) {");
        indent = JavaBERHelper.incIndent(indent);
        // errorStage in generated code is 0 while decoding, 1 during the target call and 2 while
        // encoding; the catch block reads it to pick the status.
        pw.println(indent + "int errorStage = 0;");
        pw.println(indent + "try {");
        indent = JavaBERHelper.incIndent(indent);

        pw.println(indent + "// get method OID");
        pw.println(indent + BEROid.class.getName() + " mBerOid = (" + BEROid.class.getName()
          + ")methodVb.getChild(0);");
        pw.println(indent + Oid.class.getName() + " moid = mBerOid.getValue();");

        for(int i = 0; i < methods.length; i++) {
            String mname = methods[i].getName();
            Class[] ps = methods[i].getParameterTypes();
            Class pr = methods[i].getReturnType();

            pw.print(indent);
            // Each branch after the first closes the previous one, so the methods form a single
            // if/else-if chain; the last branch is closed by the else block written after the
            // loop.
            if(i > 0) pw.print("} else ");
            pw.println("if(OID_" + mname + ".equals(moid)) {");
            indent = JavaBERHelper.incIndent(indent);

            pw.println(indent + "// decode input parameters");
            String[] vs = new String[ps.length];
            List holderVars = null;
            // Parameters are decoded from children 1 upward because child 0 holds the method OID;
            // for example, the third parameter comes from child 3. Holder parameters are
            // remembered so their values can be sent back after the call.
            for(int j = 0; j < ps.length; j++) {
                JavaVar jvar = JavaVarFactory.getInstance().createVar(desc, ps[j], null);
                jvar.writeDecode(pw, "methodVb", String.valueOf(j+1), indent);
                vs[j] = jvar.getName();
                if(jvar instanceof JavaHolderVar) {
                    if(holderVars == null)
                        holderVars = new ArrayList();
                    holderVars.add(jvar);
                }
            }

            pw.println(indent + "// call target");
            pw.println(indent + "errorStage = 1; // at this stage only app. exception may occur");

            // A new target instance is created for every call, so the implementation class needs
            // a no-argument constructor.
            String st = JavaBERHelper.getTextClassName(getTargetImpl().getName());
            // Void methods get no ret variable, and nothing is encoded for them beyond the status
            // and holders.
            if(pr != null && pr != Void.TYPE) {
                String sr = JavaBERHelper.getTextClassName(pr.getName());
                pw.print(indent + sr + " ret = new " + st + "()." + mname + '(');
            } else {
                pw.print(indent 
                  + "new " + st + "()." + mname + '(');
            }

            for(int j = 0; j < vs.length; j++) {
                if(j > 0) pw.print(", ");
                pw.print(vs[j]);
            }

            pw.println(");");

            pw.println(indent + "// encode response");
            pw.println(indent + "errorStage = 2;");
            // Response layout: child 0 is the STATUS_OK integer, then each holder's value in
            // parameter order, then the return value last; the stub decodes outputs in this same
            // order starting from index 1.
            pw.println(indent + "methodVb = new " + BERConstructed.class.getName() + "();");
            pw.println(indent + "methodVb.addChild(new "
              + BERInt.class.getName()  + "(" + BERHelper.class.getName() + ".STATUS_OK));");
            if(holderVars != null) {
                int sz = holderVars.size();
                for(int j = 0; j < sz; j++) {
                    JavaVar hv = (JavaVar) holderVars.get(j);
                    hv.writeEncode(pw, "methodVb", indent);
                }
            }
            if(pr != null && pr != Void.TYPE) {
                JavaVar jvar = JavaVarFactory.getInstance().createVar(desc, pr, "ret");
                jvar.writeEncode(pw, "methodVb", indent);
            }
            indent = JavaBERHelper.decIndent(indent);
        }
        // With no methods there is no if chain, so the invalid-OID code is emitted directly and
        // every call returns an error.
        if(methods.length > 0) {
            pw.println(indent + "} else {");
            indent = JavaBERHelper.incIndent(indent);
        }
        pw.println(indent + "// invalid method OID");
        
        pw.println(indent + "methodVb = " + BERHelper.class.getName() + ".encodeError(");
        pw.println(indent + "    " + BERHelper.class.getName() + ".STATUS_BER_ERROR,");
        pw.println(indent + "    " + BERException.class.getName() + ".class.getName(),");
        pw.println(indent + "    " + "\"Method with OID [\" + moid + \"] is not found.\");");
        
        if(methods.length > 0) {
            indent = JavaBERHelper.decIndent(indent);
            pw.println(indent + '}');
        }
        indent = JavaBERHelper.decIndent(indent);
        // Failures while decoding (stage 0) and while encoding (stage 2) both map to
        // STATUS_BER_ERROR; only stage 1, the target call, counts as an application error.
        pw.println(indent + "} catch(Throwable t) {");
        indent = JavaBERHelper.incIndent(indent);
        pw.println(indent + "// handle exception");
        pw.println(indent + "int status;");
        pw.println(indent + "if(errorStage == 1) {");
        pw.println(indent + "    " + "// exception thrown from target method");
        pw.println(indent + "    " + "status = " + BERHelper.class.getName() + ".STATUS_APP_ERROR;");
        pw.println(indent + "} else {");
        pw.println(indent + "    " + "// exception occured in BER-related processing");
        pw.println(indent + "    " + "status = " + BERHelper.class.getName() + ".STATUS_BER_ERROR;");
        pw.println(indent + '}');

        pw.println(indent + "methodVb = " + BERHelper.class.getName() + ".encodeError(status, t);");
        indent = JavaBERHelper.decIndent(indent);
        pw.println(indent + '}');
        pw.println(indent + "return methodVb;");
        indent = JavaBERHelper.decIndent(indent);
        pw.println(indent + '}');
    }

    protected String getSuffix() {
        return SUFFIX;
    }

    protected String getBaseClass() {
        // Drops the last four characters of the suffix, so "_BerSkel" becomes "_Ber"; for a base
        // name Foo the result is Foo_Ber.
        return getBaseClassName(desc, target) + SUFFIX.substring(0, SUFFIX.length() - 4);
    }

    protected String[] getBaseInterfaces() {
        return new String[] { BERSkel.class.getName() };
    }

    /**
     * Getter for real target implementation.
     * Used when extending another skeleton object.
     * @return Real implementation if it was set, otherwise - target class.
     */
    public Class getTargetImpl() {
        // targetImpl is kept only if it is a subtype of target; a null or unrelated class is
        // replaced by target and stored back in the field. If target is null, targetImpl is
        // returned unchanged, possibly null. For example, target Service with targetImpl
        // ServiceImpl implementing it keeps ServiceImpl.
        if(target != null) {
          if(targetImpl == null || !target.isAssignableFrom(targetImpl)) {
            targetImpl = target;
          }
        }
        return targetImpl;
    }

    /**
     * Setter for real target implementation.
     * Use when extending another skeleton object is required.
     * @param targetImpl Real implementation class.
     */
    public void setTargetImpl(Class targetImpl) {
        this.targetImpl = targetImpl;
    }

    /**
     * Utility method.
     * @return Skeleton class name.
     */
    public static String getSkeletonClassName(BERDescriptor desc, Class target) {
        // Static, so the stub emitter can name the skeleton in its request envelope without
        // creating a skeleton emitter.
        return getBaseClassName(desc, target) + SUFFIX;
    }

}
