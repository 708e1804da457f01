package mellano.awsi.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.axis.utils.ClassUtils;

/**
 * A class finder :).
 * Contains utility methods to 
 *   extract the names of all classes in a specified folder 
 *   or jar, searching recursevly for folders, 
 *   and returning array of properly loaded classes 
 * 
 * Using e.g.: ClassFinder.loadFromPath("C:\temp");
 * loads all the classes from the folder C:\temp and it's subbfolders and 
 * returns a Class[] array.
 * Last issue is that all classes in the path given must be present 
 * in the classpath, or you have to set a proper classloader with 
 * ClassUtils.setDefaultClassLoader(). 
 */

public class ClassFinder {

	/**
	 * Forllows recursively all dubfolders, looking for class files
	 *
	 * @param file File
	 * @param arrClasses ArrayList
	 */
	private static void getRecursiveAllClasses(ArrayList arrClasses, File file) {
		File[] allFiles = file.listFiles();

		if (allFiles == null) {
			if (file.getName().endsWith(".class"))
				arrClasses.add(file);
			return;
		}
		for (int i = 0; i < allFiles.length; i++) {
			getRecursiveAllClasses(arrClasses, allFiles[i]);
		}
	}

	/**
	 * Loads all Class-files found in a folder (recursive)
	 * and returns an array containing all the loaded classes.
	 * All classes loaded are not loaded if they are not found in the classpath,
	 * ClassLoader execption is catched, in this case the issued class is simply ignored.
	 * Other errors are thrown to top-level
	 *
	 * @param sPath the path to search in
	 * @return Class[] the array of loaded classes
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public static Class[] loadFromPath(String sPath) throws MalformedURLException, IOException {
		// class files found in folder(s)
		ArrayList arrClasses = new ArrayList();
		ArrayList arrLoadedClasses = new ArrayList();
		// Base dir used to build the classloader
		File baseDir = new File(sPath);
		// to set proper classloader we have to load the scurce and determine the class names
		getRecursiveAllClasses(arrClasses, baseDir);
		// URL of base dir
		URL baseUrl = baseDir.toURL();
		// Creates new class loader
		URLClassLoader ucl = new URLClassLoader(new URL[] { baseUrl }, ClassUtils.getDefaultClassLoader());
		// get base canonical path
		String canonicalPath = baseDir.getCanonicalPath();
		for (int i = 0; i < arrClasses.size(); i++) {
			File clFile = (File) arrClasses.get(i);
			// new file, transform from C:\....\1.class to 1
			String clN = clFile.getCanonicalPath().replace(File.separatorChar, '.').replace('/', '.');
			clN = clN.substring(canonicalPath.length() + 1, clN.length() - ".class".length());
			try {
				Class cl = ucl.loadClass(clN);
				arrLoadedClasses.add(cl);
			} catch (NoClassDefFoundError ex) {
				//If we can't find a class in the classpath, we simply ignore it.
			} catch (ClassNotFoundException cnf) {
			}
		}
		Class[] clArr = new Class[arrLoadedClasses.size()];
		arrLoadedClasses.toArray(clArr);
		return clArr;
	}

    /**
     * Instanciate all the classes in a jar file.
     * @param sJarName the jar name from where we want to load classes.
     * @return An array of all loaded classes in he jar.
     * @throws MalformedURLException 
     * @throws ClassNotFoundException 
     * @throws IOException 
     */
    public static Class[] loadFromJar(String sJarName)
        throws MalformedURLException, ClassNotFoundException, IOException
    {
        ArrayList arrLoadedClasses = new ArrayList();
        File jarFile = new File(sJarName);
        URL jarUrl = jarFile.toURL();
        URLClassLoader ucl = new URLClassLoader(new URL[] {jarUrl}, ClassUtils.getDefaultClassLoader());
        JarFile jar = new JarFile(sJarName);
        try {
            Enumeration entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = (JarEntry) entries.nextElement();
                String name = entry.getName();
                if (! name.endsWith(".class")) continue;
                name = name.substring(0, name.length() - ".class".length());
                name = name.replaceAll("/", ".");
                Class clazz = null;
                try {
                    clazz = ucl.loadClass(name);
                    arrLoadedClasses.add(clazz);
                } catch (Throwable ex) {
                    System.out.println("Failed to load class: "+name);
                }
            }
        } finally {
            jar.close();
        }
        Class[] clArr = new Class[arrLoadedClasses.size()];
        arrLoadedClasses.toArray(clArr);
        return clArr;
    }
    
}
