/*
 * Prepares target/anttasks with the generator samples, two copies of the built war and a
 * build.xml. It then runs Ant once in a separate JVM over nine targets and keeps the combined
 * output in out. Each test cuts its own target's part from out with section and inspects the files
 * that target made, reading jars, the war's server-config.wsdd and XML through small helpers. The
 * failing-build tests run Ant again on their own targets and check the exit code that ant stores
 * in rc.
 */
package mellano.awsi.war.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilderFactory;

import mellano.awsi.generator.Samples;
import mellano.awsi.war.Launcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The Ant tasks of awsi.war, loaded by a build.xml through the awsi_tasks taskdef and run by a real
 * Ant (org.apache.tools.ant.Main in its own JVM) on the generator samples. One Ant run makes every
 * target; each test reads the products and the output of its own target.
 */
public class AntTasksTest {

  /**
   * Absolute so that paths Ant prints, as checked in the mgen test, can be matched against dir.
   */
  static File dir = new File("target/anttasks").getAbsoluteFile();
  /**
   * Combined output of the shared run in runAnt; the failure tests keep their own output locally.
   */
  static String out;
  /**
   * Exit code of the latest ant call, read by the failure tests right after their run.
   */
  static int rc;

  static final String BUILD = "<project name='awsi-ant' default='version'>\n"
      + " <taskdef name='awsi_tasks' classname='mellano.awsi.war.ant.AwsiTasks' classpath='awsi.war'/>\n"
      + " <awsi_tasks/>\n"
      + " <target name='version'><awsi_version/></target>\n"
      + " <target name='gen'><awsi_gen><classpath path='classes'/>\n"
      + "  <params jarOutFile='Calc.jar' testClient='true'><wsdescriptors path='calc.xml'/></params></awsi_gen></target>\n"
      + " <target name='wsdls'><awsi_gen><classpath path='classes'/>\n"
      + "  <params javaOutDir='wsdl' wsdlOnly='true' jClasses='calc.CalcImpl, shop.ShopImpl' surviveBeanAnalyze='true'/></awsi_gen></target>\n"
      + " <target name='mgen'><awsi_mgen><params jarOutFile='{0}-ws.jar' package='client.{0}'>\n"
      + "  <wsdls><fileset dir='wsdl' includes='*.wsdl'/></wsdls></params></awsi_mgen></target>\n"
      + " <target name='deploy'><awsi_deploy awsiWar='deployed.war'><components path='Calc.jar'/></awsi_deploy>\n"
      + "  <copy file='deployed.war' tofile='undeployed.war'/></target>\n"
      + " <target name='undeploy'><awsi_undeploy awsiWar='undeployed.war'><components path='Calc.jar'/></awsi_undeploy></target>\n"
      + " <target name='split'><awsi_split wsdl='wsdl/CalcImpl.wsdl' targetPath='split'/></target>\n"
      + " <target name='report'><awsi_gen><classpath path='classes'/>\n"
      + "  <params javaOutDir='report' wsdlOnly='true' typesReportFile='rep.txt' surviveBeanAnalyze='true'><wsdescriptors path='shop.xml'/></params></awsi_gen></target>\n"
      + " <target name='globdesc'><awsi_globdesc><classpath path='classes'/>\n"
      + "  <params typesReportFile='rep.txt'><wsdescriptors path='shop.xml' globalDescriptor='global.xml'/></params></awsi_globdesc></target>\n"
      + " <target name='mfail'><awsi_mgen><params jarOutFile='{0}-mfail.jar'>\n"
      + "  <wsdls><pathelement location='wsdl/NoSuch.wsdl'/><pathelement location='wsdl/CalcImpl.wsdl'/></wsdls></params></awsi_mgen></target>\n"
      + " <target name='nofail'><awsi_gen failonerror='false'><params jarOutFile='x.jar'/></awsi_gen></target>\n"
      + " <target name='fail'><awsi_gen failonerror='true'><params jarOutFile='x.jar'/></awsi_gen></target>\n"
      + "</project>\n";

  @BeforeClass
  public static void runAnt() throws Exception {
    Samples.prepare(dir);
    // awsi.war is the taskdef's classpath and is checked to stay free of Calc; deployed.war is the
    // copy that deploy changes.
    Files.copy(Launcher.WAR.toPath(), new File(dir, "awsi.war").toPath(), StandardCopyOption.REPLACE_EXISTING);
    Files.copy(Launcher.WAR.toPath(), new File(dir, "deployed.war").toPath(), StandardCopyOption.REPLACE_EXISTING);
    Samples.write(new File(dir, "build.xml"), BUILD);
    // mfail, nofail and fail are left out of this shared run because they fail the build, and a
    // failing target stops Ant from running the targets listed after it.
    out = ant("version", "gen", "wsdls", "mgen", "deploy", "undeploy", "split", "report", "globdesc");
  }

  /** Runs Ant in dir on its build.xml, as "ant target..." does; sets rc. */
  static String ant(String... targets) throws Exception {
    List<String> cmd = new ArrayList<String>();
    cmd.add(Launcher.java());
    // the tasks run the launcher inside Ant's JVM: its cache goes to the tests' temp folder
    cmd.add(Launcher.tmpdirFlag());
    cmd.add("-cp");
    // Ant's classpath is made from the jars holding Ant's Main and launcher classes in this JVM,
    // found by jarOf.
    cmd.add(jarOf(org.apache.tools.ant.Main.class) + File.pathSeparator + jarOf(org.apache.tools.ant.launch.Launcher.class));
    cmd.add("org.apache.tools.ant.Main");
    cmd.add("-f");
    cmd.add("build.xml");
    cmd.addAll(Arrays.asList(targets));
    String out = Launcher.exec(dir, cmd);
    // exec stores the exit code in a shared static, so it is copied before any other command runs.
    rc = Launcher.exitCode;
    return out;
  }

  static String jarOf(Class c) throws Exception {
    // For a class loaded from a jar, the code source location is that jar's URL; going through
    // toURI to File decodes escaped characters such as spaces.
    return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
  }

  /** What Ant printed under the target's header, up to the next target's header. */
  static String section(String output, String target) {
    // Ant prints each target header as a line of its own, such as "gen:"; the newlines keep
    // "\ngen:\n" from matching inside "\nmgen:\n".
    int from = output.indexOf("\n" + target + ":\n");
    assertTrue(output, from >= 0);
    // Searching from from + 1 skips the section's own header, so for gen the part ends at the next
    // header ("\nwsdls:\n" in the shared run) or at the end of the output.
    Matcher next = Pattern.compile("\n\\w+:\n").matcher(output);
    return output.substring(from, next.find(from + 1) ? next.start() : output.length());
  }

  static Element parse(File f) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for getElementsByTagNameNS and getLocalName in the split test.
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().parse(f).getDocumentElement();
  }

  static String config(JarFile war) throws Exception {
    InputStream in = war.getInputStream(war.getEntry("WEB-INF/server-config.wsdd"));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) {
      bytes.write(buf, 0, n);
    }
    in.close();
    // Decoded as UTF-8 so the tests can search the raw XML text for name="Calc".
    return bytes.toString("UTF-8");
  }

  @Test
  public void versionPrintsTheVersion() throws Exception {
    String s = section(out, "version");
    assertTrue(s, s.contains("[awsi_version] Product:AWSI Version:8.3.0.0.6"));
    assertTrue(s, s.contains("Running has succeeded"));
  }

  @Test
  public void genPacksTheServiceJarWithItsTestClient() throws Exception {
    String s = section(out, "gen");
    assertTrue(s, s.contains("Running has succeeded"));
    JarFile jar = new JarFile(new File(dir, "Calc.jar"));
    try {
      assertNotNull(s, jar.getEntry("Calc.wsdl"));
      assertNotNull(s, jar.getEntry("Calc_deploy.wsdd"));
      assertNotNull(s, jar.getEntry("calc/ws/CalcSoapBindingImpl.class"));
      assertNotNull(s, jar.getEntry("calc/ws/Calc_WSProxy_TestClient.class"));
    } finally {
      jar.close();
    }
  }

  @Test
  public void mgenMakesAClientJarPerWsdl() throws Exception {
    String s = section(out, "mgen");
    // ShopImpl.wsdl comes from the wsdls target, so this also checks that wsdls wrote the files
    // mgen reads.
    assertTrue(out, new File(dir, "wsdl/ShopImpl.wsdl").isFile());
    assertTrue(s, s.contains("Starting generation " + dir + "/wsdl/CalcImpl.wsdl to calcimpl-ws.jar"));
    String[] names = { "calcimpl", "shopimpl" };
    for (int i = 0; i < names.length; i++) {
      JarFile jar = new JarFile(new File(dir, names[i] + "-ws.jar"));
      try {
        // Each stub sits under the client.{0} package set in build.xml, followed by the service's
        // own package path.
        String stub = names[i].equals("calcimpl") ? "calc/ws/CalcImplSoapBindingStub" : "shop/ws/ShopImplSoapBindingStub";
        assertNotNull(s, jar.getEntry("client/" + names[i] + "/" + stub + ".class"));
      } finally {
        jar.close();
      }
    }
  }

  @Test
  public void deployGoesIntoTheGivenWarOnly() throws Exception {
    String s = section(out, "deploy");
    assertTrue(s, s.contains("Processing Calc_deploy.wsdd") && s.contains("Running has succeeded"));
    JarFile war = new JarFile(new File(dir, "deployed.war"));
    try {
      assertNotNull(war.getEntry("WEB-INF/awsi_deploy/Calc.jar"));
      String config = config(war);
      assertTrue(config, config.contains("name=\"Calc\""));
    } finally {
      war.close();
    }
    // The source awsi.war must not hold Calc.jar, since only the war named in awsiWar is to
    // change.
    war = new JarFile(new File(dir, "awsi.war"));
    try {
      assertNull(war.getEntry("WEB-INF/awsi_deploy/Calc.jar"));
    } finally {
      war.close();
    }
  }

  @Test
  public void undeployRemovesTheService() throws Exception {
    String s = section(out, "undeploy");
    assertTrue(s, s.contains("Processing Calc_undeploy.wsdd") && s.contains("Running has succeeded"));
    // undeployed.war was copied from deployed.war after deploy, so Calc was present before
    // undeploy ran.
    JarFile war = new JarFile(new File(dir, "undeployed.war"));
    try {
      assertNull(war.getEntry("WEB-INF/awsi_deploy/Calc.jar"));
      String config = config(war);
      assertTrue(config, !config.contains("name=\"Calc\""));
    } finally {
      war.close();
    }
  }

  @Test
  public void splitWritesTheWsdlWithItsSchemaInAnXsd() throws Exception {
    String s = section(out, "split");
    // The split WSDL must import its schema from ws.calc.xsd rather than hold it inline, and that
    // file's root must be a schema element.
    Element split = parse(new File(dir, "split/CalcImpl.wsdl"));
    Element imp = (Element) split.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "import").item(0);
    assertNotNull(s, imp);
    assertEquals("ws.calc.xsd", imp.getAttribute("schemaLocation"));
    assertEquals("schema", parse(new File(dir, "split/ws.calc.xsd")).getLocalName());
  }

  @Test
  public void globdescTurnsTheReportIntoAGlobalDescriptor() throws Exception {
    String s = section(out, "globdesc");
    assertTrue(s, s.contains("Running has succeeded"));
    Element global = parse(new File(dir, "global.xml"));
    assertEquals("ws-descriptor", global.getTagName());
    Element tailored = (Element) global.getElementsByTagName("tailored-class").item(0);
    assertEquals("shop.Item", tailored.getAttribute("class"));
  }

  /** A WSDL that awsi_mgen cannot generate from fails the build, after the other WSDLs are generated. */
  @Test
  public void mgenFailsTheBuildWhenOneWsdlFails() throws Exception {
    // Deleting the jar first means the later isFile check shows this run made it.
    new File(dir, "calcimpl-mfail.jar").delete();
    String failed = ant("mfail");
    // Ant exits with 1 when the build fails.
    assertEquals(failed, 1, rc);
    assertTrue(failed, failed.contains("Generation failed") && failed.contains("BUILD FAILED"));
    // CalcImpl.wsdl is listed after NoSuch.wsdl, so its jar shows generation went on past the
    // failed WSDL before the build failed.
    assertTrue(failed, new File(dir, "calcimpl-mfail.jar").isFile());
  }

  /** A failed command fails the build under failonerror, and is passed over without it. */
  @Test
  public void failonerrorDecidesWhetherTheBuildFails() throws Exception {
    // Both targets run in one call, so a fail section appears only if nofail did not stop Ant.
    String failed = ant("nofail", "fail");
    assertEquals(failed, 1, rc);
    String s = section(failed, "nofail");
    assertTrue(s, s.contains("Running has failed"));
    // Takes everything from the fail header to the end, so the check includes the BUILD FAILED
    // summary Ant prints after the last target.
    int at = failed.indexOf("\nfail:\n");
    assertTrue(failed, at > 0);
    s = failed.substring(at);
    assertTrue(s, s.contains("Running has failed"));
    assertTrue(s, s.contains("BUILD FAILED"));
  }
}
