package mellano.awsi.util.memfs;

import mellano.awsi.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.apache.axis.wsdl.toJava.Utils;

/**
 * Defines the memfs classes (<code>FS</code>, its connection,
 * the URL stream handler and <code>ProtocolHelper</code>)
 * in the system class loader and initializes <code>FS</code>,
 * so the same in-memory store is shared by all class loaders.
 */
public class MemfsInstaller {
	
	/**
	 * A plain name resolves in this package. Entries starting with '/' are absolute resource
	 * paths.
	 */
	public static final String FS_CLASS = "FS";

	private static volatile boolean installed = false;

	// This is minimal set of classes able to
    // implement file operations in protocol hadnler
	protected static final String[] installationSet = new String[] {
			FS_CLASS,
			"MemfsConnection",
			"Handler",
			// Classes from others packages
			"/mellano.awsi.util.ProtocolHelper"
	};

	public static void install() throws Exception {
        
        // This is a quick exit. It is rechecked under the lock so only one thread defines the
        // classes.
        if (installed) return;
        synchronized(MemfsInstaller.class) {
        	if (installed) return;

			// System classloader
	        ClassLoader clzl = ClassLoader.getSystemClassLoader();

	        // defineClass is protected, so it is reached by reflection to define classes in the
	        // system class loader.
	        Method defineClassMethod = 
				ClassLoader.class.getDeclaredMethod("defineClass", new Class[]{
						String.class, byte[].class, int.class, int.class
					});

			defineClassMethod.setAccessible(true);

	        String FSclassName = Utils.getJavaPackageName(MemfsInstaller.class.getName()) + '.' + FS_CLASS;

	        Class loadedFS_class = null;

	        for(int i = 0, installationSetlen = installationSet == null ? 0 : installationSet.length; 
					i < installationSetlen; i++) {
            	String s = installationSet[i];
            	// For example, "FS" becomes "FS.class" next to this class, and
            	// "/mellano.awsi.util.ProtocolHelper" becomes
            	// "/mellano/awsi/util/ProtocolHelper.class".
            	s = StringUtils.replaceAll(s, ".", "/") + ".class";
			    byte[] bytecode = loadNeighbourClass(s);
				Class clazz;
	            // Define failures are ignored, for example a class already defined in that loader.
	            // loadedFS_class may then stay null.
	            try {
	                // A null name lets defineClass take the name from the bytecode.
	                clazz = (Class)defineClassMethod.invoke(clzl, new Object[]{
                            null, bytecode, new Integer(0), new Integer(bytecode.length)
                        });
	                
	                // Remember the FS class defined in the system classloader
	                if (FSclassName.equals(clazz.getName())) {
	                	// This copy is passed to init so the static API binds to it.
	                	loadedFS_class = clazz;
	                }
	                
	            } catch (Throwable th) {
	            	// Skip it
	            }
	        }
	        
	        // Should be same classloader (if not - don't care) 
	        Class loadedByThisFS_class = Class.forName(FSclassName);
	        // (re-)Init FS by FS loaded by the sam the classloader. 
	        
	        Method init = loadedByThisFS_class.getDeclaredMethod("init", new Class[] {Class.class});
        	init.setAccessible(true);
        	// With null or the same class, FS initializes itself with its own store.
        	init.invoke(null, new Object[]{loadedFS_class});
        	
	        // This is set only after init succeeds, so a failed install can be retried.
	        installed = true;
        }
	}


	/**
	 * Loads bytecode of a class resource relative to
	 * the package of this class.
	 */
	protected static byte[] loadNeighbourClass(String name) throws IOException {
		// Relative names resolve in this class's package.
		InputStream is = MemfsInstaller.class.getResourceAsStream(name);
		if (is == null) throw new FileNotFoundException(name);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			for(int ch = is.read(); ch != -1; ch = is.read()) {
				baos.write(ch);
			}
			return baos.toByteArray();
		} finally {
			is.close();
		}
	}

}
