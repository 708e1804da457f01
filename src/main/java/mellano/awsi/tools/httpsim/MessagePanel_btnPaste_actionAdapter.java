/*
 * Passes each action event from the paste button, where jbInit registers it, to
 * MessagePanel.btnPaste_actionPerformed.
 */
package mellano.awsi.tools.httpsim;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessagePanel_btnPaste_actionAdapter implements ActionListener {
    private MessagePanel adaptee;

    MessagePanel_btnPaste_actionAdapter(MessagePanel adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        adaptee.btnPaste_actionPerformed(e);
    }
}
