package mellano.awsi.ser.performance;

import java.lang.reflect.Method;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.BeanUtils;
import org.apache.bcel.Constants;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.Type;

/**
 * Patches BeanUtils so that its getPd(Class, TypeDesc) method
 * delegates to CachingBeanUtil.getPd(Class, TypeDesc).
 */
public class BeanUtilRedirectingPatcher extends AbstractBCELBasedOptimziationPatcher {
	/** 
	 * 
	 * @see mellano.awsi.ser.performance.AbstractBCELBasedOptimziationPatcher#getPatchedClassname()
	 */
	public String getPatchedClassname() {
		// Patches the very class whose method signature is read below.
		return BeanUtils.class.getName();
	}
	/**
	 * Replaces the body of getPd with a call to CachingBeanUtil.getPd   
	 * 
	 * @see mellano.awsi.ser.performance.AbstractBCELBasedOptimziationPatcher#applyChanges(org.apache.bcel.generic.ClassGen)
	 */
	protected void applyChanges(ClassGen source) throws Exception {
		// Loaded without initialization through this class's loader, only to read the getPd
		// signature.
		Class beanUtilClass = Class.forName(getPatchedClassname(), false, this.getClass().getClassLoader());
		Method getPdMethod = beanUtilClass.getMethod("getPd", new Class[] {Class.class, TypeDesc.class});
		org.apache.bcel.classfile.Method sourceMethodBcel = Util.findMatchingMethod(source, getPdMethod);
		Type retType  = Util.createFor(BeanPropertyDescriptor[].class);
		Type argClass = Util.createFor(Class.class);
		Type argTypeDesc  = Util.createFor(TypeDesc.class);
		
		InstructionList il = new InstructionList(); 
		// Create method compatible with the original
		MethodGen sourceMethodGen = new MethodGen(
			getPdMethod.getModifiers(),  // access flags
			retType,                    // return type
			new Type[] { argClass, argTypeDesc },        // argument types
			new String[] { "arg_0", "arg_1" },           // arg names
			"getPd", getPatchedClassname(),      // method, class
			il, source.getConstantPool()
        );
		InstructionFactory factory = new InstructionFactory(source, source.getConstantPool());

		// push arguments
		il.append(InstructionFactory.createLoad(Type.OBJECT, 0));
		il.append(InstructionFactory.createLoad(Type.OBJECT, 1));
		// invoke  CachingBeanUtil.getPd(arg_0, arg_1)
		il.append(factory.createInvoke(
			CachingBeanUtil.class.getName(), 
			"getPd", 
			retType,
			new Type[] { argClass, argTypeDesc },
			Constants.INVOKESTATIC)
		);
		// return
		il.append(InstructionFactory.createReturn(Type.OBJECT));
		 
		// Finalize original method patch
		sourceMethodGen.setMaxStack();
		sourceMethodGen.setMaxLocals();
		// The original body is discarded completely. All calls now go to CachingBeanUtil.getPd.
		source.replaceMethod(sourceMethodBcel, sourceMethodGen.getMethod());
        il.dispose(); // Reuse instruction handles
	}
}
