/*
 * Stand-in for the WebLogic class of this name, so that common/WlsEjbController compiles and runs
 * outside WebLogic. It is not the vendor's code: it only answers the JAAS name and password
 * callbacks with the values it was made with.
 */
package weblogic.security;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class URLCallbackHandler implements CallbackHandler {
    private String username;
    private byte[] password;
    private String url;

    public URLCallbackHandler(String username, byte[] password, String url) {
        this.username = username;
        this.password = password;
        this.url = url;
    }

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof NameCallback) {
                ((NameCallback) callbacks[i]).setName(username);
            } else if (callbacks[i] instanceof PasswordCallback) {
                ((PasswordCallback) callbacks[i]).setPassword(new String(password).toCharArray());
            } else {
                throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
    }
}
