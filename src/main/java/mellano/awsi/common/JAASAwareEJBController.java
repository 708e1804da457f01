/*
 * Extends the JNDI controller with a JAAS login. The credential pre-phase logs in through a
 * LoginContext for the module named by the awsi.jaas.module.name property, and the operation then
 * runs as that login's Subject. Subclasses supply only the CallbackHandler built from a username
 * and password. Logout, clearing of the per-thread login and removal of the current
 * AwsiMessageContext happen in post_handleCredentials, which EJBController's execute also calls in
 * its finally block.
 */
package mellano.awsi.common;

import com.mellano.awsi.CommonHeader.v1.CHCredentials;

import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public abstract class JAASAwareEJBController extends EJBController {
    
    public static final String LOGIN_MODULE_NAME_PN = "awsi.jaas.module.name";

    protected ThreadLocal currentLoginContext = new ThreadLocal();
    
    protected void pre_handleCredentials(
        Operation operation,
        final CHCredentials credentials)
        throws Exception {
        super.pre_handleCredentials(
            operation,
            credentials);
        String moduleName = getLoginModuleName();
        CallbackHandler handler = createCallbackHandler(credentials);
        // A failed login throws before the login context is stored, so no logout is attempted
        // later.
        LoginContext loginCtx = getLoginContext(moduleName, handler);
        loginCtx.login();
        currentLoginContext.set(loginCtx);
    }
    
    protected LoginContext getLoginContext(String moduleName, CallbackHandler handler) throws LoginException {
        return new LoginContext(moduleName, handler);
    }

    protected void post_handleCredentials(
        Operation operation,
        CHCredentials credentials)
        throws Exception {
        // The finally block clears the thread's state even when logout or the superclass cleanup
        // throws.
        try {
            LoginContext _ctx = (LoginContext)currentLoginContext.get();      
            if (_ctx != null)
                _ctx.logout();
            super.post_handleCredentials(
                operation,
                credentials);
        } finally {
            currentLoginContext.set(null);
            AwsiMessageContext.removeCurrentAwsiMessageContext();
        }
    }
    protected void executeOperation(final Operation operation)
        throws Exception {

        // The pre-phase does not run for a header that is not a CommonHeader when the thread holds
        // no credentials; logging in here from the message context makes a Subject available
        // below.
        if (currentLoginContext.get() == null) {
            pre_handleCredentials(operation, null);
        }
        LoginContext loginCtx = (LoginContext) currentLoginContext.get();
        Subject subject = loginCtx.getSubject();

        PrivilegedExceptionAction pexa = new PrivilegedExceptionAction() {

            public Object run() throws Exception {
                JAASAwareEJBController.super.executeOperation(operation);
                return null;
            }

        };
        // Subject.doAs returns checked exceptions from the operation wrapped in
        // PrivilegedActionException, and handleException receives that wrapper.
        executeSecured(subject, pexa);
    }

    protected void executeSecured(Subject subject, PrivilegedExceptionAction operation) throws Exception{
        Subject.doAs(subject, operation);
    }
    
    protected String getLoginModuleName() {
        return AWSIProperties.getProperty(LOGIN_MODULE_NAME_PN);
    }
    protected abstract CallbackHandler createCallbackHandler(String username, String password) throws Exception;

    /**
     * Null credentials take the identity from the message context properties; otherwise it comes
     * from the credentials, with the ticket taking precedence.
     */
    protected CallbackHandler createCallbackHandler(CHCredentials credentials) throws Exception {
        String username = null;
        String password = null;
        if (credentials == null) {
            AwsiMessageContext ctx = AwsiMessageContext.getCurrentAwsiMessageContext();
            username = super.fetchSECURITY_PRINCIPAL(ctx);
            password = super.fetchSECURITY_CREDENTIALS(ctx);
        } else {
            username = super.fetchSECURITY_PRINCIPAL(credentials);
            password = super.fetchSECURITY_CREDENTIALS(credentials);
        }
        CallbackHandler handler = createCallbackHandler(username, password);
        return handler;
    }
}
