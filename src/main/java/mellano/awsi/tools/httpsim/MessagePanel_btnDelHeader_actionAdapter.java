/*
 * Passes each action event from the remove-header button, where jbInit registers it, to
 * MessagePanel.btnDelHeader_actionPerformed.
 */
package mellano.awsi.tools.httpsim;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessagePanel_btnDelHeader_actionAdapter implements ActionListener {
    private MessagePanel adaptee;

    MessagePanel_btnDelHeader_actionAdapter(MessagePanel adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        adaptee.btnDelHeader_actionPerformed(e);
    }
}
