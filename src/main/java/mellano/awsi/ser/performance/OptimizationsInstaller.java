/*
 * Patches the bytecode of already-loaded classes through the JVM instrumentation API, using one
 * registered patcher per target class. The constructor builds a map from slash-form class names to
 * patchers and skips disabled ones. install then walks that map: it loads each class without
 * initializing it, registers this object as a transformer, and either redefines the class from its
 * own class-file bytes or retransforms it. The JVM calls transform back during that step, and
 * transform runs the matching patcher. A patcher failure is stored in a volatile field so install
 * can rethrow and log it per class while the loop goes on.
 */
package mellano.awsi.ser.performance;

import mellano.awsi.common.AWSIProperties;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.instrument.ClassDefinition;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OptimizationsInstaller implements ClassFileTransformer{
	
	/**
	 * Property read by install as a boolean: true makes it redefine each class with bytes read
	 * from its class-file resource, false makes it retransform the class in place.
	 */
	public static final String TRANSF_METHOD_NAME_PN         = "awsi.instrumentation.prefer.redefine";
	
	/**
	 * Keys are internal names with '/' separators, the form the JVM passes to transform as
	 * className; the map is filled once, by init.
	 */
	protected Map<String, SingleClassOptimizationPatcher>
						patchers = null;
	
	/**
	 * The JVM does not pass an exception thrown from transform back to the caller of
	 * redefineClasses or retransformClasses, so this field is the only way install learns that
	 * doPatch failed.
	 */
	private volatile Throwable transformFailure = null;
	
	public OptimizationsInstaller() {
		// Runs from the constructor, so an overriding getPatchers or allPatchers runs before a
		// subclass's own field initializers.
		init();
	}
	
	protected void init() {
		patchers = getPatchers();
	}
	
	public void install(Instrumentation instrumentation) throws Exception {
		// With no instrumentation nothing is attempted and no warning is logged.
		if (instrumentation == null) return;
		
		boolean usedRedifine = AWSIProperties.getBoolean(TRANSF_METHOD_NAME_PN);
		
		int applied_changes_count = 0;
		Iterator<Map.Entry<String, SingleClassOptimizationPatcher>> itr = patchers.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, SingleClassOptimizationPatcher> entry = itr.next();
			
			// Class.forName needs dots, e.g. "org/apache/axis/SOAPPart" becomes
			// "org.apache.axis.SOAPPart".
			String patchedClassName = entry.getKey().replace('/', '.');
			
			try {
				// initialize=false keeps static initializers from running; the class must be
				// visible from this class's loader or the catch below logs it.
				Class patchedClass = Class.forName(patchedClassName, false, getClass().getClassLoader());
				
				ClassDefinition def = null;
				if (usedRedifine) {
					// Resolved relative to the class's package, so this reads the class file as
					// the loader currently sees it; redefining with these bytes still sends them
					// through transform.
					URL res = patchedClass.getResource(patchedClass.getSimpleName()+".class");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try (InputStream is = res.openStream()) {
						// Copies the stream one byte at a time until read returns -1.
						for(int ch = is.read(); ch != -1; ch = is.read() )
							baos.write(ch);
					}
					
					byte[] classBuff = baos.toByteArray();
					def = new ClassDefinition(patchedClass, classBuff);
				}
				
				// true registers this transformer for retransformation as well; it is removed in
				// finally whatever the outcome.
				instrumentation.addTransformer(this, true);
				// Cleared before each class so a failure left over from the previous class is not
				// rethrown here.
				transformFailure = null;
				if (usedRedifine)
					instrumentation.redefineClasses(def);
				else
					instrumentation.retransformClasses(patchedClass);
				if (transformFailure != null)
					throw transformFailure;
				
				applied_changes_count++;
				Util.registerInstallSuccess(entry.getValue());
				
			}catch (Throwable th) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				pw.print("Failed to create Definition for patched class ");
				pw.print(patchedClassName);
				pw.print(". patch won't be applied. Failure details:");
				
				th.printStackTrace(pw);
				pw.flush();
				
				String warning = sw.toString();
				logWarning(warning);

			}finally {
				instrumentation.removeTransformer(this);
			}
		}
		
		// Zero means no class finished redefinition without a patcher error, including when the
		// map was empty.
		if (applied_changes_count == 0) 
			logWarning(" No valid patched found. No actions will be done");
		
	}
	
	@Override
	public byte[] transform(	ClassLoader loader,
								String className,
								Class<?> classBeingRedefined,
								ProtectionDomain protectionDomain, 
								byte[] classfileBuffer) throws IllegalClassFormatException {
		
		// null: not transformed (Java 9+ takes any returned bytes for a change, even of java.base classes)
		if (!patchers.containsKey(className)) return null;
		
		// Present, because containsKey was checked just above.
		SingleClassOptimizationPatcher patcher = patchers.get(className);
		try {
			byte[] res = patcher.doPatch(classfileBuffer);
			return res;
		}catch(Throwable th) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			th.printStackTrace(pw);
			pw.flush();
			String errmsg = sw.toString();
			// Recorded before throwing; install reads this field after the JVM call returns.
			transformFailure = th;
			throw new IllegalClassFormatException(errmsg);
		}
	}
	
	
	
	/*************** ********** protected ********** ****************************/
	
	protected Map<String, SingleClassOptimizationPatcher> getPatchers(){
		// Disabled patchers are left out; on a duplicate target class the warning is logged and
		// the later patcher in allPatchers replaces the earlier one.
		Map<String, SingleClassOptimizationPatcher> patchesMap = new HashMap<String, SingleClassOptimizationPatcher>();
		SingleClassOptimizationPatcher[] allpatchers = allPatchers();
		// A null array is treated as empty, which gives an empty map.
		int allpatchers_len = (allpatchers==null)?0:allpatchers.length;
		for (int i=0; i<allpatchers_len; i++) {
			SingleClassOptimizationPatcher patcher = allpatchers[i];
			if (Util.isDisabled(patcher)) continue;
			
			String patchedClass = patcher.getPatchedClassname();
			// Converted to slash form, e.g. "a.b.C" to "a/b/C", to match the keys transform looks
			// up.
			patchedClass = patchedClass.replace('.', '/');
			
			if(patchesMap.containsKey(patchedClass)) {
				String msg = " patchers collision for patched class "+
							patchedClass +" ("+
							patchesMap.get(patchedClass)+" <--> "+
							patcher.getClass().getCanonicalName() +")";
				logWarning(msg);
			}
			patchesMap.put(patchedClass, patcher);
		}
		
		return patchesMap;
	}
	
	/**
	 * Candidate patchers in order; a subclass can override this to supply a different set.
	 */
	protected SingleClassOptimizationPatcher[] allPatchers() {
		return new SingleClassOptimizationPatcher[] {
				new SOAPPartPatcher(),
				new BeanUtilRedirectingPatcher()
				};
	}
	
	protected void logWarning(String warning) { 
		// Prefixed with the runtime class's simple name, so subclasses label their own warnings.
		System.err.println("::: "+getClass().getSimpleName()+" ::: Warning: "+warning);
	}
	
}
