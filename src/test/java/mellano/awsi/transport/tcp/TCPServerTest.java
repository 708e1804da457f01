/*
 * Starts a TCPServer in its own JVM and makes an Axis RPC call to it over the tcp protocol. The
 * test writes a server-config.wsdd that deploys the Calc service and puts TCPMapper on the tcp
 * transport's request flow, launches the server from that folder and waits for port 9001. It then
 * wires the client side: a URL handler for tcp, TCPTransport for the protocol and a TCPSender
 * chain. The process is destroyed and awaited whatever the outcome.
 */
package mellano.awsi.transport.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.net.Socket;
import java.net.URL;

import mellano.awsi.ber.calc.Calc;
import mellano.awsi.util.ProtocolHelper;
import mellano.awsi.war.AwsiWarRunner;
import mellano.awsi.war.Launcher;

import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.SimpleProvider;
import org.junit.Test;

public class TCPServerTest {

  @Test
  public void axisCallOverTcpReachesTheService() throws Exception {
    File dir = new File("target/tcp-server").getAbsoluteFile();
    dir.mkdirs();
    FileWriter w = new FileWriter(new File(dir, "server-config.wsdd"));
    w.write("<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\""
        + " xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">\n"
        + " <service name=\"Calc\" provider=\"java:RPC\">\n"
        + "  <parameter name=\"className\" value=\"" + Calc.class.getName() + "\"/>\n"
        + "  <parameter name=\"allowedMethods\" value=\"add\"/>\n"
        + " </service>\n"
        + " <transport name=\"tcp\">\n"
        + "  <requestFlow><handler type=\"java:" + TCPMapper.class.getName() + "\"/></requestFlow>\n"
        + " </transport>\n"
        + "</deployment>\n");
    w.close();

    // the server, as its user starts it: the launcher in the folder holding server-config.wsdd
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Djava.io.tmpdir=" + new File(Launcher.WAR.getParentFile(), "tmp").getPath(),
        "-cp", Launcher.WAR.getPath(), AwsiWarRunner.class.getName(),
        "-cp", new File("target/test-classes").getAbsolutePath(), "-class", TCPServer.class.getName())
        .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "server.log")).start();
    try {
      waitForPort(9001);
      ProtocolHelper.registerProtocolHandler(Handler.class);
      Call.setTransportForProtocol("tcp", TCPTransport.class);
      SimpleProvider config = new SimpleProvider();
      config.deployTransport("tcp", new SimpleTargetedChain(new TCPSender()));
      Call call = (Call) new Service(config).createCall();
      call.setTargetEndpointAddress(new URL("tcp://localhost:9001/Calc"));
      call.setOperationName("add");
      // add(40, 2) must come back as the Integer 42.
      assertEquals(Integer.valueOf(42), call.invoke(new Object[] { Integer.valueOf(40), Integer.valueOf(2) }));
    } finally {
      p.destroy();
      p.waitFor();
    }
  }

  /**
   * Tries to connect up to 300 times, 200 ms apart, about 60 seconds, returning at the first
   * accepted connection and failing the test otherwise.
   */
  private static void waitForPort(int port) throws Exception {
    for (int i = 0; i < 300; i++) {
      try {
        new Socket("localhost", port).close();
        return;
      } catch (java.io.IOException e) {
        Thread.sleep(200);
      }
    }
    fail("TCPServer did not listen on " + port);
  }
}
