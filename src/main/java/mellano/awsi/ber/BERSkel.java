/*
 * Server-side handler that answers a constructed BER request with a constructed response.
 */
package mellano.awsi.ber;

public interface BERSkel {
    BERConstructed exchange(BERConstructed request);
}
