/*
 * Passes each action event from the view combo box, where jbInit registers it, to
 * MessagePanel.cbView_actionPerformed.
 */
package mellano.awsi.tools.httpsim;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MessagePanel_cbView_actionAdapter implements ActionListener {
    private MessagePanel adaptee;

    MessagePanel_cbView_actionAdapter(MessagePanel adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        adaptee.cbView_actionPerformed(e);
    }
}
