package mellano.awsi.generator.fromJava.apidocs.jdoc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.internal.compiler.env.IBinaryMethod;
import org.eclipse.jdt.internal.core.BinaryType;
import org.eclipse.jdt.internal.core.JavaElement;
import org.eclipse.jdt.internal.core.ResolvedBinaryMethod;

/**
 * Provides access to class Java Docs.
 * By default eclipse uses the attached source/javadocs and doesn't manually 
 * search for javadocs/sources unless BinaryTypeFactory<br> is used.<br>
 * This class provides access to javadocs located independently from compilation.
 * 
 */
public class ClassJdocAccessor extends BinaryType{
	/**
	 * The class whose Javadoc HTML page and methods are exposed through the Eclipse BinaryType
	 * API.
	 */
	protected Class clazz = null;
	protected ClassLoader jdocsLoader = null;
	
	
	@SuppressWarnings("restriction")
	public ClassJdocAccessor(ClassLoader jdocsLoader, Class clazz){
		// The parent element is null and the name is the simple name; javadoc lookups are served
		// by the overrides below from clazz and jdocsLoader.
		super(null, clazz.getSimpleName());
		this.jdocsLoader = jdocsLoader;
		this.clazz = clazz;
	}//ClassJdocAccessor()
	
	
	/**
	 * @see org.eclipse.jdt.internal.core.BinaryType#isAnnotation()
	 */
	public boolean isAnnotation() throws JavaModelException {
		return clazz.isAnnotation();
	}//isAnnotation()


	/**
	 * @see org.eclipse.jdt.internal.core.BinaryType#isAnonymous()
	 */
	public boolean isAnonymous() throws JavaModelException {
		return clazz.isAnonymousClass();
	}//isAnonymous()


	/**
	 * @see org.eclipse.jdt.internal.core.BinaryType#isClass()
	 */
	public boolean isClass() throws JavaModelException {
		// Reports false for interfaces, annotations and enums.
		return !this.clazz.isInterface() && !this.clazz.isEnum();
	}//isClass()
	
	
	/**
	 * @see org.eclipse.jdt.internal.core.BinaryType#isEnum()
	 */
	public boolean isEnum() throws JavaModelException {
		return this.clazz.isEnum();
	}//isEnum()


	/**
	 * @see org.eclipse.jdt.internal.core.BinaryType#isInterface()
	 */
	public boolean isInterface() throws JavaModelException {
		return this.clazz.isInterface();
	}//isInterface()


	/**
	 * @see org.eclipse.jdt.internal.core.BinaryType#isLocal()
	 */
	public boolean isLocal() throws JavaModelException {
		return this.clazz.isLocalClass();
	}//isLocal()


	/**
	 * @see org.eclipse.jdt.internal.core.BinaryType#isMember()
	 */
	public boolean isMember() throws JavaModelException {
		return this.clazz.isMemberClass();
	}//isMember()


	/**
	 * @see org.eclipse.jdt.internal.core.BinaryType#isResolved()
	 */
	public boolean isResolved() {
		return true;
	}//isResolved()


	/**
	 * @see org.eclipse.jdt.internal.core.BinaryType#getJavadocContents(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public String getJavadocContents(IProgressMonitor monitor) throws JavaModelException {
		//Javadoc HTML page is looked up as resource: package path + class name + .html/.htm
		String classname = clazz.getName();
		int lastDot = classname.lastIndexOf('.');
		// Example: com.x.Foo is looked up as "com/x/Foo.html", then "com/x/Foo.htm".
		String whithoutExt = classname.substring(0, lastDot+1).replace('.', '/')
				+ classname.substring(lastDot+1).replace('$', '.') + ".";
		String path = whithoutExt + "html";
		InputStream is = jdocsLoader.getResourceAsStream(path);
		if(is==null){
			path = whithoutExt + "htm";
			is = jdocsLoader.getResourceAsStream(path);
		}//fi
		
		// Null when neither page is reachable through jdocsLoader.
		if(is==null)return null;

		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Copies byte by byte; toString() decodes with the platform default charset.
			for (int ch = is.read(); ch != -1; ch = is.read())baos.write(ch);
			return baos.toString();
		}catch(IOException iex){
			// The IOException is wrapped with status code 0 to fit the JavaModelException
			// contract.
			throw new JavaModelException(iex, 0);
		}finally{
			try{
				is.close();
			}catch(IOException cex){
				// nothing more to do
			}
		}
	}//getJavadocContents()
	
	
	
	/**
	 * @see org.eclipse.jdt.internal.core.BinaryType#getMethod(java.lang.String, java.lang.String[])
	 */
	public IMethod getMethod(String selector, String[] parameterTypeSignatures) {
		Method refMethod = findJMethod(selector, parameterTypeSignatures);
		if(refMethod==null)return null;
		return getMethod(refMethod);
	}//getMethod()

	
	/**
	 * New method - not existing in eclipse API
	 * @param method
	 * @return
	 */
	public IMethod getMethod(Method method){
		// Creates a new accessor on every call; nothing is cached.
		return new MethodJdocAccessor(this, method);
	}//getMethod()
	

	/**
	 * Only public methods declared directly in this class are returned; inherited methods are left
	 * out.
	 */
	public IMethod[] getMethods() throws JavaModelException {
		Method[] reflMethods = clazz.getDeclaredMethods();
		ArrayList<IMethod> methodsList = new ArrayList<IMethod>();
		for(int i=0; i<reflMethods.length; i++){
			Method m = reflMethods[i];
			//Do not use non-public methods
			if(!Modifier.isPublic(m.getModifiers()))continue;
			IMethod imethod = new MethodJdocAccessor(this,m);
			methodsList.add(imethod);
		}//for
		
		IMethod[] imethods = new IMethod[methodsList.size()];
		methodsList.toArray(imethods);
		return imethods;
	}//getMethods()
	

	/**
	 * @param method
	 * @return
	 */
	public String getMethodJavadoc(Method method) throws JavaModelException {
		String jdoc = null;
		IMethod im = getMethod(method);
		if(im!=null)jdoc = im.getAttachedJavadoc(null);
		return jdoc;
	}//getMethodJavadoc()
	
	
	/**
	 * Searches public methods, inherited ones included, and returns the first one matching the
	 * name and parameter types, given in Class.getName() form (e.g. "int", "java.lang.String").
	 * Returns null when none matches.
	 */
	protected Method findJMethod(String name, String[] args){
		// Null args is treated as zero parameters.
		int origArgsNum = args==null?0:args.length;
		Method[] methods = clazz.getMethods();
		Method found = null;
		nextMethod:
		for(int i=0; (i<methods.length) && (found==null); i++){
			Method m = methods[i];
			if(!m.getName().equals(name))continue;
			Class[] mArgs = m.getParameterTypes();
			if(origArgsNum!=mArgs.length)continue;
			for(int j=0; (j<mArgs.length) && (found==null); j++){
				if(!mArgs[j].getName().equals(args[j]))continue nextMethod;
			}//for
			found = m;
		}//for
		
		return found;
	}//findJMethod()

	
	
	@SuppressWarnings("restriction")
	protected static class MethodJdocAccessor extends ResolvedBinaryMethod{
		protected Method refMethod = null;
		
		@SuppressWarnings("restriction")
		public MethodJdocAccessor(JavaElement parent, Method method){
			// Parameter types use Class.getName() form, e.g. "java.lang.String" or "[I" for int[].
			super(parent, method.getName(), argTypes(method), null);
			this.refMethod = method;
		}//MethodJdocAccessor()
		
		/**
		 * @return Returns the flags.
		 */
		public int getFlags() throws JavaModelException {
			return refMethod.getModifiers();
		}//getFlags()

		@SuppressWarnings("restriction")
		public String getSignature() throws JavaModelException {
			Class[] argClasses = refMethod.getParameterTypes();
			String[] signatureArgs = new String[argClasses.length];
			// Resolved signatures, e.g. "java.lang.String" becomes "Ljava.lang.String;".
			for(int i=0; i<argClasses.length; i++)signatureArgs[i] = Signature.createTypeSignature(argClasses[i].getCanonicalName(), true);
			String retType = Signature.createTypeSignature(refMethod.getReturnType().getCanonicalName(), true);
			String signature = Signature.createMethodSignature(signatureArgs, retType);
			return signature;
		}//getSignature()

		@SuppressWarnings("restriction")
		public Object getElementInfo() throws JavaModelException {
			// Every IBinaryMethod call returns null. Under Proxy rules, a call on a method with a
			// primitive return type therefore throws NullPointerException.
			IBinaryMethod info = (IBinaryMethod) Proxy.newProxyInstance(
					this.getClass().getClassLoader(), new Class[]{IBinaryMethod.class}, 
					new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args)throws Throwable {
							return null;
						}//invoke()
					});
			return info;
		}//getElementInfo()
		
		protected static String[] argTypes(Method method){
			Class[] argTypes = method.getParameterTypes();
			String[] args = new String[argTypes.length];
			for(int j=0; j<argTypes.length; j++)args[j] = argTypes[j].getName();
			return args;
		}//argTypes()
		
	}//MethodJdocAccessor
	
	
	
	
	
}//ClassJdocAccessor
