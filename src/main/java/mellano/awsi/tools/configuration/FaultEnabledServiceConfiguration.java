/*
 * Adds an array of fault flows to a named service configuration and keeps cloning, equality and
 * hashing aware of it. The clone copies the array and each flow in it, equals checks the fault
 * flows before deferring to the parent's equals, and hashCode is computed from the fault flows
 * alone.
 */
package mellano.awsi.tools.configuration;

import java.util.Arrays;

/**
 * The Class FaultEnabledServiceConfiguration.
 * 
 * FaultEnabledServiceConfiguration extends base {@link NamedServiceConfiguration} with the concept of specifying the
 * fault flow
 */
public class FaultEnabledServiceConfiguration extends NamedServiceConfiguration {

    /** Fault Flow */
    protected FlowConfiguration[] faultFlow = null;

    /**
     * Gets fault flow configuration
     * 
     * @return faultFlow
     */
    public FlowConfiguration[] getFaultFlow() {
        return faultFlow;
    }

    /**
     * Sets fault flow configuration
     * 
     * @param faultFlow
     */
    public void setFaultFlow(FlowConfiguration[] faultFlow) {
        this.faultFlow = faultFlow;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        FaultEnabledServiceConfiguration that = (FaultEnabledServiceConfiguration) super.clone();
        // The array is cloned first so the copy gets its own slots; the loop below then replaces
        // each slot with a clone of the matching flow, leaving null slots null.
        that.faultFlow = this.faultFlow == null ? null : (FlowConfiguration[]) this.faultFlow.clone();
        int faultFlow_len = this.faultFlow == null ? 0 : this.faultFlow.length;
        for (int i = 0; i < faultFlow_len; i++) {
            FlowConfiguration flowConfiguration = this.faultFlow[i];
            that.faultFlow[i] = flowConfiguration == null ? null : (FlowConfiguration) flowConfiguration.clone();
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
        FaultEnabledServiceConfiguration that = (FaultEnabledServiceConfiguration) o;
        // Arrays.equals compares position by position with each flow's equals, so the same flows
        // in a different order are not equal, while two null arrays are.
        if (!Arrays.equals(this.faultFlow, that.faultFlow))
            return false;
        return super.equals(o);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Only the fault flows feed the hash, so two instances that differ only in parent fields
        // can share a hash; a null array gives 0.
        return this.faultFlow != null ? Arrays.hashCode(this.faultFlow) : 0;
    }
}
