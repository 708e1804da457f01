package mellano.awsi.ber.gen.cpp;

import mellano.awsi.ber.gen.BERCodecEmitter;
import mellano.awsi.ber.gen.BERDescriptor;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * This is an emitter implementation which generates BER-codec classes for C++
 * from Java classes by analyzing the Java classes using reflection.
 * <p>
 * Every CPPVar knows how to write itself. Also it knows how to read itself from
 * BER buffer.
 * <p>
 * The generated C++ header will have codec class name like this <code><it>ClassName</it>_Ber</code>.
 * E.g.: to encode/decode a class B you will write:
 * <pre>
 * B* b;
 * ...
 * BERConstructed* ber = B_Ber::encode(b);
 * b = B_Ber::decode(ber, b);
 * </pre>
 *
 * @see CPPBERDescriptor
 */
public class CPPBERCodecEmitter extends BERCodecEmitter {
    /**
     * Class name suffix for BER-codec classes.
     */
    public static final String SUFFIX = "_Ber";

    /**
     * The buffer writer for generated code to be written into the resulting
     * .cpp file after the leading includes.
     */
    private StringWriter sw;

    /**
     * The buffer print writer for generated code to be written into the resulting
     * .cpp file after the leading includes.
     */
    private PrintWriter spw;

    /**
     * The .cpp file print writer.
     */
    private PrintWriter cpppw;

    /**
     * Headers to include at the beginning of the .cpp file.
     */
    protected Map includes = new HashMap();

    /**
     * Pairs with a BERDescriptor; startFile later casts it to CPPBERDescriptor, so any other
     * descriptor type fails there with a ClassCastException.
     */
    public CPPBERCodecEmitter(BERDescriptor desc) {
        super(desc);
    }

    /**
     * Do file header-specific stuff.
     */
    @Override
    protected void startFile() throws Exception {
        String cppClsName = CPPBERHelper.getCPPClassName(target);
        // .h file
        File dir = new File(desc.getOutdir());
        // Creates any missing output directories. The result is ignored, so a directory that
        // cannot be created shows up as an exception from FileOutputStream.
        dir.mkdirs();
        String codecName = getCodecName();
        String shortFileName = getCodecFileName();
        File hFile = new File(dir, shortFileName + ".h");
        if (desc.isVerbose()) {
            System.out.println("C++ codec emitter: writing " + hFile.getAbsolutePath());
        }
        // The header is written and closed completely here. Only the .cpp body is deferred to
        // endFile.
        PrintWriter hpw = new PrintWriter(new FileOutputStream(hFile), true);
        try {
            CPPBERHelper.writeHeader(hpw, this.getClass().getName());
            hpw.println("#ifndef __" + shortFileName + "__");
            hpw.println("#define __" + shortFileName + "__");
            hpw.println();
            hpw.println("#include \"BERlib.h\"");
            String cppNamespace = ((CPPBERDescriptor) desc).getCppNamespace();
            // The target class header name follows the same namespace-prefix rule as the codec
            // file, so both files must be generated with the same descriptor and
            // PROP_NO_CPPNS_IN_FILE_NAME setting.
            String incName = CPPBERHelper.getShortFileName(cppNamespace, cppClsName);
            hpw.println("#include \"" + incName + ".h\"");
            hpw.println();
            // No using directive is written when no namespace is configured.
            if (cppNamespace != null) {
                hpw.println("using namespace " + cppNamespace + ';');
                hpw.println();
            }
            hpw.println("class " + codecName + " {");
            hpw.println();
            hpw.println("public:");
            hpw.println("    static BERConstructed* encode(" + cppClsName + "* value);");
            hpw.println("    static " + cppClsName + "* decode(BERConstructed* value, " + cppClsName + "* res);");
            hpw.println("};");
            hpw.println();
            hpw.println("#endif // ifndef __" + shortFileName + "__");
        } finally {
            hpw.close();
        }
        // .cpp file
        File cppFile = new File(dir, shortFileName + ".cpp");
        if (desc.isVerbose()) {
            System.out.println("C++ BER codec emitter: writing " + cppFile.getAbsolutePath());
        }
        // This writer stays open across all method and field callbacks and is closed only in
        // endFile.
        cpppw = new PrintWriter(new FileOutputStream(cppFile), true);
        CPPBERHelper.writeHeader(cpppw, this.getClass().getName());
        // MAX_BUF is emitted before every include, so it is already defined while the included
        // headers are processed.
        cpppw.println("#define MAX_BUF " + CPPBERHelper.MAX_BUF_VAL);
        cpppw.println();
        cpppw.println("#include <stdio.h>");
        cpppw.println("#include \"" + shortFileName + ".h\"");
        // Generated bodies go to this buffer instead of straight to the file. Field writers add to
        // includes while they emit code, and those includes must appear above the bodies in the
        // final file.
        sw = new StringWriter();
        spw = new PrintWriter(sw);
    }

    /**
     * Write file end-specific stuff.
     */
    @Override
    protected void endFile() {
        // Order matters: the includes gathered during all field writes come first, then the
        // buffered bodies. The .cpp file is complete only after this call.
        CPPBERHelper.writeIncludes(cpppw, includes);
        spw.flush();
        cpppw.print(sw.toString());
        spw.close();
        cpppw.close();
    }

    /**
     * Do encode method-specific stuff.
     */
    @Override
    protected void startEncodeMethod() throws Exception {
        String cppClsName = CPPBERHelper.getCPPClassName(target);
        spw.println();
        spw.println("BERConstructed* " + cppClsName + SUFFIX + "::encode(" + cppClsName + "* value)");
        spw.println("{");
        // Each start*Method raises the indent one level and its matching end*Method lowers it. An
        // unmatched call leaves later output misaligned or makes decIndent throw.
        indent = CPPBERHelper.incIndent(indent);
        // The generated encode allocates a fresh BERConstructed and returns it; field encoders
        // append to it under the name res.
        spw.println(indent + "BERConstructed* res = new BERConstructed();");
    }

    /**
     * Do encode method end-specific stuff.
     */
    @Override
    protected void endEncodeMethod() throws Exception {
        spw.println(indent + "return res;");
        indent = CPPBERHelper.decIndent(indent);
        spw.println(indent + "}");
    }

    /**
     * Do decode method begin-specific staff.
     */
    @Override
    protected void startDecodeMethod() throws Exception {
        String cppClsName = CPPBERHelper.getCPPClassName(target);
        spw.println();
        // The generated decode fills the object passed in as res and returns that same pointer.
        spw.println(cppClsName + "* " + cppClsName + SUFFIX + "::decode(BERConstructed* value, " + cppClsName + "* res)");
        spw.println("{");
        indent = CPPBERHelper.incIndent(indent);
        spw.println(indent + "int p = 0;");
    }

    /**
     * Do decode method end-specific stuff.
     */
    @Override
    protected void endDecodeMethod() throws Exception {
        spw.println(indent + "return res;");
        indent = CPPBERHelper.decIndent(indent);
        spw.println(indent + "}");
    }

    /**
     * Writes an encode statement for the field.
     *
     * @param type The field class
     * @param propertyDescriptor The field property descriptor
     * @param res The encoding result variable name
     */
    @Override
    protected void writeFieldEncode(Class type, Object propertyDescriptor, String res) throws Exception {
        String var;
        // Builds the C++ member access. A property uses its display name and a field its name,
        // e.g. field count gives value->count. Any other object is used verbatim as the
        // expression.
        if (propertyDescriptor instanceof PropertyDescriptor) {
            var = "value->" + ((PropertyDescriptor) propertyDescriptor).getDisplayName();
        } else if (propertyDescriptor instanceof Field) {
            var = "value->" + ((Field) propertyDescriptor).getName();
        } else {
            var = String.valueOf(propertyDescriptor);
        }
        CPPVar cppVar = CPPVarFactory.getInstance().createVar(desc, type, var, false);
        cppVar.writeEncode(this.spw, res, this.indent, this.includes);
    }

    /**
     * Writes a decode statement for the field.
     *
     * @param type The field class
     * @param propertyDescriptor The field property descriptor
     * @param ber The encoded structure
     * @param berIndex The encoded field index in the parent
     */
    @Override
    protected void writeFieldDecode(Class type, Object propertyDescriptor, String ber, String berIndex) throws Exception {
        String var;
        if (propertyDescriptor instanceof PropertyDescriptor) {
            // Decode writes into res, the target object parameter of the generated decode, e.g.
            // field count gives res->count.
            var = "res->" + ((PropertyDescriptor) propertyDescriptor).getDisplayName();
        } else if (propertyDescriptor instanceof Field) {
            var = "res->" + ((Field) propertyDescriptor).getName();
        } else {
            var = String.valueOf(propertyDescriptor);
        }
        CPPVar cppVar = CPPVarFactory.getInstance().createVar(desc, type, var, false);
        cppVar.writeDecode(this.spw, ber, berIndex, this.indent, this.includes);
    }

    /**
     * Calculates codec class name: the C++ class name followed by
     * the codec suffix.
     *
     * @return The calculated class name
     * @see CPPBERHelper#getCPPClassName(Class)
     */
    public String getCodecName() {
        String cppClsName = CPPBERHelper.getCPPClassName(target);
        // E.g. target class B yields B_Ber.
        return cppClsName + SUFFIX;
    }

    /**
     * Calculates file name for the generated class: the codec class name,
     * prefixed by the C++ namespace if one is used in file names.
     *
     * @return The calculated file name
     * @see CPPBERHelper#getShortFileName(String, String)
     */
    public String getCodecFileName() {
        // E.g. namespace ns and class B give nsB_Ber. With no namespace, or with
        // PROP_NO_CPPNS_IN_FILE_NAME set, the result is just B_Ber.
        return CPPBERHelper.getShortFileName(((CPPBERDescriptor) desc).getCppNamespace(),
                getCodecName());
    }

}
