package mellano.awsi.ber.gen.cpp.axis;

import mellano.awsi.ber.gen.BERDescriptor;
import mellano.awsi.ber.gen.cpp.CPPVar;

import java.io.PrintWriter;
import java.util.Map;

/**
 * BER generator (for stubs and for skeletons). 
 * 
 * Generated code for the BER variable of C++ language primitive type of short.
 *
 */
public class CPPShortVar extends CPPVar {

	/**
	 * 
	 * Constructor. 
	 *
	 */
	public CPPShortVar(BERDescriptor desc, String name, boolean isArrayComponent) {
		super(desc, name, isArrayComponent);
	}

	/**
	 * 
	 * Get C++ variable declaration type.
	 *
	 */
	public String getTypeName() {
		return "short";
	}

	/**
	 * 
	 * Get C++ array type.
	 *
	 */
	public String getArrayType() {
		return "xsd__short_Array";
	}
	
	/**
	 * 
	 * Write implementation of BER encoding of this field.
	 *
	 */
	protected void writeFieldEncode(PrintWriter pw, String berContainer, String indent, Map includes) throws Exception {
		// The emitted C++ statement converts the variable with short2BER and appends the result as
		// a child of the named container.
		pw.println(indent + berContainer + "->addChild(short2BER(" + name + "));");
	}

	/**
	 * 
	 * Write implementation of BER decoding of this field.
	 *
	 */
	protected void writeFieldDecode(PrintWriter pw, String berVar, String indent, Map includes) throws Exception {
		// This mirrors the encoding: BER2short reads the element back and assigns it to the
		// variable of the same name.
		pw.println(indent + name + " = BER2short(" + berVar + ");");
	}

}
