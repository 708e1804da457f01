/*
 * Generates BER Java code for Calc in-process and compiles it with the system compiler. It then
 * serves it through AwsiServlet in an embedded Jetty, with a class loader that sees the generated
 * classes. One test calls every stub method through that server, including the application
 * exception. Another sends hand-built requests for an unknown method and a wrong path. The rest
 * decode messages with no server at all: from a stream that yields one byte per read, an encoded
 * error without a message, and indefinite-length values.
 */
package mellano.awsi.ber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import javax.tools.ToolProvider;
import javax.xml.rpc.holders.IntHolder;

import mellano.awsi.ber.calc.Calc;
import mellano.awsi.ber.calc.CalcException;
import mellano.awsi.ber.calc.CalcService;
import mellano.awsi.ber.calc.Point;
import mellano.awsi.ber.gen.BEREmitter;
import mellano.awsi.tools.console.AwsiServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Generated BER stub against AwsiServlet.serviceBer in Jetty, and the error paths of the exchange.
 */
public class BERRoundTripTest {

  private static Server server;
  private static ClassLoader generated;
  private static String base;

  @BeforeClass
  public static void generateAndServe() throws Exception {
    // The output directory is emptied with the other test's helper, so stale generated or compiled
    // files cannot mask a failure.
    File dir = new File("target/ber-roundtrip").getAbsoluteFile();
    BEREmitterTest.delete(dir);
    File classes = new File(dir, "classes");
    classes.mkdirs();
    // Unlike the client-only run in BEREmitterTest, this run also writes the skeleton, which the
    // servlet side needs.
    BEREmitter.main(new String[] { "-d", new File(dir, "src").getPath(), "-java", Calc.class.getName() });
    File pkg = new File(dir, "src/mellano/awsi/ber/calc");
    // The surefire class path is used when present, and the JVM's class path otherwise.
    String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp", cp, "-d", classes.getPath(),
        new File(pkg, "Calc_Ber.java").getPath(), new File(pkg, "Calc_BerSkel.java").getPath(),
        new File(pkg, "Calc_BerStub.java").getPath(), new File(pkg, "Calc_BerStubFactory.java").getPath(),
        new File(pkg, "Point_Ber.java").getPath());
    assertEquals(0, rc);
    // The parent is the test class loader, so the generated stub and the test share one copy of
    // CalcService, Point and the BER classes.
    generated = new URLClassLoader(new URL[] { classes.toURI().toURL() }, BERRoundTripTest.class.getClassLoader());

    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("localhost");
    // Port 0 binds a free port; the chosen one is read back after start to build the base URL.
    connector.setPort(0);
    server.addConnector(connector);
    ServletContextHandler ctx = new ServletContextHandler();
    ctx.setContextPath("/awsi");
    ctx.setResourceBase(dir.getPath());
    // The servlet context uses the generated class loader, so the server side can load the
    // skeleton by name.
    ctx.setClassLoader(generated);
    ctx.addServlet(AwsiServlet.class, "/services/*");
    server.setHandler(ctx);
    server.start();
    base = "http://localhost:" + connector.getLocalPort() + "/awsi/";
  }

  @AfterClass
  public static void stop() throws Exception {
    if (server != null) {
      server.stop();
    }
  }

  @Test
  public void stubCallsRoundTripThroughAwsiServlet() throws Exception {
    // The factory is loaded by name because it exists only in the generated classes, not on the
    // test's compile path.
    BERStubFactory factory = (BERStubFactory) generated.loadClass("mellano.awsi.ber.calc.Calc_BerStubFactory").newInstance();
    // The stub is cast to the shared interface, so every call below goes over HTTP to the servlet
    // and the results come back decoded.
    CalcService calc = (CalcService) factory.getBERStub(base + "services/Calc");
    assertEquals(42, calc.add(40, 2));
    assertEquals("Hello Ann", calc.greet("Ann"));
    Point p = new Point();
    p.setX(4);
    p.setLabel("p");
    // The stub returns a new decoded Point, so the changes made on the server are checked on the
    // returned object: x 4 plus 5 gives 9, and the label gains a "!".
    p = calc.move(p, 5);
    assertEquals(9, p.getX());
    assertEquals("p!", p.getLabel());
    assertEquals(6, calc.sum(new int[] { 1, 2, 3 }));
    IntHolder len = new IntHolder();
    // The holder is an out parameter: the server's value 4 must be copied back into it on the
    // client.
    calc.length("abcd", len);
    assertEquals(4, len.value);
    assertEquals(3, calc.divide(9, 3));
    // Division by zero must come back as the service's own CalcException with its message kept,
    // not as a transport error.
    try {
      calc.divide(1, 0);
      fail();
    } catch (CalcException e) {
      assertEquals("division by zero", e.getMessage());
    }
  }

  @Test
  public void unknownMethodAndWrongPathFail() throws Exception {
    // The method is named by an OID that the skeleton does not define, so the remote side must
    // answer with an error that checkRemoteError turns into a BERException.
    BERConstructed method = new BERConstructed();
    method.addChild(new BEROid(new Oid(new int[] { 0, 99 })));
    BERConstructed request = new BERConstructed();
    request.addChild(new BERString("mellano.awsi.ber.calc.Calc_BerSkel"));
    request.addChild(method);
    try {
      BERHelper.checkRemoteError(BERHelper.exchange(base + "services/Calc", request));
      fail();
    } catch (BERException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("is not found"));
    } catch (Throwable t) {
      throw new AssertionError(t);
    }
    try {
      // A path outside the servlet mapping gets an HTTP error from Jetty, which exchange reports
      // as a TransportException starting with the status.
      BERHelper.exchange(base + "nosuch", request);
      fail();
    } catch (TransportException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP error 405"));
    }
  }

  @Test
  public void shortValueIsReadWholeFromAStreamThatGivesOneByteAtATime() throws Exception {
    BERConstructed value = new BERConstructed();
    value.addChild(new BERInt(7));
    value.addChild(new BERString("seven"));
    // Each read returns at most one byte, so the decoder must loop until it has the whole value
    // instead of trusting a single read.
    InputStream slow = new ByteArrayInputStream(value.serialize()) {
      public synchronized int read(byte[] b, int off, int len) {
        return super.read(b, off, Math.min(len, 1));
      }
    };
    BERConstructed read = (BERConstructed) new BERMessage(slow).getValue();
    assertEquals(7, ((BERInt) read.getChild(0)).getValue());
    assertEquals("seven", ((BERString) read.getChild(1)).getValue());
  }

  @Test
  public void remoteExceptionWithoutMessageIsThrownAsItself() throws Exception {
    // An exception whose message is null is encoded as an application error, to check that
    // decoding does not add a message of its own.
    byte[] error = BERHelper.encodeError(BERHelper.STATUS_APP_ERROR, new CalcException(null)).serialize();
    try {
      BERHelper.checkRemoteError((BERConstructed) new BERMessage(error, 0).getValue());
      fail();
    } catch (CalcException e) {
      assertNull(e.getMessage());
    } catch (Throwable t) {
      throw new AssertionError(t);
    }
  }

  @Test
  public void indefiniteLengthValuesAreRead() throws Exception {
    // (7, "hi") and an empty sequence in indefinite form, then 5
    InputStream in = new ByteArrayInputStream(new byte[] {
        0x30, (byte) 0x80, 2, 1, 7, 4, 2, 'h', 'i', 0, 0, 0x30, (byte) 0x80, 0, 0, 2, 1, 5 });
    BERConstructed read = (BERConstructed) new BERMessage(in).getValue();
    assertEquals(7, ((BERInt) read.getChild(0)).getValue());
    assertEquals("hi", ((BERString) read.getChild(1)).getValue());
    // The three values come from one stream in turn, so each decode must stop right after its
    // value's terminating zero bytes and leave the rest unread.
    assertEquals(0, ((BERConstructed) new BERMessage(in).getValue()).getChildrenCount());
    assertEquals(5, ((BERInt) new BERMessage(in).getValue()).getValue());

    // ((7) in indefinite form, 9)
    read = (BERConstructed) new BERMessage(new byte[] { 0x30, 10, 0x30, (byte) 0x80, 2, 1, 7, 0, 0, 2, 1, 9 }, 0).getValue();
    assertEquals(7, ((BERInt) ((BERConstructed) read.getChild(0)).getChild(0)).getValue());
    assertEquals(9, ((BERInt) read.getChild(1)).getValue());
  }
}
