/*
 * Builds and edits an HTTP request on top of MessagePanel by adding host, iteration, method and
 * HTTP version controls to the base layout. It splits a start line into method, URL and version
 * fields and joins them back, and derives the Host and Content-Length headers from the host and
 * port fields.
 */
package mellano.awsi.tools.httpsim;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RequestPanel extends MessagePanel {

	BorderLayout borderLayout1 = new BorderLayout();
    JLabel labelHost;
    JTextField textHost;

	JComboBox comboMethod;

    JLabel labelHttpVer;
    JComboBox comboHttpVer;

    JTextField textIterations;
    
    /**
     * Must run after super.jbInit(), because it inserts into toolBar, panelConfig and
     * panelStartLine at fixed indexes that assume the base class has already filled them; the
     * Iterations label and field land directly after btnStart.
     */
    protected void jbInit() throws Exception {
    	super.jbInit();

        labelHost = new JLabel("Host: ");
        textHost = new JTextField("127.0.0.1");
        textHost.setMinimumSize(new Dimension(100,19));
        textHost.setPreferredSize(new Dimension(100,19));

        textIterations = new JTextField("1", 3);

        int x = toolBar.getComponentIndex(btnStart);
        toolBar.add(new JLabel("Iterations: "), x+1);
        toolBar.add(textIterations, x+2);

        panelConfig.add(labelHost, 0);
        panelConfig.add(textHost, 1);
  
        comboMethod = new JComboBox(new String[]{"POST", "GET"});
        comboMethod.setEditable(true);
        comboMethod.setPreferredSize(new Dimension(60,21));
		
        labelHttpVer = new JLabel("HTTP/");
        comboHttpVer = new JComboBox(new String[] {"1.0", "1.1"});
        comboHttpVer.setEditable(true);
        comboHttpVer.setPreferredSize(new Dimension(80,21));
        
    	panelStartLine.add(comboMethod, 1);
    	panelStartLine.add(labelHttpVer, 3);
    	panelStartLine.add(comboHttpVer, 4);
    }

    /**
     * Text that is not a number, such as "" or "abc", falls back to 1; zero or negative numbers
     * are returned as typed.
     */
    public int getIterations() {
    	try {
    		return Integer.parseInt(textIterations.getText());
    	} catch(NumberFormatException nfe) {
    		return 1;
    	}
    }

    public String getHttpVer() {
    	Object o = comboHttpVer.getSelectedItem();
      	return o == null ? "1.0" : String.valueOf(o);
    }

    /**
     * Joins the three fields with single spaces, e.g. POST, /soap and 1.1 give "POST /soap
     * HTTP/1.1".
     */
    public String getStartLine() {
    	String method = String.valueOf(comboMethod.getSelectedItem()).trim();
    	String url = textStartLine.getText().trim();
    	String ver = String.valueOf(comboHttpVer.getSelectedItem()).trim();

    	return method+' '+url+" HTTP/"+ver;
    }

    /**
     * Trace for "POST / HTTP/1.0": the first space is at 4, so method is the text up to and
     * including it, the next space at 6 gives url "/", and ver "HTTP/1.0" loses its prefix to
     * become "1.0". A line with fewer than two spaces, or one starting with a space, clears method
     * and version and puts the whole line in the URL field.
     */
    public void setStartLine(String startLine) {
    	boolean valid = true;
    	String method = null;
    	String url = null;
    	String ver = null;

    	int x = startLine.indexOf(' ');
    	if(x <= 0)
    		valid = false;
    	else {
    		x++;
    		method = startLine.substring(0, x);   	
    		int x1 = startLine.indexOf(' ', x);
        	if(x1 <= 0)
        		valid = false;
        	else {
    			url = startLine.substring(x, x1);
    			ver = startLine.substring(x1+1);
    			if(ver.startsWith("HTTP/"))
    				ver = ver.substring(5);
    		}
    	}
    	if (valid) {
    		comboMethod.setSelectedItem(method);
    		textStartLine.setText(url);
    		comboHttpVer.setSelectedItem(ver);
    	}
    	else {
    		comboMethod.setSelectedItem("");
    		textStartLine.setText(startLine);
    		comboHttpVer.setSelectedItem("");
    	}
    }

    protected boolean isFullForm(byte[] buffer) {
    	String GET = "GET ";
    	int GETL = GET.length();
    	String POST = "POST ";
    	int POSTL = POST.length();

    	// The length checks keep new String from reading past a short buffer; bytes are decoded
    	// with the platform charset.
    	if((buffer.length >= GETL && GET.equals(new String(buffer, 0, GETL))) || 
    			(buffer.length >= POSTL && POST.equals(new String(buffer, 0, POSTL))))
    		return true;
    	return false;
    }

    protected String getDefaultStartLine() {
    	return "POST / HTTP/1.0";  
    }

	protected List getDefaultHeaders(int contentLength) {
		List headers = super.getDefaultHeaders(contentLength);
		
		Header hostHeader = new Header();
		hostHeader.name = "Host"; 
		hostHeader.value = textHost.getText();

		String port = textPort.getText();
		if(port != null && port.length() > 0)
			hostHeader.value += (':'+textPort.getText());

		headers.add(hostHeader);

		Header contentLengthHeader = new Header();
		contentLengthHeader.name = "Content-Length";
		contentLengthHeader.value = String.valueOf(contentLength);
		headers.add(contentLengthHeader);
		return headers;
	}
    
    /**
     * After the base class loads the file, a Host value like "svc:8080" is split at its first
     * colon into host and port; without a colon only the host field changes.
     */
    protected void openFile(File f) throws IOException {
    	super.openFile(f);

    	Header hostHeader = headersTableModel.getHeader("Host");
    	if(hostHeader != null) {
    		String s = hostHeader.value;
    		int x = s.indexOf(':');
    		if(x >= 0) {
    			textHost.setText(s.substring(0, x));
    			textPort.setText(s.substring(x+1));
    		}
    		else
        		textHost.setText(s);
    	}
    }
}
