/*
 * Describes a holder parameter, a class whose public value field carries a value both in and out;
 * encoding and decoding are delegated to a variable for that field, named after the holder plus
 * ".value".
 */
package mellano.awsi.ber.gen.java;

import mellano.awsi.ber.gen.BERDescriptor;

import java.io.PrintWriter;
import java.lang.reflect.Field;

/**
 * Variable describing holder objects.
 */
public class JavaHolderVar extends JavaVar {
    private JavaVar valueVar;
    
    /**
     * Creates the holder variable and a variable for its "value" field.
     */
    public JavaHolderVar(BERDescriptor desc, Class type, String name) throws Exception {
        super(desc, type, name);
        // getField finds only public fields and throws NoSuchFieldException if there is no value
        // field.
        Field fvalue = type.getField("value");
        Class valueType = fvalue.getType();
        valueVar = JavaVarFactory.getInstance().createVar(desc, valueType, this.name + ".value");
    }
    
    public void writeEncode(PrintWriter pw, String berContainer, String indent)
        throws Exception 
      {
        valueVar.writeEncode(pw, berContainer, indent);
    }
    
    public void writeDecode(PrintWriter pw, String berContainer, String berIndex, String indent)
        throws Exception 
    {
        // The holder is created with its no-argument constructor before its value field is decoded
        // into it; only the value travels in BER.
        if(writeDeclaration) {
            String typeName = getTypeName();
            pw.println(indent + typeName + ' ' + name + " = new " + typeName + "();");
        }
        valueVar.writeDecode(pw, berContainer, berIndex, indent);
    }
}
