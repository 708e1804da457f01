package mellano.awsi.tools.monitor;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.swing.table.TableModel;

/**
 * Copies one direction of a connection, from an input stream to an output stream, and records
 * every byte passed in a text buffer. When the input ends (or, for a request with a known
 * Content-Length, when the whole body has passed) the recorded text becomes a TrafficData and the
 * owning connection is woken up.
 */
class SocketRR extends Thread {

    /** Owning connection, woken up when this half is done **/
    protected Connection connection;
    /** Socket the input belongs to, may be null **/
    protected Socket inSocket;
    protected InputStream in;
    /** Socket the output belongs to, may be null **/
    protected Socket outSocket;
    /** Where the data goes; null means it is only recorded **/
    protected OutputStream out;
    /** Recorded text, one char per byte **/
    protected StringBuffer text;
    protected TableModel tmodel;
    protected int tableIndex;
    protected String type;
    /** Body length to wait for, -1 means read up to end of stream **/
    protected int contentLength;

    protected TrafficData traffic;
    protected volatile boolean done = false;
    protected volatile boolean halted = false;

    public SocketRR(
        Connection c,
        Socket inSocket,
        InputStream in,
        Socket outSocket,
        OutputStream out,
        StringBuffer text,
        TableModel tmodel,
        int index,
        String type)
    {
        this(c, inSocket, in, outSocket, out, text, tmodel, index, type, -1);
    }

    public SocketRR(
        Connection c,
        Socket inSocket,
        InputStream in,
        Socket outSocket,
        OutputStream out,
        StringBuffer text,
        TableModel tmodel,
        int index,
        String type,
        int contentLength)
    {
        super("SocketRR " + type);
        this.connection = c;
        this.inSocket = inSocket;
        this.in = in;
        this.outSocket = outSocket;
        this.out = out;
        this.text = text;
        this.tmodel = tmodel;
        this.tableIndex = index;
        this.type = type;
        this.contentLength = contentLength;
        // The start time of the traffic is taken now, before any byte is read.
        this.traffic = new TrafficData();
        setDaemon(true);
        start();
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Valid once isDone() is true; before that the data is not initialized.
     */
    public TrafficData getTraffic() {
        return traffic;
    }

    public void run() {
        try {
            if (in == null) return;
            byte[] buffer = new byte[4096];
            boolean first = true;
            while (!halted && !isBodyComplete()) {
                int len = in.read(buffer);
                if (len == -1) break;
                if (len == 0) continue;
                if (first && tmodel != null) {
                    // tell the table which half is passing data
                    tmodel.setValueAt("request:".equals(type) ? "Req" : "Resp", tableIndex, ConnectionTableModel.STATE_COLUMN);
                    first = false;
                }
                for (int i = 0; i < len; i++)
                    text.append((char) (buffer[i] & 0xff));
                if (out != null) {
                    out.write(buffer, 0, len);
                    out.flush();
                }
            }
        }
        catch (Throwable t) {
            // A closed socket after halt() is the normal way to stop.
            if (!halted && connection.listener != null)
                connection.listener.showMessage(type + " " + t.getMessage(), 1);
        }
        finally {
            traffic.endTraffic();
            traffic.init(text);
            closeStreams();
            done = true;
            connection.wakeUp();
        }
    }

    /**
     * True when a Content-Length was given and the text holds the whole body after the blank line
     * ending the headers.
     */
    protected boolean isBodyComplete() {
        if (contentLength < 0) return false;
        String s = text.toString();
        int inx = TrafficData.getBodyPosition(s);
        if (inx == -1) return false;
        return s.length() - inx >= contentLength;
    }

    /**
     * Ends the input side and the output side of this half only, so the other half can still run
     * on the same sockets.
     */
    protected void closeStreams() {
        try {
            if (inSocket != null) {
                if (!inSocket.isClosed()) inSocket.shutdownInput();
            }
            else if (in != null)
                in.close();
        }
        catch (Throwable t) {
        }
        try {
            if (outSocket != null) {
                if (!outSocket.isClosed()) outSocket.shutdownOutput();
            }
            else if (out != null)
                out.close();
        }
        catch (Throwable t) {
        }
    }

    /**
     * Stops the copying; the blocked read ends when the connection closes its sockets.
     */
    public void halt() {
        halted = true;
        closeStreams();
    }
}
