/*
 * Bean accessors for an encryption part's mode, namespace and element name, as implemented by
 * EncryptionPart.
 */
package mellano.awsi.tools.configuration.addons.wss4j;

/**
 * Configures encryption / decryption flow behavior
 */

public interface EncryptionPartMBean
{
    public EncryptionPart.EncryptionMode getEncryptionMode();
    public void setEncryptionMode(EncryptionPart.EncryptionMode encryptionMode);
    public String getNameSpace();
    public void setNameSpace(String nameSpace);
    public String getName();
    public void setName(String name);
}// EncryptionPartMBean
