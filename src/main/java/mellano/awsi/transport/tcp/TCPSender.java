package mellano.awsi.transport.tcp;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

/**
 * Transport handler.
 * In a standard Axis configuration, objects of this class are called by the chain handler
 * in order to send request and get response.
 */

public class TCPSender extends BasicHandler {

	public TCPSender() {
	}

	/**
	 *
	 * Method which sends request to and gets response from services.
	 */
	public void invoke(MessageContext msgContext) throws AxisFault {
		try {
			String s = (String) msgContext.getProperty("transport.url");
			URL targetURL = new URL(s);
			String host = targetURL.getHost();
			int port = targetURL.getPort();
			// the URL's path names the service (tcp://host:9001/Service); MessageHelper sends the target service
			String targetService = msgContext.getTargetService();
			if ((targetService == null || targetService.length() == 0) && targetURL.getPath().length() > 1)
				msgContext.setTargetService(targetURL.getPath().substring(1));
			Socket socket = new Socket(host, port);
			try {
			// write a message to socket
			Message reqMessage = msgContext.getRequestMessage();
			MessageHelper.writeMessage(reqMessage, socket);
			// read the response from the same socket
			Message outMsg = MessageHelper.readMessage(socket);
			msgContext.setResponseMessage(outMsg);
			return;
			} finally {
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		} catch (AxisFault e) {
			throw e;
		} catch (Exception e) {
			throw new AxisFault("TCP client invocation error", e);
		}
	}
}
