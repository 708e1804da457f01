/*
 * Generates C++ code for a Java char or Character, held as a plain C++ char.
 */
package mellano.awsi.ber.gen.cpp.axis;

import mellano.awsi.ber.gen.BERDescriptor;
import mellano.awsi.ber.gen.cpp.CPPVar;

import java.io.PrintWriter;
import java.util.Map;

/**
 * Generates C++ variables declaration and BERCodec class code.
 *
 */
public class CPPCharVar extends CPPVar
{
    public CPPCharVar(BERDescriptor desc, String name, boolean isArrayComponent)
    {
        super(desc, name,  isArrayComponent);
    }

    public String getTypeName()
    {
        return "char";
    }

    public String getArrayType()
    {
        return "char_Array";
    }

    public String getSetNullValueExpression(String varName)
    {
        // The doubled backslash in the Java literal prints a single one, so the generated code
        // assigns the character literal '\0' when the child is null.
        return varName + " = '\\0'";
    }

    protected void writeFieldEncode(PrintWriter pw, String berContainer, String indent,
            Map includes) throws Exception
    {
        pw.println(indent + berContainer + "->addChild(char2BER(" + name + "));");
    }

    protected void writeFieldDecode(PrintWriter pw , String berVar, String indent,
            Map includes) throws Exception
    {
        pw.println(indent + name + " = BER2char(" + berVar + ");");
    }

}
