/*
 * Contract for a patcher that rewrites the class-file bytes of one named class.
 */
package mellano.awsi.ser.performance;

import java.io.InputStream;

public interface SingleClassOptimizationPatcher {
	
	public String getPatchedClassname();

	public byte[] doPatch(byte[] classfileBuffer) throws Exception;
	
	public byte[] doPatch(InputStream classStream) throws Exception;
}
