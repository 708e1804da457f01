/*
 * Callback handler that fills each WS-Security password callback with a password looked up in AWSI
 * properties by the callback's identifier. Any other callback type stops the whole call with
 * UnsupportedCallbackException.
 */
package mellano.awsi.security;

import mellano.awsi.common.AWSIProperties;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.ws.security.WSPasswordCallback;

public class AWSIPasswordCallback implements CallbackHandler {
    public static final String PASSWD_PN = "awsi.security.passwd";
    public static final String PASSWD_TOKEN_PN = "awsi.security.passwd.token";
    public static final String PASSWD_KEY_PN = "awsi.security.passwd.key";

    public void handle(final Callback[] callbacks)
        throws IOException, UnsupportedCallbackException {
        for (int i = 0; i < callbacks.length; i++) {

            if (!(callbacks[i] instanceof WSPasswordCallback)) {
                throw new UnsupportedCallbackException(callbacks[i],
                    "Unrecognized Callback");
            }

            WSPasswordCallback pc = (WSPasswordCallback) callbacks[i];

            // ignore the pc.getPassword etc. values

            String user = pc.getIdentifer();
            // usage 2 looks up the token password, any other usage the key password
            String passwd =  
                (pc.getUsage() == 2) ?
                AWSIProperties.getProperty(PASSWD_TOKEN_PN + "." + user) :
                AWSIProperties.getProperty(PASSWD_KEY_PN + "." + user);
            
            // Falls back to the generic key. For user svc with usage 2,
            // awsi.security.passwd.token.svc is tried first, then awsi.security.passwd.svc; if
            // neither yields a value, the callback gets null.
            if (passwd == null) {
                passwd = AWSIProperties.getProperty(PASSWD_PN + "." + user);
            }
            
            pc.setPassword(passwd);
        }
    }

}
