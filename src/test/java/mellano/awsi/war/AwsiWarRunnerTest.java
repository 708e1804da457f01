/*
 * Runs the built war's launcher in a separate JVM through Launcher.run, with target as the working
 * folder, and checks its combined printed output. The three tests cover the version banner, a
 * spaced argument passed as one argument to a -class program, and the usage text for an unknown
 * command.
 */
package mellano.awsi.war;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class AwsiWarRunnerTest {

  @Test
  public void versionRunsFromTheWar() throws Exception {
    String out = Launcher.run(new File("target"), "-version");
    assertTrue(out, out.contains("Product:AWSI Version:8.3.0.0.6"));
    assertTrue(out, out.contains("Running has succeeded"));
  }

  /** An argument with a space reaches the class run by -class as one argument. */
  @Test
  public void argumentWithSpaceStaysWhole() throws Exception {
    String out = Launcher.run(new File("target"), "-class", "mellano.awsi.tools.GenerationReportFormatter", "no such report.xml", "out.txt");
    assertTrue(out, out.contains("no such report.xml can't be found"));
  }

  @Test
  public void unknownCommandPrintsUsage() throws Exception {
    String out = Launcher.run(new File("target"), "-nosuchcommand");
    assertTrue(out, out.contains("usage: awsi.war"));
  }
}
