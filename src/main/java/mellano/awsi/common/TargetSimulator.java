/*
 * Declares no methods, so implementing it only adds this type.
 */
package mellano.awsi.common;

public interface TargetSimulator {
	}
