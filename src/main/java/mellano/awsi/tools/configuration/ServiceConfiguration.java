/*
 * Holds a service's input and output flows, its parameters, security and addressing settings, and
 * a configuration target that starts as ConfigurationTarget.DEFAULT_TARGET. The setters store the
 * given objects as they are; clone copies the flows, the security configuration and each
 * parameter, while equals and hashCode cover flows, parameters, security and addressing but not
 * the target. GlobalServiceConfiguration overrides setSecurityConfiguration to accept only a
 * GlobalSecurityConfiguration or null.
 */
package mellano.awsi.tools.configuration;

import mellano.awsi.tools.configuration.addons.addressing.AddressingConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.SecurityConfiguration;

import java.util.Arrays;

/**
 * The Class ServiceConfiguration holds information about service associated configuration like input/output flows etc.
 * 
 * ServiceConfiguration contains internal field {@link ConfigurationTarget} which indicated what is used
 * by service
 */
public class ServiceConfiguration implements ServiceConfigurationMBean, Cloneable {

    /**
     * The input flow
     */
    protected FlowConfiguration inputFlow = null;

    /**
     * The output flow
     */
    protected FlowConfiguration outputFlow = null;

    /**
     * Service parameters.
     */
    protected ParameterConfiguration[] parameters = null;

    /**
     * Internal security configuration
     */
    protected SecurityConfiguration securityConfiguration = null;

    /**
     * Addressing configuration
     */
    protected AddressingConfiguration addressingConfiguration = null;

    /**
     * Defines service configuration target
     */
    protected ConfigurationTarget configurationTarget = ConfigurationTarget.DEFAULT_TARGET;
    
    @Override
    public ParameterConfiguration[] getParameters() {
        return parameters;
    }

    @Override
    public void setParameters(ParameterConfiguration[] parameters) {
        this.parameters = parameters;
    }

    @Override
    public FlowConfiguration getInputFlow() {
        return inputFlow;
    }

    @Override
    public void setInputFlow(FlowConfiguration inputFlow) {
        this.inputFlow = inputFlow;
    }

    @Override
    public FlowConfiguration getOutputFlow() {
        return outputFlow;
    }

    @Override
    public void setOutputFlow(FlowConfiguration outputFlow) {
        this.outputFlow = outputFlow;
    }

    @Override
    public SecurityConfiguration getSecurityConfiguration() {
        return securityConfiguration;
    }

    @Override
    public void setSecurityConfiguration(SecurityConfiguration securituConfiguration) {
        // Subclasses may narrow what reaches this assignment; GlobalServiceConfiguration throws
        // IllegalArgumentException for a non-global security configuration before calling here.
        this.securityConfiguration = securituConfiguration;
    }

    @Override
    public AddressingConfiguration getAddressingConfiguration() {
        return addressingConfiguration;
    }

    @Override
    public void setAddressingConfiguration(AddressingConfiguration addressingConfiguration) {
        this.addressingConfiguration = addressingConfiguration;
    }

    /**
     * Changes configuration target for service
     * 
     * @param newTarget
     */
    public void changeConfigurationTarget(ConfigurationTarget newTarget) {
        // Any value, null included, is stored; the target takes no part in equals or hashCode, and
        // a clone starts with the same target reference.
        configurationTarget = newTarget;
    }

    /**
     * Returns configuration target for service
     * 
     * @return configuration target
     */
    public ConfigurationTarget whatisConfigurationTarget() {
        return configurationTarget;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field by reference, so addressingConfiguration and
        // configurationTarget stay shared with the original while the following lines replace the
        // flows, the security configuration and the parameters with clones.
        ServiceConfiguration that = (ServiceConfiguration) super.clone();
        that.inputFlow = this.inputFlow == null ? null : (FlowConfiguration) this.inputFlow.clone();
        that.outputFlow = this.outputFlow == null ? null : (FlowConfiguration) this.outputFlow.clone();
        that.securityConfiguration = this.securityConfiguration == null ? null
                : (SecurityConfiguration) this.securityConfiguration.clone();
        // Same pattern as in FlowConfiguration: clone the array, then replace each non-null slot
        // with that parameter's clone, leaving null slots null.
        that.parameters = this.parameters == null ? null : (ParameterConfiguration[]) this.parameters.clone();
        int parameters_len = this.parameters == null ? 0 : this.parameters.length;
        for (int i = 0; i < parameters_len; i++) {
            ParameterConfiguration parameter = this.parameters[i];
            that.parameters[i] = parameter == null ? null : (ParameterConfiguration) parameter.clone();
        }
        return that;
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
        // The exact-class check means a GlobalServiceConfiguration never equals a plain
        // ServiceConfiguration, even with identical fields.
        if ((o == null) || (getClass() != o.getClass()))
            return false;
        ServiceConfiguration that = (ServiceConfiguration) o;
        if (addressingConfiguration != null ? !addressingConfiguration.equals(that.addressingConfiguration)
                : that.addressingConfiguration != null)
            return false;
        // Parameters compare by position with each element's equals, so reordering them makes two
        // configurations unequal.
        if (!Arrays.equals(parameters, that.parameters))
            return false;
        if (inputFlow != null ? !inputFlow.equals(that.inputFlow) : that.inputFlow != null)
            return false;
        if (outputFlow != null ? !outputFlow.equals(that.outputFlow) : that.outputFlow != null)
            return false;
        if (securityConfiguration != null ? !securityConfiguration.equals(that.securityConfiguration)
                : that.securityConfiguration != null)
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
        // Folds the five fields in order, multiplying by 31 between steps; a null field adds 0, so
        // a configuration with all five null hashes to 0.
        int result = inputFlow != null ? inputFlow.hashCode() : 0;
        result = 31 * result + (outputFlow != null ? outputFlow.hashCode() : 0);
        result = 31 * result + (parameters != null ? Arrays.hashCode(parameters) : 0);
        result = 31 * result + (securityConfiguration != null ? securityConfiguration.hashCode() : 0);
        result = 31 * result + (addressingConfiguration != null ? addressingConfiguration.hashCode() : 0);
        return result;
    }
}
