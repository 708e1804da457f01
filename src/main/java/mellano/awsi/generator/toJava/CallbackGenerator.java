/*
 * Builds a callback class for a web service, turns it into a WSDL, and then generates client stubs
 * from that WSDL. generate drives the whole sequence. First it writes, compiles and loads a Java
 * class that has one void method for each method of the target whose operation has invocation
 * style 1, then passes that class to Java2WsdlCallback. Next it runs Wsdl2Java on the resulting
 * WSDL into outDir. generate sets wsdlFile before generateCallbackStub reads it, so the public
 * generateCallbackStub depends on an earlier generate call.
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.generator.OperationDescriptor;
import mellano.awsi.generator.WSBuilder;
import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.generator.WSGenerationParamDescriptor;
import mellano.awsi.generator.fromJava.Java2WsdlCallback;
import mellano.awsi.util.DirUtils;
import mellano.awsi.util.ReverseSearchOrderLoader;
import mellano.awsi.util.StringUtils;
import mellano.awsi.util.SystemHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.PrivilegedExceptionAction;
import java.util.Set;

public class CallbackGenerator {
	
	private WSGenerationParamDescriptor paramDesc;
	private WSDescriptor descriptor;
	private String outDir;
	private String wsdlFile = null;
	/**
	 * Holds the files that appeared in outDir while the stub step ran; it stays null until
	 * generate finishes.
	 */
	private Set callbackFiles = null;
		
	public CallbackGenerator(WSGenerationParamDescriptor paramDesc, WSDescriptor descriptor, String outDir) {
		this.paramDesc = paramDesc;
		this.descriptor = descriptor;
		this.outDir = outDir;
	}
		
	public void generate(String wsdlName) throws Exception {
		System.out.println("Generating callback...");
		Class callback = generateCallbackClass();
		System.out.println("Generating callback WSDL file...");
		// generate and translate callback 
		wsdlFile = generateCallbackWSDL(wsdlName, callback);
		System.out.println("Callback WSDL file " + wsdlFile + " is generated.");
		// generate callback stub
		System.out.println("Generating callback stubs...");
		callback = generateCallbackClass();
		// Snapshots outDir before stub generation, so the set difference taken afterwards keeps
		// only the stub files and drops anything that was already there.
		Set filesBeforeCallbackGeneration = DirUtils.contentSet(new File(outDir), false);
		generateCallbackStub();
		callbackFiles = DirUtils.contentSet(new File(outDir), false);
     	callbackFiles.removeAll(filesBeforeCallbackGeneration);
	}
		
	public Set getCallbackFiles() {
		return callbackFiles;
	}
	
	public String getWsdlFile() {
		return wsdlFile;
	}
	
	/**
	 * Writes the callback source under outDir in the target package plus ".callback", compiles it
	 * in place and loads the result. For a style-1 method Foo find() with header class H, it emits
	 * public void find(Foo foo, H <HEADER_FIELD>) throws java.rmi.RemoteException.
	 */
	private Class generateCallbackClass() throws Exception {
		Class target = descriptor.getTarget();
		String pkg = descriptor.getJavaPackage() + ".callback";
		String cls = getCallbackClassName(target);
    	String fname = outDir + StringUtils.getJavaFileName(pkg, cls);
    	
    	File f = new File(fname);
    	File p = f.getParentFile();
    	if (p != null) {
    		p.mkdirs();	
    	}
			
    	PrintWriter pw = new PrintWriter(new FileOutputStream(fname));
		try {
        	pw.println("package " + pkg + ';');
	    	pw.println();
	    	pw.println("public class " + cls + " {");
	
			Method[] methods = target.getMethods();
			for (int i = 0; i < methods.length; i++) {
				String mname = methods[i].getName();
				// get return type
				Class retCls = methods[i].getReturnType();
				String ret;
				// Class.getName on an array returns the JVM descriptor form, so the source instead
				// uses the component name followed by "[]".
				if (retCls.isArray()) {
					ret = retCls.getComponentType().getName() + "[]";
				} 
				else {
					ret = retCls.getName();
				}
	            OperationDescriptor operation = descriptor.getOperationJava(mname);
	            // only operations with invocation style 1 get a callback method
	            if ((operation != null) && (operation.getInvocationStyle() == 1)) {
	            	String retParam = getParamName(ret);
	            	String headerClass = descriptor.getHeader().getCls().getName();
	    			// A void return adds no result parameter, so the callback method then takes
	    			// only the header.
	    			pw.println("    public void " + mname + '(' + (retCls != void.class ? ret + ' ' + retParam + ", " : "") + 
	    					   headerClass + ' ' + WSBuilder.HEADER_FIELD + ") throws java.rmi.RemoteException {");                   
	    			// Primitive parameters cannot be assigned null, so only object parameters and
	    			// the header are nulled in the method body.
	    			if (!retCls.isPrimitive()) pw.println("        " + retParam + " = null;");
	    			pw.println("        " + WSBuilder.HEADER_FIELD + " = null;");
	    			pw.println("    }");
	            }	
			}
			pw.println('}');
		}
		finally {
        	pw.close();
		}
        // Compiles into outDir and loads the class through a ReverseSearchOrderLoader. That loader
        // stays installed as the thread's context class loader for the later steps on this thread.
        DirUtils.compile(new File(fname), new File(outDir));
		ClassLoader loader = new ReverseSearchOrderLoader(new URL[]{new File(outDir).toURL()});
		Thread.currentThread().setContextClassLoader(loader);
		Class res = loader.loadClass(pkg + '.' + cls);
		f = new File(fname);
		f.delete();
		// Cutting five characters, the length of ".java", gives the name of the compiled file,
		// which is kept until the JVM exits.
		f = new File(fname.substring(0, fname.length() - 5) + ".class");
		f.deleteOnExit();
		return res;
	}
	
	private String generateCallbackWSDL(String wsdlName, Class callback) throws Exception {
		String callbackWsdlName = getCallbackWSDLName(wsdlName);
		Java2WsdlCallback.run(descriptor, callbackWsdlName, callback, paramDesc.getWSDLCallbackSystemProperties());
		return callbackWsdlName;		
	}
	
	public void generateCallbackStub() throws Exception {
        // Copies wsdlFile into a final local so the anonymous action can read it. It is null
        // unless generate has already produced the WSDL.
        final String wsdl = wsdlFile;
		SystemHelper.runNoExit(new PrivilegedExceptionAction() {
			public Object run() throws Exception{
				Wsdl2Java.run(descriptor, wsdl, outDir, 
					 	      paramDesc.getJavaCallbackSystemProperties(), false);
		        return null;
			}
		});
	}
	
	private static String getCallbackWSDLName(String wsdlName) {
		// For example, "Bank.wsdl" becomes "BankCallback.wsdl". A name without a dot makes
		// lastIndexOf return -1, and then substring throws.
		String callbackWsdlName = wsdlName.substring(0, wsdlName.lastIndexOf('.')) + "Callback.wsdl";
		return callbackWsdlName;
	}

	private static String getCallbackClassName(Class remote) {
		String callback = StringUtils.getShortClassName(remote.getName()) + "Callback";
		return callback;
	}

	private static String getParamName(String type) {
		int start = type.lastIndexOf('.') + 1;
		if (start > 0) {
			type = type.substring(start);
		}
		if (type.endsWith("[]")) {
			type = type.substring(0, type.length() - 2);
		}
		String param = StringUtils.firstLower(type);
		// If firstLower returns the name unchanged, a '0' is appended so the parameter name
		// differs from the type name, for example int becomes int0.
		if (param.equals(type)) {
			param += '0';
		}
		return param;
	}

}
