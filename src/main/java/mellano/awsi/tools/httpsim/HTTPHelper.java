/*
 * Static helpers that write and read raw HTTP/1.x messages on byte streams. A message is written
 * as a start line, CRLF-ended header lines, a blank line and the body. readMessage reads the start
 * line, then headers up to the blank line, then a body sized by Content-Length, by the first chunk
 * of a chunked body, or by end of stream. sendReceive does one request and response exchange on a
 * socket and then closes it.
 */
package mellano.awsi.tools.httpsim;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class HTTPHelper {
	private HTTPHelper(){
	}

	/**
	 * The text is turned into bytes with the platform default charset.
	 */
	public static void writeStartLine(OutputStream os, String startLine) throws IOException {
		byte[] lineBytes = startLine.getBytes();
		os.write(lineBytes);
		os.write('\r');
		os.write('\n');
	}

	/**
	 * A null header writes only CRLF, which is the blank line that ends the header block.
	 */
	public static void writeHeader(OutputStream os, Header header) throws IOException{
		if (header != null){
			os.write(header.name.getBytes());
			os.write(": ".getBytes());
			os.write(header.value.getBytes());
		}
		os.write('\r');
		os.write('\n');
	}
	
	public static void writeBody(OutputStream os, byte[] body)  throws IOException{
		os.write(body);
	}
	
	/**
	 * Reads one byte at a time up to LF and drops every CR. It also stops at end of stream or at a
	 * zero byte. The result is trimmed and is never null: at end of stream it is an empty string.
	 */
	public static String readLine(InputStream is) throws IOException{
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = is.read()) > 0){
			if (c == '\n')
				break;
			if (c != '\r')
				sb.append((char)c);
		}
		String s = sb.toString().trim();
		return s;
	}
	
	public static String readStartLine(InputStream is) throws IOException{
		return readLine(is);
	}
	
	/**
	 * An empty line returns null, which marks the end of the headers. The split is at the first
	 * colon, so "Host: a:80" gives name "Host" and value "a:80"; a line with no colon keeps a null
	 * name and the whole line as its value.
	 */
	public static Header readHeader(InputStream is) throws IOException{
		Header header = null;
		String s = readLine(is);
		if (s.length() > 0){
			header = new Header();
			int x = s.indexOf(':');
			if (x >= 0)
				header.name = s.substring(0, x).trim();
			header.value = s.substring(x+1).trim();
		}
		return header;
	}

	/**
	 * Reads exactly contentLength bytes in pieces of at most 1024. For example, 2500 bytes take at
	 * least three reads of 1024, 1024 and 452. A stream that ends early throws EOFException.
	 */
	public static byte[] readBody(InputStream is, int contentLength) throws IOException{
		if (contentLength < 0)
			throw new IOException("Invalid body length: " + contentLength);
		int chunksz = 1024;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(contentLength < chunksz ? contentLength : chunksz);
		byte[] chunk = new byte[chunksz];
		int red, left, toread, n; 
		for(red=0; red < contentLength;){
			left = contentLength - red;
			toread = (left > chunksz) ? chunksz : left;
			n = is.read(chunk, 0, toread);
			if (n < 0)
				throw new EOFException("Body ended after " + red + " of " + contentLength + " bytes");
			baos.write(chunk, 0, n);
			red += n;
		}
		return baos.toByteArray();
	}

	
	/**
	 * Returns only once the peer closes the stream; a read timeout throws, and the bytes collected
	 * so far are lost.
	 */
	public static byte[] readBody(InputStream is) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int c;
		while ((c = is.read()) >= 0){
			baos.write(c);
		}
		return baos.toByteArray();
	}

	public static void writeMessage(OutputStream os, HTTPMessage request) throws IOException
	{
		byte[] body = request.getBody();
		
		Header[] headers = request.getHeaders();
		
		String startLine = request.getStartLine();

		writeStartLine(os, startLine);

		int sz = headers.length;
		for(int i=0; i < sz; i++){
			Header header = headers[i];
			writeHeader(os, header);
		}
		
		// empty line
		writeHeader(os, null);
		
		writeBody(os, body);
	}
	
	/**
	 * When ignoreContentLength is true, Content-Length is skipped and the body is read as chunked
	 * or up to end of stream.
	 */
	public static HTTPMessage readMessage(InputStream is, boolean ignoreContentLength) throws IOException{
		byte[] body = null;
		String startLine;
		startLine = readStartLine(is);
		List aheaders = new ArrayList();
		{
			Header header;
			int contentLength = -1;
			boolean chunked = false;
			while ((header = readHeader(is)) != null){
				if (!ignoreContentLength && "Content-Length".equalsIgnoreCase(header.name)){
					// A value that is not a number throws NumberFormatException out of this
					// method.
					contentLength = Integer.parseInt(header.value);
				}
				if ("Transfer-Encoding".equalsIgnoreCase(header.name) 
					&& "chunked".equalsIgnoreCase(header.value)){
					chunked = true;
				}
				aheaders.add(header);
			}
			// Content-Length takes priority over chunked transfer encoding.
			if (contentLength >= 0)
				chunked = false;
			if (contentLength > 0){
				body = HTTPHelper.readBody(is, contentLength);
			}
			else{
				if (contentLength == 0){
					body = new byte[0];
				}
				else{
					try{
						if (chunked){
							// only the first chunk is read
							int l = 0;
							String s = readLine(is);
							if (s != null){
								int semi = s.indexOf(';');
								if (semi >= 0)
									s = s.substring(0, semi).trim();
								try{
									// The size is hexadecimal with any extension after ';'
									// removed, so "1a;name=x" gives 26 bytes.
									l = Integer.parseInt(s, 16);
								}
								catch(NumberFormatException ex){
									throw new IOException("Invalid chunk size: " + s);
								}
							}
							if (l != 0){
								body = HTTPHelper.readBody(is, l);
							}
							else{
								body = new byte[0];
							}
						}
						else{
							body = HTTPHelper.readBody(is);
						}
					}
					catch(InterruptedIOException e){
						// no body arrived in time
						body = new byte[0];
					}
				}
			}
		}
		Header[] headers = new Header[aheaders.size()];
		aheaders.toArray(headers);
		
		HTTPMessage response = new HTTPMessage(startLine, headers, body);
		return response;
	}
	
	/**
	 * An empty host falls back to the loopback address; the other overload closes the socket.
	 */
	public static HTTPMessage sendReceive(String host, int port, HTTPMessage request) throws IOException{
		if (host == null || host.length() == 0)
			host = "127.0.0.1";
		Socket socket = new Socket(host, port);
		HTTPMessage response = sendReceive(socket, request);
		return response;
	}	

	/**
	 * One exchange per connection: the socket is closed in finally even when writing or reading
	 * fails.
	 */
	public static HTTPMessage sendReceive(Socket socket, HTTPMessage request) throws IOException{
		HTTPMessage response = null;
		try{
			OutputStream os = socket.getOutputStream();
			InputStream is = socket.getInputStream();
				
			// Write out request
			writeMessage(os, request);
			
			// Read back the response
			response = readMessage(is, false);
		}
		finally{
			socket.close();
		}
		
		return response;
	}

}
