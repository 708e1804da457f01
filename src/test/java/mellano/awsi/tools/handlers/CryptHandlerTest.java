/*
 * Checks that the encrypt and decrypt handlers hide the named elements on the way and give them
 * back intact at the other end. axis() builds a LocalAxis whose client encrypts the request
 * argument and decrypts the response. Its server decrypts the request and encrypts the response,
 * using its own key. A WireTap stands before decryption on each side, so SEEN records the message
 * as it travelled. The second test gives the server a different key and expects the call to fail.
 */
package mellano.awsi.tools.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.axis.AxisFault;
import org.junit.Test;

public class CryptHandlerTest {

  static final String KEY = "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24";

  /**
   * Builds a handler element of the given class, with the path of the element to process and the
   * key as parameters.
   */
  static String handler(String cls, String fields, String key) {
    return "<handler type=\"java:mellano.awsi.tools.handlers." + cls + "\">"
        + "<parameter name=\"crypted.fields\" value=\"" + fields + "\"/>"
        + "<parameter name=\"key\" value=\"" + key + "\"/></handler>";
  }

  static final String TAP = "<handler type=\"java:" + WireTap.class.getName() + "\"/>";
  static final String REQ = "soapenv:Body/ns1:echo/ns1:arg0";
  static final String RESP = "soapenv:Body/ns1:echoResponse/echoReturn";

  /**
   * The client always uses KEY, and only the server's key varies. The tap comes before decryption
   * in the server's request flow and in the client's response flow.
   */
  static LocalAxis axis(String serverKey) {
    String server = LocalAxis.service("Echo", Echo.class,
        "<requestFlow>" + TAP + handler("DecryptHandler", REQ, serverKey) + "</requestFlow>"
        + "<responseFlow>" + handler("EncryptHandler", RESP, serverKey) + "</responseFlow>");
    String client = "<globalConfiguration>"
        + "<requestFlow>" + handler("EncryptHandler", REQ, KEY) + "</requestFlow>"
        + "<responseFlow>" + TAP + handler("DecryptHandler", RESP, KEY) + "</responseFlow>"
        + "</globalConfiguration>";
    return new LocalAxis(server, client);
  }

  @Test
  public void namedElementsTravelEncryptedAndArriveDecrypted() throws Exception {
    // SEEN is static and shared between the tests, so it is emptied before counting.
    WireTap.SEEN.clear();
    Object res = axis(KEY).call("Echo", "echo").invoke(new Object[] {"secret text"});
    assertEquals("echo:secret text", res);
    // One entry per tap: the request, then the response.
    assertEquals(2, WireTap.SEEN.size());
    String request = (String) WireTap.SEEN.get(0);
    String response = (String) WireTap.SEEN.get(1);
    // The element names stay in place and only their contents are hidden.
    assertFalse(request, request.contains("secret text"));
    assertTrue(request, request.contains("<ns1:arg0"));
    assertFalse(response, response.contains("echo:secret"));
    assertTrue(response, response.contains("<echoReturn"));
  }

  @Test
  public void anotherKeyIsRefused() throws Exception {
    try {
      // "24" occurs once in KEY, so only the last number of the server's key differs.
      axis(KEY.replace("24", "99")).call("Echo", "echo").invoke(new Object[] {"secret text"});
      fail("decrypted with another key");
    } catch (AxisFault f) {
      // The server cannot decrypt the request with its key, and the test expects the fault string
      // to mention BadPadding.
      assertTrue(f.getFaultString(), f.getFaultString().contains("BadPadding"));
    }
  }
}
