package mellano.awsi.ber.gen.cpp.axis;

import mellano.awsi.ber.gen.BERDescriptor;
import mellano.awsi.ber.gen.cpp.CPPVar;

import java.io.PrintWriter;
import java.util.Map;

/**
 * BER generator (for stubs and for skeletons). 
 * 
 * Generated code for the BER variable of C++ language primitive type of String.
 *
 */
public class CPPStringVar extends CPPVar {

	/**
	 * 
	 * Constructor. 
	 *
	 */
	public CPPStringVar(BERDescriptor desc, String name, boolean isArrayComponent) {
		super(desc, name, isArrayComponent);
	}

	/**
	 * 
	 * Get C++ variable declaration type.
	 *
	 */
	public String getTypeName() {
		return "xsd__string";
	}

    public String getArrayType() {
        return "xsd__string_Array";
    }
    
    public int getRefCount() {
        return 1;
    }

	/**
	 * 
	 * Write implementation of BER encoding of this field.
	 *
	 */
	protected void writeFieldEncode(PrintWriter pw, String berContainer, String indent, Map includes) throws Exception {
		// The C++ variable is wrapped in a new String, with false as the second argument, before
		// string2BER receives it. What the flag does depends on the C++ String class.
		pw.println(indent + berContainer + "->addChild(string2BER(new String(" + name + ", false)));");
	}

	/**
	 * 
	 * Write implementation of BER decoding of this field.
	 *
	 */
	protected void writeFieldDecode(PrintWriter pw, String berVar, String indent, Map includes) throws Exception {
                // The decoded value is read from the value member of BER2string's result, not from
                // the result itself.
                pw.println(indent + name + " = BER2string(" + berVar + ")->value;");
	}

}
