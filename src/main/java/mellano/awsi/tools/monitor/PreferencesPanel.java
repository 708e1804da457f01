/*
 * Builds a scrollable form for the monitor's stored preferences. Each control's initial value
 * comes from PreferencesData, and values go back only through save, except the look and feel,
 * which is written and applied as soon as its combo changes. Focus entering an editing control
 * marks the view as changed and enables Save and Revert. Save copies every field into
 * PreferencesData, validates and persists it, while Revert and the No answer on close reload the
 * stored values. The owner calls open when showing the panel, and close removes it from its
 * father, first asking whether to save pending changes.
 */
package mellano.awsi.tools.monitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
* Purpose:<br>
* This component enables editing of the monitor's preferences<br>
*<br>
*/

public class PreferencesPanel
	extends JPanel
	implements FocusListener
	{
	/**
	 * Container the panel is removed from on close; its topmost ancestor is the window that gets
	 * re-skinned when the look and feel changes.
	 */
	private JComponent father = null;
	private JTextField listenPortTextField = null;
	private JTextField targetHostTextField = null;
	private JTextField targetPortTextField = null;
	private JTextField testNumberOfMessagesTextField = null;
	private JCheckBox testSequentialModeCheckBox = null;
	private JTextField testDelayTextField = null;
	private JCheckBox testShowDialogCheckBox = null;
	private JCheckBox showHeadersCheckBox = null;
	private JComboBox viewTypeComboBox = null;
	private JComboBox viewFontComboBox = null;
	private JTextField saveMessageDirectoryTextField = null;
	private JComboBox lookAndFeelComboBox = null;
	private JButton saveButton = null;
	private JButton revertButton = null;
	/**
	 * Created after the Browse listener is registered but still inside the constructor, so it
	 * exists before any click can reach that listener.
	 */
	private JFileChooser saveMessageDirectoryChooser = null;
	/**
	 * Set together with enabling Save and Revert, and cleared together with disabling them; close
	 * uses it to decide whether to ask about saving.
	 */
	private boolean viewIsChanged = false;
	/**
	 * True from open until close has removed the panel; a cancelled or failed close leaves it
	 * true.
	 */
	private boolean isOn = false;

	//===========================================================
	public boolean isOn()
		{
		return isOn;
		}
	//===========================================================

	public PreferencesPanel(JComponent father)
		{
		super(new BorderLayout());

		this.father = father;
		setLayout(new BorderLayout());
		// Outer panel holding the centred form and, along its south edge, the Close button; the
		// whole of it sits inside the scroll pane.
		JPanel superPanel = new JPanel(new BorderLayout());
		JPanel mainPanel = new JPanel();
		superPanel.add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(new GridBagLayout());

		JPanel mainTopPanel = new JPanel();
		JPanel tcpMonitorPanel = new JPanel();
		JPanel mainBottomPanel = new JPanel();

		mainTopPanel.setLayout(new BoxLayout(mainTopPanel, BoxLayout.X_AXIS));
		mainBottomPanel.setLayout(new BoxLayout(mainBottomPanel, BoxLayout.X_AXIS));

		add(new JScrollPane(superPanel), BorderLayout.CENTER);

		// One constraints object is shared by every GridBag add below; gridwidth REMAINDER makes
		// each component end its row, so components stack one per row in the order they are added.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(mainTopPanel, gridBagConstraints);
		// Rigid areas 50 pixels tall separate the three sections vertically.
		mainPanel.add(Box.createRigidArea(new Dimension(1, 50)),gridBagConstraints);
		mainPanel.add(tcpMonitorPanel, gridBagConstraints);
		mainPanel.add(Box.createRigidArea(new Dimension(1, 50)),gridBagConstraints);
		mainPanel.add(mainBottomPanel, gridBagConstraints);

		JPanel tmpPanel;
		JPanel commonPanel = new JPanel();
		TitledBorder commonPanelTitle = new TitledBorder("Common");
		commonPanelTitle.setTitleColor(Color.blue);
		commonPanel.setBorder(commonPanelTitle);
		mainTopPanel.add(commonPanel);

		// commonPanel keeps JPanel's default flow layout, which ignores the constraints passed
		// with its combo.
		commonPanel.add(new JLabel("Look and feel: "));
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER; //end row
		// The stored class name is matched against each installed look and feel to pick the
		// initial entry; with no match selectedIndex stays -1 and the combo starts with nothing
		// selected.
		UIManager.LookAndFeelInfo[] lnfInfos = UIManager.getInstalledLookAndFeels();
		String lnfClassName = PreferencesData.getStringProperty("LOOK_AND_FEEL");
		int selectedIndex = -1;
		// Wraps an installed look and feel so the combo shows its display name while the class
		// name stays reachable for storing.
		final class MyLnfInfo
			{
			private UIManager.LookAndFeelInfo lnfInfo;

			//---------------------------------------------------
			public MyLnfInfo(UIManager.LookAndFeelInfo lnfInfo)
				{
				this.lnfInfo = lnfInfo;
				}
			//---------------------------------------------------

			public String toString()
				{
				return lnfInfo.getName();
				}

			} // class MyLnfInfo

		MyLnfInfo[] myLnfInfos = new MyLnfInfo[lnfInfos.length];
		for(int i = 0; i < myLnfInfos.length; i++)
			{
			myLnfInfos[i] = new MyLnfInfo(lnfInfos[i]);
			if(lnfClassName.equals(lnfInfos[i].getClassName())) selectedIndex = i;
			}

		lookAndFeelComboBox = new JComboBox(myLnfInfos);
		// The selection is set before the action listener is attached, so building the panel
		// neither writes the preference nor re-skins the window.
		lookAndFeelComboBox.setSelectedIndex(selectedIndex);
		commonPanel.add(lookAndFeelComboBox, gridBagConstraints);
		lookAndFeelComboBox.addFocusListener(this);
		// Writes the chosen class name straight into PreferencesData and applies it at once
		// without enabling Save; it reaches storage only through a later save, and a reload by
		// Revert or by No on close undoes it.
		lookAndFeelComboBox.addActionListener(new ActionListener()
			{
			//-----------------------------------------------------
			public void actionPerformed(ActionEvent event)
				{
				MyLnfInfo myLnfInfo = (MyLnfInfo)lookAndFeelComboBox.getSelectedItem();
				PreferencesData.updateFrom("LOOK_AND_FEEL", myLnfInfo.lnfInfo.getClassName());
				updateLookAndFeel();
				}
			//-----------------------------------------------------
			});

		JPanel adminPanel = new JPanel();
		TitledBorder adminPanelTitle = new TitledBorder("Admin");
		adminPanelTitle.setTitleColor(Color.blue);
		adminPanel.setBorder(adminPanelTitle);
		adminPanel.setLayout(new GridBagLayout());
		mainTopPanel.add(Box.createRigidArea(new Dimension(120, 1)));
		mainTopPanel.add(adminPanel);

		// Each field row is its own GridBag panel holding a label and a five-column text field;
		// the field's focus accelerator moves focus to it with Alt and the same letter the label
		// underlines.
		tmpPanel = new JPanel(new GridBagLayout());
		adminPanel.add(tmpPanel, gridBagConstraints);
		JLabel listenPortLabel;
		tmpPanel.add(listenPortLabel = new JLabel("Listen port: "));
		listenPortLabel.setDisplayedMnemonic('L');
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER; //end row
		tmpPanel.add(listenPortTextField = new JTextField(
							PreferencesData.getStringProperty("LISTEN_PORT"),
							5),
						 gridBagConstraints);
		listenPortTextField.setFocusAccelerator('L');
		// Every editing control registers this panel as its focus listener; apart from Browse,
		// focusGained is the only place viewIsChanged becomes true.
		listenPortTextField.addFocusListener(this);
		adminPanel.add(Box.createRigidArea(new Dimension(1, 5)), gridBagConstraints);

		tmpPanel = new JPanel(new GridBagLayout());
		adminPanel.add(tmpPanel, gridBagConstraints);
		JLabel targetHostLabel;
		tmpPanel.add(targetHostLabel = new JLabel("Target host: "));
		targetHostLabel.setDisplayedMnemonic('h');
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER; //end row
		tmpPanel.add(targetHostTextField = new JTextField(
							PreferencesData.getStringProperty("TARGET_HOST"),
							5),
						 gridBagConstraints);
		targetHostTextField.setFocusAccelerator('h');
		targetHostTextField.addFocusListener(this);
		adminPanel.add(Box.createRigidArea(new Dimension(1, 5)), gridBagConstraints);

		tmpPanel = new JPanel(new GridBagLayout());
		adminPanel.add(tmpPanel, gridBagConstraints);
		JLabel targetPortLabel;
		tmpPanel.add(targetPortLabel = new JLabel("Target port: "));
		targetPortLabel.setDisplayedMnemonic('T');
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER; //end row
		tmpPanel.add(targetPortTextField = new JTextField(
							PreferencesData.getStringProperty("TARGET_PORT"),
							5),
						 gridBagConstraints);
		targetPortTextField.setFocusAccelerator('T');
		targetPortTextField.addFocusListener(this);
		adminPanel.add(Box.createRigidArea(new Dimension(1, 5)), gridBagConstraints);

		TitledBorder tcpMonitorPanelTitle = new TitledBorder("TCP/IP monitor");
		tcpMonitorPanelTitle.setTitleColor(Color.blue);
		tcpMonitorPanel.setBorder(tcpMonitorPanelTitle);
		tcpMonitorPanel.setLayout(new GridBagLayout());

		tmpPanel = new JPanel(new GridBagLayout());
		tcpMonitorPanel.add(tmpPanel, gridBagConstraints);
		tmpPanel.add(new JLabel("Message view type: "));
		// The stored VIEW_TYPE is selected by matching these exact strings; a stored value not in
		// the list leaves the first entry, Pseudocode, selected, and save writes back whichever
		// string is shown.
		Vector viewTypes = new Vector();
		viewTypes.add("Pseudocode");
		viewTypes.add("Plain View");
		viewTypes.add("Colored XML");
		tmpPanel.add(viewTypeComboBox = new JComboBox(viewTypes), gridBagConstraints);
		viewTypeComboBox.setSelectedItem(PreferencesData.getStringProperty("VIEW_TYPE"));
		viewTypeComboBox.addFocusListener(this);
		tcpMonitorPanel.add(Box.createRigidArea(new Dimension(1, 10)), gridBagConstraints);

		tmpPanel = new JPanel(new GridBagLayout());
		tcpMonitorPanel.add(tmpPanel, gridBagConstraints);
		tmpPanel.add(new JLabel("Message view font: "));
		// Same matching as the view type: an unknown stored font leaves Resolution dependant
		// selected.
		Vector viewFonts = new Vector();
		viewFonts.add("Resolution dependant");
		viewFonts.add("Large");
		viewFonts.add("Small");
		tmpPanel.add(viewFontComboBox = new JComboBox(viewFonts), gridBagConstraints);
		viewFontComboBox.setSelectedItem(PreferencesData.getStringProperty("VIEW_FONT"));
		viewFontComboBox.addFocusListener(this);
		tcpMonitorPanel.add(Box.createRigidArea(new Dimension(1, 10)), gridBagConstraints);

		tmpPanel = new JPanel(new GridBagLayout());
		tcpMonitorPanel.add(tmpPanel, gridBagConstraints);
		tmpPanel.add(showHeadersCheckBox = new JCheckBox("Show headers"), gridBagConstraints);
		// Boolean preferences are read with getBooleanProperty and written back by save as the
		// strings true or false.
		showHeadersCheckBox.setSelected(PreferencesData.getBooleanProperty("SHOW_HEADERS"));
		showHeadersCheckBox.setMnemonic('a');
		showHeadersCheckBox.addFocusListener(this);
		tcpMonitorPanel.add(Box.createRigidArea(new Dimension(1, 10)), gridBagConstraints);

		// This row lays out horizontally so the wide directory field, a 5-pixel gap and the Browse
		// button sit side by side; BoxLayout ignores the constraints passed with them.
		tmpPanel = new JPanel();
		tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.X_AXIS));
		tcpMonitorPanel.add(tmpPanel, gridBagConstraints);
		JLabel saveMessageDirectoryLabel;
		tmpPanel.add(saveMessageDirectoryLabel = new JLabel("Directory to save messages: "));
		saveMessageDirectoryLabel.setDisplayedMnemonic('D');
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER; //end row
		tmpPanel.add(saveMessageDirectoryTextField = new JTextField(
								 PreferencesData.getStringProperty("SAVE_MESSAGE_DIRECTORY"), 50),
						 gridBagConstraints);
		saveMessageDirectoryTextField.setFocusAccelerator('D');
		saveMessageDirectoryTextField.addFocusListener(this);
		tmpPanel.add(Box.createRigidArea(new Dimension(5, 1)), gridBagConstraints);
		JButton browseButton = new JButton("Browse", IconManager.browseIcon);
		browseButton.setMnemonic('B');
		// Approving a directory copies its absolute path into the text field and marks the view
		// changed, because choosing through the dialog does not pass through focusGained.
		browseButton.addActionListener( new ActionListener()
			{
			//-----------------------------------------------------
			public void actionPerformed(ActionEvent event)
				{
				if(saveMessageDirectoryChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION)
					{
					saveMessageDirectoryTextField.setText(
						saveMessageDirectoryChooser.getSelectedFile().getAbsolutePath());
					saveButton.setEnabled(true);
					revertButton.setEnabled(true);
					viewIsChanged = true;
					}
				}
			//-----------------------------------------------------
			});
		tmpPanel.add(browseButton, gridBagConstraints);
		tmpPanel.add(Box.createRigidArea(new Dimension(5, 1)), gridBagConstraints);
		tcpMonitorPanel.add(Box.createRigidArea(new Dimension(1, 5)), gridBagConstraints);
		saveMessageDirectoryChooser = new JFileChooser();
		saveMessageDirectoryChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
		saveMessageDirectoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		saveMessageDirectoryChooser.setApproveButtonText("OK");
		saveMessageDirectoryChooser.setApproveButtonToolTipText("Choose directory to save message files");
		// The chooser opens in the stored directory when one is set; otherwise it keeps its
		// default starting directory.
		String saveMessageDirectory = PreferencesData.getStringProperty("SAVE_MESSAGE_DIRECTORY");
		if(saveMessageDirectory != null)
			saveMessageDirectoryChooser.setCurrentDirectory(new File(saveMessageDirectory));
		saveMessageDirectoryChooser.setDialogTitle("Choose directory to save message files");

		tcpMonitorPanel.add(Box.createRigidArea(new Dimension(1, 10)), gridBagConstraints);
		JPanel messageTestPanel = new JPanel();
		tcpMonitorPanel.add(messageTestPanel, gridBagConstraints);
		tcpMonitorPanel.add(Box.createRigidArea(new Dimension(1, 5)), gridBagConstraints);
		messageTestPanel.setBorder(new TitledBorder("Message test"));
		messageTestPanel.setLayout(new GridBagLayout());

		tmpPanel = new JPanel(new GridBagLayout());
		messageTestPanel.add(tmpPanel, gridBagConstraints);
		tmpPanel.add(testShowDialogCheckBox = new JCheckBox("Show test dialog"), gridBagConstraints);
		testShowDialogCheckBox.setToolTipText("If checked - a dialog will appear each time you run test to allow changes of test parameters");
		testShowDialogCheckBox.setSelected(PreferencesData.getBooleanProperty("MSG_TEST_SHOW_DIALOG"));
		testShowDialogCheckBox.setMnemonic('g');
		testShowDialogCheckBox.addFocusListener(this);
		messageTestPanel.add(Box.createRigidArea(new Dimension(1, 10)), gridBagConstraints);

		tmpPanel = new JPanel(new GridBagLayout());
		messageTestPanel.add(tmpPanel, gridBagConstraints);
		JLabel testNumberOfMessagesLabel;
		tmpPanel.add(testNumberOfMessagesLabel = new JLabel("Test. Number of messages: "));
		testNumberOfMessagesLabel.setDisplayedMnemonic('N');
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER; //end row
		tmpPanel.add(testNumberOfMessagesTextField = new JTextField(
							 PreferencesData.getStringProperty("MSG_TEST_NUM_OF"), 5),
						 gridBagConstraints);
		testNumberOfMessagesTextField.setFocusAccelerator('N');
		testNumberOfMessagesTextField.addFocusListener(this);
		messageTestPanel.add(Box.createRigidArea(new Dimension(1, 5)), gridBagConstraints);

		tmpPanel = new JPanel(new GridBagLayout());
		messageTestPanel.add(tmpPanel, gridBagConstraints);
		tmpPanel.add(testSequentialModeCheckBox = new JCheckBox("Test. Use sequential mode"),
					 gridBagConstraints);
		testSequentialModeCheckBox.setSelected(PreferencesData.getBooleanProperty("MSG_TEST_SEQUENTIAL_MODE"));
		testSequentialModeCheckBox.setMnemonic('q');
		testSequentialModeCheckBox.addFocusListener(this);
		messageTestPanel.add(Box.createRigidArea(new Dimension(1, 10)), gridBagConstraints);

		tmpPanel = new JPanel(new GridBagLayout());
		messageTestPanel.add(tmpPanel, gridBagConstraints);
		JLabel testDelayLabel;
		tmpPanel.add(testDelayLabel = new JLabel("Delay between messages [msec]: "));
		testDelayLabel.setDisplayedMnemonic('E');
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER; //end row
		tmpPanel.add(testDelayTextField = new JTextField(
							 PreferencesData.getStringProperty("MSG_TEST_DELAY"), 5),
						 gridBagConstraints);
		testDelayTextField.setFocusAccelerator('E');
		testDelayTextField.addFocusListener(this);
		messageTestPanel.add(Box.createRigidArea(new Dimension(1, 5)), gridBagConstraints);

		// Save and Revert start disabled and are enabled together when focus enters an editing
		// control or Browse picks a directory.
		saveButton = new JButton("Save", IconManager.saveIcon);
		saveButton.setDisabledIcon(IconManager.saveIconDisabled);
		saveButton.setMnemonic('S');
		saveButton.addActionListener(new ActionListener()
			{
			//-----------------------------------------------------
			public void actionPerformed(ActionEvent event)
				{save();}
			//-----------------------------------------------------
			});
		mainBottomPanel.add(saveButton);
		saveButton.setEnabled(false);

		mainBottomPanel.add(Box.createRigidArea(new Dimension(50, 0)));
		revertButton = new JButton("Revert", IconManager.revertIcon);
		revertButton.setDisabledIcon(IconManager.revertIconDisabled);
		revertButton.setMnemonic('R');
		// Discards unsaved edits, including a look and feel already applied, by reloading stored
		// preferences, re-skinning the window and copying the reloaded values back into every
		// control.
		revertButton.addActionListener(new ActionListener()
			{
			//-----------------------------------------------------
			public void actionPerformed(ActionEvent event)
				{
				PreferencesData.load();
				updateLookAndFeel();
				refreshView();
				revertButton.setEnabled(false);
				saveButton.setEnabled(false);
				viewIsChanged = false;
				}
			//-----------------------------------------------------
			});
		mainBottomPanel.add(revertButton);
		revertButton.setEnabled(false);

		mainBottomPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		JButton closeButton = new JButton("Close", IconManager.closeIcon);
		closeButton.setMnemonic('C');
		closeButton.addActionListener(new ActionListener()
			{
			//-----------------------------------------------------
			public void actionPerformed(ActionEvent event)
				{close();}
			//-----------------------------------------------------
			});
		// The Close button goes at the east side of a full-width strip, so it sits at the bottom
		// right, apart from Save and Revert.
		tmpPanel = new JPanel(new BorderLayout());
		tmpPanel.add(closeButton, BorderLayout.EAST);
		superPanel.add(tmpPanel, BorderLayout.SOUTH);
		}

	//===========================================================
	public void open()
		{
		// Reloads the controls from PreferencesData each time the panel is shown, so values stored
		// since construction appear.
		isOn = true;
		refreshView();
		}
	//===========================================================

	//===========================================================
	private void refreshView()
		{
		// Copies every stored value back into its control; the changed flag and the buttons are
		// left as they are, for callers to handle.
		listenPortTextField.setText(PreferencesData.getStringProperty("LISTEN_PORT"));
		targetHostTextField.setText(PreferencesData.getStringProperty("TARGET_HOST"));
		targetPortTextField.setText(PreferencesData.getStringProperty("TARGET_PORT"));
		testNumberOfMessagesTextField.setText(PreferencesData.getStringProperty("MSG_TEST_NUM_OF"));
		testSequentialModeCheckBox.setSelected(PreferencesData.getBooleanProperty("MSG_TEST_SEQUENTIAL_MODE"));
		testDelayTextField.setText(PreferencesData.getStringProperty("MSG_TEST_DELAY"));
		testShowDialogCheckBox.setSelected(PreferencesData.getBooleanProperty("MSG_TEST_SHOW_DIALOG"));
		showHeadersCheckBox.setSelected(PreferencesData.getBooleanProperty("SHOW_HEADERS"));
		viewTypeComboBox.setSelectedItem(PreferencesData.getStringProperty("VIEW_TYPE"));
		viewFontComboBox.setSelectedItem(PreferencesData.getStringProperty("VIEW_FONT"));
		saveMessageDirectoryTextField.setText(
			PreferencesData.getStringProperty("SAVE_MESSAGE_DIRECTORY"));
		UIManager.LookAndFeelInfo[] lnfInfos = UIManager.getInstalledLookAndFeels();
		String lnfClassName = PreferencesData.getStringProperty("LOOK_AND_FEEL");
		int selectedIndex = -1;
		// The combo entries were built in the order of the installed look and feels. Selecting
		// fires the combo's listener, which re-skins the whole window, so only a different entry
		// is selected.
		for(int i = 0; i < lnfInfos.length && i < lookAndFeelComboBox.getItemCount(); i++)
			if(lnfClassName.equals(lnfInfos[i].getClassName())) selectedIndex = i;
		// A stored class that matches no installed look and feel leaves the current selection
		// unchanged.
		if(selectedIndex >= 0 && selectedIndex != lookAndFeelComboBox.getSelectedIndex())
			lookAndFeelComboBox.setSelectedIndex(selectedIndex);
		}
	//===========================================================

	//===========================================================
	private boolean save()
		{
		// Copies every field except the look and feel, which its combo already wrote, into
		// PreferencesData before validation, so validateProperties checks the values as typed.
		PreferencesData.updateFrom("LISTEN_PORT", listenPortTextField.getText());
		PreferencesData.updateFrom("TARGET_HOST", targetHostTextField.getText());
		PreferencesData.updateFrom("TARGET_PORT", targetPortTextField.getText());
		PreferencesData.updateFrom("MSG_TEST_NUM_OF", testNumberOfMessagesTextField.getText());
		PreferencesData.updateFrom("MSG_TEST_DELAY", testDelayTextField.getText());
		PreferencesData.updateFrom("MSG_TEST_SEQUENTIAL_MODE",
									(new Boolean(testSequentialModeCheckBox.isSelected())).toString());
		PreferencesData.updateFrom("MSG_TEST_SHOW_DIALOG",
									(new Boolean(testShowDialogCheckBox.isSelected())).toString());
		PreferencesData.updateFrom("SHOW_HEADERS",
									(new Boolean(showHeadersCheckBox.isSelected())).toString());
		PreferencesData.updateFrom("VIEW_TYPE",
									(String)viewTypeComboBox.getSelectedItem());
		PreferencesData.updateFrom("VIEW_FONT",
									(String)viewFontComboBox.getSelectedItem());
		PreferencesData.updateFrom("SAVE_MESSAGE_DIRECTORY",
									saveMessageDirectoryTextField.getText());
		// On a validation error the in-memory preferences are reloaded from storage, discarding
		// what was just copied in, while the controls keep the typed text; false tells close to
		// keep the panel open.
		if(!validateAndSave())
			{
			// Revert
			PreferencesData.load();
			return false;
			}
		return true;
		}
	//===========================================================

	//===========================================================
	public void close()
		{
		// The user is asked only when something has been marked changed; otherwise the panel is
		// removed at once.
		if(viewIsChanged)
			{
			// Closing this dialog without choosing matches none of the cases, so it falls through
			// to removal with the edits left unsaved.
			switch(JOptionPane.showConfirmDialog(null, "Save preferences?",
												 "Save preferences?",
												 JOptionPane.YES_NO_CANCEL_OPTION,
												 JOptionPane.QUESTION_MESSAGE))
				{
				// No discards the edits: stored values are reloaded and the window re-skinned in
				// case an unsaved look and feel had been applied.
				case JOptionPane.NO_OPTION:
					PreferencesData.load();
					updateLookAndFeel();
					viewIsChanged = false;
					break;

				// Cancel keeps the panel open with its pending changes intact.
				case JOptionPane.CANCEL_OPTION:
					return;

				// Yes saves, and the panel stays open when validation fails so the value can be
				// corrected.
				case JOptionPane.YES_OPTION:
					if(!save()) return;
					break;
				}
			}

		father.remove(this);
		// isOn drops to false only on this path, after the panel has been taken out of its father.
		isOn = false;
		}
	//===========================================================

	//===========================================================
	private boolean validateAndSave()
		{
		// validateProperties reports the name of an offending property, or null when all pass; on
		// a name the error dialog is shown and nothing is persisted.
		String wrongPropertyName = PreferencesData.validateProperties();
		if(wrongPropertyName != null)
			{
			JOptionPane.showConfirmDialog(null,
										  "Wrong value entered for " + wrongPropertyName,
										  "Error",
										  JOptionPane.DEFAULT_OPTION,
										  JOptionPane.ERROR_MESSAGE);
			return false;
			}
		// After persisting, Save and Revert go back to disabled and the changed flag clears,
		// restoring the idle state.
		PreferencesData.save();
		revertButton.setEnabled(false);
		saveButton.setEnabled(false);

		viewIsChanged = false;

		return true;
		}
	//===========================================================

	//===========================================================
	private void updateLookAndFeel()
		{
		PreferencesData.switchToCurrentLookAndFeel();
		// Walks up from father to the topmost container and re-skins that whole tree; the cast
		// requires the top container to be an AWSIMonitor.
		Container rootWindow = father;
		while(rootWindow.getParent() != null) rootWindow = rootWindow.getParent();
		SwingUtilities.updateComponentTreeUI((AWSIMonitor)rootWindow);
		}
	//===========================================================

	//===========================================================
	public void finalize()
		{
		// Runs when the garbage collector finalizes the panel, validating and, if valid,
		// persisting whatever PreferencesData then holds.
		validateAndSave();
		}
	//===========================================================

	//===========================================================
    public void focusGained(FocusEvent e)
		{
		// Focus entering any registered control counts as a change, whether or not its value is
		// edited afterwards.
		saveButton.setEnabled(true);
	    revertButton.setEnabled(true);
	    viewIsChanged = true;
		}
	//===========================================================

	//===========================================================
    public void focusLost(FocusEvent e)
		{
		}
	//===========================================================

	}
