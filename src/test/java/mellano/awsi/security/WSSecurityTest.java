/*
 * Runs a SimpleAxisServer on a free localhost port with one service, Who, and a WireTap in the
 * global request flow. It then sets the server's WS-Security through the configurator and starts
 * the security system before the listener opens. Calls built by whoami send a UsernameToken for
 * bob and return the principal WhoAmI reads from the controller, while WireTap.SEEN keeps the
 * requests for inspection. The server and listener are shared by all tests and stopped once after
 * them.
 */
package mellano.awsi.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import mellano.awsi.common.enhancement.WSStarHeaders;
import mellano.awsi.common.enhancement.wssecurity.WSSecurityHeaders;
import mellano.awsi.tools.configuration.AwsiConfiguration;
import mellano.awsi.tools.configuration.AwsiConfigurator;
import mellano.awsi.tools.configuration.addons.wss4j.AppliedSecurity;
import mellano.awsi.tools.configuration.addons.wss4j.GlobalSecurityConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.LocalUserConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.ProcessorConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.ReceiverConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.SenderConfiguration;
import mellano.awsi.tools.handlers.LocalAxis;
import mellano.awsi.tools.handlers.WireTap;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.AxisProperties;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WSSecurityTest {

  /**
   * The WS-Security secext namespace; paired with UsernameToken it names the element the AWSI
   * processor handles.
   */
  static final String WSSE =
      "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

  /**
   * The engine behind http, taken after the configuration is installed, so configurator reads and
   * writes reach the engine that serves the calls.
   */
  static AxisServer server;
  static SimpleAxisServer http;

  /**
   * The server's WS-Security settings made through the configurator, as the console makes them:
   * callers authenticate by UsernameToken, read by the AWSI processor; then the server starts its
   * security system. (A receiver in the global flow takes every Security header: with NoSecurity
   * there, a service's own UsernameToken receiver never gets to the header.)
   */
  @BeforeClass
  public static void startServer() throws Exception {
    http = new SimpleAxisServer();
    // Port 0 lets the system pick a free port, with a backlog of 5, bound to localhost only;
    // whoami reads the chosen port back from the socket.
    http.setServerSocket(new ServerSocket(0, 5, InetAddress.getByName("localhost")));
    // LocalAxis builds a configuration from the global XML plus a service entry for WhoAmI; only
    // its engine's configuration is kept and handed to the HTTP server.
    http.setMyConfig(new LocalAxis("<globalConfiguration>"
        + "<requestFlow><handler type=\"java:" + WireTap.class.getName() + "\"/></requestFlow>"
        + "</globalConfiguration>" + LocalAxis.service("Who", WhoAmI.class, ""), "").server.getConfig());
    server = http.getAxisServer();

    AwsiConfigurator configurator = new AwsiConfigurator();
    AwsiConfiguration conf = configurator.getConfiguration(server);
    ProcessorConfiguration processor = new ProcessorConfiguration();
    processor.setElementType(new QName(WSSE, "UsernameToken"));
    processor.setProcessorClass(AwsiWSSUsernameTokenProcessor.class.getName());
    ReceiverConfiguration receiver = new ReceiverConfiguration();
    // The receiver authenticates and accepts only bob with password secret; wrongPasswordIsRefused
    // relies on any other password faulting.
    receiver.setAppliedSecurity(AppliedSecurity.Authenticate);
    receiver.setLocalUsers(new LocalUserConfiguration[] {user("bob", "secret")});
    GlobalSecurityConfiguration global = new GlobalSecurityConfiguration();
    global.setProcessors(new ProcessorConfiguration[] {processor});
    global.setReceiverSecurityConfiguration(receiver);
    // An empty sender configuration for the server's outgoing side.
    global.setSenderSecurityConfiguration(new SenderConfiguration());
    conf.getGlobals().setGlobalSecurityConfiguration(global);
    configurator.setConfiguration(server, conf, false);
    // initServer runs after the configuration is written back, so it starts from these settings;
    // the listener opens only afterwards, so no request arrives before security is set up.
    SecuritySystem.initServer(server);

    http.start(true);
  }

  @AfterClass
  public static void stopServer() {
    http.stop();
    // initClient named the JVM's client configuration; later tests in this JVM keep Axis's own
    AxisProperties.setProperty("axis.ClientConfigFile", null);
  }

  /**
   * One local user with name and password, used both for the server's accepted users and for the
   * client's token.
   */
  static LocalUserConfiguration user(String name, String password) {
    LocalUserConfiguration user = new LocalUserConfiguration();
    user.setName(name);
    user.setPassword(password);
    return user;
  }

  /** A client as a generated proxy makes it: initClient, then the caller's WS-* headers. */
  static Object whoami(String password) throws Exception {
    // Called before the Service is created, so the new call uses the client configuration
    // initClient names.
    SecuritySystem.initClient();
    Call call = (Call) new Service().createCall();
    // The port is read from the bound socket because the server was opened on port 0.
    call.setTargetEndpointAddress(
        "http://localhost:" + http.getServerSocket().getLocalPort() + "/axis/services/Who");
    call.setOperationName(new QName("urn:Who", "whoami"));
    SenderConfiguration sender = new SenderConfiguration();
    sender.setAppliedSecurity(AppliedSecurity.Authenticate);
    sender.setLocalUser(user("bob", password));
    WSSecurityHeaders wss = new WSSecurityHeaders();
    wss.setSenderConfiguration(sender);
    WSStarHeaders headers = new WSStarHeaders();
    headers.setWsSecurityHeaders(wss);
    // The WS-* headers travel as a call property; the request WireTap records must then hold the
    // UsernameToken built from these sender settings.
    call.setProperty(WSStarHeaders.REQUEST_HEADERS, headers);
    return call.invoke(new Object[0]);
  }

  @Test
  public void usernameTokenReachesTheControllerAsTheCaller() throws Exception {
    // SEEN is shared static state; clearing it first makes index 0 this test's request whatever
    // the test order.
    WireTap.SEEN.clear();
    assertEquals("bob", whoami("secret"));
    String request = (String) WireTap.SEEN.get(0);
    assertTrue(request, request.contains("wsse:UsernameToken"));
    assertTrue(request, request.contains(">bob</wsse:Username>"));
  }

  /** A change to the receiver's local users alone makes it another configuration. */
  @Test
  public void receiverWithOtherUsersIsAnotherConfiguration() throws Exception {
    ReceiverConfiguration read = new AwsiConfigurator().getConfiguration(server).getGlobals()
        .getGlobalSecurityConfiguration().getReceiverSecurityConfiguration();
    // The clone must first equal the original, so the inequality after changing only the local
    // users shows that equals compares them.
    ReceiverConfiguration changed = (ReceiverConfiguration) read.clone();
    assertEquals(read, changed);
    changed.setLocalUsers(new LocalUserConfiguration[] {user("bob", "other")});
    assertFalse(read.equals(changed));
  }

  @Test
  public void wrongPasswordIsRefused() throws Exception {
    try {
      whoami("wrong");
      fail("a wrong password was let in");
    } catch (AxisFault f) {
      assertTrue(f.getFaultString(), f.getFaultString().contains("could not be authenticated"));
    }
  }
}
