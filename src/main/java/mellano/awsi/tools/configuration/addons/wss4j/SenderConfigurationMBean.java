/*
 * Exposes the sender-side WS-Security settings on top of the shared handler interface: the
 * encryption certificate alias, the key identifier schemes, and the encrypted parts.
 */
package mellano.awsi.tools.configuration.addons.wss4j;

public interface SenderConfigurationMBean extends SecurityHandlerConfigurationMBean {

    String getAddresseeCertificateAlias();

    void setAddresseeCertificateAlias(String name);

    KeyIdentifier getSignatureKeyIdentifier();

    /**
     * SenderConfiguration stores IssuerSerial instead of null here; its encryption identifier
     * setter does the same.
     */
    void setSignatureKeyIdentifier(KeyIdentifier id);

    KeyIdentifier getEncryptionKeyIdentifier();

    void setEncryptionKeyIdentifier(KeyIdentifier id);

    EncryptionPart[] getPartialEncryption();

    void setPartialEncryption(EncryptionPart[] partialEncryption);


}
