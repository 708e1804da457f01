/*
 * Resends the connection selected in the listener's connection table a set number of times, then
 * reports the average roundtrip. In sequential mode it waits for each message, with an optional
 * pause between messages; in concurrent mode it sends every message at once. Parameters come from
 * preferences, or from MessageTestParamsDialog via updateParameters. execute then runs start on a
 * separate thread, which drives a MessageTestExecutionDialog whose Cancel button calls cancel. The
 * worker and the canceller share stopExecution_ and the connections list, which finish reads to
 * average the roundtrips and halt each connection.
 */
package mellano.awsi.tools.monitor;

import mellano.awsi.tools.edialog.ExceptionDialog;

import java.awt.Cursor;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

public class MessageTest {

  
  public Listener awsiMonitorListener_;
  private JComponent forefather_;

  private int numOfMessages_;
  public int getNumOfMessages() {return numOfMessages_;}
  
  private boolean useSequentialMode_;
  public boolean useSequentialMode() {return useSequentialMode_;}

  private long delay_;
  public long getDelay() {return delay_;}
  
  private boolean executionRequired_;
  public boolean isExecutionRequired() {return executionRequired_;}
  
  public MessageTest(Listener awsiMonitorListener, JComponent forefather) {
    awsiMonitorListener_ = awsiMonitorListener;
    forefather_ = forefather;
    // The preference values stay in use when the parameter dialog is switched off.
    numOfMessages_ = PreferencesData.getIntProperty("MSG_TEST_NUM_OF");
    useSequentialMode_ = PreferencesData.getBooleanProperty("MSG_TEST_SEQUENTIAL_MODE");
    delay_ = PreferencesData.getLongProperty("MSG_TEST_DELAY");
    executionRequired_ = false;
  }
    
  /**
   * The dialog is modal and blocks in its constructor until closed, so its getters already hold
   * the user's choice; Cancel leaves executionRequired_ false.
   */
  public void updateParameters() {
    if (PreferencesData.getBooleanProperty("MSG_TEST_SHOW_DIALOG")) {
      awsiMonitorListener_.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      forefather_.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      MessageTestParamsDialog paramsDialog = new MessageTestParamsDialog(awsiMonitorListener_, forefather_);
      numOfMessages_ = paramsDialog.getNumOfMessages();
      useSequentialMode_ = paramsDialog.useSequentialMode();
      delay_ = paramsDialog.getDelay();
      executionRequired_ = paramsDialog.isExecutionRequired();
    }
    else {
      executionRequired_ = true;
    }
  }
  
  private class Executer extends Thread {
    private MessageTest messageTest_;
    public Executer(MessageTest messageTest) {
      super();
      messageTest_ = messageTest;
    }
    public void run() {
      messageTest_.start();
    }    
  };
  private Executer executer_ = null;
  
  /**
   * start runs on a new minimum-priority thread, so the caller returns at once.
   */
  public void execute() {
    executer_ = new Executer(this);
    executer_.setPriority(Thread.MIN_PRIORITY);
    executer_.start();
  }
  
  /**
   * Holds every resent Connection in send order; start's finally clears it so the next run begins
   * empty.
   */
  private Vector connections = new Vector();
  private Connection resendConnection;
  /**
   * Volatile so that a cancel from the dialog's thread is seen by the worker's loops.
   */
  private volatile boolean stopExecution_;
  private MessageTestExecutionDialog executionDialog_;

  private void start() {
    try {
      stopExecution_ = false;
      executionDialog_ = MessageTestExecutionDialog.create(this, awsiMonitorListener_, forefather_);
      int indexToResend = awsiMonitorListener_.connectionTable.getSelectedRow();
      if (!useSequentialMode_) {
        executionDialog_.updateInfoLabel("sending " + numOfMessages_ + " messages in concurrency mode...");
      }
      resendConnection = (Connection) awsiMonitorListener_.connectionTableModel.getConnection(indexToResend);
      for (int i=0; i<numOfMessages_; ++i) {
        // Checked before each send so that a cancel stops further resends.
        if (stopExecution_) return;
        Connection c = awsiMonitorListener_.resend(resendConnection, false);
        connections.add(c);
        executionDialog_.updateInfoLabel("sending message " + (i+1) + "...");
        if (useSequentialMode_) {
          if (stopExecution_) return;
          // Sequential mode polls every 5 ms until this connection clears its active flag.
          while (c.active) {
            if (stopExecution_) return;
            try {
              Thread.currentThread().sleep(5);
            }
            catch (InterruptedException e) {}
          }
          // With 3 messages and a delay of 100, the pause happens after messages 1 and 2 only, 200
          // ms in all.
          if (delay_ > 0 && i != numOfMessages_ - 1) { // must not delay for last message 
            try {
              // wait needs this object's monitor; wait(delay_) returns after at most delay_ ms.
              synchronized (this) {
                executionDialog_.updateInfoLabel("message " + (i+1) + " sent, delaing for " + delay_ + " msec...");
                if (stopExecution_) return;
                wait(delay_);
              }
            }
            catch (InterruptedException e) {}
          }
        }    
      }
      // Concurrent mode has sent everything in the loop, so it polls until every connection is
      // inactive or the test is cancelled.
      if (!useSequentialMode_) {
        executionDialog_.updateInfoLabel("waiting for all " + numOfMessages_ + " messages to start...");
        while (!(connections.size() >= numOfMessages_)) {}
        executionDialog_.updateInfoLabel("waiting for all " + numOfMessages_ + " messages to arrive...");
        // On cancel the loop exits without calling finish; cancel has already finished the dialog.
        do {
          if (allMessagesResendDone()) {
            executionDialog_.updateInfoLabel("All messages arrived. Calculating results...");
            finish();
            executionDialog_.finish(false);
            return;
          }
        } while (!stopExecution_);
      }
      else {
        executionDialog_.updateInfoLabel("All messages arrived. Calculating results...");
        finish();
        executionDialog_.finish(false);
      }
    }
    catch (Throwable t) {
      ExceptionDialog.showDialog(t, "Test execution failed");
      t.printStackTrace();
    }
    finally {
      connections.clear();
    }
  }

  /**
   * Sums getRoundtrip over all connections, halts each one, and divides by numOfMessages_ using
   * integer division, so 120+130+135 gives 385/3 = 128.
   */
  public void finish() throws IOException {
    long roundtrip = 0;
    for (Iterator iter = connections.iterator(); iter.hasNext();) {
      Connection c = (Connection) iter.next();
      roundtrip += c.getRoundtrip();
      c.halt();
    }
    roundtrip /= numOfMessages_;
    awsiMonitorListener_.addTestResultConnection("test " + numOfMessages_ + " msg. ", resendConnection, Long.toString(roundtrip), (useSequentialMode_ ? "sequential, delay: " + delay_ : "concurrent"));
  }

  /**
   * Halts connections from a copy, so adds made by the worker thread don't disturb the iteration;
   * the finally restores the cursors even if a halt throws.
   */
  public void cancel() throws IOException {
    try {
      executionDialog_.updateInfoLabel("Canceling the test...");
      stopExecution_ = true;
      for (Iterator iter = new Vector(connections).iterator(); iter.hasNext();) {
        ((Connection) iter.next()).halt();
      }
      executionDialog_.finish(true);
    }
    finally {
      awsiMonitorListener_.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      forefather_.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }
  
  /**
   * Returns false until numOfMessages_ connections are recorded, then returns true only if none of
   * them is still active.
   */
  private boolean allMessagesResendDone() {
    if (connections.size() < numOfMessages_) {
      return false;
    }
    for (int i=0; i<numOfMessages_; ++i) {
      Connection c = (Connection) connections.get(i);
      if (c.active) {
        return false;
      }
    }
    return true;
  }

} // class MessageTest
