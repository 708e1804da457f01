/*
 * Serves invoker requests in-process as a URLConnection. Written output is buffered, and reading
 * the input runs the request through a new Invocator and returns the page as bytes. Parameters
 * come from the query part of either the buffered body or the URL.
 */
package mellano.awsi.tools.monitor.localinvoker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.StringTokenizer;

class InvokerConnection extends URLConnection {

	/**
	 * Collects what the caller writes; getInputStream treats it as the posted request.
	 */
	protected ByteArrayOutputStream outStream = null;

	protected InvokerConnection(java.net.URL url) {
		super(url);
		outStream = new ByteArrayOutputStream();
	}

	/**
	 * There is nothing to open; all the work happens in getInputStream.
	 */
	public void connect() throws IOException {
	}

	// Runs the request through an Invocator and returns the resulting page,
	// or the stack trace if processing failed.
	public java.io.InputStream getInputStream() throws IOException {
		String urlreq = super.getURL().getFile();
		String streamreq = outStream.toString();
		// The posted body is used only when it is longer than the decoded URL path; either way,
		// only the text after the first '?' is parsed.
		String req = streamreq.length() > URLDecoder.decode(urlreq).length() ? streamreq : urlreq;
		Properties reqData = prepareRequestData(req);
		String res = null;
		String encoding = null;
		try {
			PropsHelper ph = PropsHelper.getInstance(getClass().getName());
			Invocator invocator = new Invocator(ph);
			HTMLstring html = invocator.runOn(reqData);
			res = html.getHtml();
			encoding = html.getEncoding();
		} catch (Throwable th) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			th.printStackTrace(pw);
			pw.flush();
			res = sw.toString();
		}
		// Stack traces, and pages without a declared encoding, are encoded as UTF-8.
		if (encoding == null) {
			encoding = "UTF-8";
		}
		byte[] resBuff = res.getBytes(encoding);
		return new ByteArrayInputStream(resBuff);
	}

	public java.io.OutputStream getOutputStream() throws IOException {
		return outStream;
	}

	/**
	 * Splits the query on '&' and URL-decodes keys and values; entries without '=' are skipped,
	 * and a repeated key keeps its last value. For example, "x?a=1&b&a=2" gives only a=2.
	 */
	protected Properties prepareRequestData(String req) {
		Properties props = new Properties();
		int inx = req.indexOf('?');
		if (inx == -1) {
			return props;
		}
		String query = req.substring(inx + 1);
		StringTokenizer st = new StringTokenizer(query, "&");
		while (st.hasMoreTokens()) {
			String entry = st.nextToken();
			inx = entry.indexOf('=');
			if (inx == -1) {
				continue;
			}
			String k = URLDecoder.decode(entry.substring(0, inx));
			String val = URLDecoder.decode(entry.substring(inx + 1));
			props.setProperty(k, val);
		}
		return props;
	}

}
