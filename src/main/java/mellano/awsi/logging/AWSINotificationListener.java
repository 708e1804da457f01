/*
 * Receives each notification that the logging appender dispatches.
 */
package mellano.awsi.logging;

public interface AWSINotificationListener {
	public void handleNotification(AWSINotificationMessage message);
}
