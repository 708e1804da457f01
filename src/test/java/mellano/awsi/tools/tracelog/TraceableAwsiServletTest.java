/*
 * Checks the trace log from three sides: a war served by WarServer with the traceable servlet
 * writes one entry per SOAP call, LogContextFormat fills only the timing columns a call reached,
 * and LogWriter with a zero delay still writes an entry added while idle. The log file comes from
 * the awsi.tracelog.file.name property, set before the server or writer starts and cleared
 * afterwards; lines starting with # are not counted as entries.
 */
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
    // Deleting first means the lines counted below come only from these calls.
    log.delete();
    System.setProperty("awsi.tracelog.file.name", log.getPath());
    WarServer server = new WarServer(WarServer.WAR, getClass().getResource("traceable-web.xml").toString()).start();
    try {
      Http http = new Http();
      for (int i = 0; i < 2; i++) {
        assertTrue(http.soap(server.url("/services/Version"), "getVersion", null).contains("Apache Axis version"));
      }
      List lines = new ArrayList();
      // The log is written in the background, so the file is reread up to 50 times, 200 ms apart,
      // about 10 seconds, until two entries appear; the list is cleared each pass so lines are not
      // counted twice.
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

  /** A call that ended before execution: only the stages it reached get a time. */
  @Test
  public void formatShowsNoExecutionTimeForACallThatNeverExecuted() throws Exception {
    LogContext ctx = new LogContext();
    ctx.setStartProcessing(1000);
    ctx.setStartRequest(1010);
    ctx.setEndRequest(1040);
    ctx.setEndProcessing(1050);
    String line = new LogContextFormat().format(ctx);
    String[] cols = line.split("\t");
    // total, deserialization, prehandle, execution, posthandle, serialization
    assertEquals(line, "50 10 - - - 10", cols[2] + " " + cols[3] + " " + cols[4] + " " + cols[5] + " " + cols[6] + " " + cols[7]);
  }

  /** With awsi.tracelog.delay 0 the writer waits for entries, not for a timeout. */
  @Test
  public void zeroDelayStillWritesEachEntry() throws Exception {
    File log = new File("target/tmp/test-zero-delay.tracelog").getAbsoluteFile();
    log.getParentFile().mkdirs();
    log.delete();
    System.setProperty("awsi.tracelog.file.name", log.getPath());
    System.setProperty("awsi.tracelog.delay", "0");
    try {
      LogWriter writer = new LogWriter();
      writer.start();
      // the writer is idle before the entry comes
      Thread.sleep(500);
      LogContext ctx = new LogContext();
      ctx.setStartProcessing(1000);
      ctx.setEndProcessing(1050);
      writer.addLog(ctx);
      List lines = new ArrayList();
      // Polls for up to 5 seconds; the loop stops at the first pass that finds an entry.
      for (int wait = 0; wait < 25 && lines.isEmpty(); wait++) {
        Thread.sleep(200);
        for (String line : Files.readAllLines(log.toPath())) {
          if (!line.startsWith("#")) {
            lines.add(line);
          }
        }
      }
      assertEquals(lines.toString(), 1, lines.size());
      writer.stop();
    } finally {
      System.clearProperty("awsi.tracelog.file.name");
      System.clearProperty("awsi.tracelog.delay");
    }
  }
}
