/*
 * Swing window for testing HTTP by hand, with a Request tab and a Response tab. The request button
 * starts a thread that sends the request tab's message a chosen number of times, times each round
 * trip and shows the last response. The response button toggles a listener thread that accepts
 * connections, shows each incoming request in the request tab and answers with the response tab's
 * message. The listener's stop and finished flags link the event thread with the listener thread,
 * and both worker threads update the Swing components directly.
 */
package mellano.awsi.tools.httpsim;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MainFrame extends JFrame implements ActionListener{
	/**
	 * Runs the timed send on its own thread so the window stays responsive while it waits on the
	 * network.
	 */
	class SendReceive implements Runnable{
		public void run(){
			sendReceive(panelRequest.getIterations());
		}
	}
	
	/**
	 * stoped is set by the button to end the accept loop; finished is set once run ends, so the
	 * next click knows whether to stop or start.
	 */
	class Listener implements Runnable{
		boolean stoped = false;
		boolean finished = false;
		public void run(){
			ServerSocket serverSocket = null;
			try{
				panelResponse.btnStart.setIcon(MessagePanel.imageStop);
				panelResponse.btnStart.setEnabled(true);
				panelResponse.btnStart.setToolTipText("Stop listening");
				String s = panelResponse.textPort.getText();
				// Port 80 is the default; an unparsable port throws and goes to the outer handler,
				// whose finally still resets the button.
				int port = 80;
				if (s != null && s.length() > 0){
					port = Integer.parseInt(s);
				}
				serverSocket = new ServerSocket(port);
				// The 500 ms accept timeout makes the loop wake up and check stoped, so a stop
				// takes effect within about half a second.
				while(!stoped){
					Socket socket = null;
					try{
						statusBar.setText("Listening on port " + port + "...");
						// short timeout so the stop flag is checked regularly
						serverSocket.setSoTimeout(500);
						socket = serverSocket.accept();
						statusBar.setText("Connected from " + socket.getInetAddress());
						System.out.println("Connected from " + socket.getInetAddress() + ":" + socket.getPort());
					}
					catch(InterruptedIOException e){
						
					}
					if (socket != null){
						try{
							InputStream is = socket.getInputStream();
							OutputStream os = socket.getOutputStream();
							HTTPMessage inMessage = null;
							// A client that sends nothing for 5 seconds while its start line or
							// headers are read gets no reply, because inMessage stays null.
							socket.setSoTimeout(5000);
							try{
								inMessage = HTTPHelper.readMessage(is, false);
							}
							catch(InterruptedIOException e){
								
							}
							if (inMessage != null){
								// The received request is shown in the request tab, and the
								// response tab's current contents are sent back as the reply.
								panelRequest.fromMessage(inMessage);
								HTTPMessage outMessage = panelResponse.toMessage();
								HTTPHelper.writeMessage(os, outMessage);
							}
						}
						catch(IOException e){
							e.printStackTrace();
						}
						finally{
							try{
								socket.close();
								socket = null;
							}
							catch(Throwable t){
								t.printStackTrace();
							}
						}
					}
				}
			}
			catch(Throwable ex){
				ex.printStackTrace();
			}
			finally{
				// This runs however the loop ended, so status and button always return to the idle
				// state.
				finished = true;
				if (serverSocket != null){ 
					try{
						serverSocket.close();
					}
					catch(Throwable t){
						t.printStackTrace();
					}
				}
				statusBar.setText("Stopped");
				panelResponse.btnStart.setToolTipText("Listen for requests");
				panelResponse.btnStart.setIcon(MessagePanel.imageStart);
				panelResponse.btnStart.setEnabled(true);
			}
		}
	}
	
	BorderLayout borderLayout1 = new BorderLayout();
	JTabbedPane tabbedMain = new JTabbedPane();
	RequestPanel panelRequest = new RequestPanel();
	ResponsePanel panelResponse = new ResponsePanel();
	JLabel statusBar = new JLabel();
	Listener listener;

	JPanel contentPane;

	//Construct the frame
	public MainFrame() {
		try {
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			jbInit();
		} catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	//Component initialization
	private void jbInit() throws Exception
	{
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(borderLayout1);
		setTitle("AWSI HTTP simulator");
		statusBar.setText(" ");
		contentPane.add(tabbedMain, BorderLayout.CENTER);
		tabbedMain.add(panelRequest, "Request");
		tabbedMain.add(panelResponse, "Response");
		contentPane.add(statusBar, BorderLayout.SOUTH);
		
		panelRequest.btnStart.setToolTipText("Send request");
		panelRequest.btnStart.addActionListener(this);

		panelResponse.btnStart.setToolTipText("Listen for requests");
		panelResponse.btnStart.addActionListener(this);
}
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == panelRequest.btnStart){
			Thread thread = new Thread(new SendReceive());
			thread.start();
		}
		else if (source == panelResponse.btnStart){
			// While a listener runs, the button is disabled and the stop flag is set; the
			// listener's finally enables it again once the socket is closed.
			if (listener != null && !listener.finished){
				panelResponse.btnStart.setEnabled(false);
				listener.stoped = true;
				listener = null;
			}
			else{
				// The new listener enables the button itself once it starts running.
				panelResponse.btnStart.setEnabled(false);
				listener = new Listener();
				Thread thread = new Thread(listener);
				thread.start();
			}
		}
	}
	
	/**
	 * Host falls back to the loopback address and port falls back to 80 when their fields are
	 * empty.
	 */
	private void sendReceive(int iterations){
		statusBar.setText("Running request...");
		try{
			String s = panelRequest.textHost.getText();
			if (s == null || s.length() == 0)
				s = "127.0.0.1";
			String host = s;
			
			s = panelRequest.textPort.getText();
			int port = 80;
			if (s != null && s.length() > 0){
				port = Integer.parseInt(s);
			}
			
			String startLine = panelRequest.getStartLine();

			Header[] headers = panelRequest.headersTableModel.getHeaders();
			
			byte[] body = panelRequest.getBody();

			// Set the content length which may have changed by user
			Header contentLengthHeader = panelRequest.headersTableModel.getHeader("Content-Length");
			if (contentLengthHeader != null){
				// This Header is the same object as the one in the headers array above, so the
				// request sent carries the new length; a request with no Content-Length header is
				// left without one.
				contentLengthHeader.value = String.valueOf(body.length);
				panelRequest.headersTableModel.updateListeners();
			}
			
			HTTPMessage request = new HTTPMessage(startLine, headers, body);
			
			HTTPMessage response = null;
			
			long totalTime = 0;
			
			Socket socket = null;
			try{
				//If conditions are met, then keep socket alive
				if ("1.1".equals(panelRequest.getHttpVer())){
					Header connectionHeader = panelRequest.headersTableModel.getHeader("Connection");
					if (connectionHeader != null 
						&& "keep-alive".equalsIgnoreCase(connectionHeader.value)){
						System.out.println("keep-alive: true");
						socket = new Socket(host, port);
					}
				}
				
				for (int i=0; i < iterations; i++){
					long gtime = System.currentTimeMillis();
					final Socket soc;
					if (socket == null){
						soc = new Socket(host, port);
					}
					else
						soc = socket;
					long time;
					long end;
					try{
						// time covers only the write and the read, while gtime also includes
						// opening and closing the socket.
						time = System.currentTimeMillis();
						HTTPHelper.writeMessage(soc.getOutputStream(), request);
						response = HTTPHelper.readMessage(soc.getInputStream(), false);
						end = System.currentTimeMillis();
					}
					finally{
						if (socket == null){
							soc.close();
						}
					}
					long gend = System.currentTimeMillis();
					time = end - time;
					gtime = gend - gtime;
					System.out.println("Iteration: " + i + ". Time: " + time 
						+ ". Time with socket open/close: " + gtime);
					totalTime += time;
				}
			}
			finally{
				if (socket != null){
					socket.close();
				}
			}
			
			// Only the last iteration's response is shown.
			panelResponse.setStartLine(response.getStartLine());
	
			panelResponse.headersTableModel.setHeaders(response.getHeaders());
	
			panelResponse.setBody(response.getBody());
			
			// Integer division: 250 ms in total over 4 iterations shows 62.
			long averageTime = totalTime / iterations;
			statusBar.setText("Done. Average time: " + averageTime);
		}
		catch(Exception ex){
			// Any failure, such as a refused connection, is shown in the status bar instead of a
			// result.
			statusBar.setText(ex.getMessage());
			ex.printStackTrace();
		}
		finally{
			// The beep sounds after every run, whether it succeeded or failed.
			Toolkit.getDefaultToolkit().beep();
		}
	}
}
