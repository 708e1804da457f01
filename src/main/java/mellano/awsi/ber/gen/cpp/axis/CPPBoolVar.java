/*
 * Generates C++ code for a Java boolean or Boolean, held as xsd__boolean.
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
public class CPPBoolVar extends CPPVar
{
	public CPPBoolVar(BERDescriptor desc, String name, boolean isArrayComponent)
	{
        super(desc, name,  isArrayComponent);
	}

    public String getTypeName()
    {
        return "xsd__boolean";
    }

    public String getArrayType()
    {
        return "xsd__boolean_Array";
    }

    /**
     * A null child leaves the value false_ instead of the inherited 0.
     */
    public String getSetNullValueExpression(String varName)
    {
        return varName + " = false_";
    }

    protected void writeFieldEncode(PrintWriter pw, String berContainer, String indent,
            Map includes) throws Exception
    {
        pw.println(indent + berContainer + "->addChild(new BERBool(" + name + "));");
    }

    protected void writeFieldDecode(PrintWriter pw , String berVar, String indent,
            Map includes) throws Exception
    {
        // The result of BER2bool goes through a conditional, so the variable only ever receives
        // the constants true_ or false_.
        pw.println(indent + name + " = BER2bool(" + berVar + ") ? true_ : false_;");
    }
}
