/*
 * Offers four fixed key identifier constants by name and maps configured strings back to them.
 */
package mellano.awsi.tools.configuration.addons.wss4j;

/**
 * Key identifier configuration instance
 */
public class KeyIdentifier implements KeyIdentifierMBean
{
    public static final KeyIdentifier IssuerSerial = new KeyIdentifier("IssuerSerial");
    public static final KeyIdentifier DirectReference = new KeyIdentifier("DirectReference");
    public static final KeyIdentifier X509KeyIdentifier = new KeyIdentifier("X509KeyIdentifier");
    public static final KeyIdentifier EmbeddedKeyName = new KeyIdentifier("EmbeddedKeyName");

    private static final boolean noNillableAllowed = true;

    /**
     * The name as written in configuration, also returned by toString.
     */
    protected String identifier = null;
    protected KeyIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public String toString()
    {
        return identifier;
    }// toString

    /**
     * Matching is exact and case-sensitive; null, empty or unknown strings return null, since
     * equals with a null argument is false.
     */
    public static KeyIdentifier valueOf(String identifier)
    {
        if (DirectReference.getIdentifier().equals(identifier))
            return DirectReference;
        if (IssuerSerial.getIdentifier().equals(identifier))
            return IssuerSerial;
        if (X509KeyIdentifier.getIdentifier().equals(identifier))
            return X509KeyIdentifier;
        if (EmbeddedKeyName.getIdentifier().equals(identifier))
            return EmbeddedKeyName;
        return null;
    }

}// KeyIdentifier
