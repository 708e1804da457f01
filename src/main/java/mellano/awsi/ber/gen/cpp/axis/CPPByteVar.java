/*
 * Generates C++ code for a Java byte or Byte, held as unsigned char and converted with byte2BER
 * and BER2byte; a null child leaves it 0.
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
public class CPPByteVar extends CPPVar
{
    public CPPByteVar(BERDescriptor desc, String name, boolean isArrayComponent)
    {
        super(desc, name,  isArrayComponent);
    }

    public String getTypeName()
    {
        return "unsigned char";
    }

    public String getArrayType()
    {
        // CPPArrayVar checks for this name to switch to the __size and __ptr fields.
        return "xsd__base64Binary";
    }


    protected void writeFieldEncode(PrintWriter pw, String berContainer, String indent,
            Map includes) throws Exception
    {
        pw.println(indent + berContainer + "->addChild(byte2BER(" + name + "));");
    }

    protected void writeFieldDecode(PrintWriter pw , String berVar, String indent,
            Map includes) throws Exception
    {
        pw.println(indent + name + " = BER2byte(" + berVar + ");");
    }

}
