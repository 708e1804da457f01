package mellano.awsi.ber.gen.java;

import mellano.awsi.ber.gen.BERDescriptor;
import mellano.awsi.ber.gen.BEREmitter;

import java.io.File;
import java.io.PrintWriter;

/**
 * BER generator. 
 * Abstract base of the Java emitters that write one generated class per target,
 * named after the service (or the target class) plus a suffix.
 *
 */
public abstract class JavaBEREmitter extends BEREmitter {

	protected BERDescriptor desc;

	/**
	 * Default package used when the target class has no package.
	 */
	public static final String DEF_PACKAGE = "ber";
		
	protected PrintWriter pw;

	/**
	 * 
	 * Constructor.
	 * 
	 * @param desc Options for the code generation
	 *
	 */
	public JavaBEREmitter(BERDescriptor desc) {
		this.desc = desc;
	}

	/**
	 * Writing the code generation process initialization code.
	 */
	protected void startFile() throws Exception {
		String outdir = desc.getOutdir();
		String generatorClassName = getClass().getName();
		String suffix = getSuffix();
		// For example, service "Billing" with a target in com.x gives the class com.x.Billing_Ber.
		// Without a service name, the target's full name plus the suffix is used.
		String className = getBaseClassName(desc, target) + suffix;
		
		pw = JavaBERHelper.getClassWriter(outdir, className);
		JavaBERHelper.writeHeader(pw, generatorClassName);

		if(desc.isVerbose()) {
			File f = new File(outdir);
			// Every emitter that is not a stub emitter is reported as "skeleton" in the verbose
			// output.
			String s = this instanceof JavaBERStubEmitter ? "stub" : "skeleton";
			System.out.println("Java BER " + s + " emitter: writing class " + target + " to " + f.getAbsolutePath());
		}

		// The header is written before the class declaration is opened.
		startClass(className);
	}

	/**
	 * Writing the code finishing the generation of the sourcecode.
	 */
	protected void endFile() throws Exception {
		endClass();
    	pw.close();
	}

	/**
	 * Procedure of starting the generation of the class.
	 */
	protected void startClass(String className) throws Exception {
		JavaBERHelper.startClassFile(pw, className, getBaseClass(), getBaseInterfaces());
		indent = JavaBERHelper.incIndent(indent);
	}

	/**
	 * Procedure of finishing the generation of the class.
	 */
	protected void endClass() throws Exception {
		// The indent is restored before the closing brace, which is written at column zero.
		indent = JavaBERHelper.decIndent(indent);
		pw.println("}");
	}


	/**
	 * Getting the name of the base class of the service.
	 * Uses the target class name if the descriptor has no service name,
	 * otherwise the service name in the package of the target class.
	 */
	public static String getBaseClassName(BERDescriptor desc, Class target) {
		String targetClassName = target.getName();
		String className = null;
		String serviceName = desc.getServiceName();
		if(serviceName == null) className = targetClassName;
		else {
			String pkgName = target.getPackage() == null ? null : target.getPackage().getName();
			// An empty package name falls back to DEF_PACKAGE. For example, service "Billing"
			// gives ber.Billing.
			if(pkgName == null || pkgName.length() <= 0) pkgName = DEF_PACKAGE;
			className = pkgName + '.' + serviceName;
		}
		return className;
	}

	/**
	 * Getting ending part from the name of the base class of the service, stub or skeleton.
	 */
	protected abstract String getSuffix();

	/**
	 * Getting base class for the class generated; none by default.
	 */
	protected String getBaseClass() {
		return null;
	}

	/**
	 * Getting interfaces for the class generated; none by default.
	 */
	protected String[] getBaseInterfaces() {
		return null;
	}

}
