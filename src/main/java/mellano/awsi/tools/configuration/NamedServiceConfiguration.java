package mellano.awsi.tools.configuration;

/**
 * The Class NamedServiceConfiguration is the configuration of one deployed service: the general
 * {@link ServiceConfiguration} plus the service name and its provider (both QName strings, as
 * written by QName.toString).
 */
public class NamedServiceConfiguration extends ServiceConfiguration implements NamedServiceConfigurationMBean {

    /** The service name */
    protected String name = null;

    /** The service provider */
    protected String provider = null;

    /*
     * (non-Javadoc)
     * 
     * @see mellano.awsi.tools.configuration.NamedServiceConfigurationMBean#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see mellano.awsi.tools.configuration.NamedServiceConfigurationMBean#setName(java.lang.String)
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see mellano.awsi.tools.configuration.NamedServiceConfigurationMBean#getProvider()
     */
    @Override
    public String getProvider() {
        return provider;
    }

    /*
     * (non-Javadoc)
     * 
     * @see mellano.awsi.tools.configuration.NamedServiceConfigurationMBean#setProvider(java.lang.String)
     */
    @Override
    public void setProvider(String provider) {
        this.provider = provider;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The class check is done by ServiceConfiguration.equals.
        if (!super.equals(o))
            return false;
        NamedServiceConfiguration that = (NamedServiceConfiguration) o;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        if (provider != null ? !provider.equals(that.provider) : that.provider != null)
            return false;
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (provider != null ? provider.hashCode() : 0);
        return result;
    }
}
