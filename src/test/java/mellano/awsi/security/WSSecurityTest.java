package mellano.awsi.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import mellano.awsi.common.enhancement.WSStarHeaders;
import mellano.awsi.common.enhancement.wssecurity.WSSecurityHeaders;
import mellano.awsi.tools.configuration.AwsiConfiguration;
import mellano.awsi.tools.configuration.AwsiConfigurator;
import mellano.awsi.tools.configuration.NamedServiceConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.AppliedSecurity;
import mellano.awsi.tools.configuration.addons.wss4j.LocalUserConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.ReceiverConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.SecurityConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.SenderConfiguration;
import mellano.awsi.tools.handlers.LocalAxis;
import mellano.awsi.tools.handlers.WireTap;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.local.LocalTransport;
import org.junit.BeforeClass;
import org.junit.Test;

public class WSSecurityTest {

  static final String WSSE =
      "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

  public static AxisServer server;

  /** The server as the web application starts it, then Who's receiver set by the configurator. */
  @BeforeClass
  public static void startServer() throws Exception {
    server = new LocalAxis("<globalConfiguration>"
        + "<parameter name=\"awsi.processor.{" + WSSE + "}UsernameToken\" value=\""
        + AwsiWSSUsernameTokenProcessor.class.getName() + "\"/>"
        + "<requestFlow><handler type=\"java:" + WireTap.class.getName() + "\"/></requestFlow>"
        + "</globalConfiguration>" + LocalAxis.service("Who", WhoAmI.class, ""), "").server;
    SecuritySystem.initServer(server);

    AwsiConfigurator configurator = new AwsiConfigurator();
    AwsiConfiguration conf = configurator.getConfiguration(server);
    NamedServiceConfiguration[] services = conf.getServices();
    for (int i = 0; i < services.length; i++) {
      if ("Who".equals(services[i].getName())) {
        ReceiverConfiguration receiver = new ReceiverConfiguration();
        receiver.setAppliedSecurity(AppliedSecurity.Authenticate);
        receiver.setLocalUsers(new LocalUserConfiguration[] {user("bob", "secret")});
        SecurityConfiguration sec = new SecurityConfiguration();
        sec.setReceiverSecurityConfiguration(receiver);
        services[i].setSecurityConfiguration(sec);
      }
    }
    configurator.setConfiguration(server, conf, false);
  }

  static LocalUserConfiguration user(String name, String password) {
    LocalUserConfiguration user = new LocalUserConfiguration();
    user.setName(name);
    user.setPassword(password);
    return user;
  }

  /** A client as a generated proxy makes it: initClient, then the caller's WS-* headers. */
  static Object whoami(String password) throws Exception {
    SecuritySystem.initClient();
    Call call = (Call) new Service().createCall();
    LocalTransport transport = new LocalTransport(server);
    transport.setRemoteService("Who");
    call.setTransport(transport);
    call.setOperationName(new QName("urn:Who", "whoami"));
    SenderConfiguration sender = new SenderConfiguration();
    sender.setAppliedSecurity(AppliedSecurity.Authenticate);
    sender.setLocalUser(user("bob", password));
    WSSecurityHeaders wss = new WSSecurityHeaders();
    wss.setSenderConfiguration(sender);
    WSStarHeaders headers = new WSStarHeaders();
    headers.setWsSecurityHeaders(wss);
    call.setProperty(WSStarHeaders.REQUEST_HEADERS, headers);
    return call.invoke(new Object[0]);
  }

  @Test
  public void usernameTokenReachesTheControllerAsTheCaller() throws Exception {
    WireTap.SEEN.clear();
    assertEquals("bob", whoami("secret"));
    String request = (String) WireTap.SEEN.get(0);
    assertTrue(request, request.contains("wsse:UsernameToken"));
    assertTrue(request, request.contains(">bob</wsse:Username>"));
  }

  @Test
  public void wrongPasswordIsRefused() throws Exception {
    try {
      whoami("wrong");
      fail("a wrong password was let in");
    } catch (AxisFault f) {
      assertTrue(f.getFaultString(), f.getFaultString().contains("WSDoAllReceiver"));
    }
  }
}
