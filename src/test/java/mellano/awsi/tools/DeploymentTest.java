/*
 * Exercises the launcher's deployment commands end to end. A one-time setup compiles a Calc class,
 * has -generate build its service jar, and adds Calc.class to it. Jetty then serves a war with
 * that jar deployed, for the tests that call over HTTP. Tests that change a war work on their own
 * copy, made by copyWar or deployedWar, so Launcher.WAR stays unchanged. One test calls
 * LocalDeploy.mergeServerConfigs directly on two WSDD files to check service order and flows after
 * a merge.
 */
package mellano.awsi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.tools.ToolProvider;

import mellano.awsi.deployment.wsdd.AdminProxy;
import mellano.awsi.tools.console.Http;
import mellano.awsi.tools.console.WarServer;
import mellano.awsi.war.Launcher;

import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.server.AxisServer;
import org.apache.axis.utils.XMLUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * -deploy, -list, -undeploy, -runtest and AdminDeploy on a service jar made by -generate, run
 * through the launcher of copies of the built awsi.war; the war with the service deployed runs in
 * Jetty.
 */
public class DeploymentTest {

  /**
   * Everything is written under target/deploytest; absolute paths stay the same whichever
   * directory a launcher run is given.
   */
  static File dir = new File("target/deploytest").getAbsoluteFile();
  static File jar = new File(dir, "Calc.jar");
  static File classes = new File(dir, "classes");
  static WarServer server;
  static String url;

  @BeforeClass
  public static void generateAndServe() throws Exception {
    dir.mkdirs();
    File src = new File(dir, "calc/Calc.java");
    src.getParentFile().mkdirs();
    write(src, "package calc; public class Calc { public int add(int a, int b) { return a + b; } }");
    // Compiles into classes with --release 8; 0 is javac's success code.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", classes.getPath(), src.getPath()));
    // Removes a jar left by an earlier run, so the exists check below proves this run's -generate
    // wrote it.
    jar.delete();
    String out = Launcher.run(dir, "-cp", classes.getPath(), "-generate", "-j", "calc.Calc", "-t", "-o", jar.getPath());
    assertTrue(out, jar.exists());

    // the service's own class goes into its jar, so the deployed war holds all it runs
    File full = new File(dir, "Calc-full.jar");
    // Copies the generated jar entry by entry into a new jar and then adds Calc.class; each entry
    // is recreated from its name alone.
    JarOutputStream jos = new JarOutputStream(new FileOutputStream(full));
    ZipFile generated = new ZipFile(jar);
    for (java.util.Enumeration e = generated.entries(); e.hasMoreElements(); ) {
      ZipEntry entry = (ZipEntry) e.nextElement();
      jos.putNextEntry(new ZipEntry(entry.getName()));
      copy(generated.getInputStream(entry), jos);
    }
    generated.close();
    // Added after all generated entries; if the generated jar already held this name, putNextEntry
    // would throw a duplicate-entry ZipException.
    jos.putNextEntry(new ZipEntry("calc/Calc.class"));
    copy(new java.io.FileInputStream(new File(classes, "calc/Calc.class")), jos);
    jos.close();
    // The original is deleted first so renameTo can take its name; the assert catches a rename the
    // platform refuses.
    jar.delete();
    assertTrue(full.renameTo(jar));

    // the war with the service deployed, in Jetty
    server = new WarServer(deployedWar("served.war"), null).start();
    url = server.url("/services/");
  }

  @AfterClass
  public static void stopServer() throws Exception {
    // Null when setup failed before the server started.
    if (server != null) {
      server.stop();
    }
  }

  @Test
  public void deployedServiceIsListed() throws Exception {
    File war = deployedWar("deployed.war");
    // -list must report Calc with the jar it came from, tab-separated, next to the built-in
    // AdminService.
    String out = Launcher.run(war, dir, "-list");
    assertTrue(out, out.contains(" -- Service: Calc\t\t -- Jar: Calc.jar"));
    assertTrue(out, out.contains(" -- Service: AdminService"));
  }

  @Test
  public void undeployTakesTheNameListShows() throws Exception {
    File war = deployedWar("undeployed.war");
    File elsewhere = new File(dir, "elsewhere");
    elsewhere.mkdirs();
    // Run from another directory with only the jar's name, so undeploy must find Calc.jar by the
    // name -list shows rather than by a path.
    String out = Launcher.run(war, elsewhere, "-undeploy", "Calc.jar");
    assertTrue(out, out.contains("Processing Calc_undeploy.wsdd"));
    out = Launcher.run(war, dir, "-list");
    assertFalse(out, out.contains("Calc"));
    assertTrue(out, out.contains(" -- Service: AdminService"));
    // The deployed jar must also be gone from WEB-INF/awsi_deploy inside the war.
    ZipFile zf = new ZipFile(war);
    assertEquals(null, zf.getEntry("WEB-INF/awsi_deploy/Calc.jar"));
    zf.close();
  }

  @Test
  public void runtestCallsTheService() throws Exception {
    // Runs the generated test client against the served Calc; Returned: 2 is the result that
    // client prints for its add call.
    String out = Launcher.run(dir, "-runtest", jar.getPath(), "-plain", "-l", url + "Calc");
    assertTrue(out, out.contains("Testing calc.ws.Calc_WSProxy_TestClient"));
    assertTrue(out, out.contains("Returned: 2"));
  }

  /** AdminDeploy into a freshly served awsi.war saves the service into its server-config.wsdd. */
  @Test
  public void adminDeployToRunningServer() throws Exception {
    // A separate war with nothing deployed, stopped in finally even when an assertion fails, so
    // its server never outlives the test.
    WarServer fresh = new WarServer().start();
    try {
      // The URL follows -l with no space in between.
      String out = Launcher.run(dir, "-class", AdminDeploy.class.getName(), "-l" + fresh.url("/services/AdminService"), jar.getPath());
      assertTrue(out, out.contains("<Admin>Done processing</Admin>"));
      String saved = new String(Files.readAllBytes(new File(fresh.webappDir(), "WEB-INF/server-config.wsdd").toPath()));
      assertTrue(saved, saved.contains("<service name=\"Calc\""));
    } finally {
      fresh.stop();
    }
  }

  /** A deploy that cannot be done fails the run: AdminDeploy to no server, -deploy with a template that is nowhere. */
  @Test
  public void failedDeploymentFailsTheRun() throws Exception {
    // A free port has no listener, so the admin call cannot connect and the run must report
    // failure.
    String out = Launcher.run(dir, "-class", AdminDeploy.class.getName(),
        "-lhttp://localhost:" + Http.freePort() + "/awsi/services/AdminService", jar.getPath());
    assertTrue(out, out.contains("Running has failed"));
    // A -template naming a missing file must fail the deploy and name that file in the output.
    out = Launcher.run(copyWar("template.war"), dir, "-deploy", jar.getPath(), "-template", "no-such-template.wsdd");
    assertTrue(out, out.contains("no-such-template.wsdd") && out.contains("Running has failed"));
  }

  @Test
  public void jarWithoutWsdlIsNotProcessed() throws Exception {
    File plain = new File(dir, "Plain.jar");
    // A jar with only a text entry and no WSDL: both the local -deploy and AdminDeploy must warn
    // and skip it, and the expected messages join text and path with no space.
    JarOutputStream jos = new JarOutputStream(new FileOutputStream(plain));
    jos.putNextEntry(new ZipEntry("calc/readme.txt"));
    jos.close();
    File war = copyWar("plain.war");
    String out = Launcher.run(war, dir, "-deploy", plain.getPath());
    assertTrue(out, out.contains("LocalDeployWarning: no WSDLs found at" + plain.getPath()));
    out = Launcher.run(dir, "-class", AdminDeploy.class.getName(), "-l" + url + "AdminService", plain.getPath());
    assertTrue(out, out.contains("AdminDeployWarning: no WSDLs found at" + plain.getPath()));
  }

  /** A service's handlers and the services of both configs survive the merge into the war's config. */
  @Test
  public void servicesMergeByNameAndKeepTheirFlows() throws Exception {
    // Services B, with a LogHandler request flow, and C; listConfig turns the engine built from
    // this WSDD into the document written as the merge source.
    String wsdd = "<deployment xmlns='http://xml.apache.org/axis/wsdd/' xmlns:java='http://xml.apache.org/axis/wsdd/providers/java'>"
        + "<service name='B' provider='java:RPC'><requestFlow><handler type='java:org.apache.axis.handlers.LogHandler'/></requestFlow>"
        + "<parameter name='className' value='java.lang.Object'/></service>"
        + "<service name='C' provider='java:RPC'><parameter name='className' value='java.lang.String'/></service></deployment>";
    AxisServer engine = new AxisServer(new XMLStringProvider(wsdd));
    String listed = XMLUtils.DocumentToString(AdminProxy.listConfig(engine));
    assertTrue(listed, listed.contains("org.apache.axis.handlers.LogHandler"));

    File source = new File(dir, "source.wsdd");
    write(source, listed);
    File target = new File(dir, "target.wsdd");
    // The target already holds A and B and ends with a transport; after the merge A, B and C must
    // appear in that order before the transport.
    write(target, "<deployment xmlns='http://xml.apache.org/axis/wsdd/'><service name='A'/><service name='B'/><transport name='http'/></deployment>");
    LocalDeploy.RunOptions opts = new LocalDeploy.RunOptions();
    new LocalDeploy(opts, null).mergeServerConfigs(source, target);
    String merged = new String(Files.readAllBytes(target.toPath()));
    // indexOf gives -1 for a missing name, which fails a > 0 and the ordering checks.
    int a = merged.indexOf("name=\"A\""), b = merged.indexOf("name=\"B\""), c = merged.indexOf("name=\"C\""), t = merged.indexOf("<transport");
    assertTrue(merged, a > 0 && a < b && b < c && c < t);
    // B must appear once, so the merge replaces a service of the same name instead of adding it,
    // and the LogHandler after B shows the source's flow was kept.
    assertEquals(merged, b, merged.lastIndexOf("name=\"B\""));
    assertTrue(merged, merged.indexOf("LogHandler") > b);
  }

  /**
   * REPLACE_EXISTING lets reruns and repeated names overwrite an earlier copy.
   */
  static File copyWar(String name) throws Exception {
    File war = new File(dir, name);
    Files.copy(Launcher.WAR.toPath(), war.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    return war;
  }

  /**
   * A fresh copy with the Calc jar deployed; the assert fails the caller when the launcher's
   * output lacks the deploy descriptor line or the success message.
   */
  static File deployedWar(String name) throws Exception {
    File war = copyWar(name);
    String out = Launcher.run(war, dir, "-deploy", jar.getPath());
    assertTrue(out, out.contains("Processing Calc_deploy.wsdd") && out.contains("Running has succeeded"));
    return war;
  }

  static void copy(InputStream in, OutputStream out) throws Exception {
    byte[] buf = new byte[8192];
    // read returns -1 at end of stream and never 0 for a non-empty buffer; only the input is
    // closed, since the caller keeps writing to the output.
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    in.close();
  }

  static void write(File f, String text) throws Exception {
    // FileWriter uses the platform's default charset; all text written here is ASCII.
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
  }
}
