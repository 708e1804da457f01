/*
 * Adds a list of processor configurations to the base security configuration and extends cloning,
 * equality and hashing to cover that list.
 */
package mellano.awsi.tools.configuration.addons.wss4j;

import java.util.Arrays;

/**
 * Global security configuration addon AWSI runtime configuration bean
 */
public class GlobalSecurityConfiguration extends SecurityConfiguration implements Cloneable
{
    protected ProcessorConfiguration[] processors = null;

    public ProcessorConfiguration[] getProcessors()
    {
        return processors;
    }

    public void setProcessors(ProcessorConfiguration[] processors)
    {
        this.processors = processors;
    }

    public Object clone() throws CloneNotSupportedException
    {
        GlobalSecurityConfiguration that = (GlobalSecurityConfiguration) super.clone();
        // Copies the array, then replaces every non-null element with its own clone, so editing
        // the copy's processors leaves the original's alone.
        that.processors = processors == null ? null : (ProcessorConfiguration[]) processors.clone();
        for(int i = 0, processors_len = processors == null ? 0 : processors.length; i < processors_len; i++)
        {
            ProcessorConfiguration processor = processors[i];
            that.processors[i] = processor == null ? null : (ProcessorConfiguration) processor.clone();
        }
        return that;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Base fields are compared first; the arrays are then compared element by element through
        // ProcessorConfiguration.equals, and two null arrays count as equal.
        if (!super.equals(o)) return false;
        if (o == null || getClass() != o.getClass()) return false;

        final GlobalSecurityConfiguration that = (GlobalSecurityConfiguration) o;

        if (!Arrays.equals(processors, that.processors)) return false;

        return true;
    }

    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (processors != null ? Arrays.hashCode(processors) : 0);
        return result;
    }
}
