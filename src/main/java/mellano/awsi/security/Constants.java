/*
 * Shared property names, including the keys for username-token credentials.
 */
package mellano.awsi.security;

public interface Constants {
    public static final String awsiProcessorsPrefix = "awsi.processor.";
    
    public static final String WSS_UNAME_PN = "wss.Username";
    public static final String WSS_PWD_PN = "wss.Password";
}
