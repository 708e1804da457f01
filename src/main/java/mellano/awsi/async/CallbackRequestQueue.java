/*
 * Sends request messages to a JMS queue whose name comes from the
 * mellano.awsi.CallbackRequestQueue property, with a built-in default. Before the first send, the
 * class loader of the message is shared for later callbacks.
 */
package mellano.awsi.async;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.util.QueueHelper;

import java.io.Serializable;
import java.rmi.RemoteException;

public class CallbackRequestQueue {

	public static final String PROP_CallbackRequestQueue = "mellano.awsi.CallbackRequestQueue";
	public static final String QUEUE = getQueueName();

	private static final String getQueueName() {
		String queue = AWSIProperties.getProperty(PROP_CallbackRequestQueue);
		if (queue == null) {
			queue = "javax.jms.CallbackRequestQueue";
		}
		return queue;
	}

	/**
	 * Declared after QUEUE, so the queue name is already resolved when this helper is built.
	 */
	private static QueueHelper queueHelper = new QueueHelper(QUEUE);
	private static boolean initialized = false;

	private CallbackRequestQueue() {
	}

	public static void send(Serializable message) throws RemoteException {
		if (message == null) {
			return;
		}
		// Only the first non-null message shares its loader. A failure is printed and initialized
		// is still set, so the step is never retried.
		if (!initialized) {
			synchronized (CallbackRequestQueue.class) {
				if (!initialized) {
					try {
						CallbackHelper.setSharedClassLoader(message.getClass().getClassLoader());
					}
					catch (Throwable t) {
						t.printStackTrace();
					}
					initialized = true;
				}
			}
		}
		queueHelper.send(message);
	}
}
