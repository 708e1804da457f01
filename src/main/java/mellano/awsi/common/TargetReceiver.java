/*
 * Receives an injected target; DefaultController uses it to restore conversation targets.
 */
package mellano.awsi.common;

public interface TargetReceiver {
	    void set_target(Object target);
	}
