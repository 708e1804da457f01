package mellano.awsi.tools.configuration;

import mellano.awsi.tools.configuration.addons.wss4j.GlobalSecurityConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.SecurityConfiguration;

/**
 * The Class GlobalServiceConfiguration holds configuration of the global service settings.
 * Its security configuration must be a {@link GlobalSecurityConfiguration}.
 */
public class GlobalServiceConfiguration extends ServiceConfiguration {

    /**
     * Gets the security configuration as global security configuration
     * 
     * @return global security configuration
     */
    public GlobalSecurityConfiguration getGlobalSecurityConfiguration() {
        // The setter below rejects other types, so this cast holds for values set through it; null
        // is returned as null.
        return (GlobalSecurityConfiguration) getSecurityConfiguration();
    }

    /**
     * Sets the global security configuration
     * 
     * @param globalSecurityConfiguration
     *            global security configuration
     */
    public void setGlobalSecurityConfiguration(GlobalSecurityConfiguration globalSecurityConfiguration) {
        // Delegates so the type check in setSecurityConfiguration also applies here.
        setSecurityConfiguration(globalSecurityConfiguration);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * mellano.awsi.tools.configuration.ServiceConfiguration#setSecurityConfiguration(mellano.awsi.tools.configuration
     * .addons.wss4j.SecurityConfiguration)
     */
    @Override
    public void setSecurityConfiguration(SecurityConfiguration securityConfiguration) {
        // Null is accepted and clears the configuration; any other non-global type is refused
        // before the field changes.
        if ((securityConfiguration != null) && (!(securityConfiguration instanceof GlobalSecurityConfiguration)))
            throw new IllegalArgumentException(
                    "SecurityConfiguration of GlobalServiceConfiguration should be GlobalSecurityConfiguration");
        super.setSecurityConfiguration(securityConfiguration);
    }

}
