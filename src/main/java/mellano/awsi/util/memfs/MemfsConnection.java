package mellano.awsi.util.memfs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * URL connection serving file content from memfs.
 * It has no header fields.
 */
class MemfsConnection extends URLConnection {

	/**
	 * The content is opened once only to fail early on a missing file. That stream is discarded.
	 */
	protected MemfsConnection(URL url) throws IOException {
		super(url);
		
		// Check exists
		FS.getAsStream(getURL().getFile());
		
	}
	
	/**
	 * There is nothing to connect. Content is read on each getInputStream call.
	 */
	public void connect() throws IOException {
	
	}
		
	/**
	 * null for every header means the connection has no header fields.
	 */
	public String getHeaderField(String name) {
		return null;
	}

	public String getHeaderField(int index) {
		return null;
	}

	public String getHeaderFieldKey(int index) {
		return null;
	}
		
	public InputStream getInputStream() throws IOException {
		// The URL's file part is used as the memfs key.
		return FS.getAsStream(getURL().getFile());
	}
}
