/*
 * Builds the administration tab of the monitor notebook: a left form that creates a TCP/IP monitor
 * from a listen port, a listener-or-proxy mode with target host and port, and optional HTTP proxy
 * settings, plus a right column that opens the WSDL invoker and preferences tabs, and an Exit
 * button. All wiring happens in the constructor, and the anonymous listeners read the public
 * fields at click time. The add handler parses and range-checks the fields, passes them to
 * awsiMonitor.addMonitored, then resets the main fields from PreferencesData. The invoker and
 * preferences panels are created lazily and kept in fields, so repeated clicks reselect an
 * existing tab instead of adding another. The constructor inserts this page as tab 0 and sets its
 * default button last, so the notebook must already sit in a window with a root pane when this
 * runs.
 */
package mellano.awsi.tools.monitor;

import mellano.awsi.tools.edialog.ExceptionDialog;
import mellano.awsi.tools.monitor.localinvoker.Handler;
import mellano.awsi.util.ProtocolHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.axis.utils.JavaUtils;

/**
 * Panel to present administration page allowing open several internal frames.
 * 
 */
public class AdminPage extends JPanel {

    /**
     * Monitor itself.
     */
    protected AWSIMonitor awsiMonitor;
    /**
     * Either listener or proxy mode.
     */
    public JRadioButton listenerButton, proxyButton;
    /**
     * Labels around text fields.
     */
    public JLabel hostLabel, tportLabel;
    /**
     * Input text fields.
     */
    public JTextField port, host, tport;
    /**
     * Editor tabs. 
     */
    public JTabbedPane noteb;
    
    /**
     * If to use HTTP proxy.
     */
    public JCheckBox HTTPProxyBox;
    
    /**
     * HTTP Proxy host.
     */
    public JTextField HTTPProxyHost;

    /**
     * HTTP Proxy port.
     */
    public JTextField HTTPProxyPort;
    
    /**
     * HTTP proxy labels.
     */
    public JLabel HTTPProxyHostLabel, HTTPProxyPortLabel;
    
    // Internal frames.

    /**
     * Frame to WSDL invoker.
     */
    protected JPanel invokerPanel = null;
    /**
     * Frame to preferences.
     */
    public PreferencesPanel preferencesPanel = null;
    
    
    

    /**
     * Constructs AdminPage for given monitor and adds it as a tab into 
     * notebook with given title.
     * 
     * @param awsiMonitor given <code>AWSIMonitor</code>.
     * @param notebook given <code>JTabbedPane</code>.
     * @param administration given title.
     */
    public AdminPage(final AWSIMonitor awsiMonitor, JTabbedPane notebook, 
                     final String administration) {
        super();
        
        // Kept so the add and exit listeners can reach the monitor long after the constructor
        // returns.
        this.awsiMonitor = awsiMonitor;

        JPanel panel 	= null;
        JPanel panel1 	= null;
        JButton btn 	= null;
        JButton showInvoker = null;
        JButton preferences = null;
        JButton exit 		= null;

        setLayout(new BorderLayout());
        // Stored in a field because every listener below inserts, selects or removes tabs through
        // it.
        noteb = notebook;


        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints con1 = new GridBagConstraints();
        GridBagConstraints con2 = new GridBagConstraints();
        con1.anchor = GridBagConstraints.EAST;
        con1.gridwidth = GridBagConstraints.REMAINDER;

        // outer panel holding the main panel
        JPanel p1 = new JPanel(new BorderLayout());
        // and panel that consists of two other panels
        JPanel panel2 = new JPanel(layout);
        // p1 holds the form area in its center and, further down, the Exit row in its south slot.
        p1.add(panel2, BorderLayout.CENTER);
        add(p1, BorderLayout.CENTER);
        
        // The starting admin panel can have the form:
        // newTCP00ss
        // lisartenPort00s____
        //
        // actAs00s---------
        // listener00-
        //   		targetHostname00s__
        //     		targetPort00s__
        // proxy00-
        //
        // add00    Add TCP/IP monitor

        panel = new JPanel(layout);
        panel1 = new JPanel(layout);
        // Added without constraints, so the layout's default constraints apply; with the spacer
        // and panel1 that follow, this keeps the left form, a 130-pixel gap and the right button
        // column on one row.
        panel2.add(panel);

        // con2 still holds default values here. GridBagLayout copies the constraints at each add,
        // so the later edits to con2 do not move components already added.
        panel2.add(Box.createRigidArea(new Dimension(130, 1)), con2);
        panel2.add(panel1, con2);


        // Creating a new TCP/IP Monitor...
        TitledBorder title1 = new TitledBorder(
                AWSIMonitor.getMessage("newTCP00", "Create a new TCP/IP Monitor..."));
        title1.setTitleColor(Color.blue);
        panel.setBorder(title1);

        // REMAINDER ends the grid row after the component, so each item added with it starts a new
        // line.
        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = GridBagConstraints.REMAINDER;
        
        panel.add(Box.createRigidArea(new Dimension(1, 5)), con2);

        // listen port and its value
        JPanel tmpPanel = new JPanel(new GridBagLayout());

        con2.anchor = GridBagConstraints.WEST;
        // Width 1 keeps the label on the same row as the field that follows, which is added with
        // REMAINDER to close the row.
        con2.gridwidth   = 1;
        JLabel lb = new JLabel(AWSIMonitor.getMessage("lisartenPort00", 
                               "Listen port: ") + " ");
        lb.setDisplayedMnemonic('L');
        tmpPanel.add(lb, con2);
        
        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = GridBagConstraints.REMAINDER;

        // Four columns wide, pre-filled from the stored LISTEN_PORT preference; the add handler
        // later resets it to the same value.
        tmpPanel.add(port = new JTextField(PreferencesData.getStringProperty("LISTEN_PORT"), 4), con2);
        // Pairs with the label's displayed mnemonic 'L', so the accelerator key moves focus into
        // this field.
        port.setFocusAccelerator('L');

        panel.add(tmpPanel, con2);

        panel.add(Box.createRigidArea(new Dimension(1, 5)), con2);


        // act as a Listener or Proxy for <host, port>
        final ButtonGroup btns = new ButtonGroup();

        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = GridBagConstraints.REMAINDER;
        panel.add(new JLabel(AWSIMonitor.getMessage("actAs00", "Act as a...")), con2);

        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = GridBagConstraints.REMAINDER;

        // When set as Listener, only host to be used for machine running
        // local program and port to contatc to the remote program directly 
        // need to be specified.
        final String listener = AWSIMonitor.getMessage("listener00", "Listener");
        panel.add(listenerButton = new JRadioButton(listener), con2);
        listenerButton.setMnemonic('i');
        btns.add(listenerButton);
        // Listener starts selected, which matches the target host and port fields starting
        // enabled.
        listenerButton.setSelected(true);
        listenerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // With no action command set, a button reports its text, so this matches events
                // carrying the Listener label.
                if(listener.equals(ev.getActionCommand())) {
                    boolean state = listenerButton.isSelected();

                    // Enables the target host and port and turns their labels black. The add
                    // handler reads these fields without checking which mode button is selected.
                    tport.setEnabled(state);
                    host.setEnabled(state);
                    hostLabel.setForeground(state ? Color.black : Color.gray);
                    tportLabel.setForeground(state ? Color.black : Color.gray);
                }
            }
        });


        // host name of target machine and its program to contact
        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = 1;
        // Added without constraints, so the layout's default constraints apply; the 25-pixel strip
        // indents the target label under the radio button.
        panel.add(Box.createRigidArea(new Dimension(25, 0)));
        panel.add(hostLabel = 
                  new JLabel(AWSIMonitor.getMessage("targetHostname00", 
                                                    "Target host:") + " "), 
                    con2 );
        hostLabel.setDisplayedMnemonic('h');

        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = GridBagConstraints.REMAINDER;
        panel.add(host = 
                  new JTextField(PreferencesData.getStringProperty("TARGET_HOST"), 30), 
                  con2 );
        host.setFocusAccelerator('h');

        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = 1;
        panel.add(Box.createRigidArea(new Dimension(25, 0)));
        panel.add(tportLabel = 
                  new JLabel(AWSIMonitor.getMessage("targetPort00", 
                                                    "Target port:") + " "), 
                  con2 );
        tportLabel.setDisplayedMnemonic('T');

        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = GridBagConstraints.REMAINDER;
        // Four columns wide, pre-filled from the stored TARGET_PORT preference; an empty value is
        // later treated as port 0.
        panel.add(tport = new JTextField(
                            PreferencesData.getStringProperty("TARGET_PORT"), 4), 
                  con2 );
        tport.setFocusAccelerator('T');


        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = GridBagConstraints.REMAINDER;

        final String proxy = AWSIMonitor.getMessage("proxy00", "Proxy");
        panel.add(proxyButton = new JRadioButton(proxy), con2);
        proxyButton.setMnemonic('P');
        btns.add(proxyButton);
        // The inverse of the Listener handler: selecting Proxy disables the target host and port
        // fields and greys their labels.
        proxyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                if(proxy.equals(ev.getActionCommand())) {
                    boolean state = proxyButton.isSelected();

                    tport.setEnabled(!state);
                    host.setEnabled(!state);
                    hostLabel.setForeground(state ? Color.gray : Color.black);
                    tportLabel.setForeground(state ? Color.gray : Color.black);
                }
            }
        });


        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = GridBagConstraints.REMAINDER;
        panel.add(Box.createRigidArea(new Dimension(1, 10)), con2);

        
        // options
        JPanel options = new JPanel(new GridBagLayout());
        options.setBorder(new TitledBorder(AWSIMonitor.getMessage("options00", "Options")));

        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = GridBagConstraints.REMAINDER;
        // The Options box is nested inside the left form and holds the HTTP proxy checkbox and its
        // host and port fields.
        panel.add(options, con2);
        

        // HTTP proxy
        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = GridBagConstraints.REMAINDER;
        final String proxySupport = AWSIMonitor.getMessage("proxySupport00", 
                                                     "HTTP Proxy Support");
        options.add(HTTPProxyBox = new JCheckBox(proxySupport), con2);
        HTTPProxyBox.setMnemonic('U');

        
        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = 1;
        options.add(HTTPProxyHostLabel = new JLabel(
                        AWSIMonitor.getMessage("hostname00", "Host:") + " "), con2);
        HTTPProxyHostLabel.setDisplayedMnemonic('s');
        // The label starts grey and its field disabled; the system property check below may switch
        // both on.
        HTTPProxyHostLabel.setForeground(Color.gray);
        
        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = GridBagConstraints.REMAINDER;
        options.add(HTTPProxyHost = new JTextField(30), con2);
        HTTPProxyHost.setFocusAccelerator('s');
        HTTPProxyHost.setEnabled(false);

        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = 1;
        options.add(HTTPProxyPortLabel = new JLabel(
                        AWSIMonitor.getMessage("port00", "Port:") + " "), con2);
        HTTPProxyPortLabel.setDisplayedMnemonic('r');
        HTTPProxyPortLabel.setForeground(Color.gray);

        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = GridBagConstraints.REMAINDER;
        options.add(HTTPProxyPort = new JTextField(4), con2);
        HTTPProxyPort.setFocusAccelerator('r');
        HTTPProxyPort.setEnabled(false);


        // Ticking the box enables the proxy host and port fields and darkens their labels;
        // unticking reverses this. Text typed earlier stays in the fields either way.
        HTTPProxyBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                if(proxySupport.equals(ev.getActionCommand())) {
                    boolean b = HTTPProxyBox.isSelected();
                    Color color = b ? Color.black : Color.gray;
                    
                    HTTPProxyHost.setEnabled(b);
                    HTTPProxyPort.setEnabled(b);

                    HTTPProxyHostLabel.setForeground(color);
                    HTTPProxyPortLabel.setForeground(color);
                }
            }
        });
        
        
        // The initial proxy state comes from the JVM's standard http.proxyHost property. An empty
        // value counts as unset, so starting with -Dhttp.proxyHost= leaves the box unticked and
        // both fields disabled.
        String tmp = System.getProperty("http.proxyHost");
        if(tmp != null && tmp.equals("")) {
            tmp = null;
        }
        HTTPProxyBox.setSelected(tmp != null);
        HTTPProxyHost.setEnabled(tmp != null);
        HTTPProxyPort.setEnabled(tmp != null);
        
        HTTPProxyHostLabel.setForeground(tmp != null ? Color.black : Color.gray);
        HTTPProxyPortLabel.setForeground(tmp != null ? Color.black : Color.gray);
        
        if(tmp != null) {
            HTTPProxyBox.setSelected(true);
            HTTPProxyHost.setText(tmp);
            
            // Filled only when a proxy host exists. A missing or empty http.proxyPort falls back
            // to "80": with only http.proxyHost set, the port field shows 80.
            tmp = System.getProperty("http.proxyPort");
            if(tmp != null && tmp.equals("")) {
                tmp = null;
            }
            if(tmp == null) {
                tmp = "80";
            }
            HTTPProxyPort.setText(tmp);
        }

        panel.add(Box.createRigidArea(new Dimension(1, 10)), con2);
        
        
        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = GridBagConstraints.REMAINDER;

        final String add = AWSIMonitor.getMessage("add00","Add TCP/IP monitor");
        // This button also becomes the root pane's default button at the end of the constructor,
        // so Enter triggers the add handler.
        btn = new JButton(add, IconManager.portIcon);
	    panel.add(btn, con2);
	    btn.setRolloverIcon(IconManager.portIconRollover);
	    btn.setMnemonic('A');

        panel.add(Box.createRigidArea(new Dimension(1, 20)), con2);

        con2.anchor = GridBagConstraints.WEST;
        con2.gridwidth   = GridBagConstraints.REMAINDER;

        final String invoker = AWSIMonitor.getMessage("invoker", "WSDL invoker");

		btn.addActionListener(
		    new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    if(add.equals(ev.getActionCommand())) {
                        // The wait cursor goes on the notebook, and the finally block below
                        // restores it even if resetting the fields throws.
                        noteb.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                       
                        try {
                            // extract port and start monitoring using defaults
				            try {
				                // A non-numeric or empty listen port makes parseInt throw, which
				                // lands in the catch below just like a failed range check.
				                // Accepted ports run from 0 to 65535.
				                int lp = Integer.parseInt(port.getText());
				                // A non-numeric or empty listen port makes parseInt throw before
				                // this check. Either way the catch below shows the same dialog.
				                if(lp < 0 || lp > 65535) {
                                    throw new Exception();
                                }

                                String tHost = host.getText();
                                        
                                // An empty target port keeps 0, which passes the range check: a
                                // blank field sends tPort 0 to addMonitored.
                                int tPort = 0;
                                String s = tport.getText();
                                if(s != null && !s.equals("")) {
                                    tPort = Integer.parseInt(s);
                                }
                                if(tPort < 0 || tPort > 65535) {
                                    throw new Exception();
                                }
                                
                                // Only an exactly empty host becomes null. Text is not trimmed, so
                                // a host of spaces is passed on as is.
                                s = HTTPProxyHost.getText();
                                if("".equals(s)) {
                                    s = null;
                                }
                                String proxyHost = s;
                                
                                // A blank or whitespace-only proxy port gives -1. Any other text
                                // must parse after trimming, or NumberFormatException reaches the
                                // catch. The proxy fields are read whether or not the checkbox is
                                // ticked.
                                int proxyPort = (HTTPProxyPort.getText() != null && 
                                                 HTTPProxyPort.getText().trim().length() != 0) ? 
                                                 Integer.parseInt(HTTPProxyPort.getText().trim()) : -1;
				                // Exceptions thrown by addMonitored also land in the catch below
				                // and show the same dialog.
				                awsiMonitor.addMonitored(null, lp, tHost, 
                                                         tPort, proxyHost, proxyPort);
				            }
                            catch(Exception e) {
	                            ExceptionDialog.showDialog(e, null, "Cannot initialize TCP/IP monitor. Probably wrong value(s) entered for TCP/IP Monitor, ports should be from 0 to 65535");
	                    
                            }
                            
                            // Runs after both success and failure, so the listen port, target host
                            // and target port are always replaced by the stored preferences; the
                            // proxy fields keep their text.
                            port.setText(PreferencesData.getStringProperty("LISTEN_PORT"));
                            host.setText(PreferencesData.getStringProperty("TARGET_HOST"));
                            tport.setText(PreferencesData.getStringProperty("TARGET_PORT"));
			            } finally {
                            // Restores the normal cursor set at the start of this handler.
                            noteb.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                     }
                  }
            }
        );

		// right side
		showInvoker = new JButton(invoker, IconManager.invokerTabIcon);
	    showInvoker.setRolloverIcon(IconManager.invokerRolloverIcon);
        panel1.add(showInvoker, con2);
        showInvoker.setMnemonic('W');

        panel1.add(Box.createRigidArea(new Dimension(1, 20)), con2);

        // Uses the literal "Preferences". The invoker handler compares the tab title at index 1
        // against this same text when choosing where to insert.
        preferences = new JButton ("Preferences", IconManager.preferencesIcon);
        panel1.add(preferences, con2);
        preferences.setRolloverIcon(IconManager.preferencesRolloverIcon);
        preferences.setMnemonic('f');
        
        
        // Tall spacer that pads the right-hand column below the two buttons.
        panel1.add(Box.createRigidArea(new Dimension(1, 230)), con2);
        
        

        // exit panel
        JPanel tmp1 = new JPanel(new BorderLayout());

		exit = new JButton ("Exit", IconManager.exitIcon);
        exit.setMnemonic('x');
        tmp1.add(exit, BorderLayout.EAST);
        // The Exit button sits on the right of the bottom strip, below both columns.
        p1.add(tmp1, BorderLayout.SOUTH);


       // add listeners
        showInvoker.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    if(invoker.equals(ev.getActionCommand())) {
		                noteb.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                        
                        // The invoker page is built only when the field is null: on the first
                        // click, or after its Close button has removed it.
                        if(invokerPanel == null) {
				            JEditorPane lPane = new HTMLBrowserPane();


                            // Registers Handler as a URL protocol handler and asks for its
                            // protocol name. The pane's first page is then loaded through a URL
                            // with that protocol, so the page content comes from Handler.
                            ProtocolHelper.registerProtocolHandler(
                                                    Handler.class);
                            
				            String prot = ProtocolHelper.
                                          getProtocolHandlerProtocol(
                                                    Handler.class);
                            
                            String url = prot  + "://.";
				            URL theUrl = null;
				            try {
					            theUrl = new URL(url);
					            lPane.setPage(theUrl);
                            }
				            catch(Exception e) {
					            // Any failure to build or load the URL is rethrown unchecked with
					            // the stack text, leaving this event handler without a tab being
					            // inserted.
					            throw new RuntimeException(JavaUtils.stackToString(e));
				            }
                        
                            JScrollPane paneScrollPane = new JScrollPane(lPane);
                            paneScrollPane.setVerticalScrollBarPolicy(
                                            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                                                        
				            invokerPanel = new JPanel(new BorderLayout());
				            invokerPanel.add(paneScrollPane, BorderLayout.CENTER);

                            JPanel p2 = new JPanel(new BorderLayout());
                    
                            final String closeInvoker = 
                            AWSIMonitor.getMessage("closeinvoker", "Close");
			                JButton bnt = new JButton(closeInvoker, IconManager.closeIcon);
					        bnt.setMnemonic('C');
                            p2.add(bnt, BorderLayout.EAST);
				            invokerPanel.add(p2, BorderLayout.SOUTH);

                            bnt.addActionListener(	
			                    new ActionListener() {
                                    public void actionPerformed(ActionEvent ev) {
                                        if(closeInvoker.equals(ev.getActionCommand())) {
                                            // Removing the tab and nulling the field makes the
                                            // next invoker click build a fresh pane and register
                                            // the handler again.
                                            noteb.remove(invokerPanel);
                                            invokerPanel = null;
                                        }
                                    }
                                }
                            );


				            // The admin page is at index 0, so the invoker goes at 1, or at 2 when
				            // the Preferences tab holds 1. For example, tabs [admin, Preferences]
				            // put it at 2, and [admin, monitor] put it at 1. The tab-count test
				            // skips getTitleAt(1) when only the admin tab exists.
				            int position = 1;
			                if((noteb.getTabCount() != 1) && noteb.getTitleAt(1).equals("Preferences")) {
                                position = 2;
                            }
				
                            noteb.insertTab("WSDL Invoker",  
                                            IconManager.invokerTabIcon,
								            invokerPanel, 
									        "WSDL invoker page. Allows to invoke web services from given WSDL file.",
								            position);
                            noteb.setSelectedComponent(invokerPanel);
                        }
				        else {
					        noteb.setSelectedComponent(invokerPanel);
                        }
                    }
			
                    noteb.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        
        );

        preferences.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    noteb.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    
                    // One PreferencesPanel is created on the first click and reused on every later
                    // click.
                    if(preferencesPanel == null) {
			            preferencesPanel = new PreferencesPanel(noteb);
                    }

                    // Only when isOn() returns false is open() called and the panel inserted as
                    // tab 1, right after the admin page. Otherwise the existing tab is just
                    // selected.
                    if(!preferencesPanel.isOn()) {
				        preferencesPanel.open();
                        noteb.insertTab("Preferences", 
				                        IconManager.preferencesTabIcon, 
                                        preferencesPanel, 
                                        "Define default values for the application (ports, hosts, font size etc.).", 
                                        1);
                    }
			        noteb.setSelectedComponent(preferencesPanel);
                        
                    noteb.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        );

        exit.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    // The dialog has no parent component; awsiMonitor.exit() runs only when Yes is
                    // chosen.
                    if(JOptionPane.showConfirmDialog(
                                        null, 
                                        "Exit AWSI SOAP Monitor?", 
                                        "Confirmation", 
                                        JOptionPane.YES_NO_OPTION) 
                                    == JOptionPane.YES_OPTION) {
                                        
                        
                        awsiMonitor.exit();
                    }
                }
            }
        );


        // put editor
		notebook.insertTab(administration, 
							IconManager.adminIcon, 
							this, 
							"Administration page. Allows to open other pages: add TCP/IP monitors, WSDL invoker, preferences.", 
							0);
		notebook.repaint();
		// Selects the last tab, which is this page only when the notebook was empty before. For
		// example, an empty notebook gives a count of 1, so index 0 is selected.
		notebook.setSelectedIndex(notebook.getTabCount() - 1);
       

		// Needs the panel to be inside a window already, because getRootPane() is reached through
		// the notebook's ancestors.
		panel.getRootPane().setDefaultButton(btn);
    }

}
