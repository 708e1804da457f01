package mellano.awsi.ser;

/**
 * Marker interface.
 */
public interface AWSIRootExceptionMapper
{

}
