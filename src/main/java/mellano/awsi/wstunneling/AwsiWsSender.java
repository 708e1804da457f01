/*
 * Axis handler that serializes the request message and opens a URLConnection to the URL stored in
 * the message context under proxy.sender.url. It then reads the whole reply back into the response
 * message. When the connection is a TargetConnection and the context carries a
 * TargetConnectionSpec, the connection is initialized with that spec before the body is written.
 * Any failure, including a missing or malformed URL, is raised as an AxisFault wrapping the cause.
 */
package mellano.awsi.wstunneling;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

public class AwsiWsSender extends BasicHandler {
    public final static String TARGET_URL_PN = "proxy.sender.url";

    public void invoke(MessageContext msgContext) throws AxisFault {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // Sends an empty SOAPAction when the context does not use one.
            String action = msgContext.useSOAPAction() ? msgContext.getSOAPActionURI() : "";

            Message message = msgContext.getRequestMessage();
            message.writeTo(out);
            byte[] requestData = out.toByteArray();

            String targetUrlStr = (String) msgContext.getProperty(TARGET_URL_PN);
            URL targetUrl = new URL(targetUrlStr);

            URLConnection connection = targetUrl.openConnection();
            // For AwsiWsConnection this lands in the attribute map that the invoker later
            // receives.
            connection.addRequestProperty("SOAPAction", action);

            if (connection instanceof TargetConnection) {
                Object spec = msgContext.getProperty(TargetConnectionSpec.TARGET_CONNECTION_SPEC_PN);

                // A property of the wrong type is rejected. A null one leaves the connection to
                // find its invoker when it is first used.
                if (spec != null && !(spec instanceof TargetConnectionSpec)) {
                    throw new IllegalArgumentException("Context Property " + TargetConnectionSpec.TARGET_CONNECTION_SPEC_PN + " must be extender of " + TargetConnectionSpec.class.getName()
                            + " but it is " + spec.getClass().getName());
                }

                if (spec != null) {
                    TargetConnection target = (TargetConnection) connection;
                    TargetConnectionSpec targetSpec = (TargetConnectionSpec) spec;

                    try {
                        target.init(targetSpec);
                    } catch (IOException iox) {
                        throw new AxisFault("Failed to init TarfetConnection", iox);
                    }
                }

            }
            OutputStream os = connection.getOutputStream();
            os.write(requestData);
            // With AwsiWsConnection this flush sends the request, and close then sends nothing
            // more because no bytes follow the flush.
            os.flush();
            os.close();

            InputStream is = connection.getInputStream();

            // A null stream leaves the response message unset instead of failing.
            if (is != null) {
                ByteArrayOutputStream iscontent = new ByteArrayOutputStream();
                try {
                    // Reads byte by byte until end of stream; the finally block closes the stream
                    // even if a read fails.
                    int ch = is.read();
                    while (ch != -1) {
                        iscontent.write(ch);
                        ch = is.read();
                    }
                } finally {
                    is.close();
                }
                byte[] response = iscontent.toByteArray();
                Message msg = new Message(response);

                msgContext.setResponseMessage(msg);
            }

        } catch (Throwable th) {
            throw new AxisFault("", th);
        }

    }

}
