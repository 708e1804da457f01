package mellano.awsi.tools.tracelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import mellano.awsi.tools.console.Http;
import mellano.awsi.tools.console.WarServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The war with TraceableAwsiServlet in place of AwsiServlet writes one awsi.tracelog line per call. */
public class TraceableAwsiServletTest {

  @Test
  public void writesOneLinePerCall() throws Exception {
    File log = new File("target/tmp/test-awsi.tracelog").getAbsoluteFile();
    log.delete();
    System.setProperty("awsi.tracelog.file.name", log.getPath());
    WarServer server = new WarServer(WarServer.WAR, getClass().getResource("traceable-web.xml").toString()).start();
    try {
      Http http = new Http();
      for (int i = 0; i < 2; i++) {
        assertTrue(http.soap(server.url("/services/Version"), "getVersion", null).contains("Apache Axis version"));
      }
      List lines = new ArrayList();
      for (int wait = 0; wait < 50 && lines.size() < 2; wait++) {
        Thread.sleep(200);
        lines.clear();
        for (String line : Files.readAllLines(log.toPath())) {
          if (!line.startsWith("#")) {
            lines.add(line);
          }
        }
      }
      assertEquals(lines.toString(), 2, lines.size());
    } finally {
      server.stop();
      System.clearProperty("awsi.tracelog.file.name");
    }
  }
}
