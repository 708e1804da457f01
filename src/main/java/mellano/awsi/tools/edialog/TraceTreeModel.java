/*
 * Adapts a TraceableError to Swing's TreeModel interface for display in a JTree. The root is a
 * fixed string with exactly one child, the current TraceableError. Each TraceableError's children
 * are its trace elements, a nested cause first and then its stack frames, so cause chains nest
 * level by level. Registered listeners, such as the JTree, are notified when setException replaces
 * the error.
 */
package mellano.awsi.tools.edialog;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TraceTreeModel implements TreeModel {
	private TraceableError traceableError;
	private java.util.Vector listeners = new Vector();
	
	
	public TraceTreeModel() {
	}
	
	public TraceTreeModel(Throwable throwable) {
		setException(throwable);
	}
	
	public Object getChild(Object parent, int index) {
		// getRoot returns the same string literal every time, so the identity comparison with ==
		// holds.
		if(parent==getRoot() && index==0) {
			return traceableError;
		}
		
		if(parent instanceof TraceableError) {
			TraceableError traceableError = (TraceableError)parent;
			Object[] traceElements = traceableError.getTraceElements();
			if(index>=0 && index<traceElements.length) {
				return traceElements[index];
			}
		}
		
		return null;
	}
	
	public int getChildCount(Object parent) {
		if(parent==getRoot()) {
			if(traceableError!=null) {
				return 1;
			}
		}
		else if(parent instanceof TraceableError) {
			TraceableError traceableError = (TraceableError)parent;
			Object[] traceElements = traceableError.getTraceElements();
			return traceElements.length;
		}
		return 0;
	}
	
	public int getIndexOfChild(Object parent, Object child) {
		if(parent==getRoot()) {
			if(traceableError!=null && child==traceableError) {
				return 0;
			}
		}
		else if(parent instanceof TraceableError) {
			TraceableError traceableError = (TraceableError)parent;
			// The search goes by equals. Frame wrappers use identity equality, so two frames with
			// identical text still resolve to their own positions.
			Object[] traceElements = traceableError.getTraceElements();
			for(int i=0; i<traceElements.length; i++) {
				if(child.equals(traceElements[i])) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public Object getRoot() {
		return "Root";
	}
	
	public boolean isLeaf(Object node) {
		// Only the root and TraceableError nodes can have children; stack-frame entries are always
		// leaves.
		return !(node==getRoot() || node instanceof TraceableError);
	}
	
	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}
	
	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}
	
	public void valueForPathChanged(TreePath path, Object newValue) {
		for(java.util.Iterator iter=listeners.iterator(); iter.hasNext(); ) {
			TreeModelListener l = (TreeModelListener)iter.next();
			l.treeNodesChanged(new TreeModelEvent(this, path, null, null));
		}
	}
	
	public void update() {
		for(java.util.Iterator iter=listeners.iterator(); iter.hasNext(); ) {
			TreeModelListener l = (TreeModelListener)iter.next();
			l.treeNodesChanged(null);
		}
	}
	
	/**
	 * Replaces the whole error tree at once, then notifies listeners so views reload.
	 */
	public void setException(Throwable throwable) {
		traceableError = new TraceableError(throwable);
		update();
	}
	
	public Throwable getException() {
		return traceableError.getThrowable();
	}
	
	public TraceableError getTraceableError() {
		return traceableError;
	}
}
