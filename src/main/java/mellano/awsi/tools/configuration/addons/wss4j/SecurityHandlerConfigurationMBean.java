package mellano.awsi.tools.configuration.addons.wss4j;

/**
 * <p/>
 * Configuration MBean classes for security WS-like handlers.
 */
public interface SecurityHandlerConfigurationMBean {

    /**
     * Returns the password callback class name.
     *
     * @return the password callback class used for a request processing.
     */
    String getPasswordCallbackClass();

    /**
     * Sets the password callback class name.
     *
     * @param pwdcb the password callback class used for a request processing.
     */
    void setPasswordCallbackClass(String pwdcb);

    /**
     * Returns the Applied Security configuration.
     *
     * @return the Applied Security configuration object.
     */
    AppliedSecurity getAppliedSecurity();

    /**
     * Sets the applied security configuration.
     *
     * @param security the applied security configuration
     */
    void setAppliedSecurity(AppliedSecurity security);

    /**
     * Returns the key store configuration.
     *
     * @return the key store configuration
     */
    KeyStoreConfiguration getKeyStoreConfig();

    /**
     * Sets the key store configuration for the security handler.
     *
     * @param conf the key store configuration
     */
    public void setKeyStoreConfig(KeyStoreConfiguration conf);
}
