package mellano.awsi.security;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import mellano.awsi.common.enhancement.WSStarHeaders;
import mellano.awsi.common.enhancement.wssecurity.WSSecurityHeaders;
import mellano.awsi.tools.configuration.addons.wss4j.AppliedSecurity;
import mellano.awsi.tools.configuration.addons.wss4j.LocalUserConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.SenderConfiguration;
import mellano.awsi.tools.console.WarServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.AxisProperties;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * awsi.war in Jetty with WS-Security in its server-config.wsdd as the configurator saves it:
 * callers of every service authenticate by UsernameToken, read by the AWSI processor.
 */
public class WSSecurityWarTest {

  static WarServer server;

  @BeforeClass
  public static void start() throws Exception {
    File dir = Files.createTempDirectory(new File("target/tmp").toPath(), "wsswar").toFile();
    ZipFile war = new ZipFile(WarServer.WAR);
    for (Enumeration e = war.entries(); e.hasMoreElements(); ) {
      ZipEntry entry = (ZipEntry) e.nextElement();
      File f = new File(dir, entry.getName());
      if (entry.isDirectory()) {
        f.mkdirs();
        continue;
      }
      f.getParentFile().mkdirs();
      InputStream in = war.getInputStream(entry);
      Files.copy(in, f.toPath());
      in.close();
    }
    war.close();
    File wsdd = new File(dir, "WEB-INF/server-config.wsdd");
    String conf = new String(Files.readAllBytes(wsdd.toPath()), "UTF-8");
    conf = conf.replace("  </globalConfiguration>",
        "    <parameter name=\"awsi.processor.{" + WSSecurityTest.WSSE + "}UsernameToken\""
        + " value=\"" + AwsiWSSUsernameTokenProcessor.class.getName() + "\"/>\n"
        + "    <requestFlow><handler name=\"_wss4j_awsi_receiver_handler\""
        + " type=\"java:" + AwsiWSSReceiverHandler.class.getName() + "\">"
        + "<parameter name=\"action\" value=\"UsernameToken\"/>"
        + "<parameter name=\"user.bob\" value=\"secret\"/></handler></requestFlow>\n"
        + "    <responseFlow><handler name=\"_wss4j_awsi_sender_handler\""
        + " type=\"java:" + AwsiWSSSenderHandler.class.getName() + "\">"
        + "<parameter name=\"action\" value=\"NoSecurity\"/></handler></responseFlow>\n"
        + "  </globalConfiguration>");
    conf = conf.replaceFirst("(?s)<requestFlow>\\s*<handler type=\"java:org.apache.axis.handlers.JWSHandler\">.*?</requestFlow>", "");
    FileOutputStream out = new FileOutputStream(wsdd);
    out.write(conf.getBytes("UTF-8"));
    out.close();
    server = new WarServer(dir, null).start();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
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
