package mellano.awsi.tools.wsdl.arguments;

/**
 * glue interface to indicate on objects that holds inner dynamic description
 * that will require an update on some additional information before use.
 * the additional information is typically a sub-map name of types or other
 * descriptor that may be registered externally.
 *
 */
public interface DynamicDescription
{
    /**
     * It takes an untyped factory object and may fail with any checked exception.
     */
    public void updateBy(Object descriptionFactory) throws Exception;
}
