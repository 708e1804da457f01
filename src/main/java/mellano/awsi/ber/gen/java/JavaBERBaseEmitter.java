package mellano.awsi.ber.gen.java;

import mellano.awsi.ber.Oid;
import mellano.awsi.ber.gen.BERDescriptor;

import java.lang.reflect.Method;

/**
 * BER generator (for stubs). 
 * Generates the service base class holding the method OIDs and triggers
 * codec generation for the non-JDK argument and result types of the service methods.
 *
 */
public class JavaBERBaseEmitter extends JavaBEREmitter {

	public static final String SUFFIX = "_Ber";
	
	/**
	 * Emitter of the BER codec of types that are arguments and results of the service methods 
	 * and of the types they contain. 
	 */
	private JavaBERCodecEmitter codecEmitter;


	/**
	 * Constructor.
	 * @param desc Options for the generation process
	 */
	public JavaBERBaseEmitter(BERDescriptor desc) {
		super(desc);
	}
	
	/**
	 * Writing base class methods definitions.
	 */
	protected void writeMethods(Method[] methods) throws Exception {
		for(int i = 0; i < methods.length; i++) {
			String mname = methods[i].getName();
			// Each OID is {0, n}, where n is the 1-based position in the methods array. For
			// example, the third method gets {0, 3}. Reordering the methods changes every later
			// OID.
			pw.println(indent + "public final static " + Oid.class.getName() + " OID_" + mname + " = new mellano.awsi.ber.Oid(new int[] {0, " + (i + 1) + "});");
			Class[] ps = methods[i].getParameterTypes();
			for(int j = 0; j < ps.length; j++) writeCodec(ps[j]);
			writeCodec(methods[i].getReturnType());
		}
	} 
	
	/**
	 * Getting base class name suffix.
	 */
	protected String getSuffix() {
		return SUFFIX;
	}

	/**
	 * Activating the codec emitter for the type, skipping primitives and JDK classes.
	 */
	private void writeCodec(Class type) throws Exception {
		// Primitives are skipped, including void.class. JDK classes are skipped as well.
		if (type == null) return;
		// Only one array level is removed before these checks.
		if (type.isArray()) type = type.getComponentType();
		if (type.isPrimitive()) return;
		String name = type.getName();
		if (name.startsWith("java.") || name.startsWith("javax.")) return;
		// The codec emitter is created on the first non-JDK type and reused for all later ones.
		if (codecEmitter == null) codecEmitter = new JavaBERCodecEmitter(desc);
		codecEmitter.writeCodec(type);
	}

}
