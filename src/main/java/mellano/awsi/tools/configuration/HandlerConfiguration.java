package mellano.awsi.tools.configuration;

import java.util.Arrays;

/**
 * The Class HandlerConfiguration holds the configuration of one handler in a flow: its name, its
 * type (a QName string, as written by QName.toString), its parameters and its priority.
 * 
 * The priority is not part of WSDD; it only orders the handlers within a
 * {@link FlowConfiguration}.
 */
public class HandlerConfiguration implements HandlerConfigurationMBean, Cloneable {

    /** The handler's name */
    protected String name = null;

    /** The handler's type */
    protected String type = null;

    /** The handler's parameters */
    protected ParameterConfiguration[] parameters = null;

    /** The handler's priority within its flow; null is read as "0" */
    protected String handlerPriority = null;

    /*
     * (non-Javadoc)
     * 
     * @see mellano.awsi.tools.configuration.HandlerConfigurationMBean#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see mellano.awsi.tools.configuration.HandlerConfigurationMBean#setName(java.lang.String)
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see mellano.awsi.tools.configuration.HandlerConfigurationMBean#getType()
     */
    @Override
    public String getType() {
        return type;
    }

    /*
     * (non-Javadoc)
     * 
     * @see mellano.awsi.tools.configuration.HandlerConfigurationMBean#setType(java.lang.String)
     */
    @Override
    public void setType(String type) {
        this.type = type;
    }

    /*
     * (non-Javadoc)
     * 
     * @see mellano.awsi.tools.configuration.HandlerConfigurationMBean#getParameters(int)
     */
    @Override
    public ParameterConfiguration getParameters(int inx) {
        return parameters[inx];
    }

    /*
     * (non-Javadoc)
     * 
     * @see mellano.awsi.tools.configuration.HandlerConfigurationMBean#getParameters()
     */
    @Override
    public ParameterConfiguration[] getParameters() {
        return parameters;
    }

    /*
     * (non-Javadoc)
     * 
     * @see mellano.awsi.tools.configuration.HandlerConfigurationMBean#setParameters(int,
     * mellano.awsi.tools.configuration.ParameterConfiguration)
     */
    @Override
    public void setParameters(int inx, ParameterConfiguration parameter) {
        this.parameters[inx] = parameter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * mellano.awsi.tools.configuration.HandlerConfigurationMBean#setParameters(mellano.awsi.tools.configuration
     * .ParameterConfiguration[])
     */
    @Override
    public void setParameters(ParameterConfiguration[] parameters) {
        this.parameters = parameters;
    }

    /**
     * Gets the handler's priority
     * 
     * @return the priority, may be null
     */
    public String getHandlerPriority() {
        return handlerPriority;
    }

    /**
     * Sets the handler's priority
     * 
     * @param handlerPriority
     *            the priority
     */
    public void setHandlerPriority(String handlerPriority) {
        this.handlerPriority = handlerPriority;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The parameter array and each parameter are copied; null slots stay null.
        HandlerConfiguration that = (HandlerConfiguration) super.clone();
        that.parameters = this.parameters == null ? null : this.parameters.clone();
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
        if ((o == null) || (getClass() != o.getClass()))
            return false;
        HandlerConfiguration that = (HandlerConfiguration) o;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        if (type != null ? !type.equals(that.type) : that.type != null)
            return false;
        if (handlerPriority != null ? !handlerPriority.equals(that.handlerPriority) : that.handlerPriority != null)
            return false;
        // Parameters compare element by element in order; two null arrays are equal.
        if (!Arrays.equals(parameters, that.parameters))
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
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (handlerPriority != null ? handlerPriority.hashCode() : 0);
        result = 31 * result + (parameters != null ? Arrays.hashCode(parameters) : 0);
        return result;
    }
}
