/*
 * Small demo frame for trying out ExceptionDialog. main builds and shows the frame on the event
 * dispatch thread. Its Test button, through an adapter class, opens an exception dialog for a
 * freshly made exception that wraps a cause, numbered by a static counter. The Exit button and
 * closing the window both terminate the JVM.
 */
package mellano.awsi.tools.edialog;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class TestExceptionDialog extends JFrame {
  public TestExceptionDialog() {
    try  {
      jbInit();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  JButton btnTest = new JButton();
  FlowLayout flowLayout1 = new FlowLayout();
  /**
   * Static, so numbering continues across all dialogs shown. The first click shows "Test exception
   * (0)", the next "(1)".
   */
  private static int count;

  private void jbInit() throws Exception {
    getContentPane().setLayout(flowLayout1);
    btnTest.setText("Test exception dialog");
    btnTest.setMnemonic('T');
    btnTest.addActionListener(new TestExceptionDialog_btnTest_actionAdapter(this));
    btnExit.setMnemonic('X');
    btnExit.setText("Exit");
    btnExit.addActionListener(new TestExceptionDialog_btnExit_actionAdapter(this));
    getContentPane().add(btnTest, null);
    getContentPane().add(btnExit);
  }

  /**
   * Closing the window exits the process directly; every other window event gets the default
   * handling.
   */
  protected void processWindowEvent(WindowEvent event) {
    switch (event.getID()) {
    case WindowEvent.WINDOW_CLOSING:
      System.exit(0);
      break;
    default:
      super.processWindowEvent(event);
      break;
    }
  }

  JButton btnExit = new JButton();


  /**
   * Each exception carries a cause, so the trace tree shows a nested cause node above the stack
   * frames.
   */
  public void showException() {
    ExceptionDialog.showDialog(
        new Exception("Test exception (" + (count++) + ")",
           new Exception("Cause exception")
        ));
  }

  public static void main(String[] args) {
     // The frame is created and shown on the event dispatch thread rather than the main thread.
     SwingUtilities.invokeLater(new Runnable() {
        public void run() {
           TestExceptionDialog testexceptiondialog = new TestExceptionDialog();
           testexceptiondialog.pack();
           testexceptiondialog.show();
        }
     });
  }


  public void btnTest_actionPerformed(ActionEvent e) {
    showException();
  }

  public void btnExit_actionPerformed(ActionEvent e) {
    System.exit(0);
  }
}
