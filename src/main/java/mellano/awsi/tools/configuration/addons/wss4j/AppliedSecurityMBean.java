package mellano.awsi.tools.configuration.addons.wss4j;

/**
 * Applied security MBean interface
 */
public interface AppliedSecurityMBean
{
    /**
     * Exposes only the readable form, e.g. "Sign(Encrypt(MSG))" for Sign_Encrypted.
     */
    public String getMessage();
}// AppliedSecurityMBean
