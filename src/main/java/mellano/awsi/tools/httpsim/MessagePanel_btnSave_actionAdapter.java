/*
 * Passes each action event from the save-file button, where jbInit registers it, to
 * MessagePanel.btnSave_actionPerformed.
 */
package mellano.awsi.tools.httpsim;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessagePanel_btnSave_actionAdapter implements ActionListener {
    private MessagePanel adaptee;

    MessagePanel_btnSave_actionAdapter(MessagePanel adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        adaptee.btnSave_actionPerformed(e);
    }
}
