/*
 * Runs an Operation in three steps: read the request header, execute through the base Controller,
 * then post-process the header. Credentials from a CommonHeader or from the message context
 * properties wss.Username and wss.Password live in a per-thread slot for the call, so static
 * getters can reach them, and are cleared in a finally block. For operations that accept a target,
 * a conversation ID carries the target between calls: the pre-phase restores it from the shared
 * ConversationManager, and the post-phase stores, creates or destroys it. The empty pre_ and post_
 * hooks are extension points for subclasses.
 */
package mellano.awsi.common;

import mellano.awsi.conversation.ConversationContext;
import mellano.awsi.conversation.ConversationManager;
import mellano.awsi.util.IdHelper;

import com.mellano.awsi.CommonHeader.v1.CHApplicationContext;
import com.mellano.awsi.CommonHeader.v1.CHCallback;
import com.mellano.awsi.CommonHeader.v1.CHConversation;
import com.mellano.awsi.CommonHeader.v1.CHConversationState;
import com.mellano.awsi.CommonHeader.v1.CHCredentials;
import com.mellano.awsi.CommonHeader.v1.CHException;
import com.mellano.awsi.CommonHeader.v1.CHMessageContext;
import com.mellano.awsi.CommonHeader.v1.CHTxContext;
import com.mellano.awsi.CommonHeader.v1.CommonHeader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.axis.utils.JavaUtils;
import org.apache.axis.utils.cache.MethodCache;

public class DefaultController extends Controller {

    /**
     * Any state other than these three, including a missing one, is treated as start by
     * state2code.
     */
    public static final String STATE_START = "start";
    public static final String STATE_CONTINUE = "continue";
    public static final String STATE_FINISH = "finish";
    private static final int CODE_START = 0;
    private static final int CODE_CONTINUE = 1;
    private static final int CODE_FINISH = 2;

    private static ConversationManager conversationManager =
        ConversationManager.getInstance();

    /**
     * Credentials for the request on the current thread; reset to null when execute ends so a
     * reused thread does not carry them into its next call.
     */
    private static ThreadLocal<CHCredentials> storage =
        new ThreadLocal<CHCredentials>();

    public static final String CONVERSATION_ID_LEN_PN = "conversation.id.length";
    protected int conversationIDSize = 16;
    /**
     * Constructor for DefaultController.
     */
    public DefaultController() {
        super();
        // A missing property falls back to DEFAULT_CONVERSATION_ID_LEN(); a non-numeric value
        // makes Integer.parseInt throw, so construction fails.
        conversationIDSize =
            (AWSIProperties.getProperty(CONVERSATION_ID_LEN_PN) == null)
                ? DEFAULT_CONVERSATION_ID_LEN()
                : Integer.parseInt(AWSIProperties.getProperty(CONVERSATION_ID_LEN_PN));
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * initialised and must not depend on them.
     */
    protected int DEFAULT_CONVERSATION_ID_LEN() {
        return 16;
    }

    /**
     * Post-processing runs only when the header pre-phase and the operation both succeed. Every
     * failure passes through handleException, whose result is rethrown when it is an Exception or
     * Error; a Throwable of any other type ends the call normally.
     */
    public void execute(Operation operation) throws Exception {
        // Must precede pre_handleHeader: for a header that is not a CommonHeader, the credentials
        // handled there are the ones stored here.
        checkContextCredentials();
        try {
            pre_handleHeader(operation, operation.getCommonHeader());
            executeOperation(operation);
            post_handleHeader(operation, operation.getCommonHeader());
        } catch (Throwable th) {
            Throwable ex = handleException(operation, th);
            if (ex instanceof Exception)
                throw (Exception) ex;
            if (ex instanceof Error)
                throw (Error) ex;
            return;
        } finally {
            storage.set(null);
            cleanContextCredentials();
        }
    }
    
    /**
     * Seeds the thread's credentials from wss.Username and wss.Password in the message context,
     * each falling back to the default proxy values when missing or empty.
     */
    private void checkContextCredentials(){
        AwsiMessageContext ctx = AwsiMessageContext.getCurrentAwsiMessageContext();
        if (ctx != null){
            String username = fetchSECURITY_PRINCIPAL(ctx);
            if ( username != defaultProxyUser()) {
                String password = fetchSECURITY_CREDENTIALS(ctx);
                CHCredentials credentials = new CHCredentials(username,password,null);
                storage.set(credentials);
            }
        }
    }
    /**
     * Removes the properties that pre_handleCredentials may have copied into the message context.
     */
    private void cleanContextCredentials(){
        AwsiMessageContext ctx = AwsiMessageContext.getCurrentAwsiMessageContext();
        if (ctx != null){
            ctx.removeProperty("wss.Username");
            ctx.removeProperty("wss.Password");
        }
    }
    
    /**
     * Overridable seam around the actual execution; JAASAwareEJBController uses it to run the
     * operation inside a JAAS Subject.
     */
    protected void executeOperation(Operation operation) throws Exception{
        super.execute(operation);
    }

    /**
     * Writes the full stack trace into the CommonHeader's exception element when one exists;
     * otherwise nothing is recorded. The throwable is returned unchanged for execute to rethrow.
     */
    protected Throwable handleException(Operation operation, Throwable thrown) {
        Object header = (operation != null) ? operation.getCommonHeader() : null;
        CHException ex =
            ((header != null) && (header instanceof CommonHeader))
                ? ((CommonHeader) header).getException()
                : null;
        if (ex != null) {
            ex.setMessage(JavaUtils.stackToString(thrown));
        }
        return thrown;
    }

    /**
     * A header that is not a CommonHeader is not inspected; only credentials already in the thread
     * slot, if any, are handled.
     */
    protected void pre_handleHeader(Operation operation, Object header)
        throws Exception {
        if (header instanceof CommonHeader) {
            pre_handleCommonHeader(operation, (CommonHeader) header);
        } else {
            CHCredentials credentials = getCredentials();
            if (credentials != null) {
                pre_handleCredentials(operation, credentials);
            }
        }
    }
    protected void post_handleHeader(Operation operation, Object header)
        throws Exception {

        if (header instanceof CommonHeader) {
            post_handleCommonHeader(operation, (CommonHeader) header);
        }
    }

    /**
     * Credentials are handled first so every later hook and the operation can use them. Any part
     * may be null, so each hook must accept null.
     */
    protected void pre_handleCommonHeader(
        Operation operation,
        CommonHeader header)
        throws Exception {

        CHCredentials credentials = header.getCredentials();
        CHMessageContext messageContext = header.getMessageContext();
        CHApplicationContext applicationContext = header.getApplicationContext();
        CHTxContext txContext = header.getTxContext();
        CHConversation conversation = header.getConversation();
        CHCallback callback = header.getCallback();

        pre_handleCredentials(operation, credentials);
        pre_handleMessageContext(operation, messageContext);
        pre_handleApplicationContext(operation, applicationContext);
        pre_handleTxContext(operation, txContext);
        pre_handleConversation(operation, conversation);
        pre_handleCallback(operation, callback);
    }

    protected void pre_handleMessageContext(
        Operation operation,
        CHMessageContext messageContext)
        throws Exception {
    }
    protected void pre_handleApplicationContext(
        Operation operation,
        CHApplicationContext applicationContext)
        throws Exception {
    }
    protected void pre_handleTxContext(
        Operation operation,
        CHTxContext txContext)
        throws Exception {
    }
    /**
     * Header credentials replace any taken from the message context, and their resolved principal
     * and password are written back into wss.Username and wss.Password so both sources agree. Null
     * credentials change nothing.
     */
    protected void pre_handleCredentials(
        Operation operation,
        CHCredentials credentials)
        throws Exception {
        // store credentials for later use
        if (credentials != null){
            storage.set(credentials);
            String username = fetchSECURITY_PRINCIPAL(credentials);
            String password = fetchSECURITY_CREDENTIALS(credentials);
            AwsiMessageContext ctx = AwsiMessageContext.getCurrentAwsiMessageContext();
            if (ctx != null){
                ctx.setProperty("wss.Username", username);
                ctx.setProperty("wss.Password", password);
            }
        }
    }
    /**
     * Null when nothing was stored on this thread during the current execute.
     */
    public static CHCredentials getCredentials() {
        CHCredentials credentials = storage.get();
        return credentials;
    }

    public static String getSecurityPrincipal() {
        CHCredentials credentials = DefaultController.getCredentials();
        String username = _fetchSECURITY_PRINCIPAL(credentials);
        return username;
    }

    public static String getSecurityCredentials() {
        CHCredentials credentials = DefaultController.getCredentials();
        String password = _fetchSECURITY_CREDENTIALS(credentials);
        return password;
    }
    protected String fetchSECURITY_PRINCIPAL(CHCredentials credentials) {
        return _fetchSECURITY_PRINCIPAL(credentials);
    }

    /**
     * A ticket wins over the user name: ticket t1 with user u1 gives t1, user u1 alone gives u1,
     * and neither gives the default proxy user.
     */
    private static String _fetchSECURITY_PRINCIPAL(CHCredentials credentials) {
        if (credentials != null) {
            if (credentials.getTicket() != null) {
                return credentials.getTicket();
            } else if (credentials.getUserName() != null) {
                return credentials.getUserName();
            }
        }
        return defaultProxyUser();
    }
    protected String fetchSECURITY_CREDENTIALS(CHCredentials credentials) {
        return _fetchSECURITY_CREDENTIALS(credentials);
    }

    /**
     * Paired with the principal rules: when a ticket is used as principal the password becomes a
     * fixed literal; otherwise it is the stored password or, if none, the default proxy password.
     */
    private static String _fetchSECURITY_CREDENTIALS(CHCredentials credentials) {
        if (credentials != null) {
            if (credentials.getTicket() != null) {
                return "na";
            } else if (credentials.getPassword() != null) {
                return credentials.getPassword();
            }
        }
        return defaultProxyUserPassword();
    }

    /**
     * A null or empty wss.Username, or no context, yields the default proxy user;
     * fetchSECURITY_CREDENTIALS below applies the same rule to wss.Password.
     */
    protected String fetchSECURITY_PRINCIPAL(AwsiMessageContext ctx) {
        if (ctx != null) {
            String userName = (String)ctx.getProperty("wss.Username");
            if (userName != null && userName.length() > 0) {
                return userName;
            }
        }
        return defaultProxyUser();
    }
    protected String fetchSECURITY_CREDENTIALS(AwsiMessageContext ctx) {
        if (ctx != null) {
            String password = (String)ctx.getProperty("wss.Password");
            if (password != null && password.length() > 0) {
                return password;
            }
        }
        return defaultProxyUserPassword();
    }
    /**
     * Static, so subclasses cannot override these fallbacks; calls in this class always bind here.
     */
    protected static String defaultProxyUser() {
        return "";
    } // Anonymous
    protected static String defaultProxyUserPassword() {
        return "";
    } // Anonymous

    /**
     * Restores a conversation target before execution. Nothing happens without a conversation
     * element or when the operation is not a TargetReceiver; otherwise caching is switched off on
     * operations that support it, and for continue or finish with an ID the stored target is
     * injected through set_target.
     */
    protected void pre_handleConversation(
        Operation operation,
        CHConversation conversation)
        throws Exception {
        if (conversation == null) {
            return;
        }
        if (!(operation instanceof TargetReceiver)) {
            return;
        }
        // turn off caching
        if (operation instanceof TargetCachingOperation) {
            ((TargetCachingOperation) operation)
                .setTargetCachingEnabled(
                false);
        }

        CHConversationState conversationState =
            conversation.getConversationState();
        String conversationStateString = null;
        if (conversationState != null) {
            conversationStateString = conversationState.getValue();
        }

        String conversationID = conversation.getConversationID();
        if (conversationID != null) {
            int code = state2code(conversationStateString);
            switch (code) {
                default :
                    break;
                case CODE_CONTINUE :
                case CODE_FINISH :
                    // The lookup key is the class from getTargetClass, the same key
                    // post_handleConversation stores under; a missing context, class or stored
                    // target leaves the operation's own target in place.
                    ConversationContext conversationContext =
                        conversationManager
                            .getConversationContext(
                            conversationID);
                    if (conversationContext != null) {
                        Class targetClass =
                            getTargetClass(operation);
                        if (targetClass != null) {
                            Object target =
                                conversationContext.getTarget(
                                    targetClass);
                            if (target != null) {
                                ((TargetReceiver) operation).set_target(
                                    target);
                            }
                        }
                    }
                    break;
            }
        }
    }

    protected void pre_handleCallback(Operation operation, CHCallback callback)
        throws Exception {
    }

    protected void post_handleCommonHeader(
        Operation operation,
        CommonHeader header)
        throws Exception {

        CHCredentials credentials = header.getCredentials();
        CHMessageContext messageContext = header.getMessageContext();
        CHApplicationContext applicationContext = header.getApplicationContext();
        CHTxContext txContext = header.getTxContext();
        CHConversation conversation = header.getConversation();
        CHCallback callback = header.getCallback();

        post_handleCredentials(operation, credentials);
        post_handleMessageContext(operation, messageContext);
        post_handleApplicationContext(operation, applicationContext);
        post_handleTxContext(operation, txContext);
        post_handleConversation(operation, conversation);
        post_handleCallback(operation, callback);
    }

    protected void post_handleCredentials(
        Operation operation,
        CHCredentials credentials)
        throws Exception {
    }

    protected void post_handleMessageContext(
        Operation operation,
        CHMessageContext messageContext)
        throws Exception {
    }
    protected void post_handleApplicationContext(
        Operation operation,
        CHApplicationContext applicationContext)
        throws Exception {
    }
    protected void post_handleTxContext(
        Operation operation,
        CHTxContext txContext)
        throws Exception {
    }

    /**
     * Stores, creates or ends the conversation after execution. Start with no ID generates one,
     * writes it into the header, creates a context and stores the target; continue with ID c1
     * stores the current target into the existing context c1; finish destroys c1.
     */
    protected void post_handleConversation(
        Operation operation,
        CHConversation conversation)
        throws Exception {
        if (conversation == null) {
            return;
        }
        if (!(operation instanceof TargetReceiver)) {
            return;
        }

        CHConversationState conversationState =
            conversation.getConversationState();
        String conversationStateString = null;
        if (conversationState != null) {
            conversationStateString = conversationState.getValue();
        }
        String conversationID = conversation.getConversationID();
        // Evaluated even without an ID, so a conversation element with no state and no ID opens a
        // new conversation.
        int code = state2code(conversationStateString);
        switch (code) {
            default :
                break;
            case CODE_START :
                if (conversationID == null) {
                    conversationID = IdHelper.nextString(conversationIDSize);
                    conversation.setConversationID(conversationID);
                } // no break; - conversation begin == conversation continue with a new ID;
            case CODE_CONTINUE :
                Object target = getTarget(operation);
                if (target != null) {
                    ConversationContext conversationContext = null;
                    // Only a start creates a context; continuing an unknown or destroyed ID finds
                    // null and stores nothing. When getTarget returns null, a start still keeps
                    // its new ID but gets no context.
                    if (code == CODE_START) {
                        conversationContext =
                            conversationManager.createConversationContext(
                                conversationID);
                    } else {
                        conversationContext =
                            conversationManager.getConversationContext(
                                conversationID);
                    }
                    if (conversationContext != null) {
                        Class targetClass = getTargetClass(operation);
                        conversationContext.putTarget(targetClass, target);
                        conversationManager.setConversationContext(
                            conversationContext);
                    }
                } 
                break;
            case CODE_FINISH:
                conversationManager.destroyConversationContext(conversationID);
                break;
        }
    }

    protected void post_handleCallback(Operation operation, CHCallback callback)
        throws Exception {
    }

    /**
     * Type of a field _target declared on the operation's own class (getDeclaredField ignores
     * inherited fields), else the return type of the public get_target method, else null;
     * reflection failures are swallowed.
     */
    private Class getTargetClass(Operation operation) {
        Class operationClass = operation.getClass();
        try {
            Field _targetField =
                operationClass.getDeclaredField("_target");
            return _targetField.getType();
        } catch (Throwable t1) {
        }

        try {
            Method get_targetMethod =
                operationClass.getMethod(
                    "get_target",
                    null);
            return get_targetMethod.getReturnType();
        } catch (Throwable t2) {
        }
        return null;
    }

    /**
     * Uses the same two routes as getTargetClass, reading the field after setAccessible or calling
     * get_target found through Axis's MethodCache. Any failure, including one thrown by
     * get_target, yields null.
     */
    protected Object getTarget(Operation operation) {
        Class operationClass = operation.getClass();
        try {
            Field _targetField =
                operationClass.getDeclaredField("_target");
            _targetField.setAccessible(true);
            return _targetField.get(operation);
        } catch (Throwable t1) {
        }

        try {
            Method get_targetMethod =
                MethodCache.getInstance().getMethod(operationClass,
                    "get_target", new Class[]{});
            if (get_targetMethod == null)
                return null;
            get_targetMethod.setAccessible(true);
            return get_targetMethod.invoke(operation, null);
        } catch (Throwable t2) {
        }
        return null;
    }

    /**
     * Exact, case-sensitive match: null or a string such as Continue falls through to CODE_START.
     */
    private int state2code(String conversationContext) {
        if (STATE_START.equals(conversationContext)) {
            return CODE_START;
        } else if (STATE_CONTINUE.equals(conversationContext)) {
            return CODE_CONTINUE;
        } else if (STATE_FINISH.equals(conversationContext)) {
            return CODE_FINISH;
        }
        return CODE_START; // default
    }

}
