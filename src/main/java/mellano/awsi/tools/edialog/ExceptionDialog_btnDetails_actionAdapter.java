/*
 * Forwards Details button clicks from the listener interface to the owning ExceptionDialog's
 * btnDetails_actionPerformed handler method, which toggles the trace.
 */
package mellano.awsi.tools.edialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExceptionDialog_btnDetails_actionAdapter implements ActionListener {
  private ExceptionDialog adaptee;
  ExceptionDialog_btnDetails_actionAdapter(ExceptionDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.btnDetails_actionPerformed(e);
  }
}
