package mellano.awsi.async;

import mellano.awsi.common.Operation;

import java.net.URL;

public interface CallbackOperation extends Operation {

	void callback(URL url, int timeout, Object param) throws Exception;

	/**
	 * The two following methods provide the result and the chunk size
	 * used for chunking when sending results back.
	 */

	Object getResult();

	int getChunkSize();

}
