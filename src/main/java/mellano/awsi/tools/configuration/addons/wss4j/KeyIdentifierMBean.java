package mellano.awsi.tools.configuration.addons.wss4j;

/**
 * Key identifier configuration interface
 */
public interface KeyIdentifierMBean
{
    /**
     * Returns the exact name that KeyIdentifier.valueOf matches, e.g. "IssuerSerial".
     */
    public String getIdentifier();
}// KeyIdentifierMBean
