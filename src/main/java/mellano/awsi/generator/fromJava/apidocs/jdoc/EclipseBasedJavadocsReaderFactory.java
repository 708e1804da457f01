package mellano.awsi.generator.fromJava.apidocs.jdoc;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.generator.fromJava.apidocs.DocumentationProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Creates JavaDocs based documentation reader<br> 
 * Eclipse JDT approach is used for getting documenatation.
 *
 */
public class EclipseBasedJavadocsReaderFactory extends AbstractJavadocsReaderFactory {
	/**
	 * System property that points to eclipse installation
	 */
	public static final String ECLIPSE_HOME_PN = "eclipse.home";
	
	
	/**
	 * @see mellano.awsi.generator.fromJava.apidocs.jdoc.AbstractJavadocsReaderFactory#createInstance(java.net.URL[])
	 */
	@Override
	protected DocumentationProvider createInstance(URL[] resources)throws Exception {
		// The reader is loaded by name through a loader that may hold the Eclipse jars and has no
		// parent. That loader then holds its own copy of DocumentationProvider, which cannot be
		// cast to this one. The proxy bridges the two by forwarding calls by name and parameter
		// types, which works because Class and Method come from the shared bootstrap loader.
		String clazzname = getJavadocsReaderClassName();
		ClassLoader cl = getClassLoader();
		Class clazz = cl.loadClass(clazzname);
		Constructor ctor = clazz.getDeclaredConstructor(URL[].class);
		final Object delegate = ctor.newInstance(new Object[]{resources});
		DocumentationProvider provider = (DocumentationProvider)
			Proxy.newProxyInstance(this.getClass().getClassLoader(), 
					new Class[]{DocumentationProvider.class}, 
					new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args)throws Throwable {
							Class clazz = delegate.getClass();
							Method target = clazz.getMethod(method.getName(), method.getParameterTypes());
							// Exceptions thrown by the delegate reach callers wrapped in
							// InvocationTargetException, since the interface methods declare
							// Exception.
							return target.invoke(delegate, args);
						}//invoke()
					});
		return provider;
	}//createInstance()
	
	
	/**
	 * Gets DocumentationProvider clazz name to be used.
	 * @return
	 */
	protected String getJavadocsReaderClassName(){
		return "mellano.awsi.generator.fromJava.apidocs.jdoc.EclipseBasedJavadocsReader";
		//Return the name of DocumentationProvider - as a ugly constant,
		//but avoid reference to real class to avoid unwinted class loading (for
		//example eclipse related classes)
	}//getJavadocsReaderClassName()
	
	
	/**
	 * Gets list of eclipse library name prefixes that are required for reading javadocs
	 */
	protected String[] getRequriedEclipseLibraries(){
		// Matched with startsWith against jar file names in the plugins directory, e.g. a name
		// like "org.eclipse.text_<version>.jar".
		return new String[]{
				"org.eclipse.core.jobs_",
				"org.eclipse.core.resources_",
				"org.eclipse.equinox.common_",
				"org.eclipse.jdt.core_",
				"org.eclipse.text_"
		};
		
	}//getRequriedEclipseLibraries()
	
	
	
	/**
	 * Gets classloader to be used for creation of javadocs reading facilities
	 * @return ClassLoader instance.
	 */
	protected ClassLoader getClassLoader(){
		ClassLoader cl = getClass().getClassLoader();
		//Fetch Eclipse home
		String eclipseHome = AWSIProperties.getProperty(ECLIPSE_HOME_PN);
		// Applies only when this class's loader is a URLClassLoader and eclipse.home is not blank;
		// otherwise this class's own loader is returned. On Java 9 and later the application class
		// loader is not a URLClassLoader.
		if((cl instanceof URLClassLoader) && (eclipseHome!=null) && !"".equals(eclipseHome.trim())){
			eclipseHome = eclipseHome.trim();
			File pluginsDir = new File(eclipseHome, "plugins");
			if(pluginsDir.exists()){
				File[] jars = pluginsDir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(".jar");
					}//accept()
				});//listFiles()

				
				//Fetch necessary libs
				String[] requiredJars = getRequriedEclipseLibraries();
				ArrayList<URL> urlsList = new ArrayList<URL>();
				// The current loader's URLs come first, so this package's classes are loaded again
				// inside the new loader, next to the Eclipse jars.
				URL[] curr = ((URLClassLoader)cl).getURLs();
				urlsList.addAll(Arrays.asList(curr));
				for(int i=0; i<jars.length; i++){
					File jarFile = jars[i];
					if(jarFile.isDirectory())continue;
					for(int j=0; j<requiredJars.length; j++){
						String jarname = jarFile.getName();
						if(jarname.startsWith(requiredJars[j])){
							try{
								URL url = jarFile.toURI().toURL();
								urlsList.add(url);
							}catch(Throwable th){
								System.err.println("Ignorring failure to get URL for jar: " + jarFile);
							}//end try
						}//fi
					}//for
				}//for
				
				URL[] urls = urlsList.toArray(new URL[0]);
				// With a null parent, only bootstrap classes and the listed URLs are visible.
				cl = new URLClassLoader(urls, null);
			}else {
				System.err.println("+------------------------------------+");
				System.err.println(new StringBuilder().append("+ ").append(this.getClass().getSimpleName()).append(" warning: ")
						.append(pluginsDir.getAbsolutePath()).append(" is not found. Ignorring ").append(ECLIPSE_HOME_PN)
						.append(" setting  +").toString());
				System.err.println("+------------------------------------+");
			}//fi
		}//fi 

		return cl;
	}//getClassLoader()


}//EclipseBasedJavadocsReaderFactory
