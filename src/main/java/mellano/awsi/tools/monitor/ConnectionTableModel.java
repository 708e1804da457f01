/*
 * Presents the monitor's connection list as a read-only Swing table of text cells in which only
 * the target host column can be edited. Rows are read live from the list held by the listener
 * given to the constructor, with the newest connection in row 0. Each cell is computed on demand
 * from the Connection object, and unknown sizes, times or requests are shown as "?".
 */
package mellano.awsi.tools.monitor;

import java.util.ArrayList;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ConnectionTableModel
    implements TableModel {

    // table columns
	static final int STATE_COLUMN = 0;
	static final int TIME_COLUMN = 1;
	static final int INHOST_COLUMN = 2;
	static final int OUTHOST_COLUMN = 3;
    static final int REQUEST_PAYLOAD_COLUMN = 4;
    static final int RESPONSE_PAYLOAD_COLUMN = 5;
    static final int ROUNDTRIP_COLUMN = 6;
    static final int REQ_COLUMN = 7;

	/**
	 * Entries must stay in the same order as the column constants above, because each constant is
	 * used both as an index into this array and as a switch case.
	 */
	static final String[] HEADERS = 
	   { AWSIMonitor.getMessage("state00", "State"), 
		 AWSIMonitor.getMessage("time00", "Time"), 
		 AWSIMonitor.getMessage("requestHost00", "From"), 
		 AWSIMonitor.getMessage("targetHost", "To"), 
		 AWSIMonitor.getMessage("reqPayload", "Req size [bytes]"),
		 AWSIMonitor.getMessage("resPayload", "Resp size [bytes]"),
		 AWSIMonitor.getMessage("roundTrip", "Round Trip [msec]"),
		 AWSIMonitor.getMessage("request00", "Comment...")};

    private static final String QVALUE = "?";
	private ArrayList listeners = new ArrayList();
	/**
	 * The row count and every row are taken from this listener's connection list on each call, so
	 * the table holds no copy of the data.
	 */
	private Listener monitorListener;
	
	public ConnectionTableModel(Listener mon) {
		monitorListener = mon;	
	}

	public Class getColumnClass(int columnIndex) {
		return String.class;
	}
	public int getColumnCount() {
		return HEADERS.length;
	}
	public String getColumnName(int columnIndex) {
		return HEADERS[columnIndex];
	}
	public int getRowCount() {
		int res = 0;
		res = monitorListener.connections.size();
		return res;
	}
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object res = null;
		Connection c = getConnection(rowIndex);
		if (c != null) {
			switch(columnIndex) {
				case STATE_COLUMN:
					// Test takes precedence over Error, and Error over Active or Done, so a test
					// connection that failed still shows "Test".
					if (c.isTest()) 
						res = "Test";
					else	{
					    if (c.isError()) res = "Error";
					    else res = c.active ? "Active" : "Done";
					}
					break;
				case TIME_COLUMN:
					res = c.time;
					break;
				case INHOST_COLUMN:
					res = c.fromHost;
					break;
				case OUTHOST_COLUMN:
					// A String plus a char plus an int concatenates as text, so host "ws" and port
					// 8080 give "ws:8080".
					res = c.targetHost+':'+c.targetPort;
					break;
                case REQUEST_PAYLOAD_COLUMN:
                    {
                       int reqsz = c.getRequestSize();
                       // A negative size means the size is not yet known, and it is shown as "?"
                       // rather than a number.
                       if (reqsz < 0) res = QVALUE;
                       else res = String.valueOf(reqsz);
                    } 
                    break;
                case RESPONSE_PAYLOAD_COLUMN:
                    {
                       int ressz = c.getResponseSize();
                       if (ressz < 0) res = QVALUE;
                       else res = String.valueOf(ressz);
                    } 
                    break;
                case ROUNDTRIP_COLUMN:
                    {
                       long rt = c.getRoundtrip();
                       if (rt < 0) res = QVALUE;
                       else res = String.valueOf(rt);
                    } 
                    break;
				case REQ_COLUMN:
					res = c.getRequest();
					if (res==null) res = QVALUE;
					break;
			}
		}
		return res;
	}
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		try {
			if (columnIndex == OUTHOST_COLUMN) {
				Connection c = getConnection(rowIndex);
				if (c != null) {
					String s = null;
					String host = "localhost";
					int port = 80;
					if (aValue!=null) s = String.valueOf(aValue).trim();
					// A null or blank value leaves the connection unchanged. Text without a colon,
					// or starting with one, keeps the defaults, so "server" sets localhost:80. A
					// port that does not parse throws before either field is set, and the catch
					// below then leaves the connection as it was.
					if (s!=null && s.length()>0) {
						int x = s.indexOf(':');
						if (x > 0) {
							host = s.substring(0, x);
							port = Integer.parseInt(s.substring(x+1));
						}
						c.targetHost = host;
						c.targetPort = port;
					}
				}
			}
		}catch (Throwable t) { }			
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
	   if (columnIndex==OUTHOST_COLUMN) return true;
      return false;	   
	}
	public void addTableModelListener(TableModelListener l) {
		listeners.add(l);
	}
	public void removeTableModelListener(TableModelListener l) {
		listeners.remove(l);
	}

	/** 
	 * Returns specific conection. Newer requests lists are first.
	 * @param index row index in the table
	 * @return the connection shown in that row
	 */
	public Connection getConnection(int index) {
		 // Reverses the index so that newer connections come first: with 5 connections, row 0
		 // reads element 4 and row 4 reads element 0.
		 index =  monitorListener.connections.size() - 1 - index;
		 Connection res = (Connection)monitorListener.connections.get(index);
		 return res;
	}
	
	
}
