/*
 * Generates C++ code for a Java double or Double, held as a C++ double; a null child leaves it 0
 * through the inherited null expression.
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
public class CPPDoubleVar extends CPPVar
{
    public CPPDoubleVar(BERDescriptor desc, String name, boolean isArrayComponent)
    {
        super(desc, name,  isArrayComponent);
    }

    public String getTypeName()
    {
        return "double";
    }

    public String getArrayType()
    {
        // Arrays of doubles use this struct with its m_Size and m_Array fields.
        return "xsd__double_Array";
    }

    protected void writeFieldEncode(PrintWriter pw, String berContainer, String indent,
            Map includes) throws Exception
    {
        pw.println(indent + berContainer + "->addChild(double2BER(" + name + "));");
    }

    protected void writeFieldDecode(PrintWriter pw , String berVar, String indent,
            Map includes) throws Exception
    {
        pw.println(indent + name + " = BER2double(" + berVar + ");");
    }

}
