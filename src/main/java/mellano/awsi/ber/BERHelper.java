/*
 * Builds and reads status responses that travel as BER sequences. exchange sends a sequence
 * through the configured transport. encodeError builds the sequence [status, exception class name,
 * message], using BERNull for missing parts. checkRemoteError reads status from child 0 and turns
 * any non-OK status back into a thrown exception.
 */
package mellano.awsi.ber;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;

/**
 * BERHelper implements Remote invocation and System error exchange using BER.
 */

public class BERHelper {

	/**
	 * BER response status
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_APP_ERROR = 1;
	public static final int STATUS_BER_ERROR = 2;
	public static final int STATUS_TRANSPORT_ERROR = 3;

	public static final String PROP_ENCODE_TRACE = "mellano.awsi.serializeStackTrace";
	/**
	 * Read once from a system property when the class loads, so changing it later has no effect.
	 */
	public static final boolean ENCODE_TRACE = Boolean.getBoolean(PROP_ENCODE_TRACE);

	private static final Class[] CONSTRUCTOR_ARG_TYPES = { String.class };

	/**
	 * Does BER over network
	 */
	public static BERConstructed exchange(String url, BERConstructed berIn) throws Exception {
		BERTransport transport = BERTransportFactory.getTransport();
		return (BERConstructed)transport.exchange(url, berIn);
	}

	/**
	 * BER error response
	 */
	public static BERConstructed encodeError(int status, String name, String message) {

		// Child order is fixed: 0 holds the status, 1 the name and 2 the message. checkRemoteError
		// and errorMessage read these positions.
		BERConstructed berResponse = new BERConstructed();
		berResponse.addChild(new BERInt(status));
		if (name == null) {
			berResponse.addChild(BERNull.NULL);
		}
		else {
			berResponse.addChild(new BERString(name));
		}
		if (message == null) {
			berResponse.addChild(BERNull.NULL);
		}
		else {
			berResponse.addChild(new BERString(message));
		}
		return berResponse;

	}

	/**
	 * With ENCODE_TRACE set, the printed stack trace is appended to the message text.
	 */
	public static BERConstructed encodeError(int status, Throwable t) {

		String name = t.getClass().getName();
		String msg = t.getMessage();
		if (ENCODE_TRACE) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			pw.flush();
			msg = msg + sw.toString();
		}
		return encodeError(status, name, msg);

	}

	/**
	 * Checks BER response and throws corresponding exception
	 */
	public static void checkRemoteError(BERConstructed berResponse) throws Throwable {

		// Status 1 rebuilds the remote exception through its String constructor. If the class
		// cannot be found or lacks that constructor, a BERException naming the class is thrown
		// instead.
		BERInt berStatus = (BERInt)berResponse.getChild(0);
		int status = berStatus.getValue();
		BERString berString;
		String message;
		Throwable t;
		switch (status) {

			case STATUS_OK:
				return;
			case STATUS_APP_ERROR:
				berString = (BERString)berResponse.getChild(1);
				String exceptionClassName = berString.getValue();
				message = errorMessage(berResponse);
				t = null;
				try {
					Class exceptionClass = Class.forName(exceptionClassName);
					Constructor c = exceptionClass.getConstructor(CONSTRUCTOR_ARG_TYPES);
					t = (Throwable)c.newInstance(new Object[]{ message });
				}
				catch (Exception e) {
					throw new BERException("BER response error - cannot instantiate exception class: "+exceptionClassName+
							". Exception error message: "+message, e);
				}
				throw t;

			case STATUS_BER_ERROR:
				message = errorMessage(berResponse);
				throw new BERException(message);

			case STATUS_TRANSPORT_ERROR:
				message = errorMessage(berResponse);
				throw new TransportException(message);

			default:
				throw new BERException("Unknown status in BER response: "+status);

		}

	}

	/**
	 * The message of an error response, or null where the remote exception had none.
	 */
	private static String errorMessage(BERConstructed berResponse) {
		// BERNull, written for a missing message, yields null here.
		BERValue message = berResponse.getChild(2);
		return message instanceof BERString ? ((BERString)message).getValue() : null;
	}

}
