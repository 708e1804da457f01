/*
 * Operation whose target caching can be switched; DefaultController disables it for conversations.
 */
package mellano.awsi.common;

public interface TargetCachingOperation extends Operation {
	    boolean isTargetCachingEnabled();
	
	    void setTargetCachingEnabled(boolean targetCachingEnabled);
	}
