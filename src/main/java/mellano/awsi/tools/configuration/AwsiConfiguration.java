/*
 * Holds a whole configuration as one global service configuration plus an array of named service
 * configurations, together with the target they are meant for. Changing the target pushes it down
 * to the globals and every non-null service, and cloning copies that tree deeply so a copy can be
 * retargeted without touching the original.
 */
package mellano.awsi.tools.configuration;

import java.util.Arrays;

public class AwsiConfiguration implements Cloneable
{

    /**
     * Null when no global section is set; every method here checks for null before using it.
     */
    protected GlobalServiceConfiguration globals = null;
    protected NamedServiceConfiguration[] services = null;

    /**
     * Starts as the default target, and only changeConfigurationTarget alters it; it takes no part
     * in equals or hashCode.
     */
    protected ConfigurationTarget configurationTarget = ConfigurationTarget.DEFAULT_TARGET;


    public GlobalServiceConfiguration getGlobals () {
        return globals;
    }

    public void setGlobals (GlobalServiceConfiguration globals) {
        this.globals = globals;
    }

    public NamedServiceConfiguration[] getServices () {
        return services;
    }

    public void setServices (NamedServiceConfiguration[] services) {
        this.services = services;
    }

    /**
     * A null services array counts as empty, and null entries in it are skipped.
     */
    public void changeConfigurationTarget(ConfigurationTarget newTarget)
    {
        configurationTarget = newTarget;
        if (globals != null)
        {
            globals.changeConfigurationTarget(newTarget);
        }
        int services_len = (services == null) ? 0 : services.length;
        for (int i=0; i<services_len; i++)
        {
            NamedServiceConfiguration service = services[i];
            if (service != null)
            {
                service.changeConfigurationTarget(newTarget);
            }
        }
    }

    public ConfigurationTarget whatisConfigurationTarget()
    {
        return configurationTarget;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        AwsiConfiguration that = (AwsiConfiguration) o;

        // Globals are compared with a null-safe equals and services element by element through
        // Arrays.equals, so two configurations with equal contents but different targets are
        // equal.
        if (globals != null ? !globals.equals(that.globals) : that.globals != null)
        {
            return false;
        }
        if (!Arrays.equals(services, that.services))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Combines the same two fields that equals compares, so equal configurations get equal
        // hashes.
        int result = globals != null ? globals.hashCode() : 0;
        result = 31 * result + (services != null ? Arrays.hashCode(services) : 0);
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        AwsiConfiguration that = (AwsiConfiguration) super.clone();
        // super.clone gives a shallow copy, so globals and each service are then replaced by their
        // own clones; editing the copy never reaches this object's members.
        that.globals = (globals == null) ? null : (GlobalServiceConfiguration) globals.clone();
        that.services = (services == null) ? null : ((NamedServiceConfiguration[]) services.clone());
        int services_len = (services == null) ? 0 : services.length;
        for (int i=0; i<services_len; i++)
        {
            NamedServiceConfiguration service = services[i];
            // Writes into the array copied by services.clone(), replacing its shared references;
            // null slots stay null.
            that.services[i] = (service == null) ? null : (NamedServiceConfiguration) service.clone();
        }
        return that;
    }

}
