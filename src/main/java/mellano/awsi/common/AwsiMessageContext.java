package mellano.awsi.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.axis.AxisEngine;
import org.apache.axis.MessageContext;

/**
 * Per-call AWSI controller context. It stores properties and is kept in the AXIS message context.
 * 
 */
public class AwsiMessageContext {

    /**
     * Name under which the AWSI controller context object is held in the AXIS context. Property name at
     * MessageContext/ConcreteContext scope
     */
    public static final String CONTROLLER_CTX_PN = "mellano.awsi.controller.context";

    protected List<?> l;
    protected Map storedValues;

    /**
     * Find or create the current AWSI controller message context object, using AXIS facilities
     */
    public static AwsiMessageContext getCurrentAwsiMessageContext() {
        // Returns null when no AXIS message context is current. Otherwise the object is created
        // once and stored, so later calls in the same message return the same instance.
        AwsiMessageContext actx;
        MessageContext ctx = AxisEngine.getCurrentMessageContext();
        actx = (ctx == null) ? null : (AwsiMessageContext) ctx.getProperty(CONTROLLER_CTX_PN);
        if (actx == null && ctx != null) {
            actx = new AwsiMessageContext();
            ctx.setProperty(CONTROLLER_CTX_PN, actx);
        }
        return actx;
    }

    public AwsiMessageContext() {
        l = new ArrayList<Object>();
        // ConcurrentHashMap rejects null keys and values. setProperty with null throws, so use
        // removeProperty to clear a key.
        storedValues = new ConcurrentHashMap();
    }

    /**
     * Retrieve a property that was set before inside the same context
     */
    public Object getProperty(String key) {
        Object val = storedValues.get(key);
        return val;
    }

    /**
     * This is a full scope context lookup. First within controller context, then if not found in AXIS context
     */
    public Object getFullScopeProperty(String key) {
        Object val = getProperty(key);
        // A value stored in this context wins. The AXIS context is consulted only when the key is
        // absent here.
        if (val == null) {
            MessageContext ctx = AxisEngine.getCurrentMessageContext();
            val = ctx != null ? ctx.getProperty(key) : null;
        }
        return val;
    }

    /**
     * Remove a property that was set before inside the same context
     */
    public Object removeProperty(String key) {
        Object val = storedValues.remove(key);
        return val;
    }

    /**
     * Add a value to the context. The value will be available during this particular call
     */
    public Object setProperty(String key, Object newValue) {
        Object oldVal = storedValues.put(key, newValue);
        return oldVal;
    }

    /*
     * Remove the current object from the AXIS context
     */
    public static void removeCurrentAwsiMessageContext() {
        // After removal, the next getCurrentAwsiMessageContext call creates a fresh, empty
        // context.
        MessageContext ctx = AxisEngine.getCurrentMessageContext();
        if (ctx != null)
            ctx.removeProperty(CONTROLLER_CTX_PN);

    }
}
