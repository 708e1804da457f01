/*
 * Generates encode and decode code for an AXIS-style enumeration by going through its underlying
 * value type. The constructor records the return type of getValue(). If that lookup fails, vtype
 * stays null and both write methods fall back to the parent's field handling. Otherwise each
 * method asks the factory singleton for a helper variable of the value type and emits code that
 * converts between the enumeration and that value.
 */
package mellano.awsi.ber.gen.java.axis;

import mellano.awsi.ber.gen.BERDescriptor;
import mellano.awsi.ber.gen.java.JavaVar;
import mellano.awsi.ber.gen.java.JavaVarFactory;

import java.io.PrintWriter;
import java.lang.reflect.Method;

public class EnumVar extends JavaVar {
    private Class vtype;

    public EnumVar(BERDescriptor desc, Class type, String name) {
        super(desc, type, name);
        Method m = null;
        try {
            m = type.getMethod("getValue", null);
            vtype = m.getReturnType();
        } catch (Exception e) {
        }
    }

    @Override
    public void writeFieldEncode(PrintWriter pw, String berContainer, String indent) throws Exception {
        if (vtype != null) {
            JavaVar valueVar = JavaVarFactory.getInstance().createVar(desc, vtype, null);
            String valueVarType = valueVar.getTypeName();
            String valueVarName = valueVar.getName();
            // The emitted code declares a local of the value type, fills it from getValue(), and
            // lets the value variable write its own encoding.
            pw.println(indent + valueVarType + ' ' + valueVarName +
                    " = " + getName() + ".getValue();");
            valueVar.writeEncode(pw, berContainer, indent);
        } else {
            super.writeFieldEncode(pw, berContainer, indent);
        }
    }

    @Override
    public void writeFieldDecode(PrintWriter pw, String berVar, String indent) throws Exception {
        if (vtype != null) {
            JavaVar valueVar = JavaVarFactory.getInstance().createVar(desc, vtype, null);
            String valueVarType = valueVar.getTypeName();
            String valueVarName = valueVar.getName();
            // Decoding mirrors encoding: declare the value local, let the value variable decode
            // into it, then rebuild the enumeration from that value.
            pw.println(indent + valueVarType + ' ' + valueVarName + ';');
            valueVar.writeFieldDecode(pw, berVar, indent);
            pw.println(indent + name + " = " + getTypeName() + ".fromValue(" + valueVarName + ");");
        } else {
            super.writeFieldDecode(pw, berVar, indent);
        }
    }
}
