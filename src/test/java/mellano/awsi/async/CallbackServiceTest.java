/*
 * Builds a small service from Java source, turns it into a callback service with the launcher,
 * deploys it into a copy of the packaged war and runs that war in a forked server. A local
 * HttpServer acts as the caller's callback service: it puts each request body on a queue, which
 * the test thread polls. The SOAP reply must hold only a nil return. The result itself must arrive
 * later in a callback body. Together these show the operation ran after the call had been
 * answered, not during it.
 */
package mellano.awsi.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import mellano.awsi.tools.console.Http;
import mellano.awsi.tools.console.WarServer;
import mellano.awsi.war.Launcher;

import org.junit.Test;

/**
 * A service whose operation names a callback, generated and deployed with the launcher and served
 * in Jetty: the call is answered at once, the operation runs from the JMS queue, and its result
 * goes to the caller's callback service.
 */
public class CallbackServiceTest {

  /**
   * Creates any missing parent directories, then writes the text as UTF-8, replacing any file
   * already there.
   */
  static void write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes("UTF-8"));
  }

  @Test
  public void callbackOperationAnswersAtOnceAndSendsItsResultToTheCallbackService() throws Exception {
    // A blocking queue hands each callback body from the HttpServer's handler thread to the test
    // thread.
    final BlockingQueue<String> callbacks = new LinkedBlockingQueue<String>();
    // Port 0 lets the system pick a free port; the descriptor below reads the chosen port back
    // through getAddress().
    HttpServer callbackService = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    callbackService.createContext("/EchoCallback", ex -> {
      callbacks.add(new String(readAll(ex.getRequestBody()), "UTF-8"));
      // The handler answers each callback with a fixed, empty response envelope and status 200, so
      // the server's call to the callback service succeeds.
      byte[] answer = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
          + "<echoResponse xmlns=\"http://callback.demo\"/></soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
      ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
      ex.sendResponseHeaders(200, answer.length);
      ex.getResponseBody().write(answer);
      ex.close();
    });
    callbackService.start();
    WarServer server = null;
    try {
      // The work directory lies beside the packaged war, and createTempDirectory gives each run
      // its own fresh folder.
      File tmp = new File(Launcher.WAR.getParentFile(), "tmp");
      tmp.mkdirs();
      File dir = Files.createTempDirectory(tmp.toPath(), "callback").toFile();
      write(new File(dir, "src/demo/Echo.java"), "package demo; public interface Echo { String echo(String text); }");
      write(new File(dir, "src/demo/EchoImpl.java"), "package demo; public class EchoImpl implements Echo, java.io.Serializable {"
          + " public String echo(String text) { return \"echo:\" + text; } }");
      File classes = new File(dir, "classes");
      classes.mkdirs();
      // The compiler's run returns 0 only on success; release 8 keeps the class files loadable by
      // an older runtime.
      assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", classes.getPath(),
          new File(dir, "src/demo/Echo.java").getPath(), new File(dir, "src/demo/EchoImpl.java").getPath()));
      // The jar holds only the two compiled classes, under their package paths, and is later
      // deployed next to the generated service jar.
      JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "demo.jar")));
      for (String name : new String[] {"demo/Echo.class", "demo/EchoImpl.class"}) {
        jar.putNextEntry(new JarEntry(name));
        jar.write(Files.readAllBytes(new File(classes, name).toPath()));
      }
      jar.close();
      // The descriptor points the service's callback at the local HttpServer's port and marks the
      // echo operation with the callback invocation style.
      write(new File(dir, "echo.xml"), "<ws-descriptor>"
          + "<service-uri>http://localhost:7001/awsi/services/Echo</service-uri>"
          + "<callback-uri>http://localhost:" + callbackService.getAddress().getPort() + "/EchoCallback</callback-uri>"
          + "<java-class>demo.Echo</java-class><impl-class>demo.EchoImpl</impl-class>"
          + "<header classname=\"com.mellano.awsi.CommonHeader.v1.CommonHeader\" namespace=\"urn:CommonHeader.v1\"/>"
          + "<operation name=\"echo\"><invocation-style>callback</invocation-style></operation>"
          + "</ws-descriptor>");
      // The generate step reads the descriptor, with the compiled classes on its class path, and
      // writes Echo.jar; its output text is used both to check success and as the failure message.
      String out = Launcher.run(dir, "-cp", "classes", "-generate", "-r", "echo.xml", "-o", "Echo.jar");
      assertTrue(out, out.contains("Running has succeeded") && new File(dir, "Echo.jar").isFile());
      File war = new File(dir, "awsi.war");
      Files.copy(Launcher.WAR.toPath(), war.toPath());
      // Deploying changes a copy of the war, so the packaged war stays as it was for other tests.
      out = Launcher.run(dir, "-deploy", "-war", "awsi.war", "Echo.jar", "demo.jar");
      assertTrue(out, out.contains("Running has succeeded"));

      // served as jetty:run-war serves it, where jetty-jndi's jndi.properties comes first
      server = new WarServer(war, null).fork();
      // The SOAP request is sent as UTF-8 bytes with an XML content type, and the call returns the
      // reply as a string.
      String answer = new Http().call(server.url("/services/Echo"), "text/xml; charset=utf-8",
          ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
          + "<echo xmlns=\"http://ws.demo\"><in0>hi</in0></echo></soapenv:Body></soapenv:Envelope>").getBytes("UTF-8"));
      // A nil return shows that the call was answered before the operation ran.
      assertTrue(answer, answer.contains("<echoReturn xsi:nil=\"true\"/>"));
      // Returns null if nothing arrives within 30 seconds, which the next assertion turns into a
      // clear failure.
      String callback = callbacks.poll(30, TimeUnit.SECONDS);
      assertNotNull("no callback within 30 s", callback);
      assertTrue(callback, callback.contains("<string>echo:hi</string>"));
    } finally {
      // The server is null when a step before fork() failed, so it is only stopped if it was
      // started; the callback service is always stopped.
      if (server != null) {
        server.stop();
      }
      callbackService.stop(0);
    }
  }

  static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    // Reads until read returns -1 (end of the body); the loop also stops on a read of 0 bytes.
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }
}
