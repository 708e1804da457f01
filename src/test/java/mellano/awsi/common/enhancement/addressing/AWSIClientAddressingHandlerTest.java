/*
 * Runs a client-to-service Echo call through an in-process Axis engine (LocalAxis) and checks how
 * WS-Addressing headers travel. The client's global flow has AWSIClientAddressingHandler on both
 * request and response, and the Echo service has a WireTap and the Axis AddressingHandler. The
 * caller puts a WSStarHeaders under REQUEST_HEADERS and an empty one under RESPONSE_HEADERS on the
 * Call. After the call, the test checks the tapped request XML and the addressing headers that
 * were filled into the response object.
 */
package mellano.awsi.common.enhancement.addressing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import mellano.awsi.common.enhancement.WSStarHeaders;
import mellano.awsi.tools.handlers.Echo;
import mellano.awsi.tools.handlers.LocalAxis;
import mellano.awsi.tools.handlers.WireTap;

import org.apache.axis.client.Call;
import org.junit.Test;

public class AWSIClientAddressingHandlerTest {

  static final String CLIENT_HANDLER =
      "<handler type=\"java:" + AWSIClientAddressingHandler.class.getName() + "\"/>";
  static final String SERVER_HANDLER =
      "<handler type=\"java:org.apache.axis.message.addressing.handler.AddressingHandler\"/>";

  @Test
  public void callersHeadersTravelAsWSAddressingAndTheResponsesComeBack() throws Exception {
    // WireTap is listed ahead of the server AddressingHandler in the service's request flow, and
    // the same server handler is listed again in the response flow.
    LocalAxis axis = new LocalAxis(LocalAxis.service("Echo", Echo.class,
        "<requestFlow><handler type=\"java:" + WireTap.class.getName() + "\"/>" + SERVER_HANDLER
        + "</requestFlow><responseFlow>" + SERVER_HANDLER + "</responseFlow>"),
        "<globalConfiguration><requestFlow>" + CLIENT_HANDLER + "</requestFlow>"
        + "<responseFlow>" + CLIENT_HANDLER + "</responseFlow></globalConfiguration>");
    Call call = axis.call("Echo", "echo");
    AddressingHeaders mine = new AddressingHeaders();
    mine.setAction("urn:Echo/echo");
    mine.setTo("http://localhost/axis/services/Echo");
    WSStarHeaders request = new WSStarHeaders();
    request.setAddressingHeaders(mine);
    WSStarHeaders response = new WSStarHeaders();
    call.setProperty(WSStarHeaders.REQUEST_HEADERS, request);
    call.setProperty(WSStarHeaders.RESPONSE_HEADERS, response);
    // SEEN is static and shared across calls, so it is cleared just before invoking; entry 0 is
    // then this call's request.
    WireTap.SEEN.clear();

    assertEquals("echo:hi", call.invoke(new Object[] {"hi"}));
    String wire = (String) WireTap.SEEN.get(0);
    assertTrue(wire, wire.contains(">urn:Echo/echo</wsa:Action>"));
    assertTrue(wire, wire.contains(">http://localhost/axis/services/Echo</wsa:To>"));
    // The caller set only Action and To, so a MessageID on the wire shows that one was added on
    // the way out.
    assertTrue(wire, wire.contains("<wsa:MessageID"));

    AddressingHeaders back = response.getAddressingHeaders();
    assertNotNull(back);
    RelatesTo[] relates = back.getRelatesTo();
    assertEquals(1, relates.length);
    // The single RelatesTo URI of the response equals the request's MessageID, which ties the
    // answer to its request.
    assertTrue(wire, wire.contains(">" + relates[0].getUri() + "</wsa:MessageID>"));
  }
}
