package mellano.awsi.tools.handlers;

import java.util.ArrayList;
import java.util.List;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

/**
 * A logging handler for the tests: keeps the current message as it travels, placed where the
 * message is still as sent (first in the receiving flow).
 */
public class WireTap extends BasicHandler {

  public static final List SEEN = new ArrayList();

  public void invoke(MessageContext msgContext) throws AxisFault {
    SEEN.add(msgContext.getCurrentMessage().getSOAPPartAsString());
  }
}
