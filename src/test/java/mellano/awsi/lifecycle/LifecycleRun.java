package mellano.awsi.lifecycle;

import mellano.awsi.tools.handlers.Echo;
import mellano.awsi.tools.handlers.LocalAxis;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Run in its own JVM by the test: a servlet container starting the LifecycleServlet, then a call
 * through an Axis engine, printing its result.
 */
public class LifecycleRun {

  public static void main(String[] args) throws Exception {
    Server server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("localhost");
    connector.setPort(0);
    server.addConnector(connector);
    ServletContextHandler context = new ServletContextHandler();
    context.addServlet(LifecycleServlet.class, "/lifecycle").setInitOrder(1);
    server.setHandler(context);
    server.start();
    try {
      LocalAxis axis = new LocalAxis(LocalAxis.service("Echo", Echo.class, ""), "");
      System.out.println("RESULT " + axis.call("Echo", "echo").invoke(new Object[] {"hi"}));
    } finally {
      server.stop();
    }
  }
}
