package mellano.awsi.security;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import mellano.awsi.common.enhancement.WSStarHeaders;
import mellano.awsi.common.enhancement.wssecurity.WSSecurityHeaders;
import mellano.awsi.tools.configuration.addons.wss4j.AppliedSecurity;
import mellano.awsi.tools.configuration.addons.wss4j.LocalUserConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.SenderConfiguration;
import mellano.awsi.tools.console.Http;
import mellano.awsi.tools.console.WarServer;
import mellano.awsi.tools.console.WebApplicationTest;

import java.io.File;
import java.nio.file.Files;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.AxisProperties;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * awsi.war in Jetty with WS-Security saved from the console, as the README has a user do it:
 * with the AWSI property awsi.crypto.class naming CryptoHelper$DummyCrypto, the configurator
 * saves the receiver settings of the service Version, whose callers then authenticate by
 * UsernameToken.
 */
public class WSSecurityWarTest {

  static WarServer server;
  static String saved;

  @BeforeClass
  public static void start() throws Exception {
    System.setProperty("j_password.admin", "secret");
    // as -Dawsi.crypto.class=... sets it; the default Crypt's key does not load on Java 17
    System.setProperty(CryptoHelper.AWSI_CRYPTOCLASS_PN, "mellano.awsi.security.CryptoHelper$DummyCrypto");
    server = new WarServer().start();
    Http http = WebApplicationTest.login(server);
    String url = server.url("/console/configurator");
    // untick nil on Version's securityConfiguration, then choose Authenticate(MSG) and one local
    // user for its receiver (each a Rebuild), then fill the user in and Save
    String page = http.get(url);
    String version = WebApplicationTest.find(page, "name=\"(pf_\\w+)_name\" size=\"40\" value=\"Version\"");
    page = http.post(url, WebApplicationTest.form(page, version + "_securityConfiguration.newisnil", null, "build", "true"));
    page = http.post(url, WebApplicationTest.form(page, WebApplicationTest.find(page, "name=\"(pf_\\w+_appliedSecurity)\""), "Authenticate(MSG)",
        WebApplicationTest.find(page, "name=\"(pf_\\w+_localUsers.newsize)\""), "1", "build", "true"));
    String user = WebApplicationTest.find(page, "name=\"(pf_\\w+)_password\"");
    http.post(url, WebApplicationTest.form(page, user + "_name", "bob", user + "_password", "secret"));
    saved = new String(Files.readAllBytes(new File(server.webappDir(), "WEB-INF/server-config.wsdd").toPath()), "UTF-8");
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
    System.clearProperty(CryptoHelper.AWSI_CRYPTOCLASS_PN);
    // initClient named the JVM's client configuration; later tests in this JVM keep Axis's own
    AxisProperties.setProperty("axis.ClientConfigFile", null);
  }

  /** Version.getVersion as a client set up by SecuritySystem.initClient, sending bob's token. */
  static Call call(String password) throws Exception {
    SecuritySystem.initClient();
    Call call = (Call) new Service().createCall();
    call.setTargetEndpointAddress(server.url("/services/Version"));
    call.setOperationName(new QName("urn:Version", "getVersion"));
    SenderConfiguration sender = new SenderConfiguration();
    sender.setAppliedSecurity(AppliedSecurity.Authenticate);
    LocalUserConfiguration bob = new LocalUserConfiguration();
    bob.setName("bob");
    bob.setPassword(password);
    sender.setLocalUser(bob);
    WSSecurityHeaders wss = new WSSecurityHeaders();
    wss.setSenderConfiguration(sender);
    WSStarHeaders headers = new WSStarHeaders();
    headers.setWsSecurityHeaders(wss);
    call.setProperty(WSStarHeaders.REQUEST_HEADERS, headers);
    return call;
  }

  @Test
  public void consoleSavesReceiverSettings() throws Exception {
    assertTrue(saved, saved.contains("<parameter name=\"user.bob\" value=\"CRY{secret}\"/>"));
    assertTrue(saved, saved.contains("<parameter name=\"action\" value=\"UsernameToken\"/>"));
    assertTrue(saved, saved.contains("<parameter name=\"awsi.encryption.key\" value=\"cryptokey\"/>"));
  }

  @Test
  public void usernameTokenLetsTheCallerIn() throws Exception {
    Call call = call("secret");
    String version = (String) call.invoke(new Object[0]);
    assertTrue(version, version.startsWith("Apache Axis version: 1.4"));
    String sent = call.getMessageContext().getRequestMessage().getSOAPPartAsString();
    assertTrue(sent, sent.contains(">bob</wsse:Username>"));
  }

  @Test
  public void wrongPasswordIsRefusedByTheServer() throws Exception {
    Call call = call("wrong");
    try {
      call.invoke(new Object[0]);
      fail("a wrong password was let in");
    } catch (AxisFault f) {
      // the fault as it came back on the wire (a client JVM with AWSI's default type mapping
      // installed fails to rebuild it: see the report)
      String back = call.getMessageContext().getResponseMessage().getSOAPPartAsString();
      assertTrue(back, back.contains("<faultstring>WSDoAllReceiver: security processing failed"));
      assertTrue(back, back.contains("could not be authenticated"));
    }
  }
}
