package mellano.awsi.tools.monitor;

import mellano.awsi.tools.edialog.ExceptionDialog;

import java.util.HashSet;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * <code>MonitoredDataListener</code> to pass <code>MonitoredData</code>
 * objects to other listeners. Its role is to deliver data in thread-safe way
 * to possibly not thred-safe other listeners.
 *
 */
public class AsyncUpdatingDataListener 
             implements MonitoredDataListener {
    
    /**
     * HashSet of listeners.
     */
    protected HashSet listeners = new HashSet();
    
    /**
     * Public constructor.
     */
    public AsyncUpdatingDataListener() {
        super();
    }
    
    /**
     * Adds given listener to internal set.
     * 
     * @param listener given <code>MonitoredDataListener</code>.
     */
    public void addListener(MonitoredDataListener listener) {
        // Listeners are kept in a HashSet, so adding the same one twice has no effect and the
        // delivery order is unspecified. The set is read on the event dispatch thread without
        // locking, so add listeners on that thread or before any data arrives.
        listeners.add(listener);
    }
    
    
    
    // from MonitoredDataListener

    /**
     * Implementation of this method to propagate calls to all 
     * <code>MonitoredDataListener</code>s.
     * 
     * @param data given <code>MonitoredData</code> object.
     */
    public void addEntry(final MonitoredData data) {
        // deliver on the Swing event dispatch thread
        SwingUtilities.invokeLater(
                            new Runnable() {
                                // Runs later on the event dispatch thread. The data object itself
                                // is passed, not a copy, so listeners see its state at that time
                                // rather than at the time addEntry was called.
                                public void run() {
                                    try {
                                        for(
                                            Iterator iterator 
                                            = 
                                            listeners.iterator();
                                            
                                            iterator.hasNext(); ) {
                                            
                                            MonitoredDataListener listener
                                            =
                                            (MonitoredDataListener)
                                            iterator.next();
                                            
                                            listener.addEntry(data);
                                            
                                        }
                                    }
                                    // report any failure of a listener
                                    catch(Throwable e) {
                                        // A throwing listener ends the loop, so any listeners
                                        // after it in the set miss this entry. The error is shown
                                        // in a dialog and never reaches the caller.
                                        ExceptionDialog.showDialog(e);
                                    }
                                }
                            }
                        );
                
    }
    
    
    /**
     * Implementation of this method to propagate calls to all 
     * <code>MonitoredDataListener</code>s.
     * 
     * @param data given <code>MonitoredData</code> object.
     */
    public void updateEntry(final MonitoredData data) {
        // deliver on the Swing event dispatch thread
        SwingUtilities.invokeLater(
                            new Runnable() {
                                // Same delivery rules as addEntry: the order is unspecified and a
                                // failing listener stops the rest.
                                public void run() {
                                    try {
                                        for(
                                            Iterator iterator 
                                            = 
                                            listeners.iterator();
                                            
                                            iterator.hasNext(); ) {
                                            
                                            MonitoredDataListener listener
                                            =
                                            (MonitoredDataListener)
                                            iterator.next();
                                            
                                            listener.updateEntry(data);
                                            
                                        }
                                    }
                                    // report any failure of a listener
                                    catch(Throwable e) {
                                        ExceptionDialog.showDialog(e);
                                    }
                                }
                            }
                        );
            
    }
    
    
    
    // end of from MonitoredDataListener
    
    
}
