package mellano.awsi.ber;

/**
 * Interface of value constructor.
 */
public interface TCConstructor
{
    /**
     * Allocates new value.
     * @param tag value's tag.
     * @param msg BER message passed to the value.
     * @return new value object.
     * @throws BERException if any error occured.
     */
    public BERValue createValue(int tag, BERMessage msg) throws BERException;
}
