package mellano.awsi.ser;

import mellano.awsi.generator.CustomizedTypeDescriptor;

/**
 * Interface describing 'wrapper' type that contains CustomizedTypeDescriptor field.
 * And allows access to this field.
 * Needed for instantiating appropriate BeanPropertyDescriptors which contains descriptor data.
 *
 */
public interface CustomizedTypeDescriptorOwner extends DescriptorOwner<CustomizedTypeDescriptor>
{
}
