/*
 * Holds one HTTP message as its start line, header array and raw body, as built by the reader or
 * the UI and written out by the helper.
 */
package mellano.awsi.tools.httpsim;

public class HTTPMessage{
	private String startLine;
	private Header[] headers;
	private byte[] body;
	public HTTPMessage(){
	}
	public HTTPMessage(String startLine, Header[] headers, byte[] body){
		this.startLine = startLine;
		this.headers = headers;
		this.body = body;
	}
	public byte[] getBody() {
		return body;
	}
	public Header[] getHeaders() {
		return headers;
	}
	/**
	 * The name must match exactly, including case, and the first match wins; the header array must
	 * be set.
	 */
	public Header getHeader(String name) {
		if (name != null){
			for(int i=0; i < headers.length; i++){
				if (name.equals(headers[i].name))
					return headers[i];
			}
		}
		return null;
	}
	public String getStartLine() {
		return startLine;
	}
	public void setBody(byte[] body) {
		this.body = body;
	}
	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}
	public void setStartLine(String startLine) {
		this.startLine = startLine;
	}
}
