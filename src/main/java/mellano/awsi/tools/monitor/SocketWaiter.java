/*
 * Accepts connections on a server socket in a thread the constructor starts, handing each to a new
 * Connection aimed at the host and port currently typed in the listener. halt ends the loop by
 * closing the socket; other failures are reported and stop the listener.
 */
package mellano.awsi.tools.monitor;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/*
 * This thread listens on a socket and, if connected,
 * creates a Connection.
 */
class SocketWaiter extends Thread {
	ServerSocket sSocket = null;
	Listener listener;
	int port;
	boolean pleaseStop = false;
	protected MonitoredDataListener monitor = null; // Messages sniffed by this thread
	
	public SocketWaiter(Listener l, int p, MonitoredDataListener monitor) {
		listener = l;
		port = p;
		this.monitor = monitor;
		start();
	}

	public void run(){
		try{
			listener.repaint();
			sSocket = new ServerSocket(port);
			
			while(true){
				Socket inSocket = sSocket.accept();
				if(pleaseStop) return;
				String targetHost = listener.hostField.getText();
				// An empty host field falls back to localhost.
				if(targetHost == null || targetHost.length() == 0)
					targetHost = "localhost";
				int targetPort;
				try{
					targetPort = Integer.parseInt(listener.tPortField.getText());
				}
				catch(NumberFormatException e){
					// A non-numeric target port closes the accepted socket and rethrows, ending
					// the loop.
					inSocket.close();
					throw e;
				}
				new Connection(listener, inSocket, monitor, true, targetHost, targetPort);
				inSocket = null;
			}
		}
		catch(Throwable t){
			String msg = t.getMessage();
			// Closing the socket in halt makes accept fail with this message, so a normal stop is
			// not reported.
			if(! "socket closed".equalsIgnoreCase(msg)){
				listener.showMessage(
					"Cannot start listener: " + msg,
					2);
				listener.stop();
			}
		}
	}

	/*
	 * Halts the listening process
	 */
	public void halt() throws IOException{
		pleaseStop = true;
		if(sSocket != null) sSocket.close();
	}

} // class SocketWaiter
