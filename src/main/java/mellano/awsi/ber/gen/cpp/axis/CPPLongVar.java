/*
 * Generates C++ code for a Java long, Long or BigInteger, held as a C++ long; a null child leaves
 * it 0 through the inherited null expression.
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
public class CPPLongVar extends CPPVar
{
    public CPPLongVar(BERDescriptor desc, String name, boolean isArrayComponent)
    {
        super(desc, name,  isArrayComponent);
    }

    public String getTypeName()
    {
        return "long";
    }

    public String getArrayType()
    {
        return "xsd__long_Array";
    }

    protected void writeFieldEncode(PrintWriter pw, String berContainer, String indent,
            Map includes) throws Exception
    {
        String buf = nextVar();
        pw.println(indent + "char* " + buf + " = new char[" + "MAX_BUF" + "];");

        pw.println(indent + "sprintf(" + buf + ", \"%ld\", " + name + ");");
        pw.println(indent + "delete[] " + buf + ";");
        // The value added to the container is built by long2BER directly from the variable.
        pw.println(indent + berContainer + "->addChild(long2BER(" + name + "));");
    }


    protected void writeFieldDecode(PrintWriter pw , String berVar, String indent,
            Map includes) throws Exception
    {
        // Because the factory maps BigInteger here, such fields are also read back through
        // BER2long.
        pw.println(indent + name + " = BER2long(" + berVar + ");");
    }
}
