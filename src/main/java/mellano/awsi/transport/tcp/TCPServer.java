package mellano.awsi.transport.tcp;

import mellano.awsi.util.Processor;
import mellano.awsi.util.ThreadPool;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.SOAPPart;
import org.apache.axis.configuration.EngineConfigurationFactoryFinder;
import org.apache.axis.server.AxisServer;
import org.w3c.dom.Element;

/**
 * Server (listener) for the tcp transport. When active, it allows a remote client
 * to send a SOAP message and get a response. In order to run the listener, run
 * the <code>TCPServer.main()</code> method. The listener uses port 9001.
 */
public class TCPServer implements Processor
{
	private int port = 9001;
	private volatile boolean done = false;
	private ThreadPool threadPool = new ThreadPool(5);

	private static AxisServer engine;

	/**
	 * Constructor for TCPServer.
	 */
	public TCPServer()
	{
		super();
	}

	/**
	 * Accepts connections and hands each socket to the thread pool until stopped.
	 */
	public void run() throws Exception
	{
		ServerSocket serverSocket = new ServerSocket(port);
		done = false;
		try
		{
			while(!done)
			{
				Socket socket = serverSocket.accept();
				threadPool.put(this, socket);
			}
		}
		finally
		{
			serverSocket.close();
		}
	}

	/**
	 * Reads a request from the socket, invokes the engine and writes the response back.
	 *
	 * @param jobData the accepted Socket
	 */
	public void process(Object jobData)
	{
		try
		{
			if(!(jobData instanceof Socket))
				return;

			Socket socket = (Socket) jobData;

			MessageContext msgContext;
			msgContext = new MessageContext(engine);
			msgContext.setTransportName("tcp");

			Message requestMsg = MessageHelper.readMessage(socket);
			Message responseMsg = null;
			msgContext.setRequestMessage(requestMsg);

			String requestEncoding = (String) requestMsg.getProperty("javax.xml.soap.character-set-encoding");

			if(requestEncoding != null)
				msgContext.setProperty("javax.xml.soap.character-set-encoding", requestEncoding);

			try
			{
				final String soapAction = getSoapAction(requestMsg);
				if(soapAction != null)
				{
					msgContext.setUseSOAPAction(true);
					msgContext.setSOAPActionURI(soapAction);
				}
				engine.invoke(msgContext);
				responseMsg = msgContext.getResponseMessage();
			}
			catch(AxisFault fault)
			{
				processAxisFault(fault);
				responseMsg = msgContext.getResponseMessage();
				if(responseMsg == null)
				{
					responseMsg = new Message(fault);
					((SOAPPart) responseMsg.getSOAPPart()).getMessage().setMessageContext(msgContext);
				}
			}
			catch(Exception e)
			{
				{
					responseMsg = msgContext.getResponseMessage();
					responseMsg = convertExceptionToAxisFault(e, responseMsg);
					((SOAPPart) responseMsg.getSOAPPart()).getMessage().setMessageContext(msgContext);
				}
			}
			if(responseMsg != null)
				MessageHelper.writeMessage(responseMsg, socket);
		}
		catch(Exception e)
		{
			if(e instanceof IOException) //end the server when remote connection is terminated
				done = true;
			e.printStackTrace();
		}
		finally
		{
			if(jobData instanceof Socket)
			{
				try
				{
					((Socket) jobData).close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * @param msg a Message instance.
	 * @return null in the current implementation.
	 */
	private String getSoapAction(Message msg)
	{
		return null;
	}
	/**
	 * Removes the runtime exception and stack trace details from a fault
	 * before it is returned.
	 */
	protected void processAxisFault(AxisFault fault)
	{
		Element runtimeException = fault.lookupFaultDetail(Constants.QNAME_FAULTDETAIL_RUNTIMEEXCEPTION);
		if(runtimeException != null)
			fault.removeFaultDetail(Constants.QNAME_FAULTDETAIL_RUNTIMEEXCEPTION);

		fault.removeFaultDetail(Constants.QNAME_FAULTDETAIL_STACKTRACE);

		fault.printStackTrace();
	}

	private Message convertExceptionToAxisFault(Exception exception, Message responseMsg)
	{
		exception.printStackTrace();
		if(responseMsg == null)
		{
			AxisFault fault = AxisFault.makeFault(exception);
			processAxisFault(fault);
			responseMsg = new Message(fault);
		}
		return responseMsg;
	}

	private static AxisServer getEngine() throws AxisFault
	{
		Map environment = getEngineEnvironment();
		AxisServer engine = AxisServer.getServer(environment);
		return engine;
	}

	private static Map getEngineEnvironment()
	{
		Map environment = new HashMap();
		EngineConfiguration config = EngineConfigurationFactoryFinder.newFactory().getServerEngineConfig();
		if(config != null)
			environment.put("engineConfig", config);
		return environment;
	}

	public static void main(String[] args)
	{
		try
		{
			engine = getEngine();
			new TCPServer().run();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
