/*
 * Serializable log message that carries either a MessageFormat pattern with arguments or just a
 * cause object, and toString renders it as text.
 */
package mellano.awsi.logging;

import java.io.Serializable;
import java.text.MessageFormat;

public class AWSINotificationMessage implements Serializable {
	private static final String DEFAULT_NOTIFICATION_FORMAT = "AWSI notification message caused by {0}";

	private String messageFormat;

	private Object[] messageArgs;

	private Object cause;

	/**
	 * True only when both a pattern and arguments were given to the three-argument constructor, or
	 * when it is set through setFormated. The setters for the pattern and the arguments leave it
	 * unchanged.
	 */
	private boolean formated = false;

	public AWSINotificationMessage() {
		super();
	}

	public AWSINotificationMessage(String messageFormat, Object[] messageArgs,
			Object cause) {
		super();
		if (messageFormat != null && messageArgs != null) {
			this.messageFormat = messageFormat;
			this.messageArgs = messageArgs;
			formated = true;
		}
		this.cause = cause;
	}

	public AWSINotificationMessage(Object cause) {
		this.cause = cause;
	}

	public String getMessageFormat() {
		return messageFormat;
	}

	public void setMessageFormat(String messageFormat) {
		this.messageFormat = messageFormat;
	}

	public Object[] getMessageArgs() {
		return messageArgs;
	}

	public void setMessageArgs(Object[] messageArgs) {
		this.messageArgs = messageArgs;
	}

	public Object getCause() {
		return cause;
	}

	public void setCause(Object cause) {
		this.cause = cause;
	}

	public boolean isFormated() {
		return formated;
	}

	public void setFormated(boolean formated) {
		this.formated = formated;
	}

	/**
	 * Formats the pattern with its arguments when formated is set. Otherwise it wraps the cause,
	 * so cause 42 gives AWSI notification message caused by 42.
	 */
	public String toString() {
		if (isFormated()) {
			MessageFormat fmt = new MessageFormat(messageFormat);
			return fmt.format(messageArgs);
		} else {
			MessageFormat fmt = new MessageFormat(DEFAULT_NOTIFICATION_FORMAT);
			return fmt.format(new Object[] { cause });
		}
	}
}
