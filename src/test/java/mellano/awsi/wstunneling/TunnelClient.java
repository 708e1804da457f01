/*
 * Registers the wstunneling URL protocol first, then gives an Axis client a transport chain for
 * that protocol that ends in AwsiWsSender. It calls greet with "Bob" at the endpoint in args[0]
 * and prints the result.
 */
package mellano.awsi.wstunneling;

import java.net.URL;

import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.SimpleProvider;

/**
 * A client of a tunneled service: java TunnelClient wstunneling://app/services/Calc calls greet("Bob").
 */
public class TunnelClient {

  public static void main(String[] args) throws Exception {
    InstallProtocol.install();
    SimpleProvider config = new SimpleProvider();
    config.deployTransport(InstallProtocol.getProtocolName(), new SimpleTargetedChain(new AwsiWsSender()));
    Call call = (Call) new Service(config).createCall();
    call.setTargetEndpointAddress(new URL(args[0]));
    call.setOperationName("greet");
    System.out.println("greet: " + call.invoke(new Object[] { "Bob" }));
  }
}
