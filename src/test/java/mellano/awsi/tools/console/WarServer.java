package mellano.awsi.tools.console;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The built awsi.war in an embedded Jetty on a free localhost port, under /awsi, as a user runs
 * it. Each start unpacks the war into a new folder under target/tmp, so what a test changes
 * (server-config.wsdd, deployed jars) stays there.
 */
public class WarServer {

  public static final File WAR = new File("target/awsi.war").getAbsoluteFile();

  private final File war;
  private final String overrideDescriptor;
  private Server server;
  private WebAppContext webapp;
  private File copy;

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

  public void stop() throws Exception {
    if (server != null) {
      server.stop();
      server = null;
      copy.delete();
    }
  }

  /** The address of path under the context, e.g. url("/services") gives http://localhost:N/awsi/services. */
  public String url(String path) {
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
