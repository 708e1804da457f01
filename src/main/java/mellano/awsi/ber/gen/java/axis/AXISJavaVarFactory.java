/*
 * Picks the code-generation variable for a Java type and sends AXIS-style enumeration classes to
 * EnumVar. createVar first looks for a public no-arg constructor. Only when there is none does it
 * test isEnum, which returns an EnumVar on a match. Otherwise, for types other than primitives,
 * arrays and java./javax. classes, it prints a warning. Every non-enum case is handed to the
 * parent factory. isEnum spots the pattern by reflection: the type is Serializable, has a private
 * _value_ field, a public getValue() and a static fromString(String).
 */
package mellano.awsi.ber.gen.java.axis;

import mellano.awsi.ber.gen.BERDescriptor;
import mellano.awsi.ber.gen.java.JavaVar;
import mellano.awsi.ber.gen.java.JavaVarFactory;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class AXISJavaVarFactory extends JavaVarFactory {
    public AXISJavaVarFactory() {
        super();
    }

    @Override
    public JavaVar createVar(BERDescriptor desc, Class javaType, String varName) throws Exception {
        Constructor c = null;
        try {
            // getConstructor throws when there is no public no-arg constructor; the empty catch
            // leaves c null to mark that case.
            c = javaType.getConstructor(null);
        } catch (Throwable t) {
        }
        if (c == null) {
            // A type with a public no-arg constructor never reaches this check, so the parent
            // handles it even if it matches the enumeration pattern.
            if (isEnum(javaType)) {
                return new EnumVar(desc, javaType, varName);
            }
            if (!isSkipType(javaType)) {
                System.err.println("Warning! Class " + javaType + " has no default constructor - compilation error expected.");
            }
        }
        return super.createVar(desc, javaType, varName);
    }

    /**
     * These types get no missing-constructor warning: primitives, arrays, and names that start
     * with java. or javax., e.g. java.lang.Integer.
     */
    private boolean isSkipType(Class javaType) {
        if (javaType.isPrimitive()) return true;
        if (javaType.isArray()) return true;
        if (javaType.getName().startsWith("java.")) return true;
        if (javaType.getName().startsWith("javax.")) return true;
        return false;
    }

    protected boolean isEnum(Class javaType) {
        // In AXIS, enumerations have a private _value_ field,
        // a public getValue() method and a public
        // static fromString(String v) method
        try {
            if (javaType.isPrimitive()) return false;
            if (javaType.isArray()) return false;
            if (!Serializable.class.isAssignableFrom(javaType)) return false;
            // getDeclaredField throws rather than returning null when the field is absent, so a
            // missing member ends in the catch below and gives false; it sees only fields declared
            // on this class, not inherited ones.
            Field f = javaType.getDeclaredField("_value_");
            if (f == null || !Modifier.isPrivate(f.getModifiers())) return false;
            Method m = javaType.getMethod("getValue", null);
            if (m == null) return false;
            m = javaType.getMethod("fromString", new Class[]{String.class});
            // getValue may be an instance or a static method, but fromString must be static.
            if (m == null || !Modifier.isStatic(m.getModifiers())) return false;
        } catch (Throwable t) {
            return false;
        }
        return true;
    }

}
