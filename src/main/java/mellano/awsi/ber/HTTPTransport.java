/*
 * Sends a BER value to a URL in one HTTP POST and returns the value decoded from the reply body.
 * exchange serializes the request, writes it as the body, checks the status, and then parses the
 * body with BERMessage. Every failure reaches the caller as a TransportException, and the
 * connection is disconnected on each exit.
 */
package mellano.awsi.ber;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * BER transport over HTTP: the encoded request is POSTed with content type
 * application/ber and the response body is read back as a BER message.
 */
public class HTTPTransport implements BERTransport {

	public static final String CONTENT_TYPE = "application/ber";

	public BERValue exchange(String url, BERValue request) throws TransportException {
		HttpURLConnection conn = null;
		try {
			byte[] buf = request.serialize();

			URLConnection uc = new URL(url).openConnection();
			// A file: or ftp: URL opens a non-HTTP connection, so it is rejected before any
			// request is sent.
			if (!(uc instanceof HttpURLConnection)) {
				throw new TransportException("Not an HTTP URL: " + url);
			}
			conn = (HttpURLConnection)uc;
			conn.setRequestMethod("POST");
			// This must be set before getOutputStream, or that call throws a ProtocolException.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", CONTENT_TYPE);

			OutputStream os = conn.getOutputStream();
			os.write(buf);
			os.flush();
			os.close();

			int code = conn.getResponseCode();
			// Any status other than 200 fails, even another success code such as 204. This
			// TransportException passes through unchanged, because the catch below takes only
			// IOException.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new TransportException("HTTP error " + code + " (" + conn.getResponseMessage()
						+ ") from " + url);
			}

			InputStream is = conn.getInputStream();
			try {
				BERMessage msg = new BERMessage(is);
				BERValue response = msg.getValue();
				if (response == null) {
					throw new TransportException("Empty BER response from " + url);
				}
				return response;
			}
			finally {
				is.close();
			}
		}
		catch (IOException e) {
			throw new TransportException("BER HTTP exchange with " + url + " failed: " + e.getMessage(), e);
		}
		finally {
			if (conn != null) {
				// conn is still null only when the failure happened before the cast.
				conn.disconnect();
			}
		}
	}

}
