/*
 * Shows a non-modal progress window for a running MessageTest, with its count, its mode and a
 * status line that the worker thread updates. The Cancel button and closing the window both call
 * MessageTest.cancel. finish then swaps the Cancel action for an OK that closes the window and
 * restores the default cursors on both components. create builds the dialog on its own thread and
 * waits until the instance exists before returning it.
 */
package mellano.awsi.tools.monitor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageTestExecutionDialog extends JDialog {

  private MessageTest messageTest_ = null;
    
  /**
   * The wait cursors set here are reset by the OK action installed in finish, and also by
   * MessageTest.cancel.
   */
  private MessageTestExecutionDialog(MessageTest messageTest, JComponent forefather1, JComponent forefather2) {
    messageTest_ = messageTest;
    forefather1_ = forefather1;
    forefather2_ = forefather2;
    forefather1_.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    forefather2_.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;

    setTitle("Executing message test");
    JPanel mainPanel = new JPanel(new java.awt.GridBagLayout());
    getContentPane().add(mainPanel);
    JPanel columnPanel = new JPanel();
    columnPanel.setLayout(new BoxLayout(columnPanel, BoxLayout.Y_AXIS));

    // The test's parameters are read here, so they must be set before create is called.
    columnPanel.add(new JLabel(messageTest_.getNumOfMessages() + " messages"));
    columnPanel.add(Box.createRigidArea(new Dimension(1, 10)));

    columnPanel.add(new JLabel(messageTest_.useSequentialMode() ? "sequential mode, delay: " +  messageTest_.getDelay() + " [msec]" : "parallel mode"));
    columnPanel.add(Box.createRigidArea(new Dimension(1, 10)));

    // The label is kept in infoLabel_ for updateInfoLabel.
    columnPanel.add(infoLabel_ = new JLabel(""));
    infoLabel_.setForeground(Color.blue);
    columnPanel.add(Box.createRigidArea(new Dimension(1, 10)));

    theButton = new JButton("Cancel");
    theButton.setMnemonic('C');        
    // The listener is kept so that finish can remove it before adding the OK action.
    theButton.addActionListener(cancelActionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          messageTest_.cancel();
        }
        catch (Throwable t) {
          t.printStackTrace();
        }
      }
    });
    columnPanel.add(theButton, gridBagConstraints);
    
    mainPanel.add(columnPanel, gridBagConstraints);

    Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    setSize(new java.awt.Dimension(screenSize.width/3, screenSize.height/3));
    // Both size and placement are fractions of the screen: x = w/3 - w/9, so a 1920-wide screen
    // gives 640 - 213 = 427.
    setLocation(new java.awt.Point(screenSize.width/3 - screenSize.width/9, screenSize.height/3 - screenSize.height/9));                
    setVisible(true);
    
  } // MessageTestExecutionDialog constructor
  
  // Closing the window cancels the test
  protected void processWindowEvent(WindowEvent e) {
    // WINDOW_CLOSING is not passed to super, so the window stays open, shows "Test canceled." and
    // waits for OK.
    try {
      switch (e.getID()) {
        case WindowEvent.WINDOW_CLOSING:
          messageTest_.cancel();
          break;
        default:
          super.processWindowEvent(e);
      }
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  } 

  /**
   * Called with true by MessageTest.cancel and with false when all messages arrive; it turns the
   * button into an OK that Enter also triggers.
   */
  void finish(boolean canceled) {
    theButton.setText("OK");
    theButton.setForeground(Color.blue);
    theButton.setMnemonic('O');
    if (canceled) {
      updateInfoLabel("Test canceled.");
    }
    else {
      updateInfoLabel("All messages arrived. Test finished.");
    }
    theButton.removeActionListener(cancelActionListener);
    theButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        hide();    
        dispose();
        forefather1_.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        forefather2_.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    });
    getRootPane().setDefaultButton(theButton);
  }
  
  private JLabel infoLabel_ = null;
  
  /**
   * MessageTest calls this from its worker thread to report progress.
   */
  public void updateInfoLabel(String text) {
    infoLabel_.setText(text);
  }
  
  private JButton theButton = null;
  private JComponent forefather1_ = null;
  private JComponent forefather2_ = null;
  private ActionListener cancelActionListener = null;
  
  /**
   * A thread whose only job is to construct the dialog; the field is volatile so that create's
   * polling loop sees the finished instance.
   */
  private static class Executer extends Thread {
    private volatile MessageTestExecutionDialog messageTestExecutionDialog_ = null;
    private MessageTest messageTest_ = null;
    private JComponent forefather1_ = null;
    private JComponent forefather2_ = null;
    private Executer(MessageTest messageTest, JComponent forefather1, JComponent forefather2) {
      super();
      messageTest_ = messageTest;
      forefather1_ = forefather1;
      forefather2_ = forefather2;
    }
    public void run() {
      messageTestExecutionDialog_ = new MessageTestExecutionDialog(messageTest_, forefather1_, forefather2_);
    }    
  };
  private static Executer executer_ = null;
 
  /**
   * Returns only once the constructor, including setVisible, has completed on the helper thread;
   * each call replaces the shared static executer_.
   */
  public static MessageTestExecutionDialog create(MessageTest messageTest, JComponent forefather1, JComponent forefather2) { 
    executer_ = new Executer(messageTest, forefather1, forefather2);
    executer_.start();
    while(executer_.messageTestExecutionDialog_ == null);
    return executer_.messageTestExecutionDialog_;
  }
  
} // class MessageTestExecutionDialog
