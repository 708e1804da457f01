/*
 * Sends a BER request value to a URL and returns the reply value.
 */
package mellano.awsi.ber;

public interface BERTransport {
    BERValue exchange(String url, BERValue request) 
        throws TransportException;
}
