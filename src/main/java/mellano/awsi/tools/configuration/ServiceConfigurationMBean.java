package mellano.awsi.tools.configuration;

import mellano.awsi.tools.configuration.addons.addressing.AddressingConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.SecurityConfiguration;

/**
 * The Interface ServiceConfigurationMBean defines management interface for ServiceConfiguration
 */
public interface ServiceConfigurationMBean {

    /**
     * Gets the service parameters (configuration).
     * 
     * @return the parameters
     */
    ParameterConfiguration[] getParameters();

    /**
     * Sets the service parameters (configuration)
     * 
     * @param parameters
     *            the parameters to set
     */
    void setParameters(ParameterConfiguration[] parameters);

    /**
     * Get the input flow.
     * 
     * @return the input flow
     */
    FlowConfiguration getInputFlow();

    /**
     * Sets the input flow.
     * 
     * @param inputFlow
     *            the input flow
     */
    void setInputFlow(FlowConfiguration inputFlow);

    /**
     * Gets the output flow.
     * 
     * @return the output flow
     */
    FlowConfiguration getOutputFlow();

    /**
     * Sets the output flow.
     * 
     * @param outputFlow
     *            the output flow
     */
    void setOutputFlow(FlowConfiguration outputFlow);

    /**
     * Gets service internal security configuration
     * 
     * @return security configuration
     */
    SecurityConfiguration getSecurityConfiguration();

    /**
     * Sets service internal security configuration
     * 
     * @param securityConfiguration
     */
    void setSecurityConfiguration(SecurityConfiguration securityConfiguration);

    /**
     * Gets service Addressing configuration
     * 
     * @return addressingConfiguration
     */
    AddressingConfiguration getAddressingConfiguration();

    /**
     * Sets service Addressing configuration
     * 
     * @param addressingConfiguration
     */
    void setAddressingConfiguration(AddressingConfiguration addressingConfiguration);

}
