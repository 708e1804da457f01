package mellano.awsi.ber.gen.java;

import mellano.awsi.ber.BERConstructed;
import mellano.awsi.ber.gen.BERDescriptor;

import java.io.PrintWriter;

/**
 * BER generator (for stubs and for skeletons). 
 * 
 * Generated code for the BER variable of Java language array type.
 *
 */
public class JavaArrayVar extends JavaVar {

	/**
	 * Java language base type variable of this array component.
	 */
	protected JavaVar componentVar;

	/**
	 * 
	 * Constructor. 
	 *
	 */
	public JavaArrayVar(BERDescriptor desc, Class type, String name, JavaVar componentVar) {
		super(desc, type, name);
		this.componentVar = componentVar;
	}
                                
	/**
	 * 
	 * Write implementation of BER encoding of this field.
	 *
	 */
	public void writeFieldEncode(PrintWriter pw, String berContainer, String indent) throws Exception {
		// The elements are collected in a new constructed container, which is added to
		// berContainer only after the loop has been emitted.
		String berVarA = nextVar();
		pw.println(indent + BERConstructed.class.getName() + ' ' + berVarA + " = new " + BERConstructed.class.getName() + "();");
		
		// The loop index is a freshly generated variable name.
		String i = nextVar();
		pw.println(indent + "for(int " + i + " = 0; " + i + " < " + name + ".length; " + i + "++) {");
		indent = JavaBERHelper.incIndent(indent);
		// The shared component variable is renamed to the element expression, so its name stays
		// changed after this method returns.
		componentVar.setName(name + '[' + i + ']');
		componentVar.writeEncode(pw, berVarA, indent);
		indent = JavaBERHelper.decIndent(indent);
		pw.println(indent + "}");
		pw.println(indent + berContainer + ".addChild(" + berVarA + ");");
	}

	/**
	 * 
	 * Write implementation of BER decoding of this field.
	 *
	 */
	public void writeFieldDecode(PrintWriter pw, String berVar, String indent) throws Exception {
		// The array length comes from the children count, so an empty container decodes to a
		// zero-length array.
		String vbera = nextVar();
		String varsz = nextVar();
		pw.println(indent + BERConstructed.class.getName() + ' ' + vbera + " = (" + BERConstructed.class.getName() + ')' + berVar + ';');
		pw.println(indent + "int " + varsz + " = " + vbera + ".getChildrenCount();");
		
		String tname = componentVar.getTypeName();
		pw.println(indent + name + " = new " + tname + '[' + varsz + "];");

		String i = nextVar();
		pw.println(indent + "for(int " + i + " = 0; " + i + " < " + varsz + "; " + i + "++) {");
		indent = JavaBERHelper.incIndent(indent);
		componentVar.setName(name + "[" + i + ']');
		componentVar.writeDecode(pw, vbera, i, indent);
		indent = JavaBERHelper.decIndent(indent);
		pw.println(indent + "}");
	}

}
