package mellano.awsi.tools;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The SoapResponser class implements a server, responding on
 * soap requests. Received requests are printed and answered with
 * the contents of a response file.
 */
public class SoapResponser {

    public final static byte CR = 0x0D;
    public final static byte LF = 0x0A;
    /**
     * HTTP header lines and the blank line after them end in CR LF.
     */
    public final static byte [] eol = {CR,LF};

    public final static String DEF_RESPONSE_FILE = "response.xml" ;
    /**
     * Listens for incoming connections on port (def. 9001) 
     * and responds on  any request by contents of the file
     * specified with "-f" option (def. response.xml)
     * 
     * @param args Optional "-p" listen port and "-f" response file
     */
    public static void main( String[] args ) {
        try {
            int port = 9001;
            String fName = DEF_RESPONSE_FILE;
            byte[] buffer = new byte[1024];
            // "-p" and "-f" each take the next argument. If that value is missing, the exception
            // reaches the outer catch and the server never starts. Unknown arguments print the
            // usage and are skipped.
            for (int i = 0; i < args.length; i++) {
            	if ("-p".equals(args[i])) {
            		port = Integer.parseInt(args[++i]);
            	} else if ("-f".equals(args[i])) {
                    fName = args[++i];
            	} else {
            		System.err.println("Invalid argument. Usage:");
            		System.err.println("java " + SoapResponser.class.getName()
            				+ " [-p listenPort] [-f inputFile]");
            	}
            }
            System.out.println("Listening for SOAP requests on port "+ port+ "...");
            ServerSocket serverSocket = new ServerSocket(port);
        
            while (true) {
                // Connections are handled one at a time on this thread.
                Socket socket = serverSocket.accept();
                try {
                    // read response file
                    InputStream fis = new FileInputStream(fName);
	            byte[] response;
                    try {
                        // The array is sized from available(), and the file is read in a single
                        // call.
                        response = new byte[fis.available()];
                        fis.read(response);
                    } finally {
                    	fis.close();
                    }
                    Thread.currentThread().sleep(300); // to simulate remote service delays
                    
                    InputStream is = socket.getInputStream();
                    
                    // print request to System.out
                    int count;
                    StringBuffer sb = new StringBuffer();
                    System.out.println("\nGot request:");
                    System.out.println("===========");
                    String s = null;
                    // Reading continues only while each read fills the whole 1024-byte buffer and
                    // more bytes are available. Otherwise it ends, so only what has arrived by then is printed.
                    while ((count = is.read(buffer)) == buffer.length && is.available() > 0) {
                    	s = new String(buffer);
                    	sb.append(s);
                    }
                    if (count > 0) {
                    	s = new String(buffer, 0, count);
                    	sb.append(s);
                    }
                    System.out.println(sb.toString());
                    
                    // No Content-Length is sent; "Connection: Close" together with closing the
                    // socket marks the end of the body.
                    OutputStream os = socket.getOutputStream();
                
                    // send response from file with http headers
                    os.write("HTTP/1.1 200 OK".getBytes());
                    os.write(eol);
                    
                    os.write("Content-Type: text/xml; charset=utf-8".getBytes());
                    os.write(eol);
                    
                    os.write("Connection: Close".getBytes());
                    os.write(eol);
                    
                    // This empty line ends the headers.
                    os.write(eol);
                    os.write(response);
                    os.write(eol);
                    os.write(eol);
                
                    os.flush();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    socket.close();
                }
            } // Socket-listener loop

        } catch (Exception ex) {
            // Failures on one connection are caught inside the accept loop; only exceptions outside
            // that handling stop the server.
            ex.printStackTrace();
        }
    }
}
