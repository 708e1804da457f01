package mellano.awsi.transport.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

/**
 * URL connection for the tcp transport: a plain socket to the host and port
 * of a <code>tcp://host:port/...</code> URL.
 */
public class TCPConnection extends URLConnection {

	/**
	 * Port used when the URL has none; the one TCPServer listens on.
	 */
	private static final int DEFAULT_PORT = 9001;

	protected Socket socket;

	public TCPConnection(URL url) {
		super(url);
	}

	/**
	 * Opens the socket, once.
	 */
	public void connect() throws IOException {
		if (connected)
			return;
		int port = url.getPort();
		if (port < 0)
			port = DEFAULT_PORT;
		socket = new Socket(url.getHost(), port);
		socket.setSoTimeout(getReadTimeout());
		connected = true;
	}

	public InputStream getInputStream() throws IOException {
		connect();
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		connect();
		return socket.getOutputStream();
	}
}
