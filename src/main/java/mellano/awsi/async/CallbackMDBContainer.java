package mellano.awsi.async;

import mellano.awsi.lifecycle.ComponentLifecycle;
import mellano.awsi.util.QueueHelper;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.naming.InitialContext;

/**
 * Does the EJB container's part for the two callback MDBs where the web application has no EJB
 * container: at start it makes one of each bean and hands it the messages of its queue (looked up
 * in QueueHelper's JNDI context); the first connection starts the embedded broker.
 */
public class CallbackMDBContainer implements ComponentLifecycle {

	private QueueConnection qcon;
	private CallbackRequestMDB requestMDB = new CallbackRequestMDB();
	private CallbackResponseMDB responseMDB = new CallbackResponseMDB();

	public void init() {
		InitialContext ctx = null;
		try {
			ctx = QueueHelper.initialContext();
			QueueConnectionFactory qconFactory = (QueueConnectionFactory) ctx.lookup("javax.jms.QueueConnectionFactory");
			qcon = qconFactory.createQueueConnection();
			requestMDB.setMessageDrivenContext(null);
			requestMDB.ejbCreate();
			responseMDB.setMessageDrivenContext(null);
			responseMDB.ejbCreate();
			QueueSession qsession = qcon.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
			qsession.createReceiver((Queue) ctx.lookup(CallbackRequestQueue.QUEUE)).setMessageListener(requestMDB);
			qsession = qcon.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
			qsession.createReceiver((Queue) ctx.lookup(CallbackResponseQueue.QUEUE)).setMessageListener(responseMDB);
			qcon.start();
			ctx.close();
		}
		catch (Exception ex) {
			try {
				if (qcon != null) {
					qcon.close();
					qcon = null;
				}
			}
			catch (Exception closeEx) {
				closeEx.printStackTrace();
			}
			try {
				if (ctx != null) {
					ctx.close();
				}
			}
			catch (Exception closeEx) {
				closeEx.printStackTrace();
			}
			throw new RuntimeException("Callback MDBs not started: " + ex, ex);
		}
	}

	public void destroy() {
		requestMDB.ejbRemove();
		responseMDB.ejbRemove();
		try {
			if (qcon != null) {
				qcon.close();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
