/*
 * A Swing panel, added as its own notebook tab, that runs one TCP monitor. start() opens a
 * SocketWaiter on the listen port, and each Connection handed to addConnection is appended to the
 * shared connections vector and shown in the table. Selecting rows pushes the lowest selected
 * connection's monitored data through an asynchronous listener into the TrafficPanel below, and
 * updateActionState enables the buttons to match. The buttons remove connections, save or load
 * .wsm files, resend a request (the edited one if the request panel changed) or run a batch test.
 * The constructor must insert the tab before calling start(), and stop() halts every connection
 * before the waiter.
 */
package mellano.awsi.tools.monitor;

import mellano.awsi.tools.edialog.ExceptionDialog;
import mellano.awsi.tools.httpsim.HTTPHelper;
import mellano.awsi.tools.httpsim.HTTPMessage;
import mellano.awsi.tools.httpsim.Header;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class Listener extends JPanel {

	private static final String WS_I_ANALYSIS_TAB = "WS-I analysis";

	/**
	 * Each of these strings is both a button's label and the action command its listener compares
	 * against, because a JButton with no explicit action command reports its text; changing one
	 * side alone stops the button from acting.
	 */
	private static final String MSG_START = AWSIMonitor.getMessage( "start00", "Start" );
	private static final String MSG_REMOVE_SELECTED = AWSIMonitor.getMessage( "removeSelected00", "Remove Selected" );
	private static final String MSG_REMOVE_ALL = AWSIMonitor.getMessage( "removeAll00", "Remove All" );
	private static final String MSG_SAVE = AWSIMonitor.getMessage( "save00", "Save" );
	private static final String MSG_LOAD = AWSIMonitor.getMessage( "load00", "Load" );
	private static final String MSG_RESEND = AWSIMonitor.getMessage( "resend00", "Resend" );
	private static final String MSG_CLOSE = AWSIMonitor.getMessage( "close00", "Close" );
	private static final String MSG_AUTOSCROLL = AWSIMonitor.getMessage( "autoscroll00", "Autoscroll" );
	private static final String MSG_ANALYZE = "analyze";

	public Socket inputSocket = null;
	public Socket outputSocket = null;
	public ServerSocket sSocket = null;
	public SocketWaiter sw = null;
	public String HTTPProxyHost = null;
	public int HTTPProxyPort = 80;
	/**
	 * Declared as the interface, but the constructor always assigns an AsyncUpdatingDataListener
	 * and casts to it to register the traffic panel, so that cast depends on this concrete type.
	 */
	protected MonitoredDataListener trafficListener = null;
	protected TrafficPanel trafficPanel = new TrafficPanel();
	private MessageTest messageTest = null;
	/**
	 * addConnection appends each Connection here; stop() and removeAllConnections() walk it by
	 * index, and Vector synchronizes each call on its own, not a whole loop.
	 */
	public final Vector connections = new Vector();

	protected BorderLayout thisLayout = new BorderLayout();
	protected JLabel listenPortLabel = new JLabel( "  " + AWSIMonitor.getMessage( "listenPort01", "Listen port:" ) + " ", JLabel.RIGHT );
	protected JLabel listenHostLabel = new JLabel( "  " + AWSIMonitor.getMessage( "host00", "Host:" ), JLabel.RIGHT );
	protected JLabel targetPortLabel = new JLabel( "  " + AWSIMonitor.getMessage( "port02", "Port:" ) + " ", JLabel.RIGHT );
	/**
	 * The three fields are editable only while stopped; start() parses portField and tPortField
	 * with Integer.parseInt, so non-numeric text there throws NumberFormatException before
	 * anything starts.
	 */
	protected JTextField portField = new JTextField( 4 );
	protected JTextField hostField = new JTextField( 30 );
	protected JTextField tPortField = new JTextField( 4 );
	protected JCheckBox isProxyBox = new JCheckBox( AWSIMonitor.getMessage( "proxy00", "Proxy" ) );
	protected JButton testButton = new JButton( "Test", IconManager.testIcon );
	protected JButton stopButton = new JButton( MSG_START, IconManager.startIcon );
	protected JButton removeButton = new JButton( MSG_REMOVE_SELECTED, IconManager.removeIcon );
	protected JButton removeAllButton = new JButton( MSG_REMOVE_ALL, IconManager.removeAllIcon );
	protected JButton saveButton = new JButton( MSG_SAVE, IconManager.saveIcon );
	protected JButton analyzeButton = new JButton( MSG_ANALYZE, IconManager.saveIcon );
	protected JButton loadButton = new JButton( MSG_LOAD, IconManager.browseIcon );
	protected JButton resendButton = new JButton( MSG_RESEND, IconManager.resendIcon );
	protected JButton closeButton = new JButton( MSG_CLOSE, IconManager.closeIcon );
	protected JPanel autoscrollPanel = new JPanel();

	protected ConnectionTableModel connectionTableModel;
	protected JTable connectionTable = new JTable();
	protected ConnectionTableCellRenderer connectionTableCellRenderer = new ConnectionTableCellRenderer();

	protected JPanel tablePane = new JPanel();
	protected BorderLayout tablePaneLayout = new BorderLayout();
	protected JScrollPane tableScrollPane = new JScrollPane( connectionTable );
	protected JPanel underTable = new JPanel();
	protected BorderLayout underTableLayout = new BorderLayout();
	protected JPanel buttons = new JPanel();
	protected BoxLayout buttonsLayout = new BoxLayout( buttons, BoxLayout.X_AXIS );
	protected BorderLayout superPanelLayout = new BorderLayout();
	protected JPanel superPanel = new JPanel();
	protected JPanel topPanel = new JPanel();
	protected BoxLayout topPanelLayout = new BoxLayout( topPanel, BoxLayout.X_AXIS );
	protected Border topPanelBorder = BorderFactory.createEmptyBorder( 5, 5, 5, 5 );
	protected JSplitPane pane1 = new JSplitPane();
	protected JFileChooser saveChooser = null;
	protected JFileChooser loaderChooser = null;
	private final Object chooserLock = new Object();

	protected JTabbedPane notebook;

	/**
	 * Return values of ConnectionSelection.updateSelectedConnection.
	 */
	public static final int CONNECTION_SELECTION_NONE = 0;
	public static final int CONNECTION_SELECTION_SINGLE = 1;
	public static final int CONNECTION_SELECTION_MULTIPLE = 2;

	public Listener( JTabbedPane _notebook, String name, int listenPort, String host, int targetPort, boolean isProxy ) throws Exception {
		// The choosers are built on a daemon thread, so the panel does not wait for them.
		// saveChooser and loaderChooser stay null until createFileChooser has run.
		Thread th = new Thread( new Runnable() {
			public void run() {
				createFileChooser();
			}
		} );
		th.setDaemon( true );
		th.start();

		jbInit();
		this.notebook = _notebook;
		this.trafficListener = new AsyncUpdatingDataListener();
		trafficPanel.setListener( this );

		((AsyncUpdatingDataListener)trafficListener).addListener( trafficPanel );

		portField.setText( String.valueOf( listenPort ) );
		hostField.setText( host );
		tPortField.setText( String.valueOf( targetPort ) );
		isProxyBox.setSelected( isProxy );

		//Test send many messages tool
		messageTest = new MessageTest( this, notebook );
		// The tooltip text is built once here from the values MessageTest holds at construction.
		testButton.setToolTipText( "Perform messages test, num. of messages: " + messageTest.getNumOfMessages() + ", delay: " + messageTest.getDelay() + " [msec]" );

		trafficPanel.addCloseToButtonsPanel( closeButton );

		ListSelectionModel sel = ( ListSelectionModel )connectionTable.getSelectionModel();
		sel.addListSelectionListener( new ListSelectionListener() { 
			public void valueChanged(
				ListSelectionEvent event
			) {
				// Skips the intermediate events of a mouse drag, so buttons and the traffic
				// display update once per finished selection.
				if ( event.getValueIsAdjusting() ) { return; }
				selectionChanged();
			}
		} );
		sel.setSelectionInterval( 0, 0 );

		// Without a name the tab title is listenPort:host:targetPort, e.g. 8080:localhost:80, and
		// the new tab goes last.
		notebook.insertTab( name == null ? listenPort + ":" + host + ":" + targetPort : name,
			IconManager.portIcon,
			this,
			"TCP/IP monitor. " + listenPort + " >>> " + host + ":" + targetPort,
			notebook.getTabCount()
		);
		notebook.repaint();
		notebook.setSelectedIndex( notebook.getTabCount() - 1 );
		// start() runs last because it finds this tab with indexOfComponent(this); before
		// insertTab that returns -1 and setTitleAt would throw.
		start();
	}

	/**
	 * Called only from the constructor: builds the top row with Start/Stop and the three fields,
	 * then a vertical split with the connection table and its buttons above the traffic panel.
	 */
	private void jbInit() throws Exception {
		this.setLayout( thisLayout );
		superPanel.setLayout( superPanelLayout );
		this.add( superPanel, BorderLayout.CENTER );
		topPanel.setLayout( topPanelLayout );
		topPanel.setBorder( topPanelBorder );
		stopButton.setMnemonic( 't' );
		topPanel.add( stopButton );
		topPanel.add( Box.createRigidArea( new Dimension(5, 0) ) );
		listenPortLabel.setDisplayedMnemonic( 'i' );
		topPanel.add( listenPortLabel );
		topPanel.add( portField );
		portField.setFocusAccelerator( 'i' );
		listenHostLabel.setDisplayedMnemonic( 'o' );
		topPanel.add( listenHostLabel );
		topPanel.add( hostField );
		hostField.setFocusAccelerator( 'o' );
		targetPortLabel.setDisplayedMnemonic( 'p' );
		topPanel.add( targetPortLabel );
		topPanel.add( tPortField );
		tPortField.setFocusAccelerator( 'p' );
		topPanel.add( Box.createRigidArea( new Dimension(5, 0) ) );
		topPanel.add( isProxyBox );
		isProxyBox.setMnemonic( 'x' );
		// Ticking Proxy disables the target host and port fields and unticking enables them again;
		// the handler reads only isSelected, so repeated change events give the same result.
		isProxyBox.addChangeListener( new BasicButtonListener( isProxyBox ) {
			public void stateChanged( ChangeEvent event ) {
				JCheckBox box = ( JCheckBox )event.getSource();
				boolean state = box.isSelected();
				tPortField.setEnabled( !state );
				hostField.setEnabled( !state );
			}
		});
		// All three fields start read-only because the constructor calls start() at once; stop()
		// makes them editable.
		portField.setEditable( false );
		portField.setMaximumSize( new Dimension( 50, Short.MAX_VALUE) );
		hostField.setEditable( false );
		hostField.setMaximumSize( new Dimension( 85, Short.MAX_VALUE) );
		tPortField.setEditable( false );
		tPortField.setMaximumSize( new Dimension( 50, Short.MAX_VALUE) );
		stopButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent event ) {
				// One button toggles: its label, and so its action command, is Stop while running
				// and Start while stopped, and start() and stop() swap that label.
				if ( AWSIMonitor.getMessage( "stop00", "Stop" ).equals( event.getActionCommand() ) ) {
   					stop();
				}
				if ( MSG_START.equals( event.getActionCommand() ) ) {
  					start();
				}
			}
		} );
		superPanel.add( topPanel, BorderLayout.NORTH );
		connectionTableModel = new ConnectionTableModel( this );
		connectionTable.setModel( connectionTableModel );
		connectionTable.setDefaultRenderer( String.class, connectionTableCellRenderer );
		connectionTable.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		TableColumnModel colModel = connectionTable.getColumnModel();
		TableColumn col = colModel.getColumn( 0 );
		// Caps the first column at three quarters of its preferred width, e.g. preferred 75 gives
		// 75 - 18 = 57 with integer division.
		col.setMaxWidth( col.getPreferredWidth() - (col.getPreferredWidth() / 4) );
		tablePane.setLayout( tablePaneLayout );
		tableScrollPane.getViewport().add(connectionTable);
		tablePane.add( tableScrollPane, BorderLayout.CENTER );
		buttons.setLayout( buttonsLayout );
		buttons.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		buttons.add( removeButton );
		removeButton.setDisabledIcon( IconManager.removeIconDisabled );
		removeButton.setMnemonic( 'm' );
		buttons.add( Box.createRigidArea( new Dimension(5, 0) ) );
		buttons.add( removeAllButton );
		removeAllButton.setDisabledIcon( IconManager.removeAllIconDisabled );
		removeAllButton.setMnemonic( 'v' );
		buttons.add( Box.createRigidArea( new Dimension(5, 0) ) );
		// Remove, Remove All and Resend start disabled until updateActionState sees a selected
		// row.
		removeButton.setEnabled( false );
		removeButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent event ) {
				if (MSG_REMOVE_SELECTED.equals(event.getActionCommand())) {
					removeSelectedConnections();
				}
			}
		});
		removeAllButton.setEnabled( false );
		removeAllButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent event ) {
				if ( MSG_REMOVE_ALL.equals( event.getActionCommand() ) ) {
					removeAllConnections();
				}
			}
		} );
		buttons.add( saveButton );
		saveButton.setDisabledIcon( IconManager.saveIconDisabled );
		saveButton.setMnemonic( 's' );
		buttons.add( Box.createRigidArea( new Dimension(5, 0) ) );
		saveButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent event ) {
				if ( MSG_SAVE.equals( event.getActionCommand() ) ) {
					save();
				}
			}
		});
		buttons.add( loadButton );
		loadButton.setDisabledIcon( IconManager.browseIconDisabled );
		loadButton.setMnemonic( 'd' );
		buttons.add( Box.createRigidArea( new Dimension(5, 0) ) );
		loadButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent event ) {
				if ( MSG_LOAD.equals( event.getActionCommand() ) ) {
					load();
				}
			}
		});
		resendButton.setDisabledIcon( IconManager.resendIconDisabled );
		resendButton.setMnemonic( 'R' );
		resendButton.setEnabled( false );
		resendButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if ( MSG_RESEND.equals( event.getActionCommand() ) ) {
					// -1 tells resend to use the table's selected row, and true is passed on as
					// addToTable to the new Connection.
					resend( -1, true );
				}
			}
		});
		buttons.add( resendButton );
		buttons.add( Box.createRigidArea( new Dimension(5, 0) ) );
		testButton.setMnemonic( 'e' );
		testButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent event ) {
				Container n = notebook;
				while ( n.getParent() != null ) {
					n = n.getParent();
				}
				messageTest.updateParameters();
				if ( messageTest.isExecutionRequired() ) {
					messageTest.execute();
				}
			}
		});
		buttons.add( testButton );
		buttons.add( Box.createRigidArea( new Dimension( 5, 0 ) ) );
		underTable.setLayout( underTableLayout );
		underTable.add( buttons, BorderLayout.CENTER );
		underTable.add( autoscrollPanel, BorderLayout.EAST );
		tablePane.add( underTable, BorderLayout.SOUTH );
		closeButton.setMnemonic( 'C' );
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (MSG_CLOSE.equals(event.getActionCommand())) {
					close();
				}
			}
		});
		pane1.setTopComponent( tablePane );
		pane1.setBottomComponent( trafficPanel );
		pane1.setOrientation( JSplitPane.VERTICAL_SPLIT );
		// Puts the divider 150 pixels down, giving the table that height at first.
		pane1.setDividerLocation( 150 );
		superPanel.add( pane1, BorderLayout.CENTER );
	}

	protected void showMessage( String message, int level ) {
		trafficPanel.showMessage( message, level );
	}

	protected void showMessage( String message ) {
		trafficPanel.showMessage( message );
	}

	/**
	 * Builds the choosers once, whether the daemon thread or load() comes first. The lock is a
	 * plain object, not this panel, which AWT locks itself.
	 */
	protected void createFileChooser() {
		synchronized ( chooserLock ) {
			if ( loaderChooser == null ) {
				buildFileChoosers();
			}
		}
	}

	private void buildFileChoosers() {
		String jvmvers = System.getProperty( "java.vm.version" );
		// Sets the property only when the VM version string starts with 1.4.2, and before either
		// chooser is created so that both are built with it.
		if ( jvmvers != null && jvmvers.startsWith( "1.4.2" ) ) {
			System.setProperty( "swing.disableFileChooserSpeedFix", "true" );
		}
		saveChooser = new JFileChooser();
		loaderChooser = new JFileChooser();

		// Both choosers open in the directory stored under SAVE_MESSAGE_DIRECTORY.
		String s = PreferencesData.getStringProperty( "SAVE_MESSAGE_DIRECTORY" );
		File dir = new File( s );
		FileFilter ffilter = new FileFilter() {
			public boolean accept( File f ) {
				// Directories stay listed so the user can navigate; the extension match ignores
				// case, so MSG.WSM is accepted.
				if ( f.isDirectory() || f.getName().toLowerCase().endsWith( ".wsm" ) ) {
					return true;
				} else {
					return false;
				}
			}
			public String getDescription() {
				return "WSM files";
			}
		};
		saveChooser.setCurrentDirectory( dir );
		saveChooser.setFileFilter( ffilter );
		loaderChooser.setCurrentDirectory( dir );
		loaderChooser.setFileFilter( ffilter );
		// Only the loader accepts several files, which load() reads one by one.
		loaderChooser.setMultiSelectionEnabled( true );
	}

	/**
	 * Reads the table selection on demand: updateSelectedConnection must run before getConnection,
	 * which otherwise returns the result of the previous call or null.
	 */
	public class ConnectionSelection {
		private Connection connection = null;
		public Connection getConnection() {
			return connection;
		}
		public int updateSelectedConnection() {
			connection = null;
			ListSelectionModel m = connectionTable.getSelectionModel();
			// Any spread of selected rows counts as multiple, e.g. rows 2 and 4 give min 2 and max
			// 4; a single row gives equal min and max.
			if ( m.getMinSelectionIndex() != m.getMaxSelectionIndex() ) {
				return CONNECTION_SELECTION_MULTIPLE;
			}
			// An empty selection has min and max both -1, so it passes the check above and is
			// caught here.
			if ( m.isSelectionEmpty() || connections.size() == 0 ) {
				return CONNECTION_SELECTION_NONE;
			}
			// With one row selected the lead index is that row.
			connection = connectionTableModel.getConnection( m.getLeadSelectionIndex() );
			return CONNECTION_SELECTION_SINGLE;
		}
	}

	public void selectionChanged() {
		updateActionState();
	}

	public void updateActionState() {
		Connection c = null;
		int rc = 0;
		if ( connectionTableModel.getRowCount() > 0 ) {
			rc = connectionTable.getSelectedRowCount();
			if ( rc > 0 ) {
				// getSelectedRow returns the lowest selected index, so with rows 1 and 3 selected
				// the traffic panel shows row 1.
				int sr = connectionTable.getSelectedRow();
				if ( sr >= 0 ) {
					c = connectionTableModel.getConnection( sr );
				}
			}
		}
		if ( c != null ) {
			// The selected connection's captured data is pushed to the display on every refresh,
			// not only when the selection moves.
			trafficListener.addEntry( c.monitored );
		}
		// Remove, Save, Resend and Test need a selected connection that is no longer active;
		// Remove All needs only some selected row.
		boolean enable = ( c != null && c.active == false );
		removeButton.setEnabled( enable );
		removeAllButton.setEnabled( rc > 0 );
		saveButton.setEnabled( enable );
		resendButton.setEnabled( enable );
		testButton.setEnabled( enable );
	}

	public void start() {
		// Parsing and writing back stores the canonical number, e.g. 08080 becomes 8080.
		int port = Integer.parseInt( portField.getText() );
		portField.setText( String.valueOf( port ) );
		int tmp = Integer.parseInt( tPortField.getText() );
		tPortField.setText( String.valueOf( tmp) );
		// A new SocketWaiter replaces sw on each start; stop() halts whichever one this field
		// holds.
		sw = new SocketWaiter( this, port, trafficListener );
		int i = notebook.indexOfComponent( this );
		// The tab title is rebuilt from the current fields, so edits made while stopped show after
		// restarting.
		notebook.setTitleAt( i, port + ":" + hostField.getText() + ":" + tmp );
		stopButton.setText( AWSIMonitor.getMessage( "stop00", "Stop" ) );
		stopButton.setIcon( IconManager.stopIcon );
		portField.setEditable( false );
		hostField.setEditable( false );
		tPortField.setEditable( false );
		isProxyBox.setEnabled( false );
	}

	public void close() {
		// Stops first so the connections and the waiter are halted before the tab leaves the
		// notebook.
		stop();
		notebook.remove( this );
	}

	public void stop() {
		try {
			for ( int i = 0; i < connections.size(); i++ ) {
				Connection conn = ( Connection )connections.get( i );
				conn.halt();
			} 
			// The waiter is halted only after every connection.
			sw.halt();
			stopButton.setText( AWSIMonitor.getMessage( "start00", "Start" ) );
			stopButton.setIcon( IconManager.startIcon );
			portField.setEditable( true );
			hostField.setEditable( true );
			tPortField.setEditable( true );
			isProxyBox.setEnabled( true );
		} catch ( Throwable t ) {
			showMessage( "Warning! Cannot properly stop connection.", 1 );
			t.printStackTrace();
		}
	}

	public void addConnection( Connection connection ) {
		connections.add( connection );
		// isAutoscroll always returns true, so each new connection selects row 0 and scrolls the
		// table to the top.
		boolean autoscroll = isAutoscroll();
		if ( autoscroll ) {
			final int selectionRow = 0;
			connectionTable.setRowSelectionInterval( selectionRow, selectionRow );
			// Called directly because setting a selection equal to the current one fires no
			// selection event, so the display would not refresh otherwise.
			updateActionState();
		}
		repaintConnectionTable();
		if ( autoscroll ) {
    		int min = tableScrollPane.getVerticalScrollBar().getMinimum();
    		tableScrollPane.getVerticalScrollBar().setValue( min );
		}
	}

	private void removeSelectedConnections() {
		try {
			int[] selection = connectionTable.getSelectedRows();
			// All rows are resolved to Connection objects first, so the removal loop works on
			// objects rather than on row indexes that can change as connections are removed.
			Connection[] selectedConnections = new Connection[selection.length];
			for ( int i = 0; i < selection.length; i++ ) {
				selectedConnections[i] = connectionTableModel.getConnection( selection[i] );
			}
			for ( int i = 0; i < selectedConnections.length; i++ ) {
				if ( selectedConnections[i] != null ) {
					try {
						connections.remove( selectedConnections[i] );
						selectedConnections[i].halt();
					} catch ( Throwable t ) {
						// A failed removal shows a dialog naming its row index, and the loop
						// continues with the remaining connections.
						ExceptionDialog.showDialog( t, null, "Failed to remove connection #" + selection[i] );
						t.printStackTrace();
					}
				}
			}
			//clean GUI
			trafficListener.addEntry( new MonitoredData( "empty" ) );
		} finally {
			// Runs even after a failure, so the table and button states always match the current
			// connections.
			repaintConnectionTable();
			selectionChanged();
		}
	}

	private void removeAllConnections() {
		try {
			// Each connection is halted before the list is cleared.
			for ( int i = 0; i < connections.size(); i++ ) {
				try {
					( ( Connection )connections.get( i ) ).halt();
				} catch ( Throwable t ) {
					// A failed halt is only printed; the loop goes on and the list is still
					// cleared.
					t.printStackTrace();
				}
			}
			connections.clear();
			//clean GUI
			trafficListener.addEntry( new MonitoredData( "null" ) );
			trafficPanel.requestPanel.clean();
			trafficPanel.responsePanel.clean();
		} finally {
			repaintConnectionTable();
			selectionChanged();
		}
	}

	public void repaintConnectionTable() {
		connectionTable.revalidate();
		connectionTable.repaint();
	}

	private void save() {
		int rc = saveChooser.showSaveDialog( this );
		if ( rc == JFileChooser.APPROVE_OPTION ) {
			setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
			File file = saveChooser.getSelectedFile();
			String fileName = file.getAbsolutePath();
			try {
				//adjust extension
				String name = fileName;
				String ext = "wsm";
				int separatorIndex = name.lastIndexOf( '/' ) + 1;
				int otherSeparatorIndex = name.lastIndexOf( '\\' ) + 1;
				separatorIndex = separatorIndex > otherSeparatorIndex ? separatorIndex : otherSeparatorIndex;
				int x = name.lastIndexOf( '.' );
				if ( x >= separatorIndex ) {
					ext = name.substring( x + 1 );
					name = name.substring( 0, x );
				}
				//loop on selected rows
				int[] rows = connectionTable.getSelectedRows();
				// With no row selected the loop writes nothing.
				for ( int i = 0 ; i < rows.length; i++ ) {
					Connection conn = connectionTableModel.getConnection( rows[i] );
					//adjust file name
					if ( rows.length > 1 ) {
						// Several rows get their row index in the name, e.g. rows 0 and 3 give
						// msg0.txt and msg3.txt; a single row gives msg.txt.
						fileName = name + rows[i] + '.' + ext;
					} else {
						fileName = name + '.' + ext;
					}
					conn.toFile( new File( fileName ) );
				}
			} catch ( Throwable t ) {
				// The first failure stops the loop; the dialog names the last file name built.
				ExceptionDialog.showDialog( t, "Cannot save message to file " + fileName );
			} finally {
				setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
			}
		}
	}

	private void load() {
		// Builds the choosers here if the background thread has not yet done so, so loaderChooser
		// is set before use.
		createFileChooser();
		if ( loaderChooser.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION ) {
			setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
			File[] files = loaderChooser.getSelectedFiles();
			File file = null;
			try {
				for ( int i = 0; i < files.length; i++ ) {
					file = files[ i ];
					// Each file gets a fresh Connection filled by fromFile with this panel and the
					// traffic listener; the first failure skips the remaining files and the dialog
					// names the failing one.
					Connection c = new Connection();
					c.fromFile( file, this, trafficListener );
				}
			} catch ( Throwable t ) {
				ExceptionDialog.showDialog( t, "Cannot load file " + file );
			} finally {
				setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
			}
		}
	}

	public void addTestResultConnection( String description, Connection connection, String roundtrip, String comment ) {
		// Two-digit month, day and year, then a 12-hour time with an AM/PM marker.
		DateFormat df = new SimpleDateFormat( "MM/dd/yy hh:mm:ss aa" );
		String fromPort = Integer.toString( connection.fromPort );
		String targetHost = connection.targetHost;
		String targetPort = Integer.toString( connection.targetPort );

		// Builds a new Connection from the test's request and response plus this timestamp and the
		// caller's description, roundtrip and comment; this method does not keep a reference to
		// it.
		new Connection( this, trafficListener,
			df.format( new Date() ), description, fromPort, targetHost, targetPort,
			roundtrip, comment,
			connection.monitored.request, connection.monitored.response,
			true, true
		);
	}

	public Connection resend( Connection conn, boolean addToTable ) {
		//check if request has been modified and in this case use it instead connection request 
		String text = null;
		if ( trafficPanel.requestPanel.isChanged() ) {
			try {
				text = normalizeMessage( trafficPanel.requestPanel.getRawData() );
			} catch ( IOException ioe ) {
				//ignore and send original message
			}
		}
		if ( text == null ) {
			text = conn.getRequest();
		}
		// getBytes encodes with the platform default charset.
		InputStream in = new ByteArrayInputStream( text.getBytes() );
		// The new connection goes to the original connection's host and port, not to the values in
		// the fields.
		return new Connection( this, in, trafficListener, addToTable, conn.targetHost, conn.targetPort );
	}

	public Connection resend( int indexToResend, boolean addToTable ) {
		if ( indexToResend < 0 ) {
			// A negative index means the lowest selected row; with nothing selected this returns
			// null and sends nothing.
			indexToResend = connectionTable.getSelectedRow();
			if ( indexToResend < 0 ) {
				return null;
			}
		}
		Connection conn = connectionTableModel.getConnection( indexToResend );
		return resend( conn, addToTable );
	}

	/**
	 * Rebuilds an edited request with CRLF line ends. Any header named "Content-Length"
	 * (in any case) is rewritten to the body's byte count, so a body edited down to 12 bytes is
	 * sent with "Content-Length: 12". No such header is added if it is missing.
	 */
	private String normalizeMessage( String msg ) throws IOException {
		HTTPMessage httpMessage = readMessage( msg );
		Header[] headers = httpMessage.getHeaders();
		StringBuffer sb = new StringBuffer( httpMessage.getStartLine() );
		sb.append( "\r\n" );
		byte[] body = httpMessage.getBody();
		for ( int i = 0; i < headers.length; i++ ) {
			if ( "Content-Length".equalsIgnoreCase( headers[i].name ) ) {
				// Mutates the parsed header object in place before writing it out.
				headers[i].value = String.valueOf( body.length );
			}
			sb.append( headers[i].name ).append( ": " ).append( headers[i].value );
			sb.append( "\r\n" );
		}
		// The body is decoded back with the platform default charset.
		sb.append( "\r\n" ).append( new String( body ) );
		return sb.toString();
	}

	private HTTPMessage readMessage( String s ) throws IOException {
		// StringBufferInputStream passes on only the low eight bits of each character, one byte
		// per character.
		StringBufferInputStream sbis = new StringBufferInputStream( s );
		HTTPMessage msg = HTTPHelper.readMessage( sbis, true );
		return msg;
	}

	public void switchToFullView( JComponent panel, boolean isFullView ) {
		if ( isFullView ) {
			superPanel.remove( topPanel );
			superPanel.remove( pane1 );
			// Added with no constraint, so BorderLayout places it in CENTER, filling the panel.
			superPanel.add( panel );
		} else {
			superPanel.remove( panel );
			superPanel.add( topPanel, BorderLayout.NORTH );
			superPanel.add( pane1, BorderLayout.CENTER );
		}
		// revalidate recomputes the layout after the children changed, and repaint redraws it.
		revalidate();
		repaint();
	}

	/**
	 * Fixed at true; addConnection reads it for each new connection.
	 */
	public boolean isAutoscroll() {
		return true;
	}

}
