package mellano.awsi.ser.performance;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.generic.ClassGen;

/**
 * Abstract base class for patching class files by BCEL as base of some optimization changes. The
 * inheritor implements the single method to change. It is called by the super and the actual
 * byte-codes transformation is also in the base implementation
 * 
 * 
 */
public abstract class AbstractBCELBasedOptimziationPatcher extends AbstractPatcher {

    /**
     * Inheritor implements it to apply specific changes to the class code
     * @param classToPatch class generator to make changes onto
     */
    protected abstract void applyChanges(ClassGen classToPatch) throws Exception;

    /**
     * @see mellano.awsi.ser.performance.SingleClassOptimizationPatcher#doPatch(InputStream)
     */
    public byte[] doPatch(InputStream classCodeStream) throws Exception {
        // The second argument is the file name BCEL records for the parsed class. The patched
        // class name is used for it.
        ClassParser parser = new ClassParser(classCodeStream, getPatchedClassname());
        JavaClass clazz = parser.parse();
        ClassGen classGen = new ClassGen(clazz);
        // Changes are made on classGen in place. The class is regenerated only after this call, so
        // later edits are not included.
        applyChanges(classGen);
        JavaClass fixed = classGen.getJavaClass();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Writes the regenerated class-file bytes that are returned.
        fixed.dump(baos);
        byte[] bytecode = baos.toByteArray();
        return bytecode;
    }
}
