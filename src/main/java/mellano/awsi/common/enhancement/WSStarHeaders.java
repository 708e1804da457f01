/*
 * Holds the addressing and WS-Security header objects of one exchange. The two string constants
 * are message-context property keys: AWSIClientAddressingHandler reads the request holder under
 * one and fills the response holder found under the other.
 */
package mellano.awsi.common.enhancement;

import mellano.awsi.common.enhancement.addressing.AddressingHeaders;
import mellano.awsi.common.enhancement.wssecurity.WSSecurityHeaders;

public class WSStarHeaders {

  public static final String REQUEST_HEADERS = "mellano.awsi.common.enhancement.REQUEST.HEADERS";

  public static final String RESPONSE_HEADERS = "mellano.awsi.common.enhancement.RESPONSE.HEADERS";

  protected AddressingHeaders addressingHeaders = null;

  protected WSSecurityHeaders wsSecurityHeaders = null;

  public AddressingHeaders getAddressingHeaders() {
    return this.addressingHeaders;
  }

  public void setAddressingHeaders(AddressingHeaders addressingHeaders) {
    this.addressingHeaders = addressingHeaders;
  }

  public WSSecurityHeaders getWsSecurityHeaders() {
    return this.wsSecurityHeaders;
  }

  public void setWsSecurityHeaders(WSSecurityHeaders wsSecurityHeaders) {
    this.wsSecurityHeaders = wsSecurityHeaders;
  }

  /**
   * Copies references only, not the header objects themselves; a null source clears both fields.
   */
  public void copyFrom(WSStarHeaders that) {
    this.addressingHeaders = (that == null) ? null : that.getAddressingHeaders();
    this.wsSecurityHeaders = (that == null) ? null : that.getWsSecurityHeaders();
  }
}
