package mellano.awsi.tools.configuration.addons.wss4j;

/**
 * Configuration data for receiver wss-handler part
 */
public interface ReceiverConfigurationMBean extends SecurityHandlerConfigurationMBean {}
