package mellano.awsi.tools.console;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mellano.awsi.war.Launcher;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The built awsi.war in an embedded Jetty on a free localhost port, under /awsi, as a user runs
 * it, with the JNDI configurations mvn jetty:run-war adds. fork() serves it in a JVM of its own
 * whose class path is a server's, as under jetty:run-war. Each start unpacks the war into a new
 * folder under target/tmp, so what a test changes (server-config.wsdd, deployed jars) stays there.
 */
public class WarServer {

  public static final File WAR = new File("target/awsi.war").getAbsoluteFile();

  private final File war;
  private final String overrideDescriptor;
  private Server server;
  private WebAppContext webapp;
  private File copy;
  private Process forked;
  private String forkedUrl;

  /** The built target/awsi.war. */
  public WarServer() {
    this(WAR, null);
  }

  /** war: a war file or an unpacked one; overrideDescriptor: a web.xml laid over the war's own, or null. */
  public WarServer(File war, String overrideDescriptor) {
    this.war = war;
    this.overrideDescriptor = overrideDescriptor;
  }

  public WarServer start() throws Exception {
    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("localhost");
    connector.setPort(0);
    server.addConnector(connector);
    Configuration.ClassList.setServerDefault(server).addAfter(FragmentConfiguration.class.getName(),
        EnvConfiguration.class.getName(), PlusConfiguration.class.getName());
    File tmp = new File(WAR.getParentFile(), "tmp");
    tmp.mkdirs();
    File dir = File.createTempFile("jetty-", "", tmp);
    dir.delete();
    dir.mkdirs();
    // a copy, as Jetty would take the build's unpacked target/awsi beside the war for it
    copy = new File(dir, war.getName());
    if (war.isFile()) {
      Files.copy(war.toPath(), copy.toPath());
    }
    webapp = new WebAppContext((war.isFile() ? copy : war).getPath(), "/awsi");
    webapp.setTempDirectory(new File(dir, "work"));
    webapp.setPersistTempDirectory(false);
    webapp.setThrowUnavailableOnStartupException(true);
    if (overrideDescriptor != null) {
      webapp.addOverrideDescriptor(overrideDescriptor);
    }
    server.setHandler(webapp);
    server.setStopAtShutdown(true);
    server.start();
    return this;
  }

  /**
   * Serves the war (no override descriptor) in a JVM of its own (serverJava, with jvmArgs, e.g.
   * -javaagent): its web application's parent class loader then holds what jetty:run-war's holds
   * (Jetty, jetty-jndi, an agent), not the project's classes, resources (jndi.properties) and
   * libraries.
   */
  public WarServer fork(String... jvmArgs) throws Exception {
    List<String> cmd = serverJava(jvmArgs);
    cmd.add(WarServer.class.getName());
    cmd.add(war.getPath());
    forked = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    BufferedReader in = new BufferedReader(new InputStreamReader(forked.getInputStream()));
    String line = in.readLine();
    for (; line != null && !line.startsWith("URL "); line = in.readLine()) {
    }
    if (line == null) {
      throw new IllegalStateException("the war did not start");
    }
    forkedUrl = line.substring(4);
    return this;
  }

  /** A java command whose class path is a server's: Jetty's jars and these tests' classes, then args. */
  public static List<String> serverJava(String... args) {
    List<String> cmd = new ArrayList<String>(Arrays.asList(Launcher.java(), "--add-opens", "java.base/java.lang=ALL-UNNAMED",
        "-cp"));
    StringBuilder cp = new StringBuilder();
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      if (entry.contains("/org/eclipse/jetty/") || entry.contains("javax.servlet-api") || entry.endsWith("test-classes")) {
        cp.append(entry).append(File.pathSeparator);
      }
    }
    cmd.add(cp.toString());
    cmd.addAll(Arrays.asList(args));
    return cmd;
  }

  /** Serves the war (or its folder) args[0] for fork(), prints its address and stops when the input ends. */
  public static void main(String[] args) throws Exception {
    WarServer server = new WarServer(new File(args[0]), null).start();
    System.out.println("URL " + server.url(""));
    System.out.flush();
    // what the server prints would fill the pipe nobody reads any more
    System.setOut(new PrintStream(new ByteArrayOutputStream()));
    System.setErr(System.out);
    while (System.in.read() >= 0) {
    }
    server.stop();
  }

  public void stop() throws Exception {
    if (forked != null) {
      // the forked server stops once its input ends
      forked.getOutputStream().close();
      forked.waitFor();
      forked = null;
    }
    if (server != null) {
      server.stop();
      server = null;
      copy.delete();
    }
  }

  /** The address of path under the context, e.g. url("/services") gives http://localhost:N/awsi/services. */
  public String url(String path) {
    if (forkedUrl != null) {
      return forkedUrl + path;
    }
    return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/awsi" + path;
  }

  /** The web application, e.g. for its class loader. */
  public WebAppContext webapp() {
    return webapp;
  }

  /** The folder the war was unpacked into (holding WEB-INF/server-config.wsdd). */
  public File webappDir() throws Exception {
    return webapp.getWebInf().getFile().getParentFile();
  }
}
