package mellano.awsi.lifecycle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

import mellano.awsi.tools.console.Http;
import mellano.awsi.tools.console.WarServer;

/**
 * Run by the test in a JVM whose class path is a server's (WarServer.serverJava), as jetty:run-war
 * serves awsi.war: the war args[0] in Jetty, whose LifecycleServlet (web.xml) starts the components;
 * then a SOAP call answering a bean, and a call through the in-VM invoker the servlet registered the web application
 * with, printing their answers.
 */
public class LifecycleRun {

  public static void main(String[] args) throws Exception {
    WarServer server = new WarServer(new File(args[0]), null).start();
    try {
      System.out.println("RESULT " + new Http().soap(server.url("/services/Points"), "point", "3"));
      ClassLoader cl = server.webapp().getClassLoader();
      Thread.currentThread().setContextClassLoader(cl);
      Object invoker = cl.loadClass("mellano.awsi.wstunneling.server.J2EEContainerAwsiServletInvoker").newInstance();
      Method invoke = invoker.getClass().getMethod("invokeRequest", String.class, String.class, java.util.Map.class, InputStream.class);
      HashMap<String, String> headers = new HashMap<String, String>();
      headers.put("Content-Type", "text/xml");
      String env = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><getVersion/></soapenv:Body></soapenv:Envelope>";
      InputStream in = (InputStream) invoke.invoke(invoker, "awsi/services/Version", "", headers, new ByteArrayInputStream(env.getBytes()));
      System.out.println("IN-VM " + Http.read(in));
    } finally {
      server.stop();
    }
  }
}
