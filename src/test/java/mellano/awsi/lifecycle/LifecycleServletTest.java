/*
 * Checks the lifecycle in a JVM of its own. A one-time setup compiles a small bean service and
 * packs it into a jar with a WSDL and a deploy descriptor. The launcher then deploys that jar into
 * a private copy of the built war, kept in the static war field. Each test starts LifecycleRun on
 * that war with the optimizations component named through a system property, once with the
 * instrumentation agent and once without, and scans the process output. Both tests end in
 * assertCallsAnswer, which expects the bean call and the in-VM call to have answered in that
 * output.
 */
package mellano.awsi.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.tools.ToolProvider;

import mellano.awsi.ser.performance.AwsiNsPrefixOptimizedSerializationContext;
import mellano.awsi.ser.performance.CachingBeanUtil;
import mellano.awsi.ser.performance.InstrumentationAgent;
import mellano.awsi.ser.performance.OptimizationsInstallerLifecycleComponent;
import mellano.awsi.tools.console.WarServer;
import mellano.awsi.tools.console.WebApplicationTest;
import mellano.awsi.war.Launcher;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The lifecycle as the web application runs it (LifecycleRun: awsi.war in a JVM of its own as
 * jetty:run-war serves it) with the serializer optimisations the README's way: the agent jar made
 * from the war's libraries, -javaagent and the component named by an AWSI property.
 */
public class LifecycleServletTest {

  /**
   * Set once by deployBeanService and read by both tests; static because JUnit runs BeforeClass
   * methods before any test instance exists.
   */
  static File war;

  /** A copy of awsi.war with a service answering a bean, t.Point, deployed by the launcher. */
  @BeforeClass
  public static void deployBeanService() throws Exception {
    // A fresh temporary directory per run, so a run never finds an earlier war or jar in place;
    // Files.createTempDirectory requires target/tmp to exist already.
    File dir = Files.createTempDirectory(new File("target/tmp").getAbsoluteFile().toPath(), "lifecycle").toFile();
    // Point is a plain bean with x and y properties, the shape the beanMapping below binds to
    // t:Point.
    WebApplicationTest.write(new File(dir, "t/Point.java"), "package t; public class Point { private int x, y;"
        + " public int getX() { return x; } public void setX(int x) { this.x = x; }"
        + " public int getY() { return y; } public void setY(int y) { this.y = y; } }");
    // point(x) returns a Point whose y is twice x, so a call with 3 answers x 3 and y 6, the
    // values assertCallsAnswer looks for.
    WebApplicationTest.write(new File(dir, "t/Points.java"), "package t; public class Points {"
        + " public Point point(int x) { Point p = new Point(); p.setX(x); p.setY(2 * x); return p; } }");
    // Without -d, javac writes the class files beside the sources, where the jar call below picks
    // them up; a result other than 0 means compilation failed.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8",
        new File(dir, "t/Point.java").getPath(), new File(dir, "t/Points.java").getPath()));
    // The descriptor exposes only the point method of t.Points as the RPC service Points and maps
    // the t:Point qname to the bean class, so the result can be serialized.
    File jar = WebApplicationTest.jar(new File(dir, "points.jar"), dir, "t/Point.class", "t/Points.class", "Points.wsdl",
        "<definitions/>", "Points_deploy.wsdd",
        "<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\" xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">"
        + "<service name=\"Points\" provider=\"java:RPC\"><parameter name=\"className\" value=\"t.Points\"/>"
        + "<parameter name=\"allowedMethods\" value=\"point\"/>"
        + "<beanMapping qname=\"t:Point\" xmlns:t=\"urn:t\" languageSpecificType=\"java:t.Point\"/></service></deployment>");
    war = new File(dir, "awsi.war");
    // Deploying into a copy leaves Launcher.WAR untouched for other tests; Files.copy without
    // options fails on an existing target, which the fresh directory rules out.
    Files.copy(Launcher.WAR.toPath(), war.toPath());
    // The launcher's text output is the only success signal checked.
    String out = Launcher.run(dir, "-deploy", "-war", war.getPath(), jar.getPath());
    assertTrue(out, out.contains("Running has succeeded"));
  }

  /**
   * Builds a -D option whose name is the lifecycle class property with 1 appended and whose value
   * is the optimizations component's class name; both tests pass it to the server JVM.
   */
  static final String COMPONENT = "-D" + LifecycleServlet.PROP_LIFECYCLE_CLASS + "1="
      + OptimizationsInstallerLifecycleComponent.class.getName();

  @Test
  public void optimizationsComponentPatchesAxisAndCallsStillAnswer() throws Exception {
    // The InstrumentationAgent main run next writes the agent jar here, built from the libraries
    // on its classpath under target/awsi/WEB-INF/lib.
    File agent = new File("target/tmp/awsi-agent.jar").getAbsoluteFile();
    String out = Launcher.exec(null, Arrays.asList(Launcher.java(), "-cp", "target/awsi/WEB-INF/lib/*",
        InstrumentationAgent.class.getName(), agent.getPath()));
    assertTrue(out, out.contains("Instrumentation agent jar has been created"));

    // The server JVM gets the agent and the component; its output must show the patch installed
    // and both optimization classes in use before the calls are checked.
    out = Launcher.exec(null, WarServer.serverJava("-javaagent:" + agent.getPath(), COMPONENT,
        LifecycleRun.class.getName(), war.getPath()));
    assertTrue(out, out.contains("Performance patch successfully installed"));
    assertTrue(out, out.contains("optimization in use: " + CachingBeanUtil.class.getName()));
    assertTrue(out, out.contains("optimization in use: "
        + AwsiNsPrefixOptimizedSerializationContext.class.getName()));
    assertCallsAnswer(out);
  }

  @Test
  public void withoutTheAgentTheComponentOnlyWarnsAndCallsAnswerAlike() throws Exception {
    // The same run without -javaagent: the component must only warn, no optimization may be
    // reported, and the calls must answer just the same.
    String out = Launcher.exec(null, WarServer.serverJava(COMPONENT, LifecycleRun.class.getName(), war.getPath()));
    assertTrue(out, out.contains("Instrumentation Agent is not registered"));
    assertFalse(out, out.contains("optimization in use"));
    assertCallsAnswer(out);
  }

  /** Over HTTP, and through the in-VM invoker the servlet started (none: "Illegal appPath"). */
  static void assertCallsAnswer(String out) {
    // (?s) lets .* span lines, while [^\n]* keeps the match on the RESULT line, where x must be 3
    // and y 6, with any attributes allowed on the elements.
    assertTrue(out, out.matches("(?s).*RESULT [^\\n]*<x[^>]*>3</x><y[^>]*>6</y>.*"));
    assertTrue(out, out.matches("(?s).*IN-VM [^\\n]*Apache Axis version: 1\\.4.*"));
  }
}
