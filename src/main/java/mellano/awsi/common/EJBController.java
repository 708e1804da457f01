/*
 * Adds a JNDI InitialContext to each call. The credential pre-phase builds it from the resolved
 * principal and password plus optional provider URL and context factory properties, keeps it in a
 * per-thread slot and passes it to ContextReceiver operations. It is closed by
 * post_handleCredentials or handleException, and execute's finally block calls
 * post_handleCredentials again so it is closed whether or not the call succeeds.
 */
package mellano.awsi.common;

import com.mellano.awsi.CommonHeader.v1.CHCredentials;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class EJBController extends DefaultController {
    protected ThreadLocal currentInitialContext = new ThreadLocal();

    public EJBController() {
        super();
    }
    
    /**
     * Null credentials skip the superclass hook, so this extra call only runs cleanup, which does
     * nothing if the context was already closed; its failures are swallowed so the original
     * outcome stands.
     */
    public void execute(Operation operation) throws Exception {
        try {
            super.execute(operation);
        } finally {
            try {
                post_handleCredentials(operation, null);                          
            } catch (Throwable th) {
            }        
        }
    }

    protected void pre_handleCredentials(
        Operation operation,
        CHCredentials credentials)
        throws Exception {
        super.pre_handleCredentials(operation, credentials);
        // Read after the superclass stored the header credentials, so these reflect them, or the
        // message-context values, or the defaults.
        String principle = getSecurityPrincipal();
        String creds = getSecurityCredentials();
        Hashtable h = new Hashtable();
        String providerUrl =
            AWSIProperties.getProperty("mellano.awsi.providerUrl");
        if (providerUrl != null && !"".equals(providerUrl)) {
            h.put(javax.naming.Context.PROVIDER_URL, providerUrl);
        }
        String contextFactory =
            AWSIProperties.getProperty("mellano.awsi.contextFactory");
        if (contextFactory != null && !"".equals(contextFactory)) {
            h.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, contextFactory);
        }

        h.put(javax.naming.Context.SECURITY_PRINCIPAL, principle);
        h.put(javax.naming.Context.SECURITY_CREDENTIALS, creds);

        InitialContext ic = new InitialContext(h);
        currentInitialContext.set(ic);

        if (operation instanceof ContextReceiver) {
            ((ContextReceiver) operation).set_context(ic);
        }
    }

    protected void post_handleCredentials(
        Operation operation,
        CHCredentials credentials)
        throws Exception {
        cleanup();
        if (credentials != null) {
            super.post_handleCredentials(operation, credentials);
        }
    }

    protected Throwable handleException(Operation operation, Throwable thrown) {
        cleanup();
        return super.handleException(operation, thrown);
    }

    protected void cleanup() {
        // The slot is cleared before close, so a failing close still leaves no stale context; the
        // NamingException is only printed.
        InitialContext ic = (InitialContext) currentInitialContext.get();
        if (ic != null) {
            currentInitialContext.set(null);
            try {
                ic.close();
            } catch (NamingException e) {
                e.printStackTrace();
            }
        }
    }
}
