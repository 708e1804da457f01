/*
 * Forwards Test button clicks from the listener interface to the owning TestExceptionDialog's
 * btnTest_actionPerformed handler, which opens a dialog.
 */
package mellano.awsi.tools.edialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TestExceptionDialog_btnTest_actionAdapter implements ActionListener {
  private TestExceptionDialog adaptee;
  TestExceptionDialog_btnTest_actionAdapter(TestExceptionDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnTest_actionPerformed(e);
  }
}
