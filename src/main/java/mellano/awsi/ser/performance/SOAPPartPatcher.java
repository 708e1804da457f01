/*
 * Rewrites SOAPPart's bytecode so its references to SerializationContext name
 * AwsiNsPrefixOptimizedSerializationContext instead. It edits only the class constant: the
 * constant's name index is pointed at a new UTF-8 entry holding the replacement's slash-form name.
 * Instructions and member references that use that class constant then resolve to the replacement,
 * while descriptor strings stay unchanged.
 */
package mellano.awsi.ser.performance;

import org.apache.axis.SOAPPart;
import org.apache.axis.encoding.SerializationContext;
import org.apache.bcel.classfile.ConstantClass;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;

public class SOAPPartPatcher extends AbstractBCELBasedOptimziationPatcher {

	@Override
	public String getPatchedClassname() {
		return SOAPPart.class.getName();
	}

	@Override
	protected void applyChanges(ClassGen classGen) throws Exception {
		ConstantPoolGen poolGen = classGen.getConstantPool();
		
		String oldname = SerializationContext.class.getName();
		String newname = AwsiNsPrefixOptimizedSerializationContext.class.getName();
		// The constant pool stores class names with slashes, e.g. "a.b.C" is stored as "a/b/C".
		String nativeForm = newname.replace('.', '/');
		int ctxClassInx = poolGen.lookupClass(oldname);
		ConstantClass ctxClassConst = ((ConstantClass)poolGen.getConstant(ctxClassInx));
		int newInx = poolGen.addUtf8(nativeForm);
		ctxClassConst.setNameIndex(newInx);
	}

}
