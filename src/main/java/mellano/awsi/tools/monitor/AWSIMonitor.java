/*
 * Runs a Swing window whose tabbed notebook holds an admin page and the listeners for monitored
 * targets. For each target, keyed by resolved host name and port, it records the local port its
 * listener uses. The constructor prefills the admin page and, when given a listen port, opens a
 * listener at once, taking any proxy from the http.proxyHost and http.proxyPort system properties.
 * getListenerPortFor reuses a recorded port or finds a free one and starts a listener there,
 * MonitorFactory keeps a single instance, and main builds it from command-line arguments.
 */
package mellano.awsi.tools.monitor;

import mellano.awsi.AWSIVersion;
import mellano.awsi.tools.edialog.ExceptionDialog;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

public class AWSIMonitor extends JFrame
{
  /**
   * Shared by all instances; each constructor overwrites it, and exit() reads it to decide whether
   * closing the window ends the JVM.
   */
  static boolean exit = false;
  private JTabbedPane notebook = null;

  /**
   * Maps "hostname:targetPort" to the Integer local listen port; every access locks on the map
   * itself.
   */
  protected Map monitoredMap = new HashMap();

  public AWSIMonitor(int port, String target, int targetPort) throws Exception
  {
  	this(port, target, targetPort, false);
  }

  public AWSIMonitor(int port, String target, int targetPort, boolean exit) throws Exception
  {
    super(getMessage("tcpmon00", "AWSI " + AWSIVersion.getVersion() + " - SOAP Monitor"));
    
    setIconImage(IconManager.applicationIcon.getImage());

    AWSIMonitor.exit = exit;

    notebook = new JTabbedPane();
    getContentPane().add(notebook);
  
    AdminPage adminPage = new AdminPage(this, notebook, getMessage("admin00", "Admin"));

    if (port != 0)
      adminPage.port.setText(String.valueOf(port));
    if (target != null)
      adminPage.host.setText(target);
    if (targetPort != 0)
      adminPage.tport.setText(String.valueOf(targetPort));

	// Empty property values count as unset, a proxy host without a port defaults to 80, and a port
	// that is not numeric makes the constructor throw.
	if(port != 0) {
		String proxyHost = null;
		int proxyPort = -1;
		proxyHost = System.getProperty("http.proxyHost");
		if("".equals(proxyHost))
			proxyHost = null;
		if(proxyHost != null) {
			String portStr = System.getProperty("http.proxyPort");
			if("".equals(portStr))
				portStr = null;
			proxyPort = portStr == null ? 80 : Integer.parseInt(portStr);
		}
		addMonitored(null, port, target, targetPort, proxyHost, proxyPort);
		notebook.setSelectedIndex(1);
	}

    pack();
    // The window fills the screen width and the screen height minus 30 pixels, e.g. 1080 becomes
    // 1050.
    Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
    size.height -= 30;
    setSize(size);
    setVisible(true);
  }
  
  protected void processWindowEvent(WindowEvent e) {
    switch (e.getID()) {
      case WindowEvent.WINDOW_CLOSING:   
        exit(); 
        break;
      default:
        super.processWindowEvent(e);
    }
  }

  protected void addMonitored(String ctx, int port, String host, int targetPort, String sHost, int sPort) throws Exception {
	Listener l = null;
	// The final flag tells the listener whether a proxy host was supplied; the proxy port is only
	// set in that case.
	l = new Listener(notebook, ctx, port, host, targetPort, sHost != null);
	l.HTTPProxyHost = sHost;
	if(sHost != null)
		l.HTTPProxyPort = sPort;

	// The key uses the resolved name, so different spellings that resolve to the same host name
	// share one entry; a null host resolves to the loopback address, and a later call for the same
	// key replaces the stored port.
	InetAddress addr = InetAddress.getByName(host);
	String k = addr.getHostName()+':'+targetPort;

	synchronized(monitoredMap) {
		monitoredMap.put(k, new Integer(port));
	}
  }

  public InetSocketAddress getListenerPortFor(String ctx, String host, int targetPort) throws Exception {
	  
	// Lookup, free-port search and listener creation all happen under the lock, so two callers
	// asking for the same unmonitored target get one listener and the same port.
	synchronized(monitoredMap) {
		InetAddress here = InetAddress.getLocalHost();
		InetAddress addr = InetAddress.getByName(host);
		String k = addr.getHostName()+':'+targetPort;
		
		Integer listenedP = (Integer)monitoredMap.get(k);
		if(listenedP != null)
			return new InetSocketAddress(here, listenedP.intValue());

		// bind an ephemeral port to obtain a free local port
		ServerSocket s = new ServerSocket(0);
		int freeport = s.getLocalPort();
		// It never accepted a connection, so close releases the port at once for the new listener.
		s.close();
		addMonitored(ctx, freeport, host, targetPort, null, -1);
		return new InetSocketAddress(here, freeport);
	}
  }
  
  void exit() {
    // With the flag set, closing the window ends the whole process; otherwise only this window is
    // hidden and disposed.
    if (exit) {
      System.exit(0);
    } else {
      hide();
      dispose();
    }
  }

  public void setInputPort(int port) {}
  public void setOutputHostPort(char hostName, int port) {}

  /**
   * Holds at most one monitor: getMonitorInstance returns null until a create call succeeds, and
   * any later create call throws.
   */
  public static class MonitorFactory {

	  protected static AWSIMonitor monitorInstance = null;
	  
	  public static AWSIMonitor getMonitorInstance() {
		  return monitorInstance;
	  }

	  protected static AWSIMonitor createMonitor(int listenPort, String targetHost, int targetPort) throws Exception {
		  synchronized(MonitorFactory.class) {
			  if(monitorInstance != null)
				  throw new Exception("Monitor already exists");
			  monitorInstance = new AWSIMonitor(listenPort, targetHost, targetPort);
			  return monitorInstance;
		  }
	  }

	  protected static AWSIMonitor createMonitor(int listenPort, String targetHost, int targetPort, boolean exit) throws Exception {
		  synchronized(MonitorFactory.class) {
			  if(monitorInstance != null)
				  throw new Exception("Monitor already exists");
			  monitorInstance = new AWSIMonitor(listenPort, targetHost, targetPort, exit);
			  return monitorInstance;
		  }
	  }
  }

  public static void main(String[] args) {
	  try {
		  // Three arguments mean listen port, target host and target port, one means a listen port
		  // alone, none opens only the admin page, and any other count prints usage; every created
		  // monitor ends the process on close.
		  if (args.length == 3) {
			  int p1 = Integer.parseInt(args[0]);
			  int p2 = Integer.parseInt(args[2]);
			  MonitorFactory.createMonitor(p1, args[1], p2, true);
		  } else if (args.length == 1) {
			  int p1 = Integer.parseInt(args[0]);
			  MonitorFactory.createMonitor(p1, null, 0, true);
		  } else if (args.length != 0) {
			  System.err.println(getMessage("usage00", "Usage:") + " AWSIMonitor [listenPort targetHost targetPort]\n");
		  } else {
			  MonitorFactory.createMonitor(0, null, 0, true);
		  }
	  } catch(Throwable t) {
		  ExceptionDialog.showDialog(t, "Cannot run application");
		  t.printStackTrace();
	  }
  }

  private static ResourceBundle messages = null;
  /**
   * The bundle is loaded on first use; if loading fails or the key is missing, defaultMsg is
   * returned, and since messages then stays null, the next call tries to load it again.
   */
  public static String getMessage(String key, String defaultMsg) {
	  try {
		  if (messages == null) {
			  initializeMessages();
		  }
		  return messages.getString(key);
	  } catch(Throwable t) {
		  return defaultMsg;
	  }
  }

  private static void initializeMessages() {
	  messages = ResourceBundle.getBundle(AWSIMonitor.class.getName());
  }
}
