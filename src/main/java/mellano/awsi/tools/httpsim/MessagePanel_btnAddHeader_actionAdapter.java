/*
 * Passes each action event from the add-header button, where jbInit registers it, to
 * MessagePanel.btnAddHeader_actionPerformed.
 */
package mellano.awsi.tools.httpsim;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessagePanel_btnAddHeader_actionAdapter implements ActionListener {
    private MessagePanel adaptee;

    MessagePanel_btnAddHeader_actionAdapter(MessagePanel adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        adaptee.btnAddHeader_actionPerformed(e);
    }
}
