package mellano.awsi.tools.configuration;

/**
 * The Interface ParameterConfigurationMBean defines management interface for
 * {@link ParameterConfiguration}
 */
public interface ParameterConfigurationMBean {

    /**
     * Gets the name of parameter
     * 
     * @return the name
     */
    String getName();

    /**
     * Sets the name of parameter
     * 
     * @param name
     *            the name
     */
    void setName(String name);

    /**
     * Gets the value of parameter
     * 
     * @return the value
     */
    String getValue();

    /**
     * Sets the value of parameter
     * 
     * @param value
     *            the value
     */
    void setValue(String value);
}
