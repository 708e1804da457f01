package mellano.awsi.tools.configuration;

/**
 * The Interface FlowConfigurationMBean defines management interface for
 * {@link FlowConfiguration}
 */
public interface FlowConfigurationMBean {
	/**
	 * Gets the parameters.
	 * 
	 * @return the parameters
	 */
	ParameterConfiguration[] getParameters();

	/**
	 * Gets parameter configuration by index
	 * 
	 * @param inx
	 *            the index of parameter
	 * @return parameter configuration by index
	 */
	ParameterConfiguration getParameters(int inx);

	/**
	 * Sets the parameter
	 * 
	 * @param parameters
	 *            the parameters to set
	 */
	void setParameters(ParameterConfiguration[] parameters);

	/**
	 * Sets parameter by index
	 * 
	 * @param inx
	 *            the index of parameter
	 * @param parameters
	 *            configuration that should be under index
	 */
	void setParameters(int inx, ParameterConfiguration parameters);

	/**
	 * Gets handlers' configurations
	 * 
	 * @return the handlers' configurations
	 */
	HandlerConfiguration[] getHandlers();

	/**
	 * Gets handler configuration by index
	 * 
	 * @param inx
	 *            index of handler
	 * @return handler's configuration
	 */
	HandlerConfiguration getHandlers(int inx);

	/**
	 * Sets handlers configuration
	 * 
	 * @param handlers
	 */
	void setHandlers(HandlerConfiguration[] handlers);

	/**
	 * Sets handler configuration by index
	 * 
	 * @param inx
	 *            index of handler
	 * @param handler
	 *            configuration
	 */
	void setHandlers(int inx, HandlerConfiguration handler);
}
