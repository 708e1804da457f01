/*
 * Adapts MessagePanel for the response side: the start button is labelled as listening for
 * requests, a buffer counts as full form only when it begins with "HTTP/", and the defaults are a
 * 200 OK status line with a small HTML body.
 */
package mellano.awsi.tools.httpsim;

import java.awt.BorderLayout;

public class ResponsePanel extends MessagePanel {

	BorderLayout borderLayout1 = new BorderLayout();
    
    protected void jbInit() throws Exception {
    	super.jbInit();

    	btnStart.setToolTipText("Listen for requests");
    }

    protected boolean isFullForm(byte[] buffer) {
    	String HTTP = "HTTP/";
    	int HTTPL = HTTP.length();

    	if((buffer.length >= HTTPL && HTTP.equals(new String(buffer, 0, HTTPL))))
    		return true;
    	return false;
    }

    protected String getDefaultStartLine() {
    	return "HTTP/1.1 200 OK";  
    }

    protected byte[] getDefaultBody() {
    	return "<html><body>hello</body></html>".getBytes();  
    }
}
