/*
 * Forwards Exit button clicks from the listener interface to the owning TestExceptionDialog's
 * btnExit_actionPerformed handler, which exits.
 */
package mellano.awsi.tools.edialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TestExceptionDialog_btnExit_actionAdapter implements ActionListener {
  private TestExceptionDialog adaptee;
  TestExceptionDialog_btnExit_actionAdapter(TestExceptionDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnExit_actionPerformed(e);
  }
}
