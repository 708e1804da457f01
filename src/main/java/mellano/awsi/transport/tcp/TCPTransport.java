package mellano.awsi.transport.tcp;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.client.Call;
import org.apache.axis.client.Transport;

public class TCPTransport extends Transport {
    
	/**
	 * Constructor for TCPTransport
	 */
	public TCPTransport()
	{
		this.transportName = "tcp";
	}
	
	/**
	 * Prepare the message context and go.
	 * 
	 * @param context a MessageContext.
	 * @param message a Call.
	 * @param engine a AxisEngine
	 */
	public void setupMessageContextImpl(MessageContext context,Call message,AxisEngine engine) 
	   throws AxisFault
	{
		context.setProperty("transport_name","tcp");
	}
}
