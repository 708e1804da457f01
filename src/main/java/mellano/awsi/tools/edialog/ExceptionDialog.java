/*
 * Shows a Throwable to the user as a dialog with an error icon, a message line and a Close/Show
 * Details button row, over a collapsible stack-trace tree. The static showDialog methods build a
 * modal, ownerless dialog and show it. The constructor lays out the components, fills in the
 * title, message and trace, centres the window and then collapses the details. The two buttons
 * reach this class through small listener adapter classes. Those adapters call
 * btnClose_actionPerformed and btnDetails_actionPerformed, which hide the dialog or toggle the
 * trace panel and repack.
 */
package mellano.awsi.tools.edialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Exception dialog showing an error message and an expandable stack trace.
 * To show the dialog from an exception handler, use the <i>showDialog</i> method.
 * Example:
 * <pre>
 *  try
 *  {
 *      doWork();
 *  }
 *  catch (Exception e)
 *  {
 *      ExceptionDialog.showDialog(e, "Error during work");
 *  }
 * </pre>
 */
public class ExceptionDialog extends JDialog {
	/**
	 * Loaded once when the class initialises, from resources next to this class's package; any of
	 * these may be null if its image cannot be loaded.
	 */
	public final static ImageIcon errorIcon		= getIcon("error.png");
	public final static ImageIcon closeIcon		= getIcon("close.png");
	public final static ImageIcon downIcon		= getIcon("down.png");
	public final static ImageIcon upIcon		= getIcon("up.png");
	public final static ImageIcon exceptionIcon	= getIcon("exception.png");
	public final static ImageIcon exceptionOpenIcon	= getIcon("exceptionOpen.png");
	public final static ImageIcon lineIcon		= getIcon("line.png");

	/**
	 * The dialog is modal, so show() blocks until the user closes or hides it. Null title or
	 * message fall back to defaults in setException.
	 */
	public static void showDialog(Throwable t, String title, String message) {
		ExceptionDialog dialog = new ExceptionDialog(null, t, title, message, true);
		dialog.show();
	}

	public static void showDialog(Throwable t, String title) {
		showDialog(t, title, null);
	}

	public static void showDialog(Throwable t) {
		showDialog(t, null, null);
	}

	/**
	 * getResource resolves the name relative to this class's package. A missing resource or a load
	 * failure is caught, a warning is printed, and null is returned instead of stopping class
	 * initialisation.
	 */
	private static ImageIcon getIcon(String iconName) {
		ImageIcon res = null;
		try {
			res = new ImageIcon(ExceptionDialog.class.getResource(iconName));
		}catch (Throwable t) {
			System.err.println("Warning! Cannot load icon " + iconName);
		}
		return res;
	}

	JPanel tracePanelContainer = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JButton btnClose = new JButton();
	Border border1 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel basePanel = new JPanel();
	BorderLayout borderLayout3 = new BorderLayout();
	JPanel panelMessage = new JPanel();
	JLabel labelMessage = new JLabel();
	JButton btnDetails = new JButton();
	JPanel panelButtons = new JPanel();
	BorderLayout borderLayout5 = new BorderLayout();
	TracePanel tracePanel = new TracePanel();
	Border border3 = BorderFactory.createEmptyBorder(0,15,0,0);
	Border border2 = BorderFactory.createEmptyBorder(0,15,0,0);
	FlowLayout flowLayout1 = new FlowLayout();
	Border border4 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));

  /**
   * Any exception during setup is only printed, so construction always completes and the caller
   * still gets a dialog object. Steps run in order: the components must exist before setException
   * fills them, and pack must run before the size is read for centring.
   */
  public ExceptionDialog(Frame owner, Throwable t, String title, String msg, boolean modal) {
	  super(owner, modal);
	  try  {
		  setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		  jbInit();
		  setException(t, title, msg);
		  pack();

		  // position the popup at the center of screen
		  Dimension ssz = Toolkit.getDefaultToolkit().getScreenSize();
		  Dimension dsz = this.getSize();
		  // The size is clamped to the screen so the offsets never go negative. For example, a
		  // 1920x1080 screen and a 420x520 dialog give the location (750, 280).
		  if (dsz.height > ssz.height) dsz.height = ssz.height;
		  if (dsz.width > ssz.width) dsz.width = ssz.width;
		  setLocation((ssz.width - dsz.width)/2, (ssz.height - dsz.height)/2);
		  // Centring used the expanded size. Collapsing repacks to a smaller size but keeps the
		  // same top-left corner.
		  setDetailsVisible(false);
	  }
	  catch (Exception exception) {
		  exception.printStackTrace();
	  }
  }

  /**
   * Creates a modal dialog without owner for an empty exception.
   */
  public ExceptionDialog() {
	  this(null, null, null, null, true);
  }

  /**
   * The content pane puts the message and button panels at NORTH and the trace container at
   * CENTER. Only the CENTER part is hidden and shown by setDetailsVisible.
   */
  private void jbInit() throws Exception {
    border2 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140)),BorderFactory.createEmptyBorder(0,15,0,0));
    border3 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
    tracePanelContainer.setLayout(borderLayout1);
    btnClose.setMnemonic('C');
    btnClose.setSelected(true);
    btnClose.setIcon(closeIcon);
    btnClose.setText("Close");
    btnClose.addActionListener(new ExceptionDialog_btnClose_actionAdapter(this));
    getContentPane().setLayout(borderLayout2);
    basePanel.setLayout(borderLayout3);
    labelMessage.setBorder(null);
    labelMessage.setHorizontalAlignment(SwingConstants.LEFT);
    labelMessage.setIcon(errorIcon);
    labelMessage.setIconTextGap(8);
    labelMessage.setText("Error message");
    btnDetails.setMnemonic('D');
    btnDetails.setIcon(downIcon);
    btnDetails.setText("Show Details");
    btnDetails.addActionListener(new ExceptionDialog_btnDetails_actionAdapter(this));
    panelMessage.setLayout(borderLayout5);
    panelMessage.setBorder(BorderFactory.createEtchedBorder());
    panelMessage.setPreferredSize(new Dimension(400, 50));
    tracePanelContainer.setBorder(border4);
    tracePanelContainer.setPreferredSize(new Dimension(400, 400));
    panelButtons.setLayout(flowLayout1);
    flowLayout1.setAlignment(FlowLayout.LEFT);
    getContentPane().add(tracePanelContainer, BorderLayout.CENTER);
    tracePanelContainer.add(tracePanel, BorderLayout.CENTER);
    basePanel.add(panelMessage, BorderLayout.CENTER);
    basePanel.add(panelButtons, BorderLayout.SOUTH);
    panelButtons.setBorder(border3);
    panelButtons.add(btnClose);
    panelButtons.add(btnDetails);
    getContentPane().add(basePanel, BorderLayout.NORTH);
    panelMessage.setBorder(border2);
    panelMessage.add(labelMessage, BorderLayout.CENTER);
  }

  /**
   * Null arguments get defaults: a null Throwable becomes a fresh Exception, a null title becomes
   * its class name (e.g. java.lang.Exception), and a null message becomes getMessage(), which may
   * itself be null and leave the label empty.
   */
  public void setException(Throwable t, String title, String message) {
	  if (t == null) t = new Exception();
	  if (title == null) title = t.getClass().getName();
	  if (message == null) message = t.getMessage();
	  setTitle(title);
	  labelMessage.setText(message);
	  tracePanel.setException(t);
  }

  public void setException(Throwable t, String title) { setException(t, title, null); }
  public void setException(Throwable t) { setException(t, null, null); }
  public Throwable getException() { return null; }
  public String getMessage() { return labelMessage.getText(); }

  /**
   * Hides the dialog, which ends the blocking show() of a modal dialog.
   */
  public void btnClose_actionPerformed(ActionEvent e) {
	  setVisible(false);
  }

  /**
   * pack() runs in finally so the window is resized to fit whether the trace panel was just shown
   * or hidden.
   */
  protected void setDetailsVisible(boolean visible) {
	  try {
		  if (visible) {
			  btnDetails.setIcon(upIcon);
			  btnDetails.setText("Hide Details");
			  tracePanelContainer.setVisible(true);
		  }else {
			  btnDetails.setIcon(downIcon);
			  btnDetails.setText("Show Details");
			  tracePanelContainer.setVisible(false);
		  }
	  }finally { pack(); }
  }

  /**
   * The current visibility of the trace container is the only toggle state; the button text and
   * icon follow from it.
   */
  public void btnDetails_actionPerformed(ActionEvent e) {
	  boolean detailsVisible = tracePanelContainer.isVisible();
	  setDetailsVisible(!detailsVisible);
  }
}
