/*
 * Runs one monitor window for the whole class and drives its tabs against two local SOAP servers.
 * start() points user.home at a folder under target, starts both servers with one shared handler,
 * and launches the monitor on a free port, forwarding to the first server; stop() disposes it.
 * Each test finds its components through SwingProbe, sends traffic over HTTP or a raw socket, and
 * polls with waitFor. The shared hits and lastBody fields tell what reached either server.
 */
package mellano.awsi.tools.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.io.FileWriter;

import mellano.awsi.tools.SwingProbe;

import mellano.awsi.tools.console.Http;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The monitor as -monitor2 starts it (AWSIMonitor.main listenPort targetHost targetPort), placed
 * between an HTTP client and a small SOAP server, with the WSDL invoker and the preferences of its
 * Admin tab. Needs a display (DISPLAY, e.g. Xvfb).
 */
public class AWSIMonitorTest {

  /**
   * Absolute folder that start() makes the user.home property point to, so the preferences test
   * finds the monitor's file under HOME/.awsi.
   */
  static final File HOME = new File("target/tmp/monitor-home").getAbsoluteFile();
  static HttpServer server;
  /** A second server, whose port no monitor tab watches at first. */
  static HttpServer unwatched;
  /**
   * Counts requests answered by either server, since both share one handler; tests compare it with
   * a value taken before they act.
   */
  static int hits;
  static String lastBody;
  static int listenPort;
  static AWSIMonitor monitor;

  /**
   * The fixed SOAP answer of both servers; the monitor must hand it back unchanged, which the
   * first test checks with assertEquals.
   */
  static final String PONG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
      + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
      + "<ns:echoResponse xmlns:ns=\"urn:echo\"><ns:out>pong</ns:out></ns:echoResponse>"
      + "</soapenv:Body></soapenv:Envelope>";

  @BeforeClass
  public static void start() throws Exception {
    // the preferences go to ~/.awsi
    HOME.mkdirs();
    // Set before the monitor starts, so its preferences are read from and saved under HOME.
    System.setProperty("user.home", HOME.getPath());
    server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    // getHandler() returns the handler just registered so the second server can reuse it, which
    // makes hits and lastBody cover calls to either server.
    HttpHandler pong = server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange ex) throws java.io.IOException {
        lastBody = Http.read(ex.getRequestBody());
        hits++;
        byte[] b = PONG.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // the monitor shows a call done when its connection closes
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
      }
    }).getHandler();
    server.start();
    // The invoker test points its WSDL at this server, whose port starts out watched by no monitor
    // tab.
    unwatched = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    unwatched.createContext("/", pong);
    unwatched.start();
    listenPort = Http.freePort();
    // Arguments follow listenPort targetHost targetPort: the monitor listens on the free port and
    // forwards to the first server.
    AWSIMonitor.main(new String[] {"" + listenPort, "localhost", "" + server.getAddress().getPort()});
    monitor = AWSIMonitor.MonitorFactory.getMonitorInstance();
  }

  @AfterClass
  public static void stop() {
    if (monitor != null) {
      monitor.dispose();
    }
    server.stop(0);
    unwatched.stop(0);
  }

  /**
   * Posts a SOAP body to /echo on the given port and returns the answer text; the SOAPAction value
   * holds a query with &.
   */
  static String post(int port, String body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/echo").openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
    c.setRequestProperty("SOAPAction", "\"urn:echo?a=1&b=2\"");
    OutputStream os = c.getOutputStream();
    os.write(body.getBytes("UTF-8"));
    os.close();
    return Http.read(c.getInputStream());
  }

  /**
   * Searches every Listener component of the window for the tab whose port field shows the given
   * port; returns null when no tab has it.
   */
  static Listener listener(int port) {
    List l = SwingProbe.all(monitor.getContentPane(), Listener.class);
    for (int i = 0; i < l.size(); i++) {
      Listener x = (Listener) l.get(i);
      if (x.portField.getText().equals("" + port)) {
        return x;
      }
    }
    return null;
  }

  /**
   * Reads the pane's whole document, giving the plain text the current view shows.
   */
  static String text(MultiviewPane p) throws Exception {
    return p.textPane.getDocument().getText(0, p.textPane.getDocument().getLength());
  }

  /** A call through the monitor tab: the table row, both messages, save, load, resend and test. */
  @Test
  public void monitorTabShowsCallsAndSavesLoadsResends() throws Exception {
    final Listener l = listener(listenPort);
    // Earlier tests may have left calls in the table, so the expected count is this value plus
    // one.
    final int rows = l.connectionTableModel.getRowCount();
    String answer = post(listenPort, "<?xml version=\"1.0\"?><soapenv:Envelope "
        + "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
        + "<ns:echo xmlns:ns=\"urn:echo\"><ns:in>ping</ns:in></ns:echo></soapenv:Body></soapenv:Envelope>");
    assertEquals(PONG, answer);

    // The table, both panes and the save button update asynchronously; all five conditions must
    // hold together within 10 seconds, with the newest call in row 0.
    SwingProbe.waitFor("a done call", 10000, new SwingProbe.Check() {
      public boolean ok() throws Exception {
        return l.connectionTableModel.getRowCount() == rows + 1
            && "Done".equals(l.connectionTableModel.getValueAt(0, 0))
            && text(l.trafficPanel.requestPanel).indexOf("ping") >= 0
            && text(l.trafficPanel.responsePanel).indexOf("out = \"pong\"") >= 0
            && l.saveButton.isEnabled();
      }
    });
    // the Pseudocode view of both messages (the SOAPAction header holds an &)
    assertEquals("Pseudocode", String.valueOf(l.trafficPanel.requestPanel.viewCombo.getSelectedItem()));
    String req = text(l.trafficPanel.requestPanel);
    assertTrue(req, req.indexOf("echo {") >= 0 && req.indexOf("in = \"ping\"") >= 0);
    // the other views of the request
    final javax.swing.JComboBox views = l.trafficPanel.requestPanel.viewCombo;
    // Index 0 is skipped; each other view must still show the raw element <ns:in>ping</ns:in>.
    for (int i = 1; i < views.getItemCount(); i++) {
      final int v = i;
      // The view change runs on the event thread and finishes before the pane text is read.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          views.setSelectedIndex(v);
        }
      });
      String shown = text(l.trafficPanel.requestPanel);
      assertTrue(views.getSelectedItem() + ": " + shown, shown.indexOf("<ns:in>ping</ns:in>") >= 0);
    }

    File wsm = new File(HOME, "call.wsm");
    // Deleting first means the content checked after saving comes from this save.
    wsm.delete();
    SwingProbe.answerChooser(wsm);
    // the newest call is the table's first row
    l.connectionTable.setRowSelectionInterval(0, 0);
    l.saveButton.doClick();
    assertTrue(Http.read(new java.io.FileInputStream(wsm)).indexOf("ping") >= 0);

    // Clearing the table proves that the single row seen next comes from the loaded file.
    l.removeAllButton.doClick();
    assertEquals(0, l.connectionTableModel.getRowCount());
    SwingProbe.answerChooser(wsm);
    l.loadButton.doClick();
    SwingProbe.waitFor("the loaded call", 10000, new SwingProbe.Check() {
      public boolean ok() throws Exception {
        return l.connectionTableModel.getRowCount() == 1
            && text(l.trafficPanel.responsePanel).indexOf("pong") >= 0 && l.resendButton.isEnabled();
      }
    });

    // Taken before the resend; the resend adds 1 and the three test calls add 3, so the later
    // checks expect before + 1 and before + 4.
    final int before = hits;
    l.connectionTable.setRowSelectionInterval(0, 0);
    l.resendButton.doClick();
    SwingProbe.waitFor("the resent call", 10000, new SwingProbe.Check() {
      public boolean ok() throws Exception {
        return hits == before + 1 && l.connectionTableModel.getRowCount() == 2 && l.testButton.isEnabled();
      }
    });

    // Test: send the selected call 3 times, as the parameters dialog asks
    new Thread() {
      public void run() {
        try {
          SwingProbe.waitFor("the test parameters", 10000, new SwingProbe.Check() {
            public boolean ok() {
              return SwingProbe.window(MessageTestParamsDialog.class) != null;
            }
          });
          final java.awt.Container d = SwingProbe.window(MessageTestParamsDialog.class);
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              ((JTextField) SwingProbe.all(d, JTextField.class).get(0)).setText("3");
              SwingProbe.button(d, "OK").doClick();
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();
    l.connectionTable.setRowSelectionInterval(0, 0);
    l.testButton.doClick();
    SwingProbe.waitFor("the test calls", 10000, new SwingProbe.Check() {
      public boolean ok() throws Exception {
        return hits == before + 4 && "Test".equals(l.connectionTableModel.getValueAt(0, 0));
      }
    });
    // Closes the execution dialog the test run opened, so it does not outlive the test.
    SwingProbe.window(MessageTestExecutionDialog.class).dispose();
  }

  /** A monitor tab added on the Admin tab, towards a port nobody listens on: the call shows its error. */
  @Test
  public void callToADeadTargetShowsItsError() throws Exception {
    // The tabbed pane is the content pane's first component and the Admin page its first tab.
    final JTabbedPane tabs = (JTabbedPane) monitor.getContentPane().getComponent(0);
    AdminPage admin = (AdminPage) tabs.getComponentAt(0);
    // The new tab listens on one free port and forwards to another free port that nothing listens
    // on.
    final int port = Http.freePort();
    admin.port.setText("" + port);
    admin.host.setText("localhost");
    admin.tport.setText("" + Http.freePort());
    SwingProbe.button(admin, "Add TCP/IP monitor").doClick();
    final Listener l = listener(port);
    // one connection, so the client sends its request once
    java.net.Socket so = null;
    // Retries every 100 ms while the tab's listener starts; the assertion fails the test after 100
    // refused attempts, about 10 seconds.
    for (int i = 0; so == null; i++) {
      try {
        so = new java.net.Socket("localhost", port);
      } catch (java.net.ConnectException e) {
        // the tab's listener is starting
        assertTrue(i < 100);
        Thread.sleep(100);
      }
    }
    // A hand-written HTTP/1.0 request whose Content-Length 4 matches the 4-byte body <a/>.
    so.getOutputStream().write("POST /echo HTTP/1.0\r\nContent-Length: 4\r\n\r\n<a/>".getBytes());
    // The target refuses the connection, so the monitor sends nothing back and the read yields an
    // empty string at end of stream.
    assertEquals("", Http.read(so.getInputStream()));
    so.close();
    SwingProbe.waitFor("the failed call", 10000, new SwingProbe.Check() {
      public boolean ok() throws Exception {
        return l.connectionTableModel.getRowCount() == 1
            && "Error".equals(l.connectionTableModel.getValueAt(0, 0))
            && text(l.trafficPanel.responsePanel).indexOf("Connection refused") >= 0;
      }
    });
    // the stack trace keeps its constructor frames, e.g. java.net.Socket.<init>
    assertTrue(text(l.trafficPanel.responsePanel).indexOf("Socket.<init>(") >= 0);
  }

  /**
   * Overload for any editor pane, used for the invoker's HTML page.
   */
  static String text(final javax.swing.JEditorPane p) throws Exception {
    return p.getDocument().getText(0, p.getDocument().getLength());
  }

  static String wsdl(int port) {
    return "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
        + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:tns=\"urn:echo\" targetNamespace=\"urn:echo\">"
        + "<types><xsd:schema targetNamespace=\"urn:echo\" elementFormDefault=\"qualified\">"
        + "<xsd:element name=\"echo\"><xsd:complexType><xsd:sequence><xsd:element name=\"in\" type=\"xsd:string\"/>"
        + "</xsd:sequence></xsd:complexType></xsd:element>"
        + "<xsd:element name=\"echoResponse\"><xsd:complexType><xsd:sequence><xsd:element name=\"out\" type=\"xsd:string\"/>"
        + "</xsd:sequence></xsd:complexType></xsd:element></xsd:schema></types>"
        + "<message name=\"echoRequest\"><part name=\"parameters\" element=\"tns:echo\"/></message>"
        + "<message name=\"echoResponse\"><part name=\"parameters\" element=\"tns:echoResponse\"/></message>"
        + "<portType name=\"Echo\"><operation name=\"echo\"><input message=\"tns:echoRequest\"/>"
        + "<output message=\"tns:echoResponse\"/></operation></portType>"
        + "<binding name=\"EchoBinding\" type=\"tns:Echo\"><soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
        + "<operation name=\"echo\"><soap:operation soapAction=\"\"/><input><soap:body use=\"literal\"/></input>"
        + "<output><soap:body use=\"literal\"/></output></operation></binding>"
        + "<service name=\"EchoService\"><port name=\"Echo\" binding=\"tns:EchoBinding\">"
        + "<soap:address location=\"http://localhost:" + port + "/echo\"/></port></service></definitions>";
  }

  /**
   * Add a WSDL, open its service and operation, fill the form and invoke. Its endpoint is on a
   * port no monitor tab watches yet, so the invoker opens a new tab for the call.
   */
  @Test
  public void invokerCallsTheServiceOfAWsdl() throws Exception {
    // The WSDL's endpoint is the unwatched server's port.
    File f = new File(HOME, "echo.wsdl");
    FileWriter w = new FileWriter(f);
    w.write(wsdl(unwatched.getAddress().getPort()));
    w.close();
    final JTabbedPane tabs = (JTabbedPane) monitor.getContentPane().getComponent(0);
    SwingProbe.button(tabs, "WSDL invoker").doClick();
    // Looks for the browser pane inside the newly selected tab when that is a container, otherwise
    // in the whole tabbed pane, and takes the first one found.
    final JEditorPane page = (JEditorPane) SwingProbe.all(tabs.getSelectedComponent() instanceof java.awt.Container
        ? (java.awt.Container) tabs.getSelectedComponent() : tabs, HTMLBrowserPane.class).get(0);
    waitPage(page, "the invoker page", 20000, new SwingProbe.Check() {
      public boolean ok() throws Exception {
        return text(page).indexOf("WSDL invoker") >= 0 && !SwingProbe.all(page, javax.swing.JButton.class).isEmpty();
      }
    });
    // the WSDL field of the page's form, then its button
    submit(page, new String[] {f.getPath()});
    // Loading and parsing the WSDL can take longer, so this wait allows 60 seconds; the file name
    // on the page marks its service list.
    waitPage(page, "the service list", 60000, new SwingProbe.Check() {
      public boolean ok() throws Exception {
        return text(page).indexOf("echo.wsdl") >= 0;
      }
    });
    // Follows the first service link, then below the first operation link.
    follow(page, "?.service=");
    waitPage(page, "the operations", 20000, new SwingProbe.Check() {
      public boolean ok() throws Exception {
        return text(page).indexOf("Operations") >= 0;
      }
    });
    follow(page, "?.method=");
    waitPage(page, "the form", 20000, new SwingProbe.Check() {
      public boolean ok() throws Exception {
        // Exactly two text fields: the second takes the operation's input, the first is left as it
        // is.
        return text(page).indexOf("Operation echo") >= 0 && SwingProbe.all(page, JTextField.class).size() == 2;
      }
    });
    final int before = hits;
    // null keeps the first field's value; hello goes into the second.
    submit(page, new String[] {null, "hello"});
    waitPage(page, "the invocation", 60000, new SwingProbe.Check() {
      public boolean ok() throws Exception {
        return hits == before + 1 && text(page).indexOf("Invocation done") >= 0;
      }
    });
    // lastBody is what the server received, so the request must hold the element text >hello</.
    assertTrue(lastBody, lastBody.indexOf(">hello</") >= 0);
  }

  /** The preferences tab saves to ~/.awsi/awsiMonitorProperties.txt. */
  @Test
  public void preferencesAreSavedUnderTheHomeFolder() throws Exception {
    final JTabbedPane tabs = (JTabbedPane) monitor.getContentPane().getComponent(0);
    SwingProbe.button(tabs, "Preferences").doClick();
    // The Preferences button selects its tab, whose component is the panel itself.
    final PreferencesPanel prefs = (PreferencesPanel) tabs.getSelectedComponent();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // The panel's first text field is taken as the listen port.
        JTextField port = (JTextField) SwingProbe.all(prefs, JTextField.class).get(0);
        port.setText("7188");
        // what the focus on a field tells the panel
        prefs.focusGained(new java.awt.event.FocusEvent(port, java.awt.event.FocusEvent.FOCUS_GAINED));
        SwingProbe.button(prefs, "Save").doClick();
      }
    });
    java.util.Properties p = new java.util.Properties();
    // The file lies under HOME because user.home was set in start().
    p.load(new java.io.FileInputStream(new File(HOME, ".awsi/awsiMonitorProperties.txt")));
    assertTrue(p.toString(), "7188".equals(p.getProperty("LISTEN_PORT")));
  }

  /** Waits for the check on the page; the failure shows the page. */
  static void waitPage(JEditorPane page, String what, long ms, SwingProbe.Check c) throws Exception {
    // A failed wait is rethrown with the page's address and full text appended, so a timeout shows
    // what the page displayed.
    try {
      SwingProbe.waitFor(what, ms, c);
    } catch (AssertionError e) {
      throw new AssertionError(e.getMessage() + " at " + page.getPage() + ":\n" + text(page));
    }
  }

  /** Sets the page's text fields (null leaves one) and presses its submit button. */
  static void submit(final JEditorPane page, final String[] values) throws Exception {
    // All on the event thread: fills as many fields as both the array and the page have, skips
    // null entries, then clicks the page's first button.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        List fields = SwingProbe.all(page, JTextField.class);
        for (int i = 0; i < values.length && i < fields.size(); i++) {
          if (values[i] != null) {
            ((JTextField) fields.get(i)).setText(values[i]);
          }
        }
        ((javax.swing.JButton) SwingProbe.all(page, javax.swing.JButton.class).get(0)).doClick();
      }
    });
  }

  /** Follows the first link of the page whose address starts so. */
  static void follow(final JEditorPane page, String start) throws Exception {
    // Finds href="start in the page source; adding 6 skips the six characters href=" so the
    // substring runs to the closing quote, and &amp; becomes & before the link is resolved against
    // the current address, e.g. href="?.service=E&amp;x=1" gives ?.service=E&x=1.
    String html = page.getText();
    int i = html.indexOf("href=\"" + start);
    assertTrue(html, i >= 0);
    String href = html.substring(i + 6, html.indexOf('"', i + 6)).replaceAll("&amp;", "&");
    page.setPage(new java.net.URL(page.getPage(), href));
  }
}
