package mellano.awsi.tools.configuration;

/**
 * The Interface NamedServiceConfigurationMBean defines management interface for
 * {@link NamedServiceConfiguration}
 */
public interface NamedServiceConfigurationMBean extends ServiceConfigurationMBean {

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	String getName();

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            the new name
	 */
	void setName(String name);

	/**
	 * Gets the provider.
	 * 
	 * @return the provider
	 */
	String getProvider();

	/**
	 * Sets the provider.
	 * 
	 * @param provider
	 *            the new provider
	 */
	void setProvider(String provider);

}
