/*
 * Axis WS-Security sender handler for outgoing messages that lets message context properties
 * override handler options and supplies the local user's password. invoke overlays handler
 * configuration onto the message context through SecHandlerConfigHelper, runs the inherited
 * processing, then restores the original properties. Password lookups try getPassword(reqData,
 * username) first and use the inherited lookup only when it returns null.
 */
package mellano.awsi.security;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.ws.axis.security.WSDoAllSender;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.handler.RequestData;

public class AwsiWSSSenderHandler extends WSDoAllSender implements MarkedDirection {

    @Override
    public HandlerDirection getHandlerDirection() {
        return HandlerDirection.output;
    }

    /**
     * Restoring in finally removes the overlay after success or failure; a failed restore is
     * printed and swallowed.
     */
    public void invoke(MessageContext msgContext) throws AxisFault {
        Map<String, ?> origProps =
                SecHandlerConfigHelper.updateMessageContext(this, msgContext);
        try {
            super.invoke(msgContext);
        } finally {
            try {
                SecHandlerConfigHelper.setMessageContextProperties(origProps,
                                                                   msgContext);
            } catch (Throwable th) {
                System.err.println("Warning:>>" + getClass().getSimpleName() +
                                   " ignorring failure to restore original MsgContext properties: ");
                th.printStackTrace();
            }

        }
    }

    /**
    * a property set in the MessageContext takes precedence over the handler option
    */
    public String getString(String key, Object mc) {
        Object val = null;
        // Every key is looked up in the message context first; a null key or context goes straight
        // to the inherited options.
        if (key != null && mc != null) {
            val = (String)getProperty(mc, key);
        }
        if (val == null) {
            val = super.getString(key, mc);
        }
        return (String)val;
    }

    /**
     * When a local password is found, action 1 or 64 gives usage 2, action 2 gives 3, action 4
     * gives 4, and anything else gives 0.
     */
    public WSPasswordCallback getPassword(String username, int doAction, String clsProp,
                                              String refProp, RequestData reqData) throws WSSecurityException {
        WSPasswordCallback cb = null;
        String pwd =
                getPassword(reqData, username);
        if (pwd != null) {
            // map the action to the password callback usage
            int reason = 0;
            switch (doAction) {
            case 1:
            case 64:
            {
                reason = 2;
                }
                break;
            case 2:
                {
                    reason = 3;
                }
                break;
            case 4:
                {
                    reason = 4;
                }
                break;
            default:
                break;
            }
            cb = new WSPasswordCallback(username, pwd, null, reason);
        } else {
            cb = super.getPassword(username, doAction, clsProp,
                                   refProp, reqData);
        }
        return cb;
    }

    /**
     * A WSSecurityException with no cause from the inherited lookup means no handler is
     * configured, and one with a cause is rethrown. The returned handler runs the inherited
     * handler first, then overwrites passwords with local ones where found.
     */
    protected CallbackHandler getPasswordCB(final RequestData reqData)
        throws WSSecurityException {
        CallbackHandler _handler = null;
        try {
            _handler = super.getPasswordCB(reqData);
        } catch (WSSecurityException wsex) {
            _handler = null;
            Throwable cause = wsex.getCause();
            if (cause != null) {
                throw wsex;
            }
        }
        final CallbackHandler superHandler = _handler;

        return new CallbackHandler() {
            /**
             * @see javax.security.auth.callback.CallbackHandler#handle(Callback[])
             */
            public void handle(final Callback[] callbacks)
                throws IOException, UnsupportedCallbackException {
                if (superHandler != null) {
                    superHandler.handle(callbacks);
                }
                for (int i = 0; i < callbacks.length; i++) {

                    if (!(callbacks[i] instanceof WSPasswordCallback)) {
                        continue;
                    }

                    WSPasswordCallback pc = (WSPasswordCallback) callbacks[i];

                    // ignore the pc.getPassword etc. values

                    String user = pc.getIdentifer();
                    String pwd = getPassword(reqData, user);
                    if (pwd != null) {
                        pc.setPassword(pwd);
                    }
                }
            }
        };
    }

    /**
     * The local user name comes from the user context property, else from the user option. The
     * localUserPassword context property is read only when username matches it, for example user
     * svc asking for svc. If nothing was found, the localUserPassword option is used for any
     * username.
     */
    protected String getPassword(RequestData reqData, String username) {
        String localUser =
            (String)getProperty(reqData.getMsgContext(), "user");
        if (localUser == null) {
            localUser = getStringOption("user");
        }
        String pwd = null;

        if (username.equals(localUser)) {
            pwd =
                    (String)getProperty(reqData.getMsgContext(), "localUserPassword");
        }
        if (pwd == null) {
            pwd = getStringOption("localUserPassword");
        }
        return pwd;
    }
}
