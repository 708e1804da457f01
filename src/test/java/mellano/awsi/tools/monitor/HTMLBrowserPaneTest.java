/*
 * Checks how HTMLBrowserPane follows a META refresh by serving pages from a local HttpServer and
 * waiting for the pane to land on next.html. The handler gives / a relative refresh target,
 * /std.html an absolute one after a url= prefix, and every other path no refresh, so next.html
 * ends the chain.
 */
package mellano.awsi.tools.monitor;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.net.URL;

import mellano.awsi.tools.SwingProbe;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The pane's META refresh against pages of a small local server. Needs a display.
 */
public class HTMLBrowserPaneTest {

  static HttpServer server;
  static String base;

  @BeforeClass
  public static void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    base = "http://localhost:" + server.getAddress().getPort();
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        // For / the content is 1;./next.html, resolved against the root as base/./next.html; for
        // /std.html it is 1; url=base/next.html.
        String refresh = path.equals("/") ? "1;./next.html"
            : path.equals("/std.html") ? "1; url=" + base + "/next.html" : null;
        String head = refresh == null ? "" : "<head><meta http-equiv=\"refresh\" content=\"" + refresh + "\"></head>";
        byte[] b = ("<html>" + head + "<body>" + path + "</body></html>").getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/html");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
      }
    });
    server.start();
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
  }

  /** Opens start and returns the page the refresh leads to. */
  static URL refreshed(String start) throws Exception {
    // A fresh pane per call; the finally cancels its refresh timer whether or not the wait
    // succeeded.
    final HTMLBrowserPane pane = new HTMLBrowserPane();
    try {
      pane.setPage(new URL(base + start));
      SwingProbe.waitFor("the refresh", 10000, new SwingProbe.Check() {
        public boolean ok() {
          return pane.getPage().getPath().endsWith("next.html");
        }
      });
      return pane.getPage();
    } finally {
      pane.refreshtimer.cancel();
    }
  }

  @Test
  public void relativeRefreshAtTheRootStaysUnderTheRoot() throws Exception {
    // The ./ segment is kept rather than normalised away, so the expected address contains /./.
    assertEquals(base + "/./next.html", refreshed("/").toString());
  }

  @Test
  public void refreshWithUrlPrefix() throws Exception {
    assertEquals(base + "/next.html", refreshed("/std.html").toString());
  }
}
