/*
 * Log4j appender that passes each non-null logged message to the registered listeners as an
 * AWSINotificationMessage instead of writing it anywhere. A message that is already a notification
 * goes through unchanged, and any other object becomes the cause of a new one.
 */
package mellano.awsi.logging;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class Log4jNotificationAppender extends AppenderSkeleton {

	/**
	 * Created on the first addListener. It is a copy-on-write list, so append iterates a snapshot
	 * that listeners added or removed meanwhile don't affect.
	 */
	private List listeners;

	public Log4jNotificationAppender() {
		super();
		setName(Log4jNotificationAppender.class.getName());
	}

	protected void append(LoggingEvent event) {
		Object msg = event.getMessage();
		AWSINotificationMessage notificationMsg = null;

		if (msg == null) {
			return;
		} else if (msg instanceof AWSINotificationMessage) {
			notificationMsg = (AWSINotificationMessage) msg;
		} else {
			notificationMsg = new AWSINotificationMessage(msg);
		}

		if (listeners != null) {
			Iterator it = listeners.iterator();
			while (it.hasNext()) {
				((AWSINotificationListener) it.next())
						.handleNotification(notificationMsg);
			}
		}
	}

	public void close() {

	}

	/**
	 * No layout is used because listeners receive the message object itself.
	 */
	public boolean requiresLayout() {
		return false;
	}

	public void addListener(AWSINotificationListener listener) {

		if (listener == null) {
			return;
		}
		if (listeners == null) {
			listeners = new CopyOnWriteArrayList();
		}
		listeners.add(listener);
	}

	public void removeListener(AWSINotificationListener listener) {
		if (listener == null || listeners == null) {
			return;
		}
		listeners.remove(listener);
	}

	public void removeAllListeners() {
		if (listeners == null) {
			return;
		}
		listeners.clear();
	}
}
