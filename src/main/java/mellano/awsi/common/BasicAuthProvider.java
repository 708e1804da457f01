package mellano.awsi.common;

/**
 * BasicAuthProvider provides a way to intercept AXIS call when a remote service is protected under basic authentication
 * credentials.This class solves a problem by delivering username and password for a service stub to be used for
 * invocation of a client call.
 */
public interface BasicAuthProvider {
    /**
     * Read on each initProviderData call and passed unchanged to the stub.
     */
    public String getUsername();

    public String getPassword();
}
