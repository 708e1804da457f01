/*
 * Binds DescriptorOwner to FieldSerDescriptor, so getDescriptor returns a FieldSerDescriptor.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.FieldSerDescriptor;

public interface FieldSerDescriptOwner extends DescriptorOwner<FieldSerDescriptor>
{
}
