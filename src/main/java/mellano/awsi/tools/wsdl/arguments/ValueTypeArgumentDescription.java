package mellano.awsi.tools.wsdl.arguments;

/**
 * Value type simple java beans marshaled complex types.
 *
 */
public class ValueTypeArgumentDescription extends SimpleArgumentDescription
{
    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.ArgumentDescription#isNillable()
     */
    public boolean isNillable()
    {
        // This always reports not nillable, whatever value was stored through setNillable.
        return false;
    }
}
