/*
 * Declares read-write access to the key store file path and password, which KeyStoreConfiguration
 * keeps as plain fields.
 */
package mellano.awsi.tools.configuration.addons.wss4j;

/**
 * Configuration data for WS-Security Key Store
 */
public interface KeyStoreConfigurationMBean {

    public String getKeyStoreFile();
    public void setKeyStoreFile(final String keyStoreFile);

    public String getKeyStorePassword();
    public void setKeyStorePassword(final String keyStorePassword);

}
