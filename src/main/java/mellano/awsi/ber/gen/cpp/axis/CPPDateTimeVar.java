/*
 * Generates C++ code for a Java Date or Calendar, held as an xsd__dateTime struct.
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
public class CPPDateTimeVar extends CPPVar
{
    public CPPDateTimeVar(BERDescriptor desc, String name, boolean isArrayComponent)
    {
        super(desc, name,  isArrayComponent);
    }

    public String getTypeName()
    {
        return "xsd__dateTime";
    }

    public String getArrayType()
    {
        return "xsd__dateTime_Array";
    }

    public String getSetNullValueExpression(String varName)
    {
        // Because the value is a struct, a null child zeroes it with memset instead of assigning
        // 0.
        return "memset(&" + varName + ", 0, sizeof(" + getTypeName() + "))";
    }

    protected void writeFieldEncode(PrintWriter pw, String berContainer, String indent,
            Map includes) throws Exception
    {
        // Both conversion helpers take the struct's address, and BER2time writes the decoded value
        // through it.
        pw.println(indent + berContainer + "->addChild(time2BER(&" + name + "));");
    }

    protected void writeFieldDecode(PrintWriter pw , String berVar, String indent,
            Map includes) throws Exception
    {
        pw.println(indent + "BER2time(&" + name + ", " + berVar + ");");
    }

}
