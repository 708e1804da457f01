package mellano.awsi.tools.httpsim;

import java.awt.Dimension;

import javax.swing.SwingUtilities;

/**
 * Starts the HTTP simulator: shows its main frame.
 */
public class Main {
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MainFrame frame = new MainFrame();
				frame.setSize(new Dimension(800, 600));
				frame.setVisible(true);
			}
		});
	}
}
