/*
 * Drives the HTTP simulator's window end to end and checks its message reading and body display on
 * their own. The main test starts a local HttpServer, launches the simulator through Main.main and
 * finds its window with frame(). It then uses the Request tab as a client of that server and the
 * Response tab as a server for an HttpURLConnection client. Field edits and clicks run on the
 * event thread through invokeAndWait, while the test thread polls the status bar.
 */
package mellano.awsi.tools.httpsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.swing.SwingUtilities;

import mellano.awsi.tools.SwingProbe;

import mellano.awsi.tools.console.Http;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The HTTP simulator as -httpsim starts it (Main): its Request tab against a server, its Response
 * tab against a client. Needs a display (DISPLAY, e.g. Xvfb).
 */
public class HttpSimulatorTest {

  static int hits;
  static String lastBody;

  /**
   * Waits up to 10 seconds for a showing MainFrame, then scans the frames again and returns the
   * first showing one; the second loop has no bound and relies on the check having just found such
   * a frame.
   */
  static MainFrame frame() throws Exception {
    SwingProbe.waitFor("the simulator", 10000, new SwingProbe.Check() {
      public boolean ok() {
        Frame[] fs = Frame.getFrames();
        for (int i = 0; i < fs.length; i++) {
          if (fs[i] instanceof MainFrame && fs[i].isShowing()) {
            return true;
          }
        }
        return false;
      }
    });
    Frame[] fs = Frame.getFrames();
    for (int i = 0; ; i++) {
      if (fs[i] instanceof MainFrame && fs[i].isShowing()) {
        return (MainFrame) fs[i];
      }
    }
  }

  @Test
  public void requestTabReachesAServerAndResponseTabAnswersAClient() throws Exception {
    // Port 0 lets the system pick a free port, read back later through getAddress().getPort().
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange ex) throws java.io.IOException {
        // Records method, path and body separated by spaces, so a POST of
        // <question>ping</question> to /sim becomes "POST /sim <question>ping</question>".
        lastBody = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + Http.read(ex.getRequestBody());
        hits++;
        byte[] b = "<answer>from server</answer>".getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/xml");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
      }
    });
    server.start();
    Main.main(new String[0]);
    final MainFrame f = frame();
    try {
      // Request tab: host, port, URL, body and two iterations
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          f.panelRequest.textHost.setText("localhost");
          f.panelRequest.textPort.setText("" + server.getAddress().getPort());
          f.panelRequest.setStartLine("POST /sim HTTP/1.0");
          f.panelRequest.setBody("<question>ping</question>".getBytes());
          // Two iterations send the same request twice, which is why hits must reach 2.
          f.panelRequest.textIterations.setText("2");
          f.panelRequest.btnStart.doClick();
        }
      });
      // The run ends asynchronously; a status bar text starting with "Done" signals that both
      // iterations and their answers are in.
      SwingProbe.waitFor("the answer", 10000, new SwingProbe.Check() {
        public boolean ok() {
          return f.statusBar.getText().startsWith("Done");
        }
      });
      assertEquals(2, hits);
      assertEquals("POST /sim <question>ping</question>", lastBody);
      // The server answers with HTTP/1.1 even though the request line asked for HTTP/1.0, so the
      // Response tab shows the server's own status line.
      assertEquals("HTTP/1.1 200 OK", f.panelResponse.getStartLine());
      assertEquals("<answer>from server</answer>", f.panelResponse.textBody.getText());
      // the coloured view shows the same text
      f.panelResponse.cbView.setSelectedItem(MessagePanel.VIEW_COLORIZED);
      assertTrue(f.panelResponse.textBody.getText(), f.panelResponse.textBody.getText().indexOf("from server") >= 0);

      // Response tab: listens and answers a client with its message
      final int port = Http.freePort();
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          f.panelResponse.textPort.setText("" + port);
          f.panelResponse.setBody("<answer>simulated</answer>".getBytes());
          f.panelResponse.btnStart.doClick();
        }
      });
      // The client connects only once the status bar reports "Listening"; connecting earlier would
      // be refused.
      SwingProbe.waitFor("the listener", 10000, new SwingProbe.Check() {
        public boolean ok() {
          return f.statusBar.getText().startsWith("Listening");
        }
      });
      HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/client").openConnection();
      c.setDoOutput(true);
      OutputStream os = c.getOutputStream();
      os.write("<question>from client</question>".getBytes());
      os.close();
      assertEquals("<answer>simulated</answer>", Http.read(c.getInputStream()));
      // the request received shows in the Request tab
      assertTrue(f.panelRequest.getStartLine(), f.panelRequest.getStartLine().startsWith("POST /client"));
      assertEquals("<question>from client</question>", new String(f.panelRequest.getBody()));
      f.panelResponse.btnStart.doClick();
    } finally {
      f.dispose();
      server.stop(0);
    }
  }

  /** Bodies as a server may send them: up to the end of the stream, or as a chunk with an extension. */
  @Test
  public void readMessageKeepsTheWholeBody() throws Exception {
    // ISO-8859-1 maps each char to one byte, so the NUL inside ab\0cd reaches the stream as a zero
    // byte; with no Content-Length the body runs to the end of the stream.
    byte[] plain = "HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\n\r\nab\0cd".getBytes("ISO-8859-1");
    HTTPMessage m = HTTPHelper.readMessage(new java.io.ByteArrayInputStream(plain), false);
    assertEquals("ab\0cd", new String(m.getBody(), "ISO-8859-1"));
    byte[] chunked = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5;name=value\r\nhello\r\n0\r\n\r\n".getBytes("ISO-8859-1");
    m = HTTPHelper.readMessage(new java.io.ByteArrayInputStream(chunked), false);
    assertEquals("hello", new String(m.getBody(), "ISO-8859-1"));
  }

  /** The coloured view shows letters beyond ASCII as the plain view does. */
  @Test
  public void colorizedViewDecodesTheBody() throws Exception {
    final ResponsePanel p = new ResponsePanel();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // The coloured view is chosen before the body is set; getBytes() uses the platform
        // charset, and the view must decode it back to the same letters.
        p.cbView.setSelectedItem(MessagePanel.VIEW_COLORIZED);
        p.setBody("<a>Gr\u00fc\u00dfe</a>".getBytes());
      }
    });
    assertTrue(p.textBody.getText(), p.textBody.getText().indexOf("Gr\u00fc\u00dfe") >= 0);
  }
}
