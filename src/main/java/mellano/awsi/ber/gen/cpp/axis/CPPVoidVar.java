package mellano.awsi.ber.gen.cpp.axis;

import mellano.awsi.ber.BERException;
import mellano.awsi.ber.gen.BERDescriptor;
import mellano.awsi.ber.gen.cpp.CPPVar;

import java.io.PrintWriter;
import java.util.Map;

/**
 * BER generator (for stubs and for skeletons). 
 * 
 * Generated code for the BER variable of C++ language primitive 'void' type.
 *
 */
public class CPPVoidVar extends CPPVar {

	/**
	 * 
	 * Constructor. 
	 *
	 */
	public CPPVoidVar(BERDescriptor desc, String name, boolean isArrayComponent) {
		super(desc, name, isArrayComponent);
	}

	/**
	 * 
	 * Get C++ variable declaration type.
	 *
	 */
	public String getTypeName() {
		return "void";
	}

    public String getArrayType() {
        // A void variable has no array form, so the array type is the plain name "void".
        return getTypeName();
    }

	/**
	 * 
	 * Write implementation of BER encoding of this field.
	 *
	 */
	protected void writeFieldEncode(PrintWriter pw, String berContainer, String indent, Map includes) throws Exception {
		// Code generation stops when a void variable is encoded. Callers must leave out void
		// variables, such as a void return, before requesting their encoding.
		throw new BERException("C++ code generation error: 'void' variable " + name + " cannot be encoded!");
	}

	/**
	 * 
	 * Write implementation of BER decoding of this field.
	 *
	 */
	protected void writeFieldDecode(PrintWriter pw, String berVar, String indent, Map includes) throws Exception {
		// Decoding a void variable fails in the same way.
		throw new BERException("C++ code generation error: 'void' variable " + name + " cannot be decoded!");
	}

}
