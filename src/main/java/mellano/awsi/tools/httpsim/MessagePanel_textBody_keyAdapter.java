/*
 * Passes each keyTyped event from the body text pane to MessagePanel.textBody_keyTyped, which
 * marks the body as edited.
 */
package mellano.awsi.tools.httpsim;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class MessagePanel_textBody_keyAdapter extends KeyAdapter {
    private MessagePanel adaptee;

    MessagePanel_textBody_keyAdapter(MessagePanel adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        adaptee.textBody_keyTyped(e);
    }
}
