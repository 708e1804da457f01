package mellano.awsi.util;

/**
 * Command line compiler entry point.
 * Runs the compiler with the current class path
 * passed as <code>-classpath</code> ahead of the given arguments.
 */
public class WarJavac {

    public static void main(String[] args) throws Exception {
        String classPath = System.getProperty("java.class.path");
        
        // Two extra slots hold "-classpath" and its value, and the caller's arguments follow from
        // index 2. For example, 3 arguments give an array of 5.
        String[] argsAndCP = new String[args.length + 2];
        argsAndCP[0] = "-classpath";
        argsAndCP[1] = classPath;
        System.arraycopy(args, 0, argsAndCP, 2, args.length);
        
        // Keep as 1.4 compilation
        DirUtils.Compiler compiler = new DirUtils.Compiler_14();

        // Pending output is flushed so it appears before anything the compiler writes.
        System.out.flush();
        System.err.flush();
        
		boolean ok = compiler.compile(argsAndCP);

		if (ok) {
		    System.out.println("compilation succeeded");
		} else {
		    System.out.println("compilation failed");
		}
    }
    
}
