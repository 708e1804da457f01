/*
 * Starts launcher commands as long-running server processes, each wrapped in a Run. A Run builds
 * the same java -cp war command line that Launcher builds, then copies the process's merged output
 * into a buffer on its own thread. Tests poll that buffer with waitFor until an expected line
 * appears, failing early once the process has exited, and the @After method destroys every process
 * kept in started. One test puts a SoapResponser serving a canned file behind -monitor1 and posts
 * through the monitor; the other checks that -httpsim stays up.
 */
package mellano.awsi.war;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mellano.awsi.tools.console.Http;

import org.junit.After;
import org.junit.Test;

/**
 * The Swing tools' launcher commands, run as servers: -class SoapResponser, -monitor1 and
 * -httpsim. The monitor and the simulator need a display (DISPLAY, e.g. Xvfb).
 */
public class SwingToolsLauncherTest {

  /**
   * Every process a Run starts, in start order; stop destroys them after each test, so servers are
   * ended even when an assertion failed.
   */
  List started = new ArrayList();

  /** A launcher process and what it prints so far. */
  class Run {
    Process p;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    Run(File dir, String... args) throws Exception {
      List<String> cmd = new ArrayList<String>();
      cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
      File tmp = new File(Launcher.WAR.getParentFile(), "tmp");
      tmp.mkdirs();
      cmd.add("-Djava.io.tmpdir=" + tmp.getPath());
      cmd.add("-cp");
      cmd.add(Launcher.WAR.getPath());
      cmd.add(AwsiWarRunner.class.getName());
      cmd.addAll(Arrays.asList(args));
      p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
      started.add(p);
      final InputStream in = p.getInputStream();
      // Drains the output on its own thread so the child never blocks on a full pipe while the
      // test sleeps; the loop ends when read returns -1 at process end, or on an exception.
      new Thread() {
        public void run() {
          try {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
              // Locked on out because output() reads the same buffer from the test thread.
              synchronized (out) {
                out.write(buf, 0, n);
              }
            }
          } catch (Exception e) {
            // ended
          }
        }
      }.start();
    }

    String output() {
      synchronized (out) {
        return out.toString();
      }
    }

    void waitFor(String text) throws Exception {
      // Polls every 100 ms for at most 300 rounds, about 30 seconds, and fails at once with the
      // output so far if the process has already exited.
      for (int i = 0; i < 300 && output().indexOf(text) < 0; i++) {
        assertTrue(output(), alive(p));
        Thread.sleep(100);
      }
      // Reached after a hit or after the 300 rounds; only the hit passes.
      assertTrue(output(), output().indexOf(text) >= 0);
    }
  }

  @After
  public void stop() {
    for (int i = 0; i < started.size(); i++) {
      // the launcher's shutdown hook ends its child JVM
      ((Process) started.get(i)).destroy();
    }
  }

  /**
   * exitValue throws IllegalThreadStateException while the process is still running, so that
   * exception means alive.
   */
  static boolean alive(Process p) {
    try {
      p.exitValue();
      return false;
    } catch (IllegalThreadStateException e) {
      return true;
    }
  }

  /** A client calls SoapResponser through -monitor1: the canned answer comes back, the request is printed. */
  @Test
  public void monitorForwardsToSoapResponser() throws Exception {
    // The responser runs in this folder so its relative -f response.xml finds the file written
    // below.
    File dir = new File(Launcher.WAR.getParentFile(), "tmp/responser");
    dir.mkdirs();
    String canned = "<?xml version=\"1.0\"?><Envelope><Body><r>canned</r></Body></Envelope>";
    FileWriter w = new FileWriter(new File(dir, "response.xml"));
    w.write(canned);
    w.close();
    int serverPort = Http.freePort();
    Run responser = new Run(dir, "-class", "mellano.awsi.tools.SoapResponser", "-p", "" + serverPort,
        "-f", "response.xml");
    // Waiting for the listening line keeps the monitor from starting before its target can accept
    // connections.
    responser.waitFor("Listening for SOAP requests on port " + serverPort);

    int monitorPort = Http.freePort();
    Run monitor = new Run(dir, "-debug", "-monitor1", "" + monitorPort, "localhost", "" + serverPort);
    monitor.waitFor("executing: mellano.awsi.tools.monitor.AWSIMonitor");
    String answer = null;
    // Retries the POST every 100 ms while the connection is refused; the assertion in the catch
    // ends the loop with a failure after 300 tries or once the monitor has exited.
    for (int i = 0; answer == null; i++) {
      try {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + monitorPort + "/svc").openConnection();
        c.setDoOutput(true);
        OutputStream os = c.getOutputStream();
        os.write("<q>hello</q>".getBytes());
        os.close();
        answer = Http.read(c.getInputStream());
      } catch (java.net.ConnectException e) {
        // the monitor's window is not up yet
        assertTrue(monitor.output(), i < 300 && alive(monitor.p));
        Thread.sleep(100);
      }
    }
    assertEquals(canned, answer.trim());
    // The responser prints the body it received, which shows the request passed through the
    // monitor to it.
    responser.waitFor("<q>hello</q>");
    assertTrue(responser.output(), responser.output().indexOf("Got request:") >= 0);
  }

  /** -httpsim runs the simulator's start class, which stays up with its window. */
  @Test
  public void httpsimStartsTheSimulator() throws Exception {
    Run sim = new Run(Launcher.WAR.getParentFile(), "-debug", "-httpsim");
    sim.waitFor("executing: mellano.awsi.tools.httpsim.Main");
    // Gives the simulator three seconds to fail after start-up; the process must then still be
    // running with no Exception text in its output.
    Thread.sleep(3000);
    assertTrue(sim.output(), alive(sim.p) && sim.output().indexOf("Exception") < 0);
  }
}
