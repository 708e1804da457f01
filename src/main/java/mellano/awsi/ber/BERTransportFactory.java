/*
 * Hands out one HTTPTransport, created once at class load and shared by every caller.
 */
package mellano.awsi.ber;

public class BERTransportFactory {

    private static BERTransport transport;
    static {
        transport = new HTTPTransport();
    }

    private BERTransportFactory() {
        // disable instantiation
    }



    public static BERTransport getTransport() {
        return transport;
    }

}
