/*
 * Helpers shared by patchers and the installer: BCEL type lookup, matching a reflected method to
 * its BCEL method, and per-patcher state kept in AWSIProperties. That state uses the class's
 * canonical name as the key. The value "false" disables a patcher, and after use it is overwritten
 * with "successfully installed" or "in use".
 */
package mellano.awsi.ser.performance;

import mellano.awsi.common.AWSIProperties;

import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.Utility;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.Type;

public class Util {
	
	/**
	 * Maps a class to its BCEL type, the one its class-file signature names. For example,
	 * java.lang.String becomes the type of "Ljava/lang/String;".
	 */
	public static Type createFor(Class clazz) {
		return Type.getType(clazz);
	}
	
	/**
	 * Returns the first BCEL method whose access flags equal the reflected modifiers exactly,
	 * whose name is the same and whose parameters match one by one; it returns null when none
	 * matches.
	 */
	public static Method findMatchingMethod(ClassGen classGen, java.lang.reflect.Method reflectedMethod)  throws Exception{
		
		Method found = null;

		Class[] patchedMethodArgs = reflectedMethod.getParameterTypes();
		
		Method[] bcelMethods = classGen.getMethods();	
		int methods_len = (bcelMethods==null)?0:bcelMethods.length;
		
		for (int i=0; i<methods_len && found==null; i++) {
			Method bcelMethod = bcelMethods[i];
			if (bcelMethod.getAccessFlags() != reflectedMethod.getModifiers()) continue;
			
			String name = reflectedMethod.getName();
			if (!bcelMethod.getName().equals(name)) continue;
			
			String methodSignature = bcelMethod.getSignature();
			// With chopping on, a "java.lang." prefix is dropped, e.g. "(Ljava/lang/String;I)V"
			// gives {"String", "int"}.
			String[] args = Utility.methodSignatureArgumentTypes(methodSignature, true);
			
			int len = (args == null)?0:args.length;
			if (len != patchedMethodArgs.length) continue;
			
			
			boolean match = true;
			int args_len = (args == null)?0:args.length;
			for (int j=0; j<args_len && match ; j++){
				String arg = args[j];
				// The reflected type goes through the same signature-to-string conversion, so both
				// sides are compared in the same shortened form; the simple name is a second way
				// to match.
				String qualifiedClassname = Utility.signatureToString(Type.getType(patchedMethodArgs[j]).getSignature(), true);
				String simpleClassname = patchedMethodArgs[j].getSimpleName();
				match = qualifiedClassname.equals(arg) ||
				        simpleClassname.equals(arg);
			}
			if (match) {
				found = bcelMethod;
			}
			
		} //--- for ---
		
		return found;
	}
	
	public static boolean isDisabled(SingleClassOptimizationPatcher patcher) {
		String key = awsiPropsKeyName(patcher.getClass());
		String val = AWSIProperties.getProperty(key);
		// Only the exact string "false" disables a patcher; a missing key or any other value
		// leaves it enabled.
		return Boolean.FALSE.toString().equals(val);
	}
	
	public static void registerInstallSuccess(SingleClassOptimizationPatcher patcher) {
		String key = awsiPropsKeyName(patcher.getClass());
		AWSIProperties.setProperty(key, "successfully installed");
		System.out.println("++ AWSI optimization in successfully installed: "+patcher.getClass().getCanonicalName()+" ++");
	}
	
	public static void registerInUse(Class patched) {
		String key = awsiPropsKeyName(patched);
		AWSIProperties.setProperty(key, "in use");

		System.out.println("++ AWSI optimization in use: "+patched.getCanonicalName()+" ++");
	}
	
	/*********************  ************* protected **************** *******************/
	
	protected static String awsiPropsKeyName(Class patched){
		// getCanonicalName is null for anonymous and local classes.
		return patched.getCanonicalName();
	}

}
