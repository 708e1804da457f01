/*
 * Applies basic-authentication credentials to AXIS client stubs. initProviderData loads the
 * provider class named by an AWSI property, creates an instance on every call, and copies its
 * username and password onto the stub. setUsername and setPassword set one value directly. Every
 * public method silently ignores objects that are not an AXIS Stub.
 */
package mellano.awsi.common;

import mellano.awsi.util.ClassUtil;

import org.apache.axis.client.Stub;

/**
 * Static helper to access AXIS method under basic authentication
 */
public class BasicAuthHelper {

    public static final String PROP_BASIC_AUTH_PROVIDER = "mellano.awsi.BasicAuthProvider";

    /*
     * @return basic auth provider instance or null if none
     */
    private static BasicAuthProvider getBasicAuthProvider() {
        // Stays null when the property is unset, which leaves stubs untouched.
        BasicAuthProvider provider = null;
        String clsName = AWSIProperties.getProperty(PROP_BASIC_AUTH_PROVIDER);
        if (clsName != null) {
            try {
                Class cls = ClassUtil.forName(clsName);
                provider = (BasicAuthProvider) cls.newInstance();
            } catch (Throwable t) {
                t.printStackTrace();
                // Any load, instantiation or cast failure becomes an IllegalArgumentException that
                // names the property, so a misconfigured class stops initialisation instead of the
                // call going on without credentials.
                throw new IllegalArgumentException("Cannot find basic auth. provider class: " + clsName
                        + ". Please check AWSI property " + PROP_BASIC_AUTH_PROVIDER);
            }
        }
        return provider;
    }

    /*
     * Init proxy under basic auth. credentials
     */
    public static void initProviderData(Object proxy) {
        if (!(proxy instanceof Stub)) {
            return;
        }
        BasicAuthProvider provider = getBasicAuthProvider();
        // With no provider configured, the stub keeps whatever credentials it already had.
        if (provider != null) {
            String username = provider.getUsername();
            String password = provider.getPassword();
            Stub stub = (Stub) proxy;
            stub.setUsername(username);
            stub.setPassword(password);
        }
    }

    public static void setUsername(Object proxy, String username) {
        if (!(proxy instanceof Stub)) {
            return;
        }
        Stub stub = (Stub) proxy;
        stub.setUsername(username);
    }

    public static void setPassword(Object proxy, String password) {
        if (!(proxy instanceof Stub)) {
            return;
        }
        Stub stub = (Stub) proxy;
        stub.setPassword(password);
    }

}
