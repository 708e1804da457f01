/*
 * Sends executed operations to a JMS queue named by the mellano.awsi.CallbackResponseQueue
 * property, or by a default. Unlike the request queue, null is passed to the helper and no class
 * loader is shared.
 */
package mellano.awsi.async;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.util.QueueHelper;

import java.io.Serializable;
import java.rmi.RemoteException;

public class CallbackResponseQueue {

	public static final String PROP_CallbackResponseQueue = "mellano.awsi.CallbackResponseQueue";
	public static final String QUEUE = getQueueName();

	private static final String getQueueName() {
		String queue = AWSIProperties.getProperty(PROP_CallbackResponseQueue);
		if (queue == null) {
			queue = "javax.jms.CallbackResponseQueue";
		}
		return queue;
	}

	private static QueueHelper queueHelper = new QueueHelper(QUEUE);

	private CallbackResponseQueue() {
	}

	public static void send(Serializable message) throws RemoteException {
		queueHelper.send(message);
	}

}
