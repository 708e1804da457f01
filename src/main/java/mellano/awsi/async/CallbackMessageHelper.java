/*
 * Holds the static entry points that CallbackHelper.invokeOperation calls by name, so each must be
 * public, static and take a single Message. execute runs a queued Operation through the Controller
 * and forwards it to the response queue. callback splits a CallbackOperation's result into chunks
 * of its chunk size and passes them to the Controller.
 */
package mellano.awsi.async;

import mellano.awsi.common.Controller;
import mellano.awsi.common.Operation;
import mellano.awsi.util.ChunkHelper;

import javax.jms.Message;
import javax.jms.ObjectMessage;

public class CallbackMessageHelper {

	private CallbackMessageHelper() {
	}

	public static void execute(Message msg) throws Exception {
		Object obj = ((ObjectMessage) msg).getObject();
		Operation operation = (Operation) obj;
		Controller.getController().execute(operation);
		CallbackResponseQueue.send(operation);
	}

	public static void callback(Message msg) throws Exception {
		Object obj = ((ObjectMessage) msg).getObject();
		CallbackOperation operation = (CallbackOperation) obj;
		Object result = operation.getResult();
		int chunkSize = operation.getChunkSize();
		Object[] chunks = ChunkHelper.getInstance(CallbackResponseMDB.CHUNK_HELPER_ID).toChunks(result, chunkSize);
		Controller.getController().callback(operation, chunks);
	}

}
