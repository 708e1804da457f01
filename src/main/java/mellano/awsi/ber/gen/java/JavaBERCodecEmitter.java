package mellano.awsi.ber.gen.java;

import mellano.awsi.ber.BERConstructed;
import mellano.awsi.ber.StringHelper;
import mellano.awsi.ber.gen.BERCodecEmitter;
import mellano.awsi.ber.gen.BERDescriptor;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * BER generator (for stubs and for skeletons). 
 * Generates BER codec classes for the structure class types contained in the argument and result types of the service methods.
 * The codec class is named after the structure class with the suffix _Ber.
 *
 */
public class JavaBERCodecEmitter extends BERCodecEmitter {
		
	public static final String SUFFIX = "_Ber";
	
	protected PrintWriter pw;
	protected int varCounter;

	/**
	 * Holds the non-public fields accessed through reflection, keyed by field name. The field
	 * encode and decode steps fill it, and endFile writes it out and then clears it. A field used
	 * in both encode and decode is stored once.
	 */
	private Map accessibleFields = new HashMap();

	
	/**
	 * 
	 * Constructor.
	 * 
	 * @param desc Options for the code generation
	 *
	 */
	public JavaBERCodecEmitter(BERDescriptor desc) {
		super(desc);
	}

	/**
	 * Writing the code generation process initialization code.
	 */
        protected void startFile() throws Exception {
                // For example, target com.x.Foo gives the codec class com.x.Foo_Ber.
                String dataTypeName = target.getName() + SUFFIX;

                String outdir = desc.getOutdir();

                if(desc.isVerbose()) {
                        File f = new File(outdir);
                        System.out.println("Java codec emitter: writing class " + dataTypeName + " to " + f.getAbsolutePath());
                }

                pw = JavaBERHelper.getClassWriter(outdir, dataTypeName);
                JavaBERHelper.writeHeader(pw, getClass().getName());
                JavaBERHelper.startClassFile(pw, dataTypeName, null, null);
                // This raises the indent for the class body; endFile lowers it again.
                indent = JavaBERHelper.incIndent(indent);
        }


	/**
	 * Writing the method of starting the generation of the method definition of BER encoding of the class.
	 */
	protected void startEncodeMethod() throws Exception {
		// varCounter starts from 0 in each generated method.
		varCounter = 0;
		String clsName = target.getName();
		pw.println();
		pw.println(indent + "public static mellano.awsi.ber.BERConstructed encode(" + clsName + " value) { ");
		indent = JavaBERHelper.incIndent(indent);
		pw.println(indent + BERConstructed.class.getName() + " res = new " + BERConstructed.class.getName() + "();");
	}


	/**
	 * Writing the method of finishing the generation of the method definition of BER encoding of the class.
	 */
	protected void endEncodeMethod() throws Exception {
		pw.println(indent + "return res;");
		indent = JavaBERHelper.decIndent(indent);
		pw.println(indent + "}");
	}


	/**
	 * Writing the method of starting the generation of the method definition of BER decoding of the class.
	 */
	protected void startDecodeMethod() throws Exception {
		varCounter = 0;
		String clsName = target.getName();
		pw.println();
		// The generated decode fills the caller-supplied res instance and returns that same
		// instance.
		pw.println(indent + "public static " + clsName + " decode(mellano.awsi.ber.BERConstructed value, " + clsName + " res) { ");
		indent = JavaBERHelper.incIndent(indent);
		pw.println(indent + "int p = 0;");
	}


	/**
	 * Writing the method of finishing the generation of the method definition of BER decoding of the class.
	 */
	protected void endDecodeMethod() throws Exception {
		pw.println(indent + "return res;");
		indent = JavaBERHelper.decIndent(indent);
		pw.println(indent + "}");
	}


	/**
	 * Writing the code generating the field encoding of the structure class.
	 */
	protected void writeFieldEncode(Class type, Object propertyDescriptor, String res) throws Exception {
		String tname = JavaBERHelper.getTextClassName(type.getName());

		String readExp = null;
		boolean catchIllegalAccessException = false;
		// A bean property is read through its getter, and a public field is read directly. A
		// non-public field is read through a reflective Field. Any other object's string form is
		// used unchanged as the read expression.
		if(propertyDescriptor instanceof PropertyDescriptor) {
			Method m = ((PropertyDescriptor)propertyDescriptor).getReadMethod();
			// A property without a getter leaves readExp null, so it is not encoded.
			if(m != null) readExp = "value." + m.getName() + "()";
		}
		else if(propertyDescriptor instanceof Field) {
			Field field = (Field)propertyDescriptor;
			if(Modifier.isPublic(field.getModifiers())) readExp = "value." + field.getName();
			else {
				catchIllegalAccessException = true;
				String fname = field.getName();
				String fvar = getFieldVarName(fname);
				// Primitive fields use the typed accessor. For example, an int field "count" gives
				// f_count.getInt(value). Object fields use get with a cast.
				if(type.isPrimitive()) {
					String s = StringHelper.firstUpper(tname);
					readExp = fvar + ".get" + s + "(value)";
				} else {
					readExp = '(' + tname + ')' + fvar + ".get(value)";
				}
				accessibleFields.put(fname, new Fld(field, fvar));
			}
		}
		else readExp = String.valueOf(propertyDescriptor);

		if(readExp != null) {

			// Field.get and Field.set throw the checked IllegalAccessException, so reflective
			// access is wrapped in a try block that rethrows it as a RuntimeException.
			if(catchIllegalAccessException) {
				pw.println(indent + "try {");
				indent = JavaBERHelper.incIndent(indent);
			}

			JavaVar jvar = JavaVarFactory.getInstance().createVar(desc, type, null);
			// The value is first copied into a local of the field type, and the encoder then works
			// on that local.
			pw.println(indent + tname + ' ' + jvar.getName() + " = " + readExp + ';');
			jvar.writeEncode(pw, res, indent);
			
			if(catchIllegalAccessException) {
				indent = JavaBERHelper.decIndent(indent);
				pw.println(indent + "} catch(IllegalAccessException e) {");
				pw.println(indent + "    " + "throw new RuntimeException(e);");
				pw.println(indent + "}");
			}
		}
	}

	/**
	 * Writing the code generating the field decoding of the structure class.
	 */
	protected void writeFieldDecode(Class type, Object propertyDescriptor, String ber, String berIndex) throws Exception {
		// The decoded value is emitted into a local before the assignment below stores it.
		JavaVar jvar = JavaVarFactory.getInstance().createVar(desc, type, null);
		jvar.writeDecode(pw, ber, berIndex, indent); 
		String var = jvar.getName();

		String writeExp = null;
		boolean catchIllegalAccessException = false;
		if(propertyDescriptor instanceof PropertyDescriptor) {
			Method m = ((PropertyDescriptor)propertyDescriptor).getWriteMethod();
			// A property without a setter leaves writeExp null. The value is then decoded but
			// never stored.
			if(m != null) writeExp = "res." + m.getName() + '(' + var + ')';
		}
		else if(propertyDescriptor instanceof Field) {
			Field field = (Field)propertyDescriptor;

			if(Modifier.isPublic(field.getModifiers())) writeExp = "res." + field.getName() + " = " + var;
			else {
				catchIllegalAccessException = true;
				String fname = field.getName();
				String fvar = getFieldVarName(fname);
				// the decoded object is "res"; "value" is the BER input
				if(type.isPrimitive()) {
					String tname = JavaBERHelper.getTextClassName(type.getName());
					String s = StringHelper.firstUpper(tname);
					writeExp = fvar + ".set" + s + "(res, " + var + ')';
				} else {
					writeExp = fvar + ".set(res, " + var + ')';
				}
				accessibleFields.put(fname, new Fld(field, fvar));
			}
		}
		else writeExp = MessageFormat.format(String.valueOf(propertyDescriptor), new String[] {var});
		if(writeExp != null) {
			if(catchIllegalAccessException) {
				pw.println(indent + "try {");
				indent = JavaBERHelper.incIndent(indent);
			}

			pw.println(indent + writeExp + ';');
			
			if(catchIllegalAccessException) {
				indent = JavaBERHelper.decIndent(indent);
				pw.println(indent + "} catch(IllegalAccessException e) {");
				pw.println(indent + "    " + "throw new RuntimeException(e);");
				pw.println(indent + "}");
			}
		}
	}

	/**
	 * Writing the code finishing the generation of the sourcecode.
	 */
	protected void endFile() {
		try {
			JavaBERHelper.getTextClassName(target.getName());

			boolean writeStaticBlock = false;
			Iterator iter = accessibleFields.keySet().iterator();
			while(iter.hasNext()) {
				String fname = (String)iter.next();
				Fld fld = (Fld)accessibleFields.get(fname);
				// Each recorded field gets a static Field declaration, which is emitted before the
				// static block that initializes it.
				pw.println(indent + "private final static java.lang.reflect.Field " + fld.varName + ";");
				writeStaticBlock = true;
			}
			if(writeStaticBlock) {
				pw.println(indent + "static {");
				iter = accessibleFields.keySet().iterator();
				indent = JavaBERHelper.incIndent(indent);
				while(iter.hasNext()) {
					pw.println(indent + "try {");
					String fname = (String)iter.next();
					Fld fld = (Fld)accessibleFields.get(fname);
					// The lookup uses the field's declaring class, so private fields inherited
					// from a superclass are found too. setAccessible lets private fields be read
					// and written. A failed lookup throws during class initialization.
					pw.println(indent + "    " + fld.varName + " = " + fld.field.getDeclaringClass().getName() + ".class.getDeclaredField(\"" + fname + "\");");
					pw.println(indent + "    " + fld.varName + ".setAccessible(true);");
					pw.println(indent + "} catch(NoSuchFieldException e) {");
					pw.println(indent + "    " + "throw new RuntimeException(e);");
					pw.println(indent + "} catch(SecurityException e) {");
					pw.println(indent + "    " + "throw new RuntimeException(e);");
					pw.println(indent + '}');
				}
				indent = JavaBERHelper.decIndent(indent);
				pw.println(indent + "}");
			}
	
			indent = JavaBERHelper.decIndent(indent);
	
			// Closes the class body at column zero.
			pw.println("}");
	    	pw.close();
		} finally {
			// The map is cleared even if writing fails, so the next target starts with no recorded
			// fields.
			accessibleFields.clear();
		}
	}


	/**
	 * Building the name of the variable referencing the structure class member fields through the reflection mechanism.
	 */
	private String getFieldVarName(String fieldName) {
		// For example, field "amount" gives the variable name f_amount.
		return "f_" + fieldName;
	}


	/**
	 * Auxiliary class for encapsulation the structure class member field reflection data.
	 */
	private class Fld {
		Field field;
		String varName;
		Fld(Field field, String varName) {
			this.field = field;
			this.varName = varName;
		}
	}
}
