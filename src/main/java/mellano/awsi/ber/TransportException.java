package mellano.awsi.ber;

/**
 * Failure of the transport carrying BER values between stub and server.
 */
public class TransportException extends Exception {

	public TransportException(String message) {
		super(message);
	}

	public TransportException(String message, Throwable cause) {
		super(message, cause);
	}

}
