/*
 * Shows one monitored call as a split pane, with request views on one side and response views on
 * the other, plus a status line and a layout-switch button. The constructor builds the components
 * and then gives both panes the view descriptions loaded from the configuration file. addEntry and
 * updateEntry take MonitoredData events and feed each side its TrafficData. The panel keeps a copy
 * of the last call to decide whether a later update belongs to the same call. The divider position
 * is kept in step with resizes and orientation changes through the remembered sizes hh and ww.
 */
package mellano.awsi.tools.monitor;

import mellano.awsi.tools.edialog.ExceptionDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * This class implements a single traffic "screen", with request and response multiview panels.
 * 
 */
public class TrafficPanel extends JComponent implements MonitoredDataListener {
    
    /**
     * These levels select the status label colour in showMessage.
     */
    public static final int LEVEL_INFO = 0;
    public static final int LEVEL_WARNING = 1;
    public static final int LEVEL_ERROR = 2;

    private static final Color COLOR_INFO = Color.blue;
    private static final Color COLOR_WARNING = Color.orange;
    private static final Color COLOR_ERROR = Color.red;

    /**
     * This system property can point to a different views file; when it is absent, views.xml is
     * used.
     */
    public static final String PN_CONF_FILE_PROP = "monitor.views.conf";
    public static final String DEFAULT_CONF_FILE = "views.xml";

    protected Listener listener = null;
    protected MonitoredData monitoredData = null;

    /**
     * hh and ww are the split pane's last seen height and width, and 0 means not yet known.
     * lastDivLoc saves the divider position while one side is shown full-size.
     */
    private int hh = 0, ww = 0, lastDivLoc = 0;
    
    protected MultiviewPane requestPanel = new MultiviewPane();
    protected MultiviewPane responsePanel = new MultiviewPane();
    
    protected BorderLayout         thisLayout = new BorderLayout();
    protected JSplitPane           splitPane = new JSplitPane();

    protected JPanel                   bottomPanel = new JPanel();
    protected BorderLayout             bottomPanelLayout = new BorderLayout();

    protected JPanel        statusPanel = new JPanel();
    protected FlowLayout   statusPanelLayout = new FlowLayout(FlowLayout.LEADING);

    protected JPanel       buttonsPanel = new JPanel();
    protected BorderLayout buttonsPanelLayout = new BorderLayout();
    protected JLabel  statusLabel = new JLabel(" ");


    public TrafficPanel() throws Exception {
        // Any failure is shown in a dialog and not rethrown, so the panel is still created, but
        // the panes may have no views.
        try {
            jbInit();
            String viewFile = System.getProperty(PN_CONF_FILE_PROP, DEFAULT_CONF_FILE);
            ConfigLoader cf = new ConfigLoader();
            InputStream is = cf.resolveAsStream(getClass(), viewFile);
            ViewDesc [] views = ViewDesc.loadViews(is);
            // Both panes share the same ViewDesc array and report back to this panel.
            requestPanel.setFather(this);
            responsePanel.setFather(this);
            requestPanel.setViews(views);
            responsePanel.setViews(views);
        }
        catch(Exception ex) {
            ExceptionDialog.showDialog(ex, "Cannot create traffic panel");
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(thisLayout);
        
        requestPanel.setMinimumSize(new Dimension(8, 8));
        responsePanel.setMinimumSize(new Dimension(8, 8));
        splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.add(requestPanel, JSplitPane.LEFT);
        splitPane.add(responsePanel, JSplitPane.RIGHT);
        // The divider starts at 0; the first resize event sees ww equal to 0 and moves it to the
        // middle.
        splitPane.setDividerLocation(0);
        splitPane.setLastDividerLocation(0);
        splitPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e){
                splitPane_componentResized(e);
            }
        });

        buttonsPanel.setLayout(buttonsPanelLayout);
        
        String switchStr = AWSIMonitor.getMessage("switch00", "Switch Layout");
        final JButton switchButton = new JButton(switchStr, IconManager.splitVerticalIcon);
        switchButton.setMnemonic('L');
        switchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                if(splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
                    splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
                    switchButton.setIcon(IconManager.splitVerticalIcon);
                }
                else {
                    splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
                    switchButton.setIcon(IconManager.splitHorizontalIcon);
                }
                // Clearing both remembered sizes makes setDivLoc center the divider in the new
                // orientation, instead of shifting it by a difference measured along the other
                // axis.
                hh = ww = 0;
                setDivLoc();
            }
        });
        
        buttonsPanel.add(switchButton, BorderLayout.WEST);
        
        bottomPanel.setLayout(bottomPanelLayout);

        statusPanel.setLayout(statusPanelLayout);
        statusPanel.add(statusLabel);
        bottomPanel.add(statusPanel, BorderLayout.CENTER);
        bottomPanel.add(buttonsPanel, BorderLayout.EAST);
        this.add(splitPane, BorderLayout.CENTER);
        this.add(bottomPanel, BorderLayout.SOUTH);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void addEntry(MonitoredData data) {
        // A copy is kept, so that later changes to the caller's object do not affect the id check
        // in updateEntry; if cloning is refused, the same instance is kept.
        if(data == null) return;
        try {
            monitoredData = (MonitoredData)data.clone();
        }
        catch(CloneNotSupportedException clnex) {
            monitoredData = data;
        }
        
        TrafficData req = data.getRequest();
        TrafficData resp = data.getResponse();
        requestPanel.addEntry(req);
        responsePanel.addEntry(resp);
    }
    
    @Override
    public void updateEntry(MonitoredData data) {
        // An event for a different call, or the first one seen, is handled as a new entry.
        if(monitoredData==null || !monitoredData.getId().equals(data.getId())) {
            addEntry(data);
            return;
        }
        // Each side is filled only once per call: a part that was missing from the stored copy is
        // added now that the update may supply it.
        if(monitoredData.getRequest() == null) {
            requestPanel.addEntry(data.getRequest());
        }
        if(monitoredData.getResponse() == null) {
            responsePanel.addEntry(data.getResponse());
        }
        try {
            // The stored copy is refreshed after the checks above, because those checks rely on
            // the old state.
            monitoredData = (MonitoredData)data.clone();
        }
        catch(CloneNotSupportedException clnex) {
            monitoredData = data;
        }
    }
    
    public void addCloseToButtonsPanel(Component closeButton) {
        // The buttons panel has a BorderLayout, so a second call replaces the component already in
        // the EAST region. The switch button stays in WEST.
        buttonsPanel.add(closeButton, BorderLayout.EAST);
    }

    public void switchToFullView(JComponent panel, boolean isFullView) {
        if(isFullView) {
            // Saves the divider before one pane is removed, so that leaving full view can restore
            // it.
            lastDivLoc = splitPane.getDividerLocation();
            if(panel == requestPanel)
                splitPane.remove(responsePanel);
            else
                splitPane.remove(requestPanel);
        }
        else {
            splitPane.add(requestPanel, JSplitPane.LEFT);
            splitPane.add(responsePanel, JSplitPane.RIGHT);
            // A saved location of 0 means none was recorded, and the proportional 0.5 centers the
            // divider instead.
            if(lastDivLoc == 0)
                splitPane.setDividerLocation(0.5);
            else
                splitPane.setDividerLocation(lastDivLoc);
        }
        // The listener is told after the split pane has changed.
        if(listener != null) listener.switchToFullView(panel, isFullView);
    }
        
    public void setFocusToPanel(MultiviewPane panel) {
        // Any panel other than requestPanel moves the focus to the response side.
        if(panel == requestPanel) {
            requestPanel.setFocus(true);
            responsePanel.setFocus(false);
        }
        else {
            requestPanel.setFocus(false);
            responsePanel.setFocus(true);
        }
    }


    private void splitPane_componentResized(ComponentEvent e){
        setDivLoc();
    }
    
    private void setDivLoc() {
        // Uses the dimension along the split axis and records it for the next resize.
        if(splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
            int nhh = splitPane.getHeight();
            setDivLoc(nhh, hh);
            hh = nhh;
        }
        else {
            int nww = splitPane.getWidth();
            setDivLoc(nww, ww);
            ww = nww;
        }
    }

    /** Shifts the divider by half the size change, or centers it when there is no previous size. */
    private void setDivLoc(int np, int op) {
        // Example: the width grows from 400 to 600 with the divider at 200; dsl is 100, so the
        // divider moves to 300 and stays centered. With no previous size, it goes to half the new
        // size.
        if(op > 0) {
            int dsl = (np - op) / 2;
            int dl = splitPane.getDividerLocation();
            splitPane.setDividerLocation(dl+dsl);
        }
        else
            splitPane.setDividerLocation(np / 2);
    }

    public void showMessage(String message, int errorLevel) {
        // An unknown level keeps the previous colour but still sets the text.
        switch(errorLevel) {
            case LEVEL_INFO:
                statusLabel.setForeground(COLOR_INFO);
                break;
            case LEVEL_WARNING:
                statusLabel.setForeground(COLOR_WARNING);
                break;
            case LEVEL_ERROR:
                statusLabel.setForeground(COLOR_ERROR);
                break;
        }
        statusLabel.setText(message);
    }

    public void showMessage(String message) {
        showMessage(message, LEVEL_INFO);
    }
}
