/*
 * Server-side handler that copies the target service name, which MessageHelper.readMessage stores
 * as a property of the request message, into the message context.
 */
package mellano.awsi.transport.tcp;

import javax.xml.soap.SOAPException;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

public class TCPMapper extends BasicHandler {
    public TCPMapper() {}

    public void invoke(MessageContext msgContext) throws AxisFault
    {
        try {
            Message msg = msgContext.getRequestMessage();
            if (msg != null) {
                String targetService = (String)msg.getProperty(MessageHelper.PROP_TARGET_SERVICE);
                // A message without the property leaves any target service already set in the
                // context unchanged.
                if(targetService != null)
                    msgContext.setTargetService(targetService);
            }
        } catch (SOAPException e) {
            e.printStackTrace();
        }
    }
}
