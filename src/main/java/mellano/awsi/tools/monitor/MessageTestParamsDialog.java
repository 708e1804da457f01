/*
 * Runs a modal dialog for a message test's count, mode and delay, prefilled from preferences. The
 * constructor blocks in setVisible until the user either presses OK with valid input or closes the
 * dialog with Cancel or Escape; the caller then reads the getters. executionRequired_ becomes true
 * only after a valid OK. Both given components show a wait cursor while the dialog is open and get
 * the default cursor back when it closes.
 */
package mellano.awsi.tools.monitor;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class MessageTestParamsDialog extends JDialog {

  private int numOfMessages_;
  public int getNumOfMessages() {return numOfMessages_;}
  
  private boolean useSequentialMode_;
  public boolean useSequentialMode() {return useSequentialMode_;}
  
  private long delay_;
  public long getDelay() {return delay_;}
  
  private boolean executionRequired_;
  public boolean isExecutionRequired() {return executionRequired_;}

  private JTextField numOfMsgTextField_ = null;
  private javax.swing.JCheckBox useSequentialModeCheckBox_ = null;
  private JTextField delayTextField_ = null;
  private JComponent forefather1_ = null;
  private JComponent forefather2_ = null;

  public MessageTestParamsDialog(JComponent forefather1, JComponent forefather2) {
  
    // A null owner frame and modal=true make the final setVisible call block this constructor.
    super((JFrame)null, true);
    forefather1_ = forefather1;
    forefather2_ = forefather2;
    forefather1_.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    forefather2_.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    
    // These fields are also the results, so a Cancel returns the preference values with
    // executionRequired_ still false.
    numOfMessages_ = PreferencesData.getIntProperty("MSG_TEST_NUM_OF");
    useSequentialMode_ = PreferencesData.getBooleanProperty("MSG_TEST_SEQUENTIAL_MODE");
    delay_ = PreferencesData.getLongProperty("MSG_TEST_DELAY");
    executionRequired_ = false;
    
    JLabel label;
    
    this.setTitle("Message test parameters");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new java.awt.GridBagLayout());
    getContentPane().add(mainPanel);

    JPanel tmpPanel = new JPanel();
    tmpPanel.setLayout(new java.awt.GridBagLayout());
    label = new JLabel("Number of messages: ");
    label.setDisplayedMnemonic('N');
    this.numOfMsgTextField_ = new javax.swing.JTextField(Integer.toString(numOfMessages_), 5);
    // Alt+N focuses the field through this accelerator; the label's mnemonic only underlines the
    // letter.
    this.numOfMsgTextField_.setFocusAccelerator('N');
    tmpPanel.add(label);
    tmpPanel.add(this.numOfMsgTextField_, gridBagConstraints);
    mainPanel.add(tmpPanel, gridBagConstraints);
    mainPanel.add(Box.createRigidArea(new Dimension(1, 10)), gridBagConstraints);
    
    tmpPanel = new JPanel();
    tmpPanel.setLayout(new java.awt.GridBagLayout());
    this.useSequentialModeCheckBox_ = new javax.swing.JCheckBox("Use sequential mode");
    this.useSequentialModeCheckBox_.setSelected(useSequentialMode_);
    this.useSequentialModeCheckBox_.setMnemonic('q');
    // The delay field is enabled only while the checkbox is selected, because MessageTest pauses
    // only in sequential mode.
    this.useSequentialModeCheckBox_.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        MessageTestParamsDialog.this.delayTextField_.setEnabled(MessageTestParamsDialog.this.useSequentialModeCheckBox_.isSelected());
      }
      });
    tmpPanel.add(this.useSequentialModeCheckBox_);
    mainPanel.add(tmpPanel, gridBagConstraints);
    mainPanel.add(Box.createRigidArea(new Dimension(1, 10)), gridBagConstraints);
    
    tmpPanel = new JPanel();
    tmpPanel.setLayout(new java.awt.GridBagLayout());
    label = new JLabel("Delay between messages [msec]: ");
    label.setDisplayedMnemonic('E');
    this.delayTextField_ = new JTextField(Long.toString(delay_), 5);
    this.delayTextField_.setFocusAccelerator('E');
    // Sets the starting enabled state to match the checkbox.
    delayTextField_.setEnabled(useSequentialMode_);
    tmpPanel.add(label);
    tmpPanel.add(this.delayTextField_, gridBagConstraints);
    mainPanel.add(tmpPanel, gridBagConstraints);
    mainPanel.add(Box.createRigidArea(new Dimension(1, 10)), gridBagConstraints);
    
    tmpPanel = new JPanel();
    tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.X_AXIS));
    JButton okButton = new JButton("OK");
    okButton.setMnemonic('O');
    // Enter activates OK.
    getRootPane().setDefaultButton(okButton);
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Both fields are checked even when one fails, so the user can see two error boxes; on any
        // failure the dialog stays open. The delay is validated even when its field is disabled.
        boolean paramsValidationOK = true;
        try {
          numOfMessages_=Integer.parseInt(MessageTestParamsDialog.this.numOfMsgTextField_.getText());
          // "0" or "-3" is rejected here; "abc" fails in parseInt instead, and both cases reach
          // the same catch.
          if (!(numOfMessages_ > 0)) {
            throw new Exception();
          }
        }
        catch (Exception exc) {
          JOptionPane.showConfirmDialog(null, "Wrong value entered for 'Number of messages', should be positive integer number", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
          paramsValidationOK = false;
        }
        try {
          delay_=Long.parseLong(MessageTestParamsDialog.this.delayTextField_.getText());
          // Zero is allowed and means no pause between messages.
          if (!(delay_ >= 0)) {
            throw new Exception();
          }
        }
        catch (Exception exc) {
          JOptionPane.showConfirmDialog(null, "Wrong value entered for 'Delay between messages', should be non-negative long number", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
          paramsValidationOK = false;
        }
        if (paramsValidationOK) {
          // The checkbox is read only after validation has passed.
          useSequentialMode_ = MessageTestParamsDialog.this.useSequentialModeCheckBox_.isSelected();
          hide();    
          dispose();
          executionRequired_ = true;
          forefather1_.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          forefather2_.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
      }
    });
    final JButton cancelButton = new JButton("Cancel");
    // Escape anywhere in the window clicks Cancel, so it runs the same listener.
    cancelButton.registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton.doClick();
      }
    }, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    // Closes without setting executionRequired_, so the caller sees the test as not requested.
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        hide();    
        dispose();
        forefather1_.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        forefather2_.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    });
    tmpPanel.add(okButton);
    tmpPanel.add(Box.createRigidArea(new Dimension(30, 1)));
    tmpPanel.add(cancelButton);
    mainPanel.add(tmpPanel, gridBagConstraints);

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Uses the same screen-relative size and position as the execution dialog.
    setSize(new Dimension(screenSize.width/3, screenSize.height/3));
    setLocation(new Point(screenSize.width/3 - screenSize.width/9, screenSize.height/3 - screenSize.height/9));                
    setVisible(true);
        
 } // MessageTestParamsDialog constructor

} // class MessageTestParamsDialog
