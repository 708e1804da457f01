package mellano.awsi.ser;

import mellano.awsi.generator.WSDescriptor;

/**
 * Interface that indicats that given object holds a WSDdescriptor and have got it's value
 * 
 * 
 */
public interface WSDescriptorOwner {
    /**
     * Returns the descriptor this object holds.
     */
    public WSDescriptor getWSDescriptor();

    /**
     * Replaces the held descriptor.
     */
    public void setWSDescriptor(WSDescriptor descriptor);
}
