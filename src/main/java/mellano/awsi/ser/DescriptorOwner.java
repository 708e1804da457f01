package mellano.awsi.ser;

/**
 * Interface describing 'wrapper' type that contains typed field.
 * And allows access to this field.
 * Needed for instantiating appropriate BeanPropertyDescriptors which contains descriptor data.
 *
 */
public interface DescriptorOwner<T>
{
    /**
     * Returns the descriptor held by the wrapper; T is its descriptor type.
     */
    T getDescriptor();
}
