/*
 * Builds a JNDI InitialContext from four optional AWSI properties, mapped onto the standard
 * factory, provider URL, principal and credentials keys. putProperty creates the environment table
 * only on the first non-null value. When none of the properties is set, the table stays null and
 * InitialContext uses its default environment lookup.
 */
package mellano.awsi.common;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Context heper class
 */
public class ContextHelper {
    public static final String PROP_CONTEXT_FACTORY = "mellano.awsi.contextFactory";
    public static final String PROP_PROVIDER_ULR = "mellano.awsi.providerUrl";
    public static final String PROP_SECURITY_PRINCIPAL = "mellano.awsi.securityPrincipal";
    public static final String PROP_SECURITY_CREDENTIALS = "mellano.awsi.securityCredentials";

    private ContextHelper() {
    }

    public static final Context getContext() throws NamingException {
        Hashtable h = null;
        String contextFactory = AWSIProperties.getProperty(PROP_CONTEXT_FACTORY);
        h = putProperty(h, Context.INITIAL_CONTEXT_FACTORY, contextFactory);
        String providerUrl = AWSIProperties.getProperty(PROP_PROVIDER_ULR);
        h = putProperty(h, Context.PROVIDER_URL, providerUrl);
        String securityPrincipal = AWSIProperties.getProperty(PROP_SECURITY_PRINCIPAL);
        h = putProperty(h, Context.SECURITY_PRINCIPAL, securityPrincipal);
        String securityCredentials = AWSIProperties.getProperty(PROP_SECURITY_CREDENTIALS);
        h = putProperty(h, Context.SECURITY_CREDENTIALS, securityCredentials);
        return new InitialContext(h);
    }

    private static Hashtable putProperty(Hashtable h, String name, String value) {
        // Unset properties are left out entirely, since a Hashtable accepts no null values.
        if (value != null) {
            if (h == null) {
                h = new Hashtable();
            }
            h.put(name, value);
        }
        return h;
    }
}
