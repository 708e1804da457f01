/*
 * URL class loader that delegates to its parent, but once a Controller subclass outside
 * mellano.awsi is loaded, it defines classes in that controller's package itself from their
 * resource bytes. It also recovers from parent failures: a NoClassDefFoundError leads to a local
 * define from bytes, and a ClassNotFoundException for an array name is handled by loading the
 * element type.
 */
package mellano.awsi.util;

import mellano.awsi.common.Controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.axis.utils.JavaUtils;

public class DependencyClassLoader extends URLClassLoader {

	private String controllerPackageName;

	public DependencyClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	public DependencyClassLoader(URL[] urls) {
		super(urls);
	}

	public DependencyClassLoader(ClassLoader parent) {
		super(new URL[0], parent);
	}

	public DependencyClassLoader() {
		super(new URL[0]);
	}


	protected synchronized Class loadClass(String name, boolean resolve)
	throws ClassNotFoundException {

		// First, check if the class has already been loaded
		Class cls = null;
		try {
			cls = findLoadedClass(name);
			if (cls != null)
				return cls;
			// Classes in the recorded controller package are defined by this loader rather than
			// the parent, so they link against it; if their bytes are missing, normal delegation
			// follows.
			if (controllerPackageName != null && name.startsWith(controllerPackageName)) {
				try {
					return loadFromBytes(name, null);
				} catch(ClassNotFoundException e) {
					// it is ok to just continue. super.loadClass will try to load
				}
				
			}
			cls = super.loadClass(name, resolve);
		}
		catch(ClassNotFoundException cnf) {
			return loadArrayClass(name, cnf);
		}
		catch(NoClassDefFoundError e) {
			// The parent found the name but could not define it; loadFromBytes retries here and
			// rethrows this same error if no resource exists.
			cls = loadFromBytes(name, e);
		}
		// The first Controller loaded outside mellano.awsi fixes controllerPackageName; later ones
		// never change it.
		if ((controllerPackageName == null) && !name.startsWith("mellano.awsi") && Controller.class.isAssignableFrom(cls))
			controllerPackageName = cls.getPackage().getName();
		return cls;
	}

	protected Class loadFromBytes(String name, final NoClassDefFoundError e) throws ClassNotFoundException {
		// For example, a.b.C becomes a/b/C.class; getResourceAsStream can find it through the
		// parent as well as these URLs.
		String resourcePath = name.replace('.', '/') + ".class";
		InputStream is = getResourceAsStream(resourcePath);
		if (is == null) {
			if (e == null)
				throw new ClassNotFoundException("Cannot find class " + name);
			throw e;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte buf[] = new byte[512];
			int len;
			while ((len = is.read(buf)) > 0)
				baos.write(buf, 0, len);
			byte[] bytes = baos.toByteArray();
			return defineClass(bytes); 
		}
		catch(IOException ex) {
			throw new ClassNotFoundException("Cannot find class " + name, ex);
		}
		finally {
			try {
				is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	protected Class loadArrayClass(String name, ClassNotFoundException cnf)
	throws ClassNotFoundException
	{
		if (!name.startsWith("["))
			throw cnf;
		String textName = JavaUtils.getTextClassName(name);
		if (!textName.endsWith("[]"))
			throw cnf;
		String baseName = textName;
		while(baseName.endsWith("[]"))
			baseName = baseName.substring(0, baseName.length() - 2);
		Class clazz = loadClass(baseName);
		// An array name such as [[La.B; becomes text form a.B[][] and is stripped to a.B, so dim =
		// (7 - 3) / 2 = 2; a zero-length array of that element type and rank supplies the array
		// class.
		int dim = (textName.length() - baseName.length()) / 2;
		Object array = Array.newInstance(clazz, new int[dim]);
		Class arrayClazz = array.getClass();
		return arrayClazz;

	}

	
	protected synchronized Class defineClass(byte[] buff)
	throws ClassFormatError
	{
		// A null name lets the class name come from the bytes, and the class is resolved at once.
		Class cl = super.defineClass(null, buff, 0, buff.length);
		super.resolveClass(cl);
		return cl;
	}

}
