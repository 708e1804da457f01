/*
 * Forwards Close button clicks from the listener interface to the owning ExceptionDialog's
 * btnClose_actionPerformed handler method.
 */
package mellano.awsi.tools.edialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExceptionDialog_btnClose_actionAdapter implements ActionListener {
  private ExceptionDialog adaptee;
  ExceptionDialog_btnClose_actionAdapter(ExceptionDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnClose_actionPerformed(e);
  }
}
