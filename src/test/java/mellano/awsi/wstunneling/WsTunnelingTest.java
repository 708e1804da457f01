/*
 * Writes a minimal Axis server-config.wsdd that exposes Calc's greet method under a folder used as
 * home. It then runs TunnelClient through the war's launcher with the test classes on its
 * classpath. The -D properties name StandaloneAwsiServletInvoker as the target connection class
 * and that folder as the runtime home, and the test expects the greeting in the output.
 */
package mellano.awsi.wstunneling;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import mellano.awsi.ber.calc.Calc;
import mellano.awsi.war.Launcher;
import mellano.awsi.wstunneling.server.StandaloneAwsiServletInvoker;

import org.junit.Test;

public class WsTunnelingTest {

  @Test
  public void tunneledCallRunsAwsiServletInProcess() throws Exception {
    File home = new File("target/wstunneling-home").getAbsoluteFile();
    new File(home, "WEB-INF").mkdirs();
    FileWriter w = new FileWriter(new File(home, "WEB-INF/server-config.wsdd"));
    // The URLMapper on the http transport picks the service from the request path, so
    // services/Calc reaches the Calc service.
    w.write("<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\""
        + " xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">\n"
        + " <globalConfiguration/>\n"
        + " <service name=\"Calc\" provider=\"java:RPC\">\n"
        + "  <parameter name=\"className\" value=\"" + Calc.class.getName() + "\"/>\n"
        + "  <parameter name=\"allowedMethods\" value=\"greet\"/>\n"
        + " </service>\n"
        + " <transport name=\"http\">\n"
        + "  <requestFlow><handler type=\"java:org.apache.axis.handlers.http.URLMapper\"/></requestFlow>\n"
        + " </transport>\n"
        + "</deployment>\n");
    w.close();

    String out = Launcher.run(home, "-cp", new File("target/test-classes").getAbsolutePath(),
        "-Dawsi.targetconnection.class=" + StandaloneAwsiServletInvoker.class.getName(),
        "-Dawsi.runtime.home=" + home.getPath(),
        "-class", TunnelClient.class.getName(), "wstunneling://app/services/Calc");
    assertTrue(out, out.contains("greet: Hello Bob"));
  }
}
