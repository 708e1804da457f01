/*
 * Swing table model over an editable list of Header objects, shown as two string columns, name and
 * value. Every change made through the model calls each registered listener with a null event, so
 * listeners must refresh the whole table. Rows are the Header objects themselves, so an edit here
 * is seen by any code holding the same object.
 */
package mellano.awsi.tools.httpsim;

import java.util.ArrayList;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class HeadersTableModel implements TableModel {
	private ArrayList listeners = new ArrayList();
	private ArrayList headers = new ArrayList();
	public void addTableModelListener(TableModelListener l) {
		listeners.add(l);
	}
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}
	public int getColumnCount() {
		return 2;
	}
	public String getColumnName(int columnIndex) {
		switch(columnIndex){
		case 0:
			return "Name";
		case 1:
			return "Value";
		}
		return null;
	}
	public int getRowCount() {
		return headers.size();
	}
	public Object getValueAt(int rowIndex, int columnIndex) {
		Header header = (Header)headers.get(rowIndex);
		switch(columnIndex){
		case 0:
			return header.name;
		case 1:
			return header.value;
		}
		return null;
	}
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}
	public void removeTableModelListener(TableModelListener l) {
		listeners.remove(l);
	}
	/**
	 * Writes straight into the shared Header object, so an array got earlier from getHeaders shows
	 * the new text; any other column index changes nothing but still notifies listeners.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		Header header = (Header)headers.get(rowIndex);
		switch(columnIndex){
			case 0:
				header.name = String.valueOf(aValue);
				break;
			case 1:
				header.value = String.valueOf(aValue);
				break;
		}
		updateListeners();
	}
	
	/**
	 * An index out of range gives null here, whereas deleteHeader(int) throws for it.
	 */
	public Header getHeader(int index){
		int sz = headers.size();
		if (index >= 0 && index < sz){
			return (Header)headers.get(index);
		}
		return null;
	}

	/**
	 * Exact, case-sensitive match; the first header with that name wins.
	 */
	public Header getHeader(String name){
		if (name != null){
			int sz = headers.size();
			for(int i=0; i < sz; i++){
				Header header = (Header)headers.get(i);
				if (name.equals(header.name))
					return header;
			}
		}
		return null;
	}

	
	/**
	 * A new array is returned, but it holds the same Header objects as the model.
	 */
	public Header[] getHeaders(){
		int sz = headers.size();
		Header[] res = new Header[sz];
		headers.toArray(res);
		return res;
	}

	public void setHeaders(Header[] aheaders){
		headers.clear();
		for(int i=0; i < aheaders.length; i++){
			headers.add(aheaders[i]);
		}
		updateListeners();
	}

	public void addHeader(Header header){
		if (headers.add(header)){
			updateListeners();
		}
	}

	public void deleteHeader(int index){
		if (headers.remove(index) != null)
			updateListeners();
	}

	public void deleteHeader(Header header){
		if (headers.remove(header))
			updateListeners();
	}
	
	/**
	 * Package-private so callers that edit a Header object directly, as MainFrame does with
	 * Content-Length, can refresh the table.
	 */
	void updateListeners()
	{
		int sz = listeners.size();
		for(int i=0; i < sz; i++){
			TableModelListener l = (TableModelListener)listeners.get(i); 
			l.tableChanged(null);
		}
	}
	
}
