/*
 * Generates Java source text that encodes one variable into a BER container and decodes it back,
 * picking the BER representation from the variable's Java class. writeEncode and writeDecode wrap
 * the type-specific writeFieldEncode and writeFieldDecode with null handling: a null reference is
 * written as BERNull.NULL, and on decode a TT_NULL child gives the type's null value. A variable
 * created or renamed without a name gets a generated "v<n>" name from a counter shared by all
 * instances, and only such variables get a local declaration in decode output. Any other class
 * outside java. and javax. gets its own codec generated through JavaBERCodecEmitter, and the
 * emitted code calls that class's "_Ber" encode and decode.
 */
package mellano.awsi.ber.gen.java;

import mellano.awsi.ber.BERBool;
import mellano.awsi.ber.BERConstructed;
import mellano.awsi.ber.BERException;
import mellano.awsi.ber.BERInt;
import mellano.awsi.ber.BERString;
import mellano.awsi.ber.BERTypes;
import mellano.awsi.ber.BERValue;
import mellano.awsi.ber.gen.BERDescriptor;
import mellano.awsi.ber.gen.Var;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.Calendar;

public class JavaVar extends Var {
    /**
     * Static, so every JavaVar and every emitter draws names from one sequence; it is never reset,
     * which keeps generated names distinct within a run.
     */
    private static long varCounter = 0;
    protected Class type;
    protected String name;
    protected BERDescriptor desc;
    /**
     * True only when the name was generated, because such a variable does not yet exist in the
     * emitted code and writeDecode must declare it.
     */
    protected boolean writeDeclaration;

    public JavaVar(BERDescriptor desc, Class type, String name) {
        this.type = type;
        // A null name means a temporary: the first such call yields "v0", the next "v1", and so
        // on.
        if(name == null) {
            name = nextVar();
            writeDeclaration = true;
        } else {
            writeDeclaration = false;
        }
        this.name = name;
        this.desc = desc;
    }
    
    
    /**
     * The result is source text assigned in the TT_NULL branch of writeDecode: "null" for
     * references, "false" for boolean, and a cast zero otherwise, e.g. int gives "(int)0" and char
     * gives "(char)0".
     */
    public String getNullValue() {
        if(!type.isPrimitive()) return "null";
        // primitive type
        if(type == boolean.class) return "false";
        return '(' + type.getName() + ")0";
    }    

    /**
     * Changes only the class; name and writeDeclaration stay as they were.
     */
    public void setType(Class type) {
        this.type = type;
    }

    /**
     * Same rule as the constructor: null picks a fresh generated name and turns on the
     * declaration, a given name turns it off.
     */
    public void setName(String name) {
        if(name == null) {
            name = nextVar();
            writeDeclaration = true;
        } else {
            writeDeclaration = false;
        }
        this.name = name;
    }

    public Class getType() {
        return type;
    }
    
    /**
     * Used as the declared type of the local that writeDecode emits.
     */
    public String getTypeName() {
        return JavaBERHelper.getTextClassName(getType().getName());
    }
    
    public String getName() {
        return name;
    }

    /**
     * Post-increment, so the returned suffix is the value before the step.
     */
    protected static String nextVar() {
        return "v" + (varCounter++);
    }


    /**
     * Reference types get a null check in the emitted code that adds BERNull.NULL in place of the
     * value, so the child still takes a position and the decoder sees TT_NULL at that index.
     * Primitives cannot be null and go straight to the field encode.
     */
    public void writeEncode(PrintWriter pw, String berContainer, String indent) throws Exception {
      boolean ref = !type.isPrimitive();
      if(ref) {
        pw.println(indent + "if(" + name + " == null) {");
        pw.println(indent + "    " + berContainer +".addChild(mellano.awsi.ber.BERNull.NULL);");
        pw.println(indent + "} else {");
        // The increment here and the decrement below must pair up so the closing brace lines up
        // with the opening "if".
        indent = JavaBERHelper.incIndent(indent);
      }

      writeFieldEncode(pw, berContainer, indent);
      if(ref) {
        indent = JavaBERHelper.decIndent(indent);
        pw.println(indent + "}");
      }
    }

    /**
     * Emits a fetch of the child at berIndex into a fresh local (which uses up one counter value),
     * an optional declaration of the target, then a branch on the tag. The declaration has no
     * initializer; both branches assign the variable, so the emitted code compiles under definite
     * assignment.
     */
    public void writeDecode(PrintWriter pw, String berContainer, String berIndex, String indent) throws Exception {
        String berVar = nextVar();
        pw.println(indent + BERValue.class.getName() + ' ' + berVar + " = " + berContainer + ".getChild(" + berIndex + ");");
        if(writeDeclaration) {
            String typeName = getTypeName();
            pw.println(indent + typeName + ' ' + name + ';');
        }

        pw.println(indent + "if(" + berVar + ".getTag() != " + BERTypes.class.getName() + ".TT_NULL) {");
        writeFieldDecode(pw, berVar, indent + "    ");
        pw.println(indent + "} else {");
        String nullValue = getNullValue();
        pw.println(indent + "    " + name + " = " + nullValue + ';');
        pw.println(indent + '}');
    }


    /**
     * Integral types up to int, char, and their wrappers go to BERInt; boolean goes to BERBool;
     * long, float, double and BigInteger go to BERString via String.valueOf, e.g. a long 42
     * becomes the string "42"; Date and Calendar are sent as their millisecond count in text.
     * Wrapper branches unbox explicitly.
     */
    public void writeFieldEncode(PrintWriter pw, String berContainer, String indent) throws Exception {
        // A null or void class has no value to encode, so generation stops here with a
        // BERException.
        if(type == null || type == Void.TYPE) {
            throw new BERException("Java code generation error: 'void' variable " + name + " cannot be encoded!");
        }
        
        if(type == Byte.TYPE) {
            pw.println(indent + berContainer + ".addChild(new " + BERInt.class.getName() + '(' + name + "));");
        } else if(type == Byte.class) {
            pw.println(indent + berContainer + ".addChild(new " + BERInt.class.getName() + '(' + name + ".byteValue()));");

        } else if(type == Boolean.TYPE) {
            pw.println(indent + berContainer + ".addChild(new " + BERBool.class.getName() + '(' + name + "));");
        } else if(type == Boolean.class) {
            pw.println(indent + berContainer + ".addChild(new " + BERBool.class.getName() + '(' + name + ".booleanValue()));");

        } else if(type == Character.TYPE) {
            pw.println(indent + berContainer + ".addChild(new " + BERInt.class.getName() + '(' + name + "));");
        } else if(type == Character.class) {
            pw.println(indent + berContainer + ".addChild(new " + BERInt.class.getName() + '(' + name + ".charValue()));");

        } else if(type == Short.TYPE) {
            pw.println(indent + berContainer + ".addChild(new " + BERInt.class.getName() + '(' + name + "));");
        } else if(type == Short.class) {
            pw.println(indent + berContainer + ".addChild(new " + BERInt.class.getName() + '(' + name + ".shortValue()));");

        } else if(type == Integer.TYPE) {
            pw.println(indent + berContainer + ".addChild(new " + BERInt.class.getName() + '(' + name + "));");
        } else if(type == Integer.class) {
            pw.println(indent + berContainer + ".addChild(new " + BERInt.class.getName() + '(' + name + ".intValue()));");

        } else if(type == Long.TYPE) {
            // Text form here is paired with Long.parseLong in writeFieldDecode; changing one side
            // without the other breaks round trips.
            pw.println(indent + berContainer + ".addChild(new " + BERString.class.getName() + "(String.valueOf(" + name + ")));");
        } else if(type == Long.class) {
            pw.println(indent + berContainer + ".addChild(new " + BERString.class.getName() + "(String.valueOf(" + name + ")));");

        } else if(type == Float.TYPE) {
            pw.println(indent + berContainer + ".addChild(new " + BERString.class.getName() + "(String.valueOf(" + name + ")));");
        } else if(type == Float.class) {
            pw.println(indent + berContainer + ".addChild(new " + BERString.class.getName() + "(String.valueOf(" + name + ")));");

        } else if(type == Double.TYPE) {
            pw.println(indent + berContainer + ".addChild(new " + BERString.class.getName() + "(String.valueOf(" + name + ")));");
        } else if(type == Double.class) {
            pw.println(indent + berContainer + ".addChild(new " + BERString.class.getName() + "(String.valueOf(" + name + ")));");

        } else if(type == BigInteger.class) {
            pw.println(indent + berContainer + ".addChild(new " + BERString.class.getName() + "(String.valueOf(" + name + ")));");

        } else if(type == String.class) {
            pw.println(indent + berContainer + ".addChild(new " + BERString.class.getName() + '(' + name + "));");

        } else if(type == java.util.Date.class) {
            pw.println(indent + berContainer + ".addChild(new " + BERString.class.getName() + "(String.valueOf(" + name + ".getTime())));");

        } else if(type == java.util.Calendar.class) {
            pw.println(indent + berContainer + ".addChild(new " + BERString.class.getName() + "(String.valueOf(" + name + ".getTimeInMillis())));");

        } else {
            // Fallback for all classes not listed above. Standard-library classes are refused
            // since no codec is generated for them; any other class gets its codec written first,
            // then the emitted line calls it, e.g. a type Foo with variable v3 gives
            // "Foo_Ber.encode(v3)".
            String tname = JavaBERHelper.getTextClassName(type.getName());
            if(tname.startsWith("java.") || tname.startsWith("javax.")) {
                throw new BERException("BEREmitter error - cannot encode type: " + type);
            }
            
            JavaBERCodecEmitter newEmitter = new JavaBERCodecEmitter(desc);
            newEmitter.writeCodec(type);
            pw.println(indent + berContainer + ".addChild(" + tname + "_Ber.encode(" + name + "));");
        }
    }
    

    /**
     * Mirrors writeFieldEncode branch by branch: berVar is cast to the BER class that encode
     * produced and converted back, with narrow types cast down from the BERInt value. Both methods
     * must stay in step.
     */
    public void writeFieldDecode(PrintWriter pw, String berVar, String indent) throws Exception {
        if(type == null || type == Void.TYPE) {
            throw new BERException("Java code generation error: 'void' variable " + name + " cannot be decoded!");
        }
        
        if(type == Byte.TYPE) {
            pw.println(indent + name + " = (byte)((" + BERInt.class.getName() + ")" + berVar + ").getValue();");
        } else if(type == Byte.class) {
            pw.println(indent + name + " = new Byte((byte)((" + BERInt.class.getName() + ")" + berVar + ").getValue());");

        } else if(type == Boolean.TYPE) {
            pw.println(indent + name + " = ((" + BERBool.class.getName() + ")" + berVar + ").getValue();");
        } else if(type == Boolean.class) {
            pw.println(indent + name + " = new Boolean(((" + BERBool.class.getName() + ")" + berVar + ").getValue());");

        } else if(type == Character.TYPE) {
            pw.println(indent + name + " = (char)((" + BERInt.class.getName() + ")" + berVar + ").getValue();");
        } else if(type == Character.class) {
            pw.println(indent + name + " = new Character((char)((" + BERInt.class.getName() + ")" + berVar + ").getValue());");

        } else if(type == Short.TYPE) {
            pw.println(indent + name + " = (short)((" + BERInt.class.getName() + ")" + berVar + ").getValue();");
        } else if(type == Short.class) {
            pw.println(indent + name + " = new Short((short)((" + BERInt.class.getName() + ")" + berVar + ").getValue());");

        } else if(type == Integer.TYPE) {
            pw.println(indent + name + " = ((" + BERInt.class.getName() +")" + berVar + ").getValue();");
        } else if(type == Integer.class) {
            pw.println(indent + name + " = new Integer(((" + BERInt.class.getName() + ")" + berVar + ").getValue());");

        } else if(type == Long.TYPE) {
            // The emitted parse throws NumberFormatException at run time if the BER string is not
            // a valid long.
            pw.println(indent + name + " = Long.parseLong(((" + BERString.class.getName() + ")" + berVar + ").getValue());");
        } else if(type == Long.class) {
            pw.println(indent + name + " = new Long(((" + BERString.class.getName() + ")" + berVar + ").getValue());");

        } else if(type == Float.TYPE) {
            pw.println(indent + name + " = Float.parseFloat(((" + BERString.class.getName() + ")" + berVar + ").getValue());");
        } else if(type == Float.class) {
            pw.println(indent + name + " = new Float(((" + BERString.class.getName() + ")" + berVar + ").getValue());");

        } else if(type == Double.TYPE) {
            pw.println(indent + name + " = Double.parseDouble(((" + BERString.class.getName() + ")" + berVar + ").getValue());");
        } else if(type == Double.class) {
            pw.println(indent + name + " = new Double(((" + BERString.class.getName() + ")" + berVar + ").getValue());");

        } else if(type == BigInteger.class) {
            pw.println(indent + name + " = new java.math.BigInteger(((" + BERString.class.getName() + ")" + berVar + ").getValue());");

        } else if(type == String.class) {
            pw.println(indent + name + " = ((" + BERString.class.getName() + ")" + berVar + ").getValue();");

        } else if(type == java.util.Date.class) {
            pw.println(indent + name + " = new java.util.Date(Long.parseLong(((" + BERString.class.getName() + ")" + berVar + ").getValue()));");

        } else if(type == java.util.Calendar.class) {
            // Calendar needs two statements: an instance from getInstance, then its time set from
            // the decoded milliseconds.
            pw.println(indent + name + " = " + Calendar.class.getName() + ".getInstance();");
            pw.println(indent + name + ".setTimeInMillis(Long.parseLong(((" + BERString.class.getName() + ")" + berVar + ").getValue()));");

        } else {
            String tname = JavaBERHelper.getTextClassName(type.getName());
            if(tname.startsWith("java.") || tname.startsWith("javax.")) {
                throw new BERException("BEREmitter error - cannot decode type: " + type);
            }

            // Modifier.isAbstract is also true for interfaces, so those land here too. No codec is
            // generated; the emitted code just leaves the field null and a warning goes to
            // standard error.
            if(Modifier.isAbstract(type.getModifiers())) {
                System.err.println("Warning! Type '" + tname + "' is abstract - cannot decode field (cannot instantiate). Generated code initializes field to 'null'.");
                pw.println(indent + name + " = null;");
            } else {
                JavaBERCodecEmitter newEmitter = new JavaBERCodecEmitter(desc);
                newEmitter.writeCodec(type);
                // The emitted code builds an empty instance with a no-argument constructor and
                // hands it to the generated decode, whose return value is assigned back; the
                // target class must offer such a constructor for the output to compile.
                pw.println(indent + name + " = new " + tname + "();");
                pw.println(indent + name + " = " + tname + "_Ber.decode((" + BERConstructed.class.getName() + ")"
                       + berVar + ", " + name + ");");
            }
        }
    }
}
