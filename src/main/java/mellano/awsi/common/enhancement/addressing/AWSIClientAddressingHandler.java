/*
 * Wraps the Axis client-side addressing handler so callers can work with this package's
 * AddressingHeaders. On the outgoing pass it converts the holder found under REQUEST_HEADERS into
 * Axis's own header object before the superclass runs. On the return pass the superclass runs
 * first, and then Axis's response headers are copied into the caller's holder.
 */
package mellano.awsi.common.enhancement.addressing;

import mellano.awsi.common.enhancement.WSStarHeaders;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.message.addressing.handler.AxisClientSideAddressingHandler;

public class AWSIClientAddressingHandler extends AxisClientSideAddressingHandler {

  public void invoke(MessageContext msgContext) throws AxisFault {

    // A context without a response message is treated as the outgoing pass.
    boolean isRequestDirection = msgContext.getResponseMessage() == null;
    if (isRequestDirection) {

      Object obj = msgContext.getProperty(WSStarHeaders.REQUEST_HEADERS);
      WSStarHeaders reqHeaders = (WSStarHeaders)obj;
      AddressingHeaders clientHeaders = (reqHeaders == null) ? null : reqHeaders.getAddressingHeaders();
      if (clientHeaders != null) {
        try {
          org.apache.axis.message.addressing.AddressingHeaders innerHeaders = (org.apache.axis.message.addressing.AddressingHeaders)clientHeaders.getInternalRepresentation();
          msgContext.setProperty("org.apache.axis.message.addressing.REQUEST.HEADERS", innerHeaders);

        } catch (Exception ex) {
          throw new AxisFault("Failed to access the inners", ex);
        }
      }

        // An empty SOAPAction is replaced by none at all: the URI is nulled and SOAPAction use is
        // switched off.
        if ("".equals(msgContext.getSOAPActionURI())) {
            msgContext.setSOAPActionURI(null);
            msgContext.setUseSOAPAction(false);
        }

        super.invoke(msgContext);
    } else {

      // The superclass runs before the Axis response-headers property is read; without a holder
      // under RESPONSE_HEADERS nothing is copied.
      super.invoke(msgContext);

      Object obj = msgContext.getProperty(WSStarHeaders.RESPONSE_HEADERS);
      WSStarHeaders respHeaders = (WSStarHeaders)obj;
      if (respHeaders == null) {
        return;
      }
      org.apache.axis.message.addressing.AddressingHeaders outHeaders = (org.apache.axis.message.addressing.AddressingHeaders)msgContext.getProperty("org.apache.axis.message.addressing.RESPONSE.HEADERS");
      try {
        // If the Axis property is null, the AddressingHeaders constructor fails on its first
        // getter, and that failure surfaces as the AxisFault below.
        respHeaders.setAddressingHeaders(new AddressingHeaders(outHeaders));
      } catch (Exception ex) {
        throw new AxisFault("failed to externalize output headers");
      }
    }
  }

}
