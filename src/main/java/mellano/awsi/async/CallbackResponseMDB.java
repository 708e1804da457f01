/*
 * Consumes callback responses by having CallbackHelper call CallbackMessageHelper.callback.
 * Exceptions are printed and swallowed. CHUNK_HELPER_ID names the chunk helper that
 * CallbackMessageHelper uses to split results.
 */
package mellano.awsi.async;

import javax.ejb.CreateException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;

public class CallbackResponseMDB implements MessageDrivenBean, MessageListener {

	public static String CHUNK_HELPER_ID = "callback";

	private MessageDrivenContext context;

	public void ejbCreate() throws CreateException {
	}

	public void ejbRemove() {
	}

	public void onMessage(Message msg) {

		try {
			CallbackHelper.invokeOperation("callback", msg);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void setMessageDrivenContext(MessageDrivenContext context) {
		this.context = context;
	}

}
