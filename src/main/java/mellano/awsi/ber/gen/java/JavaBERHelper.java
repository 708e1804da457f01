package mellano.awsi.ber.gen.java;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Static helpers shared by the Java (and C++) BER emitters: indents, class names
 * and the opening of generated Java class files.
 */
public class JavaBERHelper {

    /**
     * Indent string.
     */
    private static final String INDENT = "    ";

    /**
     * This is indent string length.
     */
    private static final int INDENT_LEN = INDENT.length();

    /**
     * Creates the more deep level indent starting from given indent.
     *
     * @param indent The indent
     * @return The created indent
     * @see #INDENT_LEN
     */
    public static String incIndent(String indent) {
        return indent + INDENT;
    }

    /**
     * Creates less deep level indent starting from given indent.
     *
     * @param indent The indent
     * @return The created indent
     * @see #INDENT_LEN
     */
    public static String decIndent(String indent) {
        // Calls must pair with incIndent, otherwise substring throws.
        return indent.substring(0, indent.length() - INDENT_LEN);
    }

    /**
     * Converts a class name as given by Class.getName() to the form used in
     * source code, e.g. <code>[Ljava.lang.String;</code> becomes
     * <code>java.lang.String[]</code>, <code>[I</code> becomes <code>int[]</code>
     * and the inner class <code>a.B$C</code> becomes <code>a.B.C</code>.
     *
     * @param className The class name
     * @return The source code class name
     */
    public static String getTextClassName(String className) {
        if(className == null) return null;

        String dims = "";
        int i = 0;
        while(i < className.length() && className.charAt(i) == '[') {
            dims += "[]";
            i++;
        }

        String name;
        if(i == 0) {
            name = className;
        } else {
            char c = className.charAt(i);
            switch(c) {
                case 'B': name = "byte"; break;
                case 'C': name = "char"; break;
                case 'D': name = "double"; break;
                case 'F': name = "float"; break;
                case 'I': name = "int"; break;
                case 'J': name = "long"; break;
                case 'S': name = "short"; break;
                case 'Z': name = "boolean"; break;
                case 'L':
                    // "Lpkg.Name;" - drop the leading 'L' and the trailing ';'
                    name = className.substring(i + 1, className.length() - 1);
                    break;
                default:
                    name = className.substring(i);
            }
        }

        return name.replace('$', '.') + dims;
    }

    /**
     * Returns the class name without its package, e.g. <code>a.b.Foo</code>
     * gives <code>Foo</code>.
     *
     * @param className The full class name
     * @return The short class name
     */
    public static String getShortClassName(String className) {
        int x = className.lastIndexOf('.');
        if(x >= 0) className = className.substring(x + 1);
        return className;
    }

    /**
     * Returns the short name of a class as it is written in source code.
     *
     * @param cls The class
     * @return The short class name
     */
    public static String getShortClassName(Class cls) {
        return getShortClassName(getTextClassName(cls.getName()));
    }

    /**
     * Returns the package of a class name, or an empty string when it has none.
     *
     * @param className The full class name
     * @return The package name
     */
    private static String getPackageName(String className) {
        int x = className.lastIndexOf('.');
        if(x < 0) return "";
        return className.substring(0, x);
    }

    /**
     * Opens the .java file of a class for writing, creating the package
     * folders under the output folder as needed.
     *
     * @param outdir The output folder, null for the current one
     * @param className The full class name
     * @return The writer to the class file
     */
    public static PrintWriter getClassWriter(String outdir, String className) throws IOException {
        if(outdir == null) outdir = ".";
        File dir = new File(outdir);
        String pkgName = getPackageName(className);
        if(pkgName.length() > 0) dir = new File(dir, pkgName.replace('.', File.separatorChar));
        // The result is ignored; a folder that cannot be created shows up in FileOutputStream.
        dir.mkdirs();
        File f = new File(dir, getShortClassName(className) + ".java");
        return new PrintWriter(new FileOutputStream(f), true);
    }

    /**
     * Writes standard comment header.
     *
     * @param pw The writer to write to
     * @param generatorName The class name of generator
     */
    public static void writeHeader(PrintWriter pw, String generatorName) throws IOException {
        pw.println("/**");
        pw.println(" * This file is auto-generated by " + generatorName);
        pw.println(" * at " + new Date() + '.');
        pw.println(" */");
    }

    /**
     * Writes the package statement and opens the class declaration.
     * The caller writes the class body and the closing brace.
     *
     * @param pw The writer to write to
     * @param className The full class name
     * @param baseClass The base class name, or null
     * @param interfaces The implemented interface names, or null
     */
    public static void startClassFile(PrintWriter pw, String className, String baseClass, String[] interfaces) {
        String pkgName = getPackageName(className);
        if(pkgName.length() > 0) {
            pw.println();
            pw.println("package " + pkgName + ';');
        }
        pw.println();
        pw.print("public class " + getShortClassName(className));
        if(baseClass != null) pw.print(" extends " + baseClass);
        if(interfaces != null && interfaces.length > 0) {
            pw.print(" implements ");
            for(int i = 0; i < interfaces.length; i++) {
                if(i > 0) pw.print(", ");
                pw.print(interfaces[i]);
            }
        }
        pw.println(" {");
    }
}
