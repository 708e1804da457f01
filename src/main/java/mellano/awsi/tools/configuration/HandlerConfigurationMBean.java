package mellano.awsi.tools.configuration;

/**
 * The Interface HandlerConfigurationMBean defines management interface for
 * {@link HandlerConfiguration}
 */
public interface HandlerConfigurationMBean {

	/**
	 * Gets the handler's name
	 * 
	 * @return the handler's name
	 */
	String getName();

	/**
	 * Sets the handler's name
	 * 
	 * @param name
	 *            the handler's name
	 */
	void setName(String name);

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	String getType();

	/**
	 * Sets the type.
	 * 
	 * @param type
	 *            the type
	 */
	void setType(String type);

	/**
	 * Gets parameter configuration by index
	 * 
	 * @param inx
	 *            index of parameter
	 * @return parameter configuration by index
	 */
	ParameterConfiguration getParameters(int inx);

	/**
	 * Gets parameter configuration
	 * 
	 * @return parameter configuration
	 */
	ParameterConfiguration[] getParameters();

	/**
	 * Sets parameter configuration by index
	 * 
	 * @param inx
	 *            index of parameter
	 * @param parameter
	 *            configuration
	 */
	void setParameters(int inx, ParameterConfiguration parameter);

	/**
	 * Sets parameter configuration
	 * 
	 * @param parameters
	 *            configuration
	 */
	void setParameters(ParameterConfiguration[] parameters);
}
