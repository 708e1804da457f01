/*
 * Passes each action event from the copy button, where jbInit registers it, to
 * MessagePanel.btnCopy_actionPerformed.
 */
package mellano.awsi.tools.httpsim;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessagePanel_btnCopy_actionAdapter implements ActionListener {
    private MessagePanel adaptee;

    MessagePanel_btnCopy_actionAdapter(MessagePanel adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        adaptee.btnCopy_actionPerformed(e);
    }
}
