/*
 * Relays one HTTP exchange between a client and a target server, or registers a stored exchange,
 * and records both directions for the monitor. Each instance is a thread. The socket, stream and
 * loading constructors call start() themselves, and the copy constructor calls it only when asked.
 * run() reads the request head, rewrites the Host line or the request URL, opens the outgoing
 * socket and hands each direction to a SocketRR copier, polling both until they finish. Results go
 * into a MonitoredData registered with the listener's table and the collector, first with the
 * request, later with the response or an ErrorData. toFile and fromFile write and read one tagged
 * text format.
 */
package mellano.awsi.tools.monitor;

import mellano.awsi.util.IdHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.TableModel;

/** 
 * It represents connection between client and server ports,
 * and allows to see <B>HTTP</B> request and response data.
 * Contains request and response objects.
 **/
public class Connection extends Thread
{
    
    /**
     * Used as fromHost when the request comes from a stream rather than a client socket, as with a
     * resend.
     */
    private static final String STR_RESEND = "resend";
    
    /**
     * Length of the random identifier that IdHelper.nextString gives each new MonitoredData.
     */
    private static final int ID_LENGTH = 8;
    
    /** Hosting listener **/
    protected Listener listener;
    /**
     * Indicates whether connection active or not,
     * controling from outside thread.
     **/
    protected boolean active = true;
    
    /** Connection date/time **/
    protected String time;
    /** Client host name **/
    protected String fromHost;
    /** Client port **/
    protected int fromPort;
    /** Target host name **/
    protected String targetHost;
    /** Target port **/
    protected int targetPort;
    
    /** Time spent on traffic passing by **/
    protected long roundtrip = -1;
    /** Incoming connection **/
    protected Socket inSocket = null;
    /** Outgoing connection **/
    protected Socket outSocket = null;
    /** Incoming connection thread **/
    protected Thread clientThread = null;
    /** Outgoing connection thread **/
    protected Thread serverThread = null;
    /** Incoming connection request-response object **/
    protected SocketRR rr1 = null;
    /** Outgoing connection request-response object **/
    protected SocketRR rr2 = null;
    /** Request data stream, used when there is no incoming socket **/
    protected InputStream inputStream = null;
    /** HTTP proxy host taken from listener or JVM **/
    protected String HTTPProxyHost = null;
    /** HTTP proxy port taken from listener or JVM **/
    protected int HTTPProxyPort = 80;
    /** Collects and represents data for filtering and logging **/
    protected MonitoredDataListener collector = null;
    /**
     * Logging data.
     **/
    protected MonitoredData monitored = null;
    /**
     * Indicates if we gets this connection from test.
     * Used only for displaying.
     */
    protected boolean test;
    /**
     * Indicates if we gets this connection from the file.
     * Used only for displaying and filtering.
     */
    protected boolean fake;
    /**
     * Indicates if we should try to display this connection
     * in connection table. In case of loading data we
     * prevent it and require that action from outside.
     */
    protected boolean addToTable = true;
    
    /** Used for saving data to file **/
    public static final String TAG_time = "Time: ";
    /**
     * Line prefixes of the saved format. toFile writes them in this order after TAG_time, and
     * fromFile requires each one at the start of its line in the same order.
     */
    public static final String TAG_listenHost = "Listen host: ";
    public static final String TAG_listenPort = "Listen port: ";
    public static final String TAG_targetHost = "Target host: ";
    public static final String TAG_targetPort = "Target port: ";
    public static final String TAG_roundtrip = "Round trip: ";
    /**
     * Section markers. fromFile accepts any line that contains the request marker, but the
     * response marker must equal a whole line.
     */
    public static final String TAG_startRequest = "==== Request ====";
    public static final String TAG_startResponse = "==== Response ====";
    
    /**
     * Leaves every field at its default and starts no thread, so fromFile can fill the instance
     * later.
     */
    public Connection()
    {
    }
    
    /**
     * Public constructor.
     * Creates a connection from the data of another connection.
     *
     * @param l instance of Listener calling this construtor
     * @param collector
     * @param source connection to take the data from
     * @param addToTable
     * @param test
     * @param autostart
     **/
    public Connection(
        Listener l,
        MonitoredDataListener collector,
        Connection source,
        boolean addToTable,
        boolean test,
        boolean autostart)
    {
        // Proxy settings start from the listener's values. Unless the connection is fake, run()
        // replaces the host with the JVM http.proxyHost value, which may be null.
        this.listener = l;
        this.HTTPProxyHost = l.HTTPProxyHost;
        this.HTTPProxyPort = l.HTTPProxyPort;
        this.collector = collector;
        this.time = source.time;
        this.targetHost = source.targetHost;
        this.targetPort = source.targetPort;
        
        if (source.monitored != null)
        {
            // A fresh ID keeps the copy a separate entry, while the request and response objects
            // are the source's own references, not new ones.
            String ID = IdHelper.nextString(ID_LENGTH);
            this.monitored = new MonitoredData(ID);
            this.monitored.request = source.monitored.request;
            this.monitored.response = source.monitored.response;
            // When the source holds a request, its original text becomes inputStream, so run()
            // reads and sends it again instead of reading a socket.
            if (monitored.request != null)
                this.inputStream = new ByteArrayInputStream(getRequest().getBytes());
        }
        
        // getRoundtrip may first compute and cache the source's value from its traffic timestamps.
        this.roundtrip = source.getRoundtrip();
        this.addToTable = addToTable;
        this.test = test;
        // With autostart false, the caller must call start() for the copy to be sent.
        if (autostart)
            start();
    }
    
    /**
     * Shared setup for the public constructors. It starts no thread, so each caller can set its
     * input source before start() runs.
     */
    private Connection(
        Listener l,
        MonitoredDataListener collector,
        boolean addToTable,
        String targetHost,
        int targetPort)
    {
        // addToTable decides whether run() touches the listener's table, the collector and the UI
        // refresh calls.
        this.addToTable = addToTable;
        this.listener = l;
        this.targetHost = targetHost;
        this.targetPort = targetPort;
        this.HTTPProxyHost = l.HTTPProxyHost;
        this.HTTPProxyPort = l.HTTPProxyPort;
        this.collector = collector;
    }
    
    /**
     * Public constructor.
     *
     * @param l instance of Listener calling this construtor
     * @param inSocket client-proxy connection
     * @param collector
     * @param addToTable
     * @param targetHost
     * @param targetPort
     **/
    public Connection(
        Listener l,
        Socket inSocket,
        MonitoredDataListener collector,
        boolean addToTable,
        String targetHost,
        int targetPort)
    {
        // The thread is started only after inSocket is set, since run() reads the client request
        // from it.
        this(l, collector, addToTable, targetHost, targetPort);
        this.inSocket = inSocket;
        start();
    }
    
    /**
     * Public constructor.
     * It is used for resending requests to target,
     * reading the request from a stream instead of a socket.
     * @param l instance of Listener calling this construtor
     * @param in request data stream
     * @param collector
     * @param addToTable
     * @param targetHost
     * @param targetPort
     **/
    public Connection(
        Listener l,
        InputStream in,
        MonitoredDataListener collector,
        boolean addToTable,
        String targetHost,
        int targetPort)
    {
        // With no socket, run() gets no client output stream and records fromHost as the resend
        // marker.
        this(l, collector, addToTable, targetHost, targetPort);
        this.inputStream = in;
        start();
    }
    
    /**
     * Public constructor.
     * It is used for loading data from storage.
     * @param l instance of Listener calling this construtor
     * @param collector
     * @param time
     * @param fromHost
     * @param fromPort
     * @param targetHost
     * @param targetPort
     * @param roundtrip
     * @param comment
     * @param request
     * @param response
     * @param test
     * @param addToTable
     */
    public Connection(
        Listener l,
        MonitoredDataListener collector,
        String time,
        String fromHost,
        String fromPort,
        String targetHost,
        String targetPort,
        String roundtrip,
        String comment,
        TrafficData request,
        TrafficData response,
        boolean test,
        boolean addToTable)
    {
        // The port, fromPort and roundtrip strings must be decimal integers, or Integer.parseInt
        // throws NumberFormatException before the thread starts.
        this(l, collector, addToTable, targetHost, Integer.parseInt(targetPort));
        // fake makes run() skip all network work and only register the stored traffic.
        this.fake = true;
        this.inputStream = null;
        this.time = time;
        this.fromHost = fromHost;
        this.fromPort = Integer.parseInt(fromPort);
        this.roundtrip = Integer.parseInt(roundtrip);
        String ID = IdHelper.nextString(ID_LENGTH);
        this.monitored = new MonitoredData(ID);
        this.monitored.request = request;
        this.monitored.response = response;
        this.test = test;
        start();
    }
    
    /**
     * For a live connection, forwards and records one exchange; for a fake one, only registers the
     * stored data. Any error is stored as the response. The finally block always attempts to close
     * the sockets, clears active and refreshes the UI when the table is used.
     */
    public void run()
    {
        this.active = true;
        Throwable error = null;
        try
        {
            try
            {
                // The copy and loading constructors already created monitored, so only live
                // connections get their ID here.
                if (monitored == null)
                {
                    String ID = IdHelper.nextString(ID_LENGTH);
                    this.monitored = new MonitoredData(ID);
                }
                StringBuffer inputText = new StringBuffer();
                StringBuffer outputText = new StringBuffer();
                
                if (!fake)
                {
                    // check for JVM proxy settings
                    HTTPProxyHost = System.getProperty("http.proxyHost");
                    // An empty property counts as unset, which means no HTTP proxy.
                    if (HTTPProxyHost != null && HTTPProxyHost.equals(""))
                        HTTPProxyHost = null;
                    if (HTTPProxyHost != null)
                    {
                        String tmp = System.getProperty("http.proxyPort");
                        if (tmp != null && tmp.equals(""))
                            tmp = null;
                        // The port falls back to 80 when http.proxyProxy is missing or empty. A
                        // non-numeric value throws and ends the run as an error.
                        if (tmp == null)
                            HTTPProxyPort = 80;
                        else
                            HTTPProxyPort = Integer.parseInt(tmp);
                    }
                    
                    // The client host name comes from the socket's peer address; without a socket
                    // the resend marker is used.
                    if (inSocket != null)
                    {
                        InetAddress inAddr = inSocket.getInetAddress();
                        fromHost = inAddr.getHostName();
                    }
                    else
                        fromHost = STR_RESEND;
                    // Live connections are stamped with their start time as month/day/two-digit
                    // year in 12-hour form with an AM/PM marker.
                    DateFormat df = new SimpleDateFormat("MM/dd/yy hh:mm:ss aa");
                    time = df.format(new Date());
                    
                    // This runs before the index lookup below, so index finds this connection's
                    // own row in the listener's list.
                    if (addToTable)
                        listener.addConnection(this);
                    
                    InputStream in1 = inputStream;
                    OutputStream out1 = null;
                    InputStream in2 = null;
                    OutputStream out2 = null;
                    
                    // A resend stream takes precedence over the client socket, and out1 stays null
                    // without a socket.
                    if (in1 == null)
                        in1 = inSocket.getInputStream();
                    if (inSocket != null)
                        out1 = inSocket.getOutputStream();
                    
                    String bufferedData = null;
                    
                    StringBuffer buf = null;
                    
                    int index = listener.connections.indexOf(this);
                    // contentLength stays -1 unless direct mode parses a Content-Length header;
                    // the value is passed to the request copier.
                    String CONTENT_LENGTH = "Content-Length: ";
                    int CONTENT_LENGTH_LENGTH = CONTENT_LENGTH.length();
                    int contentLength = -1;
                    
                    // Direct mode: the proxy box is off and there is no HTTP proxy, so the request
                    // head is read here and its Host line is rewritten before forwarding.
                    if (!listener.isProxyBox.isSelected() && HTTPProxyHost == null)
                    {
                        byte[] b1 = new byte[1];
                        buf = new StringBuffer();
                        String lastLine = null;
                        int headersProcessed = 0;
                        while (true)
                        {
                            // Reading one byte at a time consumes the stream only up to the last
                            // header line handled here. Later bytes stay for the request copier.
                            int len = in1.read(b1, 0, 1);
                            if (len == -1)
                            {
                                // we have all string buffered
                                break;
                            }
                            buf.append((char) b1[0]);
                            if (b1[0] == '\n')
                            {
                                String line = buf.toString();
                                buf.setLength(0);
                                // The client's Host line is replaced by the target name. For
                                // example, target example.org with local listen port 8080 gives
                                // "Host: example.org:8080".
                                if (line.startsWith("Host: "))
                                {
                                    // take the port from the socket itself
                                    // instead of parsing the URL
                                    int port = (inSocket == null)
                                        ? targetPort
                                        : inSocket.getLocalPort();
                                    String newHost = "Host: " + targetHost + ':' + port + "\r\n";
                                    bufferedData = bufferedData.concat(newHost);
                                    
                                    // Bit 1 marks the Host line and bit 2 the Content-Length line.
                                    // Once both are seen (value 3), reading stops and the
                                    // remaining headers pass through the copier unchanged.
                                    headersProcessed |= 1;
                                    if (headersProcessed >= 3)
                                        break;
                                }
                                else if (line.startsWith(CONTENT_LENGTH))
                                {
                                    String s = line.substring(CONTENT_LENGTH_LENGTH).trim();
                                    try
                                    {
                                        // On an unparsable value, only a warning is shown and
                                        // contentLength stays -1.
                                        contentLength = Integer.parseInt(s);
                                    }
                                    catch (Exception ex)
                                    {
                                        listener.showMessage(
                                            "Warning! Cannot parse content length: " + s,
                                            1);
                                    }
                                    
                                    bufferedData = bufferedData.concat(line);
                                    headersProcessed |= 2;
                                    if (headersProcessed >= 3)
                                        break;
                                }
                                else
                                {
                                    if (bufferedData == null)
                                        bufferedData = line;
                                    else
                                        bufferedData = bufferedData.concat(line);
                                    // A line holding only CRLF ends the header block, and so does
                                    // a lone LF that follows another lone LF.
                                    if (line.equals("\r\n"))
                                        break;
                                    if ("\n".equals(lastLine) && line.equals("\n"))
                                        // end of headers marked by bare line feeds
                                        break;
                                    lastLine = line;
                                }
                            }
                        }
                        
                        // The rewritten head becomes the start of the recorded request text, which
                        // rr1 then extends.
                        if (bufferedData != null)
                        {
                            inputText.append(bufferedData);
                            int idx = bufferedData.length() < 50
                                ? bufferedData.length()
                                : 50;
                            String s = bufferedData.substring(0, idx);
                            int i = s.indexOf('\n');
                            if (i > 0)
                                s = s.substring(0, i - 1);
                            s = s + "                           " + "                       ";
                            s = s.substring(0, 51);
                        }
                    }
                    else
                    {
                        // for proxy HTTP request URL should be formatted
                        
                        byte[] b = new byte[1];
                        // Proxy mode: only the request line is read here so its URL can be
                        // rewritten. The headers follow later through the request copier.
                        buf = new StringBuffer();
                        
                        // following block provides request string w/o MIME headers
                        while (true)
                        {
                            int len = in1.read(b, 0, 1);
                            if (len == -1)
                                // we have all string buffered
                                break;
                            buf.append((char) b[0]);
                            if (b[0] == '\n')
                                // we got beginning of request string
                                break;
                        }
                        
                        bufferedData = buf.toString();
                        inputText.append(bufferedData);
                        int start = 0;
                        // Only GET and POST lines are rewritten; start is the offset just past the
                        // method. Other methods pass through, and the target stays unchanged.
                        if (bufferedData.startsWith("GET "))
                            start = 4;
                        else
                            if (bufferedData.startsWith("POST "))
                                start = 5;
                        if (start > 0)
                        {
                            // URL is a real URL, not a server URL
                            while (bufferedData.charAt(start) == ' ')
                                start++;
                            // end is the space before the protocol version, so the URL lies
                            // between start and end.
                            int end = bufferedData.indexOf(' ', start);
                            String urlString = bufferedData.substring(start, end);
                            // A leading slash is dropped, so the path joins the base URL below
                            // without doubling the slash.
                            if (urlString.charAt(0) == '/')
                                urlString = urlString.substring(1);
                            if (listener.isProxyBox.isSelected())
                            {
                                // proxy box fixes incoming URL string
                                URL url = new URL(urlString);
                                targetHost = url.getHost();
                                targetPort = url.getPort();
                                if (targetPort == -1)
                                    targetPort = 80;
                                bufferedData = bufferedData.substring(0, start) + url.getFile() + bufferedData
                                    .substring(end);
                            }
                            else
                            {
                                // regular connection sends everything to HTTP proxy
                                URL url = new URL("http://" + targetHost + ":" + targetPort + "/" + urlString);
                                bufferedData = bufferedData.substring(0, start) + url.toExternalForm() + bufferedData
                                    .substring(end);
                                targetHost = HTTPProxyHost;
                                targetPort = HTTPProxyPort;
                            }
                        }
                    }
                    
                    // A -1 target port left at this point means the default HTTP port.
                    if (targetPort == -1)
                        targetPort = 80;
                    // A failed connect is not fatal. The streams become null, the error is kept,
                    // and the copiers still run, so the request is recorded before the error is
                    // stored as the response.
                    try
                    {
                        outSocket = new Socket(targetHost, targetPort);
                        in2 = outSocket.getInputStream();
                        out2 = outSocket.getOutputStream();
                        if (bufferedData != null)
                        {
                            byte[] b2 = bufferedData.getBytes();
                            out2.write(b2);
                        }
                    }
                    catch (IOException ex)
                    {
                        // remember the error and go on processing
                        outSocket = null;
                        in2 = null;
                        out2 = null;
                        error = ex;
                    }
                    
                    TableModel tModel = addToTable
                        ? listener.connectionTableModel
                        : null;
                    // rr1 copies client to server, appends to inputText after the head already
                    // there, and updates table row index when the table is used.
                    rr1 = new SocketRR(
                        this,
                        inSocket,
                        in1,
                        outSocket,
                        out2,
                        inputText,
                        tModel,
                        index,
                        "request:",
                        contentLength);
                    // rr2 copies server to client into outputText with no table model; out1 is
                    // null for resent requests.
                    rr2 = new SocketRR(
                        this,
                        outSocket,
                        in2,
                        inSocket,
                        out1,
                        outputText,
                        null,
                        0,
                        "response:");
                    
                    // Polls both copiers until each has finished. wait(300) times out, or returns
                    // earlier when wakeUp() is called.
                    while (true)
                    {
                        if (null == rr1 && null == rr2)
                            break;
                        if (null != rr1)
                        {
                            // The request traffic is taken before rr1's streams close. The sender
                            // is the client host, or the local host for resends.
                            if (rr1.isDone())
                            {
                                // we have to get to collection rr1 info
                                // before we close streams in rr1
                                TrafficData reqTraffic = rr1.getTraffic();
                                
                                InetAddress addr = inSocket != null
                                    ? inSocket.getInetAddress()
                                    : InetAddress.getLocalHost();
                                String sender = addr.getHostName();
                                monitored.setRequester(sender);
                                // The responder is the connected peer's name, or the intended
                                // target when the connect failed.
                                if (outSocket != null)
                                    monitored.setResponder(outSocket.getInetAddress().getHostName());
                                else
                                    monitored.setResponder(targetHost);
                                monitored.setRequest(reqTraffic);
                                // The collector entry is added once the request is complete; the
                                // response is attached later through updateEntry.
                                if (addToTable)
                                    collector.addEntry(monitored);
                                rr1 = null;
                            }
                        }
                        if (null != rr2)
                        {
                            if (rr2.isDone())
                            {
                                // After a connect failure the response stays unset here, and the
                                // ErrorData is attached after the loop instead.
                                if (error == null)
                                {
                                    TrafficData respTraffic = rr2.getTraffic();
                                    monitored.setResponse(respTraffic);
                                    if (addToTable)
                                        collector.updateEntry(monitored);
                                }
                                rr2 = null;
                            }
                        }
                        // wait needs this object's monitor, the same one wakeUp takes.
                        synchronized(this)
                        {
                            wait(300);
                        }
                    }
                }
                
                // For loaded data nothing was transferred, so inputText and outputText are empty
                // and only fill a missing request or response with empty traffic.
                if (fake && addToTable)
                {
                    // pre-loaded file case, we should set up all values
                    monitored.setRequester(fromHost);
                    monitored.setResponder(targetHost);
                    
                    if (monitored.getRequest() == null)
                    {
                        TrafficData reqTraffic = new TrafficData();
                        reqTraffic.init(inputText);
                        monitored.setRequest(reqTraffic);
                    }
                    
                    if (monitored.getResponse() == null)
                    {
                        TrafficData resTraffic = new TrafficData();
                        resTraffic.init(outputText);
                        monitored.setResponse(resTraffic);
                    }
                    // Loaded connections join the table and the collector here, since the network
                    // branch that registers live ones was skipped.
                    listener.addConnection(this);
                    collector.addEntry(monitored);
                }
                
            }
            catch (Throwable ex)
            {
                // A connect error recorded earlier takes precedence over any later exception.
                if (error == null)
                    error = ex;
            }
            
            if (error != null && addToTable)
            {
                // The error replaces the response in the entry, and isError() then detects it.
                ErrorData ed = new ErrorData(error);
                monitored.setResponse(ed);
                collector.updateEntry(monitored);
            }
        }
        finally
        {
            try
            {
                // Sockets are closed in finally so that this also happens after errors; a close
                // failure is only reported.
                halt();
            }
            catch (Throwable ex)
            {
                listener.showMessage(
                    "Warning! Cannot close connection.",
                    1);
                ex.printStackTrace();
            }
            // Cleared only after teardown, so active stays true while the sockets are being
            // closed.
            this.active = false;
            
            if (addToTable)
            {
                // The UI is refreshed only for connections shown in the table.
                listener.updateActionState();
                listener.repaintConnectionTable();
            }
        }
    }
    
    public boolean isTest()
    {
        return test;
    }
    
    /**
     * Lets another thread end the 300 ms wait in run() early.
     */
    synchronized void wakeUp()
    {
        notifyAll();
    }
    
    /**
     * Stops each copier still held, then closes and nulls both sockets. A repeat call finds the
     * sockets null and skips closing them.
     */
    public void halt()
        throws IOException
    {
        if (rr1 != null)
            rr1.halt();
        if (rr2 != null)
            rr2.halt();
        if (inSocket != null)
            inSocket.close();
        
        inSocket = null;
        if (outSocket != null)
            outSocket.close();
        outSocket = null;
    }
    
    public long getRoundtrip()
    {
        // Computed once when unknown, from response end minus request start, then cached. For
        // example, start 1000 and end 1250 give 250. The value stays -1 while either part is
        // missing.
        if (roundtrip < 0 && monitored != null)
        {
            TrafficData request = monitored.getRequest();
            TrafficData response = monitored.getResponse();
            if (request != null && response != null)
                roundtrip = response.getEnd() - request.getStart();
        }
        return roundtrip;
    }
    
    public String getRequest()
    {
        // Returns the request's original text, or null when no request is recorded.
        if (monitored != null && monitored.request != null)
            return monitored.request.originalData();
        else
            return null;
    }
    
    public MonitoredData getMonitoredTrafic()
        throws CloneNotSupportedException
    {
        MonitoredData retValue = null;
        // Returns a clone from MonitoredData.clone, or null when monitored is unset.
        if (monitored != null)
            retValue = (MonitoredData) monitored.clone();
        return retValue;
    }
    
    public int getRequestSize()
    {
        // Sizes are char counts of the original text, not byte counts, and 0 when the part is
        // absent.
        String req = getRequest();
        if (req == null)
            return 0;
        else
            return req.length();
    }
    
    public String getResponse()
    {
        if (monitored != null && monitored.response != null)
            return monitored.response.originalData();
        else
            return null;
    }
    
    public int getResponseSize()
    {
        String res = getResponse();
        if (res == null)
            return 0;
        else
            return res.length();
    }
    
    public boolean isError()
    {
        // Requires monitored to be set. A response of type ErrorData, as run() stores after a
        // failure, counts as an error.
        TrafficData response = monitored.getResponse();
        if (response instanceof ErrorData)
            return true;
        else
            return false;
    }
    
    /**
     * Fills this instance from a file written by toFile without starting the thread. The file
     * holds six tagged lines in fixed order, then the request and response sections.
     */
    public void fromFile(
        File file,
        Listener listener,
        MonitoredDataListener collector)
        throws IOException
    {
        int fromPort;
        int targetPort;
        int roundtrip;
        TrafficData req;
        TrafficData res;
        
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try
        {
        
        // Each tagged line must begin with its tag, or IOException is thrown. The value after the
        // tag is trimmed, and port and round-trip values must be integers.
        String line = reader.readLine();
        //time:
        if (!line.startsWith(TAG_time))
            throw new IOException("Wrong string '" + line + "' in loaded file");
        String time = line.substring(TAG_time.length()).trim();
        
        //from host:
        line = reader.readLine();
        if (!line.startsWith(TAG_listenHost))
            throw new IOException("Wrong string '" + line + "' in loaded file");
        String fromHost = line.substring(TAG_listenHost.length()).trim();
        
        //from port:
        line = reader.readLine();
        if (!line.startsWith(TAG_listenPort))
            throw new IOException("Wrong string '" + line + "' in loaded file");
        line = line.substring(TAG_listenPort.length()).trim();
        fromPort = Integer.parseInt(line);
        
        //target host:
        line = reader.readLine();
        if (!line.startsWith(TAG_targetHost))
            throw new IOException("Wrong string '" + line + "' in loaded file");
        String targetHost = line.substring(TAG_targetHost.length()).trim();
        
        //target port:
        line = reader.readLine();
        if (!line.startsWith(TAG_targetPort))
            throw new IOException("Wrong string '" + line + "' in loaded file");
        line = line.substring(TAG_targetPort.length()).trim();
        targetPort = Integer.parseInt(line);
        
        //round trip: 
        line = reader.readLine();
        if (!line.startsWith(TAG_roundtrip))
            throw new IOException("Wrong string '" + line + "' in loaded file");
        line = line.substring(TAG_roundtrip.length()).trim();
        roundtrip = Integer.parseInt(line);
        
        /* handling request */
        
        //Request sign:
        line = reader.readLine();
        // For the request marker, only containment is checked.
        if (line.indexOf(TAG_startRequest) < 0)
            throw new IOException("Wrong string '" + line + "' in loaded file");
        
        StringBuffer header = new StringBuffer();
        StringBuffer body = new StringBuffer();
        boolean headerPassed = false;
        
        boolean responseFound = false;
        // Request lines run until a line equal to TAG_startResponse, and the first empty line
        // separates header from body.
        while ((!responseFound) && ((line = reader.readLine()) != null))
        {
            if (!headerPassed && line.length() == 0)
            {
                // Header lines get CRLF endings back, since readLine strips line ends; body lines
                // get LF only.
                header.append("\r\n");
                headerPassed = true;
            }
            else
                if (TAG_startResponse.equals(line))
                    responseFound = true;
                else
                {
                    if (!headerPassed)
                        header.append(line).append("\r\n");
                    else
                        body.append(line).append('\n');
                }
        }
        req = new TrafficData();
        // Without an empty separator line, the whole section counts as header.
        if (!headerPassed)
            req.init(header);
        else
            req.init(header.toString(), body.toString());
        
        /* handling response */
        header.setLength(0);
        // The buffers are reused for the response, which runs to the end of the file.
        body.setLength(0);
        headerPassed = false;
        
        while ((line = reader.readLine()) != null)
        {
            if (!headerPassed && line.length() == 0)
            {
                header.append("\r\n");
                headerPassed = true;
                continue;
            }
            if (!headerPassed)
                header.append(line).append("\r\n");
            else
                body.append(line).append('\n');
        }
        res = new TrafficData();
        if (!headerPassed)
            res.init(header);
        else
            res.init(header.toString(), body.toString());
        
        this.listener = listener;
        this.collector = collector;
        this.time = time;
        this.fromHost = fromHost;
        this.fromPort = fromPort;
        this.targetHost = targetHost;
        this.targetPort = targetPort;
        this.roundtrip = roundtrip;
        
        // A fresh ID makes each loaded file a separate entry, even when the same file is loaded
        // twice.
        String ID = IdHelper.nextString(ID_LENGTH);
        this.monitored = new MonitoredData(ID);
        
        this.monitored.setRequester(fromHost);
        this.monitored.setResponder(targetHost);
        this.monitored.request = req;
        this.monitored.response = res;
        
        // As in the copy constructor, the request text is also held as a byte stream.
        this.inputStream = new ByteArrayInputStream(getRequest().getBytes());
        
        // The thread is never started, so the connection is marked inactive at once.
        active = false;
        
        // Registered directly, since run() does not execute for loaded files.
        listener.addConnection(this);
        collector.addEntry(monitored);
        }
        finally
        {
            reader.close();
        }
    }
    
    public void toFile(File f)
        throws IOException
    {
        // Writes the format fromFile reads: six tagged lines, the request marker, the original
        // request plus a newline, the response marker and the raw response. A null request becomes
        // an empty line, and a null response writes nothing.
        FileOutputStream out = new FileOutputStream(f);
        try
        {
            out.write((TAG_time + time + "\n").getBytes());
            out.write((TAG_listenHost + fromHost + "\n").getBytes());
            out.write((TAG_listenPort + fromPort + "\n").getBytes());
            out.write((TAG_targetHost + targetHost + "\n").getBytes());
            out.write((TAG_targetPort + targetPort + "\n").getBytes());
            out.write((TAG_roundtrip + roundtrip + "\n").getBytes());
            out.write((TAG_startRequest + "\n").getBytes());
            out.write(((getRequest() == null ? "" : getRequest()) + "\n").getBytes());
            out.write((TAG_startResponse + "\n").getBytes());
            if (getResponse() != null)
                out.write(getResponse().getBytes());
        }
        finally
        {
            out.close();
        }
    }
}
