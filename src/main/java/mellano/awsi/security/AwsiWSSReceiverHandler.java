/*
 * Axis WS-Security receiver handler for incoming messages that lets per-message context properties
 * and locally configured user passwords take part in processing. invoke overlays handler
 * configuration onto the message context through SecHandlerConfigHelper, runs the inherited
 * processing, then restores the original properties. Password lookups first try
 * getPassword(username, reqData), which reads the message context and then the handler options.
 * They fall back to the inherited lookup only when that finds nothing.
 */
package mellano.awsi.security;

import mellano.awsi.tools.configuration.addons.wss4j.LocalUserConfiguration;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.ws.axis.security.WSDoAllReceiver;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.handler.RequestData;

public class AwsiWSSReceiverHandler extends WSDoAllReceiver implements MarkedDirection {

    @Override
    public HandlerDirection getHandlerDirection() {
        return HandlerDirection.input;
    }

    /**
     * Only the action key is read from the message context first; every other key comes straight
     * from the inherited lookup.
     */
    public String getString(String key, Object mc) {
        String val = null;
        if ("action".equals(key)) {
            val = (String)getProperty(mc, key);
        }

        if (val == null) {
            val = super.getString(key, mc);
        }

        return val;
    }

    /**
     * Restoring in finally removes the overlay whether processing succeeds or throws. A failed
     * restore is printed and swallowed, so it never replaces the outcome of super.invoke.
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
     * When a local password is found, the action is mapped to a callback usage: action 1 or 64
     * gives 2, action 2 gives 3, action 4 gives 4, and anything else gives 0.
     */
    public WSPasswordCallback getPassword(String username, int doAction, String clsProp,
                                              String refProp, RequestData reqData) throws WSSecurityException {
        WSPasswordCallback cb = null;
        String pwd = getPassword(username, reqData);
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
     * A WSSecurityException with no cause from the inherited lookup counts as no handler
     * configured, and one with a cause is rethrown. The returned handler lets the inherited
     * handler fill the callbacks first, then overwrites the password wherever a local one is
     * found, skipping non-password callbacks.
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
                    String pwd = getPassword(user, reqData);

                    if (pwd != null) {
                        pc.setPassword(pwd);
                    }
                }
            }
        };
    }

    /**
     * Takes the first key of the map that LocalUserConfiguration.asMap builds for a single user
     * with this name and uses it as the property name. It reads that property from the message
     * context, then from the handler options, and returns null when neither has it.
     */
    protected String getPassword(String username, RequestData reqData) {
        LocalUserConfiguration user = new LocalUserConfiguration();
        user.setName(username);
        Map<String, String> m = LocalUserConfiguration.asMap(new LocalUserConfiguration[] { user });
        String userPwdkey = m.keySet().iterator().next();
        String pwd = (String)getProperty(reqData.getMsgContext(), userPwdkey);
        if (pwd == null) {
            pwd = (String)getOption(userPwdkey);
        }
        return pwd;
    }
}
