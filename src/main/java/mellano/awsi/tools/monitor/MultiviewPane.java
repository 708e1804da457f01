/*
 * Shows one captured traffic entry in an editor pane, rendered through an XSL transformation that
 * is picked by the selected view, the font size box and the headers box. setViews loads four
 * transformation pools for each view into the transformers map, keyed by file name, and fills the
 * combo; resetView rebuilds the same key from the current choices and renders rawData with it, or
 * falls back to plain text. addEntry and clean replace rawData before rendering. Focus and mouse
 * listeners tell the parent traffic panel that this pane is active. A double click or the button
 * toggles full view through that panel.
 */
package mellano.awsi.tools.monitor;

import mellano.awsi.tools.edialog.ExceptionDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.text.Document;

/**
 * This class can present the selected entry using 
 * several different views.
 * For every view four transformations are loaded:
 * <view_name>_small_font_with_headers.xsl, <view_name>_small_font_without_headers.xsl,
 * <view_name>_large_font_with_headers.xsl and <view_name>_large_font_without_headers.xsl.
 */
public class MultiviewPane extends JPanel {

	/**
	 * Four characters long, which is why setViews and resetView cut exactly 4 characters when
	 * stripping it.
	 */
	private static final String XSL_EXTENTION = ".xsl";

	protected static final String largeFontFileSuffix = "_large_font";

	protected static final String smallFontFileSuffix = "_small_font";
	
	protected static final String withHeadersFileSuffix = "_with_headers";
	protected static final String withoutHeadersFileSuffix = "_without_headers";
	
	protected static final int largeFontSize = 18;

	protected static final int smallFontSize = 12;

	protected static final String waitMsg = "<html><br><b><font style=\"font-family:Arial;font-size:18px; color:blue; background-color:#ffcc00\">Waiting ..</font></b>";

	/**
	 * When the font preference is neither Large nor Small, a screen this wide or narrower gets the
	 * small font.
	 */
	protected static final int screenWidthThreshold = 1024;

	/**
	 * Entry currently shown; null means an empty pane. resetView renders it and getRawData reads
	 * its header.
	 */
	protected TrafficData rawData;

	/**
	 * Maps a full transformation file name, such as "v_small_font_with_headers.xsl", to its pool;
	 * setViews fills it and resetView only reads it.
	 */
	protected Map transformers = new Hashtable();

	protected ViewDesc[] views;

	protected boolean useLargeFont;
	
	protected boolean showHeaders;

	protected boolean isFullView;

	/**
	 * Cast to TrafficPanel wherever it is used; the listeners skip work while it is null, but
	 * switchToFullView needs it set.
	 */
	protected Object father;

	protected FocusListener focusListener;

	protected MouseListener mouseListener;

	protected Color activeBackgroundColor;

	protected Color inactiveBackgroundColor;
	
	/**
	 * Set only by keys typed while the pane is editable, and reset on every resetView.
	 */
	protected boolean changed;
	
	protected BorderLayout thisLayout = new BorderLayout();

	protected JPanel scrollPanel = new JPanel();

	protected BorderLayout scrollPaneLayout = new BorderLayout();

	protected ScrollPanelBorder scrollPanelBorder = new ScrollPanelBorder();

	protected JScrollPane scroll = new JScrollPane();
	
	protected JEditorPane textPane = new JEditorPane();
	
	protected JPanel buttonsLine = new JPanel();

	protected BorderLayout buttonsLineLayout = new BorderLayout();

	protected JComboBox viewCombo = new JComboBox();

	protected JButton fullViewButton = new JButton("Full view", IconManager.fullViewIcon);

	protected JCheckBox showLargeFontCheckBox = new JCheckBox("Large font");
	
	protected JCheckBox showHeadersCheckBox = new JCheckBox("Show headers");
	
	protected JPanel eastSubline = new JPanel();

	protected JPanel westSubline = new JPanel();

	public MultiviewPane() {
		try {
			jbInit();
			// The inactive colour is derived from the pane's default background after jbInit has
			// built it.
			this.activeBackgroundColor = textPane.getBackground();
			int rgb = this.activeBackgroundColor.getRGB();
			// shift the colour a few tones to get the inactive background
			rgb = (rgb & 0x00ffffff ) > 0x000f0f0f ? rgb - 0x000f0f0f : rgb + 0x000f0f0f;
			this.inactiveBackgroundColor = new Color(rgb);
			// An unset VIEW_FONT falls back to the default "Resolution dependant", which lands in
			// the screen-width branch.
			String useLargeFontPreference = PreferencesData.getStringProperty(PreferencesData.VIEW_FONT);
			if (useLargeFontPreference.equals(PreferencesData.VIEW_FONT_LARGE)) {
				this.useLargeFont = true;
				showLargeFontCheckBox.setSelected(true);
			} else if (useLargeFontPreference.equals(PreferencesData.VIEW_FONT_SMALL)) {
				this.useLargeFont = false;
				showLargeFontCheckBox.setSelected(false);
			}
			else {
				if (Toolkit.getDefaultToolkit().getScreenSize().getWidth() <= MultiviewPane.screenWidthThreshold) {
					this.useLargeFont = false;
					showLargeFontCheckBox.setSelected(false);
				}
				else {
					this.useLargeFont = true;
					showLargeFontCheckBox.setSelected(true);
				}
			}
			// Boolean.valueOf is true only for the text "true" in any case; the default is
			// "false".
			if (Boolean.valueOf(PreferencesData.getStringProperty(PreferencesData.SHOW_HEADERS))) {
				showHeadersCheckBox.setSelected(true);
				showHeaders = true;
			}
			else {
				showHeadersCheckBox.setSelected(false);
				showHeaders = false;				
			}
			// Any focusable child gaining focus marks this pane as the active one in the traffic
			// panel.
			focusListener = new FocusListener() {
				public void focusGained(FocusEvent e) {
					if (father != null) {
						((TrafficPanel)father).setFocusToPanel(MultiviewPane.this);
					}
				}
				public void focusLost(FocusEvent e) {
				}
			};
			// Attached only to the buttons line: one click marks the pane active, and a click
			// count of 2 also toggles full view.
			mouseListener = new MouseListener() {
				public void mouseClicked(MouseEvent e) {
					if (father != null) {
						((TrafficPanel)father).setFocusToPanel(MultiviewPane.this);
						if (e.getClickCount() == 2) {
							switchToFullView();
						}
					}					
				}
				public void mouseEntered(MouseEvent e) {
				}
				public void mouseExited(MouseEvent e) {
				}
				public void mousePressed(MouseEvent e) {
				}
				public void mouseReleased(MouseEvent e) {
				}
			};
			buttonsLine.addMouseListener(mouseListener);
			// Must run after jbInit has added the children and after focusListener exists, since
			// it walks the component tree as it stands now.
			setFocusListener(this);
		}
		catch(Exception ex) {
			// Setup failures are shown in a dialog, not thrown, so the pane can be left partly
			// initialised.
			ExceptionDialog.showDialog(ex, "Cannot create request/response view");
		}
	}

	/**
	 * Component initializtion
	 */
	private void jbInit() throws Exception {
		this.setLayout(thisLayout);

		fullViewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				switchToFullView();
			}
		});

		// The combo and both check boxes re-render the current entry; resetView reads the boxes'
		// state itself.
		viewCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resetView(rawData);
			}
		});

		showLargeFontCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resetView(rawData);
			}
		});

		showHeadersCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resetView(rawData);
			}
		});

		buttonsLine.setLayout(buttonsLineLayout);

		// Typed keys are routed to textPane_keyTyped so edits can be tracked.
		textPane.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				textPane_keyTyped(e);
			}
		});

		eastSubline.add(fullViewButton, BorderLayout.EAST);
		westSubline.add(viewCombo, BorderLayout.EAST);
		westSubline.add(showLargeFontCheckBox, BorderLayout.CENTER);
		westSubline.add(showHeadersCheckBox, BorderLayout.WEST);
		buttonsLine.add(eastSubline, BorderLayout.EAST);
		buttonsLine.add(westSubline, BorderLayout.WEST);

		// The pane starts editable, showing the HTML wait message, until the first resetView makes
		// it read-only.
		textPane.setEditable(true);
		textPane.setContentType("text/html");
		textPane.setText(MultiviewPane.waitMsg);
		scroll.getViewport().add(textPane);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		scrollPanel.setLayout(scrollPaneLayout);
		scrollPanel.add(scroll);
		// The bevel border wraps this whole pane; setFocus flips it between raised and lowered.
		this.setBorder(scrollPanelBorder);

		this.add(buttonsLine, BorderLayout.NORTH);
		this.add(scrollPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Sets father (traffic panel)
	 * @param father father
	 */
	public void setFather(Object father) {
		this.father = father;
	}

	/**
	 * Sets views; if transformations cannot be loaded then shows an error dialog 
	 * @param views
	 */
	public void setViews(ViewDesc[] views) {
		if (views != null) {
			try {
				for (int i = 0; i < views.length; i++) {
					String xslFileName = views[i].getXslfile();
					// Views with no transformation file are still added to the combo and are later
					// shown as plain text.
					if (xslFileName != null && xslFileName.length() > 0) {
						// Example: "colored.XSL" is cut to "colored", then registered as
						// "colored_small_font_with_headers.xsl" and three more names built the
						// same way.
						if (xslFileName.toLowerCase().endsWith(XSL_EXTENTION)) {
							xslFileName = xslFileName.substring(0, xslFileName.length() - 4);
						}
						xslFileName = xslFileName.concat(smallFontFileSuffix + withHeadersFileSuffix + XSL_EXTENTION);
						transformers.put(xslFileName, new TransformationPool(xslFileName, getClass()));
						// Each step removes the suffix just appended, restoring the base name
						// before the next suffix is added.
						xslFileName = xslFileName.substring(0, xslFileName.length() - (smallFontFileSuffix + withHeadersFileSuffix + XSL_EXTENTION).length());
						xslFileName = xslFileName.concat(smallFontFileSuffix + withoutHeadersFileSuffix + XSL_EXTENTION);
						transformers.put(xslFileName, new TransformationPool(xslFileName, getClass()));
						xslFileName = xslFileName.substring(0, xslFileName.length() - (smallFontFileSuffix + withoutHeadersFileSuffix + XSL_EXTENTION).length());
						xslFileName = xslFileName.concat(largeFontFileSuffix + withHeadersFileSuffix + XSL_EXTENTION);
						transformers.put(xslFileName, new TransformationPool(xslFileName, getClass()));
						xslFileName = xslFileName.substring(0, xslFileName.length() - (largeFontFileSuffix + withHeadersFileSuffix + XSL_EXTENTION).length());
						xslFileName = xslFileName.concat(largeFontFileSuffix + withoutHeadersFileSuffix + XSL_EXTENTION);
						transformers.put(xslFileName, new TransformationPool(xslFileName, getClass()));
					}
					viewCombo.addItem(views[i]);
				}				
			}
			catch(Exception ex) {
				ExceptionDialog.showDialog(ex, "Could not load transformations");
			}
			// Preselects the view whose name equals the saved VIEW_TYPE; if none matches, the
			// combo keeps its current selection.
			String viewTypePreference = PreferencesData.getStringProperty(PreferencesData.VIEW_TYPE);
			for (int i = 0; i < views.length; i++) {
				if (views[i].getViewName().equals(viewTypePreference)) {
					viewCombo.setSelectedItem(views[i]);
					break;
				}
			}
		}
	}

	/**
	 * Shows a new entry; <code>null</code> clears the view. 
	 * @param data new entry
	 */
	public void addEntry(TrafficData data) {
		TrafficData oldData = rawData;
		// rawData is replaced first because resetView renders the field, not its argument.
		rawData = data;
		if (data == null) {
			this.textPane.setText("");
		}
		resetView(oldData);
	}

	/**
	 * Sets focus listener to the container and all its subcontainers
	 * @param container container
	 */
	protected void setFocusListener(Container container) {
		// Recurses depth first, so nested panels' focusable children get the listener too; calling
		// it twice would add it twice.
		Component children[] = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Container) {
				setFocusListener((Container) children[i]);
			}
			if (children[i].isFocusable()) {
				children[i].addFocusListener(focusListener);
			}
		}
	}

	/**
	 * Reset view depending on current selected view type,
	 * font size (large or small) and headers option
	 * @param oldData previously shown entry
	 */
	protected void resetView(TrafficData oldData) {
		// The pane is made read-only and the change flag cleared before any early return, so empty
		// and error entries are never editable.
		this.textPane.setEditable(false);
		changed = false;
		this.useLargeFont = this.showLargeFontCheckBox.isSelected();
		this.showHeaders = this.showHeadersCheckBox.isSelected();
		if (rawData == null) {
			this.textPane.setText("");
			return;
		}
		if (rawData instanceof ErrorData) {
			showErrorMessage();
			return;
		}
		String panetext = null;
		TransformationPool tp = null;
		// Needs at least one view from setViews; with no selected item, desc is null.
		ViewDesc desc = (ViewDesc)viewCombo.getSelectedItem();
		String transformerKey = desc.getXslfile();
		// Example: file "pseudo.xsl" with large font and no headers gives the key
		// "pseudo_large_font_without_headers.xsl", matching a name built in setViews.
		if (transformerKey != null && transformerKey.length() != 0) {
			if (transformerKey.toLowerCase().endsWith(XSL_EXTENTION)) {
				transformerKey = transformerKey.substring(0, transformerKey.length() - 4);
			}
			if (useLargeFont) {
				transformerKey = transformerKey.concat(largeFontFileSuffix);
			}
			else {
				transformerKey = transformerKey.concat(smallFontFileSuffix);
			}
			if (showHeaders){
				transformerKey = transformerKey.concat(withHeadersFileSuffix);
			}
			else {
				transformerKey = transformerKey.concat(withoutHeadersFileSuffix);				
			}
			transformerKey = transformerKey.concat(XSL_EXTENTION);
			tp = (TransformationPool)transformers.get(transformerKey);
		}
		boolean editable = false;
		// Content type and editability come from the selected view only when the transformation
		// succeeds; on any Throwable the raw XML is shown as plain text in Arial and the pane
		// stays read-only.
		if (tp != null) {
			String xml = rawData.toXML();
			try {
				panetext = tp.transform(xml);							
				this.textPane.setContentType(desc.getViewtype().viewtype);
				editable = desc.isEditable();
			}
			catch (Throwable th) {
				panetext = "FAILED TO DISPLAY MESSAGE IN SELECTED FORM, ORIGINAL XML:\n\n" + xml;
				this.textPane.setContentType("text/plain");
				if (useLargeFont) {
					this.textPane.setFont(new Font("Arial",Font.PLAIN, largeFontSize));
				}
				else {
					this.textPane.setFont(new Font("Arial",Font.PLAIN, smallFontSize));					
				}
			}
		}
		else {
			// With no pool for the key, the entry is shown untransformed: header, CRLF and body
			// when headers are on, else the body alone.
			this.textPane.setContentType("text/plain");
			Font f = this.textPane.getFont();
			if (useLargeFont) {
				this.textPane.setFont(f.deriveFont((float)largeFontSize));
			}
			else {
				this.textPane.setFont(f.deriveFont((float)smallFontSize));	
			}
			if (showHeaders) {
				panetext = rawData.header + "\r\n" + rawData.body;
			}
			else {
				panetext = rawData.body;
			}
			editable = desc.isEditable();
		}
		
		
		// Filter out tabs from the text.
		char panetext_not_wrapped[] = new char[panetext.length()];
		char c;
		int j = 0;
		for (int i = 0; i < panetext.length(); i++) {
			c = panetext.charAt(i);
			if (c != '\t') {
				panetext_not_wrapped[j++] = c; 
			}
		}
		// The view decides editability, and the caret returns to the top after each render.
		this.textPane.setEditable(editable);
		this.textPane.setText(new String(panetext_not_wrapped,0,j));
    this.textPane.setCaretPosition(0);
	}

	/**
	 * Shows the original data of an error entry in red.
	 */
	protected void showErrorMessage() {
		this.textPane.setEditable(false);
		// The original data is XML-escaped with Axis XMLUtils before being embedded in the HTML;
		// the font size goes in as a bare number, e.g. "font-size:18;".
		String errmsg = rawData.originalData();
		String html_msg = "<pre><font style=\"font-family:Arial;font-size:";
		if (useLargeFont) {
			html_msg += largeFontSize;
		}
		else {
			html_msg += smallFontSize;
		}
		html_msg += ";color:red;\">" + org.apache.axis.utils.XMLUtils.xmlEncodeString(errmsg) + "</font></pre>";
		this.textPane.setContentType(ViewDesc.ViewType.HTML.viewtype);
		this.textPane.setText(html_msg);
		this.textPane.setSelectionStart(0);
		this.textPane.setSelectionEnd(0);
	}

	/**
	 * Switches between normal view and full view (when all 
	 * other scroll panes are not visible and selected view of 
	 * this panel occupies all available screen area)
	 */
	protected void switchToFullView() {
		// The button label and icon show the action the next press will do; the flag is toggled
		// and then passed to the parent panel.
		if (this.isFullView) {
			this.fullViewButton.setText("Full view");
			this.fullViewButton.setIcon(IconManager.fullViewIcon);
		}
		else {
			this.fullViewButton.setText("Quit full view");
			this.fullViewButton.setIcon(IconManager.quitFullViewIcon);
		}
		this.isFullView = !this.isFullView;
		((TrafficPanel)father).switchToFullView(this, this.isFullView);
	}

	/**
	 * Sets focus status of this component
	 * @param focus ture if focus is set
	 */
	public void setFocus(boolean focus) {
		// Only the focused pane keeps the F, a and h mnemonics; inactive panes move them to '|',
		// and their background switches to the shifted colour.
		if (focus) {
			this.fullViewButton.setMnemonic('F');
			this.showLargeFontCheckBox.setMnemonic('a');
			this.showHeadersCheckBox.setMnemonic('h');
			this.scrollPanelBorder.setFocus(true);
			this.textPane.setBackground(activeBackgroundColor);
		}
		else {
			this.fullViewButton.setMnemonic('|');
			this.showLargeFontCheckBox.setMnemonic('|');
			this.showHeadersCheckBox.setMnemonic('|');
			this.scrollPanelBorder.setFocus(false);
			this.textPane.setBackground(inactiveBackgroundColor);
		}
	}

	/**
	 * Scroll panel border class
	 */
	private class ScrollPanelBorder extends BevelBorder {

		ScrollPanelBorder() {
			super(BevelBorder.LOWERED);	
		}

		/**
		 * Changes the inherited protected bevelType in place, then revalidates and repaints the
		 * enclosing pane so the new bevel is drawn.
		 */
		void setFocus(boolean focus) {
			if (focus) {
				this.bevelType = BevelBorder.RAISED;
			}
			else {
				this.bevelType = BevelBorder.LOWERED;
			}
			revalidate();
			repaint();
		}
	}

	/**
	 * Clears the shown entry
	 */
	public void clean() {
		// Clears the entry; resetView then empties the text.
		TrafficData oldData = rawData;
		rawData = null;
		resetView(oldData);
	}

	
	/**
	 * Keys count as changes only while the current view made the pane editable.
	 */
	public void textPane_keyTyped(KeyEvent e) {
		if (this.textPane.isEditable()) {
			this.changed = true;
		}
	}

	/**
	 * Tells whether the user changed the text in the editable view
	 * @return <code>true</code> if the text was changed  
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * Returns the displayed string, prefixed with the headers when they are not shown. 
	 * @return the displayed String
	 */
	public String getRawData() {
		// Returns the trimmed document text; with headers hidden, rawData.header and CRLF are put
		// in front so the result always carries the headers.
		String res = null;
		try {
			Document doc = this.textPane.getDocument();
			int l = doc.getLength(); 
			res = doc.getText(0, l).trim();
			if (!showHeaders) { //if the body was without headers then return raw string with headers 
				res = rawData.header + "\r\n" + res;
			}
		}
		catch (Throwable t) {
			res = null;
			ExceptionDialog.showDialog(new Exception(t), "Cannot read the displayed text");
		}
		return res;
	}
}
