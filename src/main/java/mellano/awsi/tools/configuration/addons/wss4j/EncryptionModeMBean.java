package mellano.awsi.tools.configuration.addons.wss4j;

/**
 * Configures encryption / decryption flow behavior
 */

public interface EncryptionModeMBean
{
}// EncryptionModeMBean
