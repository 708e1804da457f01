/*
 * Passes each action event from the open-file button, where jbInit registers it, to
 * MessagePanel.btnOpen_actionPerformed.
 */
package mellano.awsi.tools.httpsim;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessagePanel_btnOpen_actionAdapter implements ActionListener {
    private MessagePanel adaptee;

    MessagePanel_btnOpen_actionAdapter(MessagePanel adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        adaptee.btnOpen_actionPerformed(e);
    }
}
