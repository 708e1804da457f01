package mellano.awsi.ser.performance;

import java.io.ByteArrayInputStream;

/**
 * Abstract base implementation of a CodePatcher. The single real implementation met is the doPatch
 * method that is here implemented.
 * 
 * 
 */
public abstract class AbstractPatcher implements SingleClassOptimizationPatcher {

    /**
     * @see mellano.awsi.ser.performance.SingleClassOptimizationPatcher#doPatch(byte[])
     */
    public byte[] doPatch(byte[] classCode) throws Exception {
        // Wraps the bytes so both overloads share the stream-based doPatch that subclasses
        // provide.
        ByteArrayInputStream bais = new ByteArrayInputStream(classCode);
        return doPatch(bais);
    }
}
