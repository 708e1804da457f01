package mellano.awsi.tools.handlers;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.local.LocalTransport;

/**
 * An Axis server and client in this JVM, each configured by its own WSDD; the local transport
 * carries the request and the response as text.
 */
public class LocalAxis {

  public static final String HEAD = "<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\""
      + " xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">";

  public final AxisServer server;
  public final Service client;

  public LocalAxis(String serverWsdd, String clientWsdd) {
    server = new AxisServer(new XMLStringProvider(HEAD + serverWsdd + "</deployment>"));
    client = new Service(new XMLStringProvider(HEAD + clientWsdd
        + "<transport name=\"local\" pivot=\"java:org.apache.axis.transport.local.LocalSender\"/>"
        + "</deployment>"));
  }

  /** A call of operation op of service svc in namespace urn:svc. */
  public Call call(String svc, String op) throws Exception {
    Call call = (Call) client.createCall();
    LocalTransport transport = new LocalTransport(server);
    transport.setRemoteService(svc);
    call.setTransport(transport);
    call.setOperationName(new QName("urn:" + svc, op));
    return call;
  }

  /** The service element of an RPC service svc run by class cls, flows given. */
  public static String service(String svc, Class cls, String flows) {
    return "<service name=\"" + svc + "\" provider=\"java:RPC\">"
        + "<parameter name=\"className\" value=\"" + cls.getName() + "\"/>"
        + "<parameter name=\"allowedMethods\" value=\"*\"/>" + flows + "</service>";
  }
}
