/*
 * Declares bean-style access to the global and per-service configuration for management.
 */
package mellano.awsi.tools.configuration;

public interface AwsiConfigurationMBean {
    ServiceConfiguration getGlobals ();

    void setGlobals (ServiceConfiguration globals);

    NamedServiceConfiguration[] getServices ();

    void setServices (NamedServiceConfiguration[] services);
}
