package mellano.awsi.common;

import javax.naming.Context;

/*
 * Interface which allows context injection to the implementation of stubs
 */
public interface ContextReceiver {
    /**
     * Inject context into the implementation instance
     * 
     * @param context
     *            - context for the injected resources.
     */
    void set_context(Context context);
}
