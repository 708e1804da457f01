package mellano.awsi.tools.configuration.addons.wss4j;

/**
 * Topmost level holder of WSS4J configuration params on both
 * sender and receiver side of the same TC/WSS handlers.
 */
public interface SecurityConfigurationMBean {

    /**
     * Receiver and sender settings are read and replaced as whole objects.
     */
    public ReceiverConfiguration getReceiverSecurityConfiguration();
    public void setReceiverSecurityConfiguration(ReceiverConfiguration receiverSecurityConfiguration);

    public SenderConfiguration getSenderSecurityConfiguration();
    public void setSenderSecurityConfiguration(final SenderConfiguration senderSecurityConfiguration);

}
