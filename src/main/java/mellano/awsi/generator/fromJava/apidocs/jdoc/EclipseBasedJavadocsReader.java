package mellano.awsi.generator.fromJava.apidocs.jdoc;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.generator.fromJava.apidocs.DocumentationProvider;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.WeakHashMap;

/**
 * DocumentationProvider that uses JavaDocs for resolving Documentation associated 
 * with interface parts (operations, data types, etc.)
 * Eclipse JDT approach is used for getting documenatation.<br>
 * This Java Documentation Reader uses Eclipse functionality to parse HTML based javadocs 
 * and extract javadoc comments for class and methods.
 * This Java Documentation must be loaded through specific ClassLoader 
 */
public class EclipseBasedJavadocsReader implements DocumentationProvider{
	
	/**
	 * System property that defined should javadocs be strippped form tags
	 */
	public static final String STRIP_TAGS = "mellano.awsi.javadocs.strip";
	
	protected ClassLoader docsLoader = null;
	protected URL[] javadocPathes;
	protected WeakHashMap<Class, ClassJdocAccessor> jdocAccessors = new WeakHashMap<Class, ClassJdocAccessor>();
	

	/**
	 * Creates instance
	 * @param javadocPathes
	 */
	public EclipseBasedJavadocsReader(URL[] javadocPathes){
		// The one-argument URLClassLoader constructor uses the system class loader as parent, so
		// pages on the normal classpath are found too.
		docsLoader = createDocsLoader(javadocPathes);
		this.javadocPathes = javadocPathes;
	}//EclipseBasedJavadocsReader()

	/**
	 * @see mellano.awsi.generator.fromJava.apidocs.DocumentationProvider#getDocumentation(java.lang.Class)
	 */
	public String getDocumentation(Class clazz) throws Exception {
		ClassJdocAccessor jdocAccessor = getJdocAccessor(clazz);
		String jdoc = jdocAccessor==null?null:jdocAccessor.getAttachedJavadoc(null);
		jdoc = preprocessResult(jdoc);
		return jdoc;
	}//getDocumentation()
	

	/**
	 * @see mellano.awsi.generator.fromJava.apidocs.DocumentationProvider#getDocumentation(java.lang.reflect.Method,java.lang.Class)
	 */
	public String getDocumentation(Method method, Class clazz)throws Exception {
		Class declarer = method.getDeclaringClass();
		// A null clazz means the declaring class itself. Any other clazz must extend or implement
		// the declarer, or IllegalArgumentException is thrown.
		Class cls = clazz==null?declarer:clazz;
		if(!declarer.isAssignableFrom(cls))
			throw new IllegalArgumentException(clazz.getName() + " is not extender of " + 
					declarer.getName() + " declaring method " + method.getName());
		String jdoc = null;
		// Walks from cls up through superclasses until a doc is found, stopping after the
		// declarer. Example: for C extends B extends A with the method declared in A, it tries C,
		// B, then A. When the declarer is an interface, the walk goes up to Object and ends at
		// null.
		while((jdoc==null) && (cls!=null)){
			ClassJdocAccessor jdocAccessor = getJdocAccessor(cls);
			jdoc = jdocAccessor==null?null:jdocAccessor.getMethodJavadoc(method);
			if(jdoc==null)cls = cls==declarer?null:cls.getSuperclass();
		}//end while
		// Only the upper-case and all-lower-case forms of the end tag are recognised.
		if(jdoc!=null){//Cut out everything up to the end of the signature PRE block (if any)
			String preENDtag = "</PRE>";
			int inx = jdoc.indexOf(preENDtag);
			if(inx==-1)inx = jdoc.indexOf(preENDtag.toLowerCase());
			if(inx!=-1)jdoc = jdoc.substring(inx + preENDtag.length());
		}//fi
		
		jdoc = preprocessResult(jdoc);
		return jdoc;
	}//getDocumentation()
	
	/**
	 * Order matters: the trailing phrase only matches after tags are stripped and the text is
	 * trimmed. For example, "See Also:</DT><DD><A>Serialized Form</A>" becomes "See
	 * Also:Serialized Form". The text left before the phrase is not trimmed again.
	 */
	protected String preprocessResult(String jdoc){
		if(jdoc!=null)jdoc = stripTags(jdoc);
		if(jdoc!=null)jdoc = jdoc.trim();
		//Cut out trailing "See Also" link to serialized form
		if(jdoc!=null){
			//FIXME: Hard-coded value (but does eclipse API allows to get it?)
			String SEEALZSO_SER = "See Also:Serialized Form";
			if(jdoc.endsWith(SEEALZSO_SER))jdoc = jdoc.substring(0, jdoc.length()-SEEALZSO_SER.length());
		}//fi
		
		return jdoc;
	}//preprocessResult()
	

	/**
	 * Creates URLClassLoader enumerating paths where javadocs may be found
	 */
	protected ClassLoader createDocsLoader(URL[] javadocPathes){
		return new URLClassLoader(javadocPathes);
	}//createDocsLoader()
	
	

	/**
	 * Gets ClassJdocAccessor for provided class.
	 * @param target
	 * @return
	 */
	protected ClassJdocAccessor getJdocAccessor(Class target){
		ClassJdocAccessor accessor = createJdocAccessor(target);
		return accessor;
	}//getJdocAccessor()
	
	/**
	 * Set so the warning is printed at most once per reader instance, and only when doc paths were
	 * given.
	 */
	private boolean warningShown = false;
	/**
	 * Creates - if possible - ClassJdocAccessor instance.
	 * @param clazz
	 * @return
	 */
	protected ClassJdocAccessor createJdocAccessor(Class clazz){
		ClassJdocAccessor jdocAccessor = null;
		try{
			jdocAccessor = new ClassJdocAccessor(docsLoader, clazz);
		}catch(NoClassDefFoundError cndex){
			if(!warningShown && (javadocPathes!=null) && (javadocPathes.length>0)){
				String msg = new StringBuilder()
					.append("WARNING: ").append(this.getClass().getSimpleName()).append(" : ")
					.append("Failed to create ClassJdocAccessor instance. Check if ")
					.append(" requried eclipse libraries present in classpath, or ")
					.append("eclipse.home").append(" property is set")
					.toString();
				System.err.println(msg);
				warningShown = true;
			}//fi
		}//end try

		return jdocAccessor;
	}//createJdocAccessor()
	
	
	protected boolean isTagsStripRequired(){
		String stripStr = AWSIProperties.getProperty(STRIP_TAGS);
		// When unset, tags are stripped. Otherwise only "true", in any case, enables stripping.
		boolean dostrip = stripStr==null ? true : Boolean.parseBoolean(stripStr);	
		return dostrip;
	}//isTagsStripRequired()

	/**
	 * Strips passed string from HTML tags.
	 * Functionality is required since Javadocs may contain HTML elements.
	 * 
	 * @param html
	 * @return
	 */
	protected String stripTags(String html){
		String result = html;
		if(isTagsStripRequired()){
			StringBuilder sb = new StringBuilder();
			int inx = 0;
			int endInx = -1;
			// Copies the text between each '>' and the next '<'. Example: "a<b>c</b>d" gives
			// "acd".
			for(inx=html.indexOf('<', 0); inx!=-1; inx=html.indexOf('<', endInx+1)){
				if(inx>endInx){//Not empty tag
					String s = html.substring(endInx+1, inx);
					sb.append(s);
				}//fi
				endInx = html.indexOf('>', inx);
				if(endInx==-1){endInx = inx-1; break;}//Unclosed '<': keep the rest as text
			}//end for
			String s = html.substring(endInx+1);
			sb.append(s);
			result = sb.toString();
		}//fi
		return result;
	}//stripTags()

	
}//EclipseBasedJavadocsReader
