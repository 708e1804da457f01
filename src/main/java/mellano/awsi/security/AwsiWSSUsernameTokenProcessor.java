/*
 * After the inherited processing handles a username token, stores the token's user name in the
 * current AWSI message context under wss.Username. For plain-text tokens only, it also stores the
 * password under wss.Password. When there is no current context, nothing is stored.
 */
package mellano.awsi.security;

import mellano.awsi.common.AwsiMessageContext;

import javax.security.auth.callback.CallbackHandler;

import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.WSUsernameTokenPrincipal;
import org.apache.ws.security.processor.UsernameTokenProcessor;
import org.w3c.dom.Element;

public class AwsiWSSUsernameTokenProcessor extends UsernameTokenProcessor {

    public WSUsernameTokenPrincipal handleUsernameToken(final Element token,
                                                        final CallbackHandler cb)
        throws WSSecurityException {
        WSUsernameTokenPrincipal unameToken = super.handleUsernameToken(token, cb);
        AwsiMessageContext ctx = AwsiMessageContext.getCurrentAwsiMessageContext();
        if (ctx != null) {
            ctx.setProperty(Constants.WSS_UNAME_PN, unameToken.getName());
            if (!unameToken.isPasswordDigest()) {
                ctx.setProperty(Constants.WSS_PWD_PN, unameToken.getPassword());
            }
        }
        return unameToken;
    }
}
