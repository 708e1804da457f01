package mellano.awsi.tools.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;

import javax.swing.JTabbedPane;

import mellano.awsi.tools.SwingProbe;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The monitor as -monitor2 starts it (AWSIMonitor.main listenPort targetHost targetPort), placed
 * between an HTTP client and a small SOAP server. Needs a display (DISPLAY, e.g. Xvfb).
 */
public class AWSIMonitorTest {

  static final File HOME = new File("target/tmp/monitor-home").getAbsoluteFile();
  static HttpServer server;
  static int hits;
  static int listenPort;
  static AWSIMonitor monitor;

  static final String PONG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
      + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
      + "<ns:echoResponse xmlns:ns=\"urn:echo\"><ns:out>pong</ns:out></ns:echoResponse>"
      + "</soapenv:Body></soapenv:Envelope>";

  @BeforeClass
  public static void start() throws Exception {
    // the preferences go to ~/.awsi
    HOME.mkdirs();
    System.setProperty("user.home", HOME.getPath());
    server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange ex) throws java.io.IOException {
        read(ex.getRequestBody());
        hits++;
        byte[] b = PONG.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // the monitor shows a call done when its connection closes
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
      }
    });
    server.start();
    listenPort = freePort();
    AWSIMonitor.main(new String[] {"" + listenPort, "localhost", "" + server.getAddress().getPort()});
    monitor = AWSIMonitor.MonitorFactory.getMonitorInstance();
  }

  @AfterClass
  public static void stop() {
    if (monitor != null) {
      monitor.dispose();
    }
    server.stop(0);
  }

  static int freePort() throws Exception {
    ServerSocket s = new ServerSocket(0);
    int p = s.getLocalPort();
    s.close();
    return p;
  }

  static String read(InputStream in) throws java.io.IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return out.toString("UTF-8");
  }

  static String post(int port, String body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/echo").openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
    c.setRequestProperty("SOAPAction", "\"urn:echo?a=1&b=2\"");
    OutputStream os = c.getOutputStream();
    os.write(body.getBytes("UTF-8"));
    os.close();
    return read(c.getInputStream());
  }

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

  static String text(MultiviewPane p) throws Exception {
    return p.textPane.getDocument().getText(0, p.textPane.getDocument().getLength());
  }

  /** A call through the monitor tab: the table row, both messages, save, load and resend. */
  @Test
  public void monitorTabShowsCallsAndSavesLoadsResends() throws Exception {
    String answer = post(listenPort, "<?xml version=\"1.0\"?><soapenv:Envelope "
        + "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
        + "<ns:echo xmlns:ns=\"urn:echo\"><ns:in>ping</ns:in></ns:echo></soapenv:Body></soapenv:Envelope>");
    assertEquals(PONG, answer);

    final Listener l = listener(listenPort);
    SwingProbe.waitFor("a done call", 10000, new SwingProbe.Check() {
      public boolean ok() throws Exception {
        return l.connectionTableModel.getRowCount() == 1
            && "Done".equals(l.connectionTableModel.getValueAt(0, 0))
            && text(l.trafficPanel.responsePanel).indexOf("pong") >= 0;
      }
    });
    // the Pseudocode view, headers and all (the SOAPAction holds an &)
    assertEquals("Pseudocode", String.valueOf(l.trafficPanel.requestPanel.viewCombo.getSelectedItem()));
    String req = text(l.trafficPanel.requestPanel);
    assertTrue(req, req.indexOf("echo {") >= 0 && req.indexOf("in = \"ping\"") >= 0);

    File wsm = new File(HOME, "call.wsm");
    wsm.delete();
    SwingProbe.answerChooser(wsm);
    l.saveButton.doClick();
    assertTrue(read(new java.io.FileInputStream(wsm)).indexOf("ping") >= 0);

    l.removeAllButton.doClick();
    assertEquals(0, l.connectionTableModel.getRowCount());
    SwingProbe.answerChooser(wsm);
    l.loadButton.doClick();
    SwingProbe.waitFor("the loaded call", 10000, new SwingProbe.Check() {
      public boolean ok() throws Exception {
        return l.connectionTableModel.getRowCount() == 1
            && text(l.trafficPanel.responsePanel).indexOf("pong") >= 0;
      }
    });

    final int before = hits;
    l.connectionTable.setRowSelectionInterval(0, 0);
    l.resendButton.doClick();
    SwingProbe.waitFor("the resent call", 10000, new SwingProbe.Check() {
      public boolean ok() throws Exception {
        return hits == before + 1 && l.connectionTableModel.getRowCount() == 2;
      }
    });
  }
}
