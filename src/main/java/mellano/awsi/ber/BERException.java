/*
 * Unchecked exception for encoding errors, optionally carrying a status code (ES_NO_ERROR or
 * ES_TOO_BIG) and an index.
 */
package mellano.awsi.ber;

public class BERException extends RuntimeException {

	public static final int ES_NO_ERROR = 0;
	public static final int ES_TOO_BIG = 1;

	/**
	 * Constructors that take only a message keep status ES_NO_ERROR and index 0.
	 */
	private int errorStatus = ES_NO_ERROR;
	private int errorIndex = 0;

	public BERException(String message, Throwable cause) {
		super(message, cause);
	}

	public BERException(String message) {
		super(message);
	}

	public BERException(String message, int errorStatus) {
		super(message);
		this.errorStatus = errorStatus;
	}

      public BERException(String message, int errorStatus, int errorIndex) {
		super(message);
		this.errorStatus = errorStatus;
		this.errorIndex = errorIndex;
	}

      public int getErrorStatus() {
		return errorStatus;
	}

      public int getErrorIndex() {
		return errorIndex;
	}

}
