/*
 * A Swing panel for editing one HTTP message: a start line, a headers table and a byte body, with
 * toolbar actions to load and save files and to copy and paste through the system clipboard.
 * Subclasses supply the default start line and decide, through isFullForm, whether loaded bytes
 * are a whole message or a bare body. The body lives both in the body array and in the text pane,
 * and the bodyChanged flag records which one is newer. Typing sets the flag, and getBody or a view
 * switch reads the pane back. toMessage and fromMessage are the only conversions between the
 * widgets and an HTTPMessage, and save, copy, open and paste all go through them.
 */
package mellano.awsi.tools.httpsim;

import mellano.awsi.tools.BeautyXML;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Abstract because the default start line and the full-form test differ per subclass. Everything
 * else, including the widget tree, the listeners and the body/header state, is shared here.
 */
public abstract class MessagePanel extends JPanel {
    final static String VIEW_PLAIN = "plain";
    final static String VIEW_COLORIZED = "colorized";
    /**
     * The open and save dialogs are separate choosers, so each keeps its own current directory
     * between uses. Both start in the working directory, or in "." when user.dir is not set.
     */
    JFileChooser dlgOpenFile = new JFileChooser(System.getProperty("user.dir", "."));
    JFileChooser dlgSaveFile = new JFileChooser(System.getProperty("user.dir", "."));
    /**
     * The icons are static, so they are loaded once per class from resources in this class's
     * package rather than once per panel.
     */
    final static ImageIcon imageOpenFile = new ImageIcon(
        MessagePanel.class.getResource("openFile.gif"));
    final static ImageIcon imageSaveFile = new ImageIcon(
        MessagePanel.class.getResource("saveFile.gif"));
    final static ImageIcon imageAddHeader = new ImageIcon(
        MessagePanel.class.getResource("addItem.gif"));
    final static ImageIcon imageDelHeader = new ImageIcon(
        MessagePanel.class.getResource("delItem.gif"));
    final static ImageIcon imageStart = new ImageIcon(
        MessagePanel.class.getResource("start.gif"));
    final static ImageIcon imageStop = new ImageIcon(
        MessagePanel.class.getResource("stop.gif"));
    final static ImageIcon imageCopy = new ImageIcon(
        MessagePanel.class.getResource("copy.gif"));
    final static ImageIcon imagePaste = new ImageIcon(
        MessagePanel.class.getResource("paste.gif"));
    HeadersTableModel headersTableModel = new HeadersTableModel();
    BorderLayout borderLayout1 = new BorderLayout();
    JToolBar toolBar = new JToolBar();
    JButton btnOpen = new JButton();
    JButton btnAddHeader = new JButton();
    JButton btnDelHeader = new JButton();
    JButton btnStart = new JButton();
    JPanel jPanel1 = new JPanel();
    JPanel panelMain = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel panelConfig = new JPanel();
    JPanel panelHttpMsg = new JPanel();
    JLabel statusBar = new JLabel();
    JLabel jLabel1 = new JLabel();
    FlowLayout flowLayout1 = new FlowLayout();
    /**
     * The selected item is compared with VIEW_COLORIZED in setBody. Any other selection renders
     * the body as plain text.
     */
    JComboBox cbView = new JComboBox<>(new String[] { VIEW_PLAIN, VIEW_COLORIZED });
    JLabel jLabel3 = new JLabel();
    JTextField textPort = new JTextField();
    BorderLayout borderLayout3 = new BorderLayout();
    JPanel panelStartLine = new JPanel();
    JPanel panelHeaderBody = new JPanel();
    JLabel labelStartLine = new JLabel();
    FlowLayout flowLayout2 = new FlowLayout();
    JTextField textStartLine = new JTextField();
    JSplitPane splitHeadersBody = new JSplitPane();
    BorderLayout borderLayout4 = new BorderLayout();
    JPanel panelHeaders = new JPanel();
    JPanel panelBody = new JPanel();
    BorderLayout borderLayout5 = new BorderLayout();
    Border border1 = BorderFactory.createEmptyBorder();
    Border border2 = new TitledBorder(border1, "HTTP Headers");
    Border border3 = BorderFactory.createEmptyBorder();
    Border border4 = new TitledBorder(border3, "Body");
    BorderLayout borderLayout6 = new BorderLayout();
    Border border5 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white,
        new Color(178, 178, 178));
    Border border6 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white,
        new Color(144, 152, 169));
    JPanel panelHeaders1 = new JPanel();
    BorderLayout borderLayout7 = new BorderLayout();
    JScrollPane scrollHeaders = new JScrollPane();
    JTable tableHeaders = new JTable();
    JPanel panelBody1 = new JPanel();
    /**
     * Holds the message body as bytes, and it is the value returned while bodyChanged is false. It
     * starts empty so getBody never returns null before setBody runs.
     */
    byte[] body = new byte[0];
    /**
     * True once a key has been typed into textBody since the body was last loaded or flushed.
     * getBody and cbView_actionPerformed then rebuild body from the pane text and clear the flag.
     */
    boolean bodyChanged = false;
    JTextPane textBody = new JTextPane();
    /**
     * Built over textBody and used only by setBody when the colorized view is selected.
     */
    BeautyXML bxml = new BeautyXML(textBody);
    JScrollPane scrollBody = new JScrollPane();
    BorderLayout borderLayout8 = new BorderLayout();
    JButton btnSave = new JButton();
    Border border7 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white,
        new Color(156, 156, 156));
    Border border8 = new TitledBorder(border7, "Body");
    Border border9 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white,
        new Color(156, 156, 156));
    Border border10 = new TitledBorder(border9, "HTTP Headers");
    JButton btnCopy = new JButton();
    JButton btnPaste = new JButton();

    /**
     * jbInit must run first, because setBody reads cbView and writes textBody, which have to be
     * built and placed before the defaults are shown. getDefaultStartLine and the other defaults
     * are called from this superclass constructor, so a subclass override runs before that
     * subclass's own field initializers. Any exception is only printed, which can leave the panel
     * partly filled.
     */
    public MessagePanel() {
        try {
            jbInit();
            byte[] body = getDefaultBody();
            setBody(body);
            // The body length is passed on so a subclass can compute header values. The base
            // getDefaultHeaders ignores it.
            List aheaders = getDefaultHeaders(body.length);
            int sz = aheaders.size();
            // The raw List is copied into a Header array because setHeaders takes an array.
            Header[] defheaders = new Header[sz];
            aheaders.toArray(defheaders);
            headersTableModel.setHeaders(defheaders);
            String startLine = getDefaultStartLine();
            setStartLine(startLine);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds the widget tree. The toolbar is NORTH of the panel, and panelMain holds the port/view
     * row, the start line, a vertical split of headers over body, and the status bar. Each button,
     * the view box and the body pane get a listener adapter that calls back into this panel.
     */
    protected void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        btnOpen.setMaximumSize(new Dimension(24, 24));
        btnOpen.setMinimumSize(new Dimension(24, 24));
        btnOpen.setPreferredSize(new Dimension(24, 24));
        btnOpen.setToolTipText("Open message file");
        btnOpen.setIcon(imageOpenFile);
        btnOpen.addActionListener(new MessagePanel_btnOpen_actionAdapter(this));
        btnAddHeader.setMaximumSize(new Dimension(24, 24));
        btnAddHeader.setMinimumSize(new Dimension(24, 24));
        btnAddHeader.setPreferredSize(new Dimension(24, 24));
        btnAddHeader.setToolTipText("Add HTTP header");
        btnAddHeader.setIcon(imageAddHeader);
        btnAddHeader.addActionListener(new MessagePanel_btnAddHeader_actionAdapter(this));
        btnDelHeader.setMaximumSize(new Dimension(24, 24));
        btnDelHeader.setMinimumSize(new Dimension(24, 24));
        btnDelHeader.setPreferredSize(new Dimension(24, 24));
        btnDelHeader.setToolTipText("Remove HTTP header");
        btnDelHeader.setIcon(imageDelHeader);
        btnDelHeader.addActionListener(new MessagePanel_btnDelHeader_actionAdapter(this));
        btnStart.setMaximumSize(new Dimension(24, 24));
        btnStart.setMinimumSize(new Dimension(24, 24));
        btnStart.setPreferredSize(new Dimension(24, 24));
        btnStart.setToolTipText("Start");
        btnStart.setIcon(imageStart);
        btnCopy.setMaximumSize(new Dimension(24, 24));
        btnCopy.setMinimumSize(new Dimension(24, 24));
        btnCopy.setPreferredSize(new Dimension(24, 24));
        btnCopy.setToolTipText("Copy");
        btnCopy.setIcon(imageCopy);
        btnCopy.addActionListener(new MessagePanel_btnCopy_actionAdapter(this));
        btnPaste.setMaximumSize(new Dimension(24, 24));
        btnPaste.setMinimumSize(new Dimension(24, 24));
        btnPaste.setPreferredSize(new Dimension(24, 24));
        btnPaste.setToolTipText("Paste");
        btnPaste.setIcon(imagePaste);
        btnPaste.addActionListener(new MessagePanel_btnPaste_actionAdapter(this));
        panelMain.setLayout(borderLayout2);
        statusBar.setText(" ");
        jLabel1.setText("  View: ");
        panelConfig.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        cbView.setMinimumSize(new Dimension(100, 21));
        cbView.setPreferredSize(new Dimension(100, 21));
        cbView.addActionListener(new MessagePanel_cbView_actionAdapter(this));
        jLabel3.setText("  Port: ");
        textPort.setMinimumSize(new Dimension(60, 19));
        textPort.setPreferredSize(new Dimension(60, 19));
        textPort.setText("7001");
        panelHttpMsg.setLayout(borderLayout3);
        labelStartLine.setText("Start line: ");
        panelStartLine.setLayout(flowLayout2);
        flowLayout2.setAlignment(FlowLayout.LEFT);
        textStartLine.setMinimumSize(new Dimension(100, 21));
        textStartLine.setPreferredSize(new Dimension(260, 21));
        textStartLine.setText("");
        panelHeaderBody.setLayout(borderLayout4);
        // The vertical split puts the headers table above the body, and the user can drag the
        // 6-pixel divider between them.
        splitHeadersBody.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitHeadersBody.setDividerSize(6);
        panelHeaders.setLayout(borderLayout5);
        panelHeaders.setBorder(border10);
        panelBody.setBorder(border8);
        panelBody.setLayout(borderLayout6);
        panelHeaders1.setLayout(borderLayout7);
        scrollHeaders.setBorder(null);
        tableHeaders.setModel(headersTableModel);
        panelHeaders1.setBorder(border6);
        textBody.setBorder(null);
        textBody.addKeyListener(new MessagePanel_textBody_keyAdapter(this));
        panelBody1.setLayout(borderLayout8);
        panelBody1.setBorder(border5);
        btnSave.setMaximumSize(new Dimension(24, 24));
        btnSave.setMinimumSize(new Dimension(24, 24));
        btnSave.setPreferredSize(new Dimension(24, 24));
        btnSave.setIcon(imageSaveFile);
        btnSave.addActionListener(new MessagePanel_btnSave_actionAdapter(this));
        toolBar.add(btnOpen);
        toolBar.add(btnSave);
        toolBar.add(btnAddHeader);
        toolBar.add(btnDelHeader);
        toolBar.add(btnStart);
        toolBar.add(btnCopy);
        toolBar.add(btnPaste);
        this.add(panelMain, BorderLayout.CENTER);
        panelMain.add(panelHttpMsg, BorderLayout.CENTER);
        panelHttpMsg.add(panelStartLine, BorderLayout.NORTH);
        panelStartLine.add(labelStartLine);
        panelStartLine.add(textStartLine);
        this.add(toolBar, BorderLayout.NORTH);
        panelMain.add(panelConfig, BorderLayout.NORTH);
        panelConfig.add(jLabel3);
        panelConfig.add(textPort);
        panelConfig.add(jLabel1);
        panelConfig.add(cbView);
        panelMain.add(statusBar, BorderLayout.SOUTH);
        panelHttpMsg.add(panelHeaderBody, BorderLayout.CENTER);
        panelHeaderBody.add(splitHeadersBody, BorderLayout.CENTER);
        splitHeadersBody.add(panelHeaders, JSplitPane.TOP);
        splitHeadersBody.add(panelBody, JSplitPane.BOTTOM);
        panelHeaders.add(panelHeaders1, BorderLayout.CENTER);
        panelHeaders1.add(scrollHeaders, BorderLayout.CENTER);
        scrollHeaders.getViewport().add(tableHeaders, null);
        panelBody.add(panelBody1, BorderLayout.CENTER);
        panelBody1.add(scrollBody, BorderLayout.CENTER);
        scrollBody.getViewport().add(textBody, null);
        splitHeadersBody.setDividerLocation(140);
        splitHeadersBody.setDividerLocation(120);
    }

    /**
     * Builds a new message from the current widgets. getBody first copies any typed edits from the
     * pane, so the saved or copied body matches what is on screen.
     */
    HTTPMessage toMessage() {
        HTTPMessage message = new HTTPMessage();
        message.setStartLine(getStartLine());
        message.setHeaders(headersTableModel.getHeaders());
        message.setBody(getBody());
        return message;
    }

    /**
     * Loads a message into the widgets. If the message has a Content-Length header, its value is
     * replaced with the real body length before the headers go to the table; for example, a
     * 42-byte body gives "42" whatever the file said.
     */
    void fromMessage(HTTPMessage message) {
        byte[] body = message.getBody();
        setStartLine(message.getStartLine());
        Header contentLengthHeader = message.getHeader("Content-Length");
        if (contentLengthHeader != null) {
            contentLengthHeader.value = String.valueOf(body.length);
        }
        headersTableModel.setHeaders(message.getHeaders());
        setBody(body);
        // The caret and selection go back to offset 0 so the body view starts at the top of the
        // newly loaded text.
        textBody.setCaretPosition(0);
        textBody.setSelectionStart(0);
        textBody.setSelectionEnd(0);
    }

    /**
     * Reads the whole file into memory in 1 KB chunks. The subclass's isFullForm then decides
     * whether to parse the bytes as start line, headers and body, or to treat all of them as a
     * body under the default start line and headers. In both cases the result is shown through
     * fromMessage.
     */
    protected void openFile(File f) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (InputStream is = new FileInputStream(f)) {
            int c = 0;
            // read returns -1 at end of file, which ends the loop; every chunk read is appended in
            // order.
            while ((c = is.read(buffer)) > 0) {
                baos.write(buffer, 0, c);
            }
        }
        HTTPMessage msg = null;
        buffer = baos.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        if (isFullForm(buffer)) {
            msg = HTTPHelper.readMessage(bais, true);
        }
        else {
            // plain body only: wrap it with the default start line and headers
            msg = new HTTPMessage();
            msg.setStartLine(getDefaultStartLine());
            List aheaders = getDefaultHeaders(buffer.length);
            int sz = aheaders.size();
            Header[] headers = new Header[sz];
            aheaders.toArray(headers);
            msg.setHeaders(headers);
            msg.setBody(buffer);
        }
        fromMessage(msg);
    }

    /**
     * Writes the current widgets as one message through HTTPHelper.writeMessage.
     * Try-with-resources closes the file even when writing throws.
     */
    protected void saveFile(File f) throws IOException {
        HTTPMessage message = toMessage();
        try (OutputStream os = new FileOutputStream(f)) {
            HTTPHelper.writeMessage(os, message);
        }
    }

    /**
     * Gets the complete file contents, which may be empty, and decides which branch openFile
     * takes.
     */
    protected abstract boolean isFullForm(byte[] data);

    public String getStartLine() {
        return textStartLine.getText();
    }

    public void setStartLine(String startLine) {
        textStartLine.setText(startLine);
    }

    // abstract operations
    protected abstract String getDefaultStartLine();

    /**
     * Returns a new, mutable list on each call with six SOAP-style request headers. No
     * Content-Length header is among them, so the Content-Length rewrite in fromMessage has
     * nothing to update for these defaults.
     */
    protected List getDefaultHeaders(int contentLength) {
        ArrayList headers = new ArrayList();

        Header contentTypeHeader = new Header();
        contentTypeHeader.name = "Content-Type";
        contentTypeHeader.value = "text/xml; charset=utf-8";
        headers.add(contentTypeHeader);

        Header acceptHeader = new Header();
        acceptHeader.name = "Accept";
        acceptHeader.value = "application/soap+xml, application/dime, multipart/related, text/*";
        headers.add(acceptHeader);

        Header userAgentHeader = new Header();
        userAgentHeader.name = "User-Agent";
        userAgentHeader.value = "AWSI";
        headers.add(userAgentHeader);

        Header cacheControlHeader = new Header();
        cacheControlHeader.name = "Cache-Control";
        cacheControlHeader.value = "no-cache";
        headers.add(cacheControlHeader);

        Header pragmaHeader = new Header();
        pragmaHeader.name = "Pragma";
        pragmaHeader.value = "no-cache";
        headers.add(pragmaHeader);

        Header soapActionHeader = new Header();
        soapActionHeader.name = "SOAPAction";
        // The value is two double-quote characters, which is a quoted empty action.
        soapActionHeader.value = "\"\"";
        headers.add(soapActionHeader);

        return headers;
    }

    /**
     * Returns an empty body by default. Subclasses can override it to start the panel with sample
     * content.
     */
    protected byte[] getDefaultBody() {
        return new byte[0];
    }

    /**
     * The text is encoded with the platform default charset, so non-ASCII bytes may not match what
     * was loaded. The array itself is returned, not a copy.
     */
    public byte[] getBody() {
        // the text pane is only read back once the user has typed into it
        if (bodyChanged) {
            body = textBody.getText().getBytes();
            bodyChanged = false;
        }
        return body;
    }

    /**
     * Stores the given array and clears bodyChanged, then redraws the pane for the selected view.
     * The plain view decodes the bytes with the platform default charset. An IOException from the
     * colorized writer is printed, and the pane keeps whatever bxml had written so far.
     */
    public void setBody(byte[] body) {
        this.body = body;
        bodyChanged = false;
        // String.valueOf turns a null selection into "null", which falls through to the plain
        // view.
        String op = String.valueOf(cbView.getSelectedItem());
        if (VIEW_COLORIZED.equals(op)) {
            try {
                bxml.reset();
                bxml.write(body);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            textBody.setText(new String(body));
        }
        textBody.invalidate();
        textBody.repaint();
    }

    // event handlers
    public void btnOpen_actionPerformed(ActionEvent e) {
        try {
            if (dlgOpenFile.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                openFile(dlgOpenFile.getSelectedFile());
                tableHeaders.invalidate();
                tableHeaders.repaint();
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks for a name and a value in a 2x2 grid. The dialog uses YES_NO_OPTION, and JOptionPane's
     * YES_OPTION has the same value as OK_OPTION, so pressing Yes adds the header. Empty names and
     * values are accepted as typed.
     */
    public void btnAddHeader_actionPerformed(ActionEvent e) {
        GridLayout gl = new GridLayout(2, 2);
        JPanel p = new JPanel(gl);
        p.add(new JLabel("Name: "));
        JTextField name = new JTextField();
        p.add(name);
        p.add(new JLabel("Value: "));
        JTextField value = new JTextField();
        p.add(value);
        int res = JOptionPane.showConfirmDialog(this, p, "Add HTTP Header", JOptionPane.YES_NO_OPTION);
        if (res == JOptionPane.OK_OPTION) {
            headersTableModel.addHeader(new Header(name.getText(), value.getText()));
        }
    }

    public void btnDelHeader_actionPerformed(ActionEvent e) {
        // getSelectedRow returns -1 when no row is selected, and then nothing is deleted. The
        // table has no sorter, so the view row is also the model row.
        int r = tableHeaders.getSelectedRow();
        if (r >= 0) {
            headersTableModel.deleteHeader(r);
        }
    }

    /**
     * Saves only when the dialog is approved, and I/O failures are only printed.
     */
    public void btnSave_actionPerformed(ActionEvent e) {
        try {
            if (dlgSaveFile.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                saveFile(dlgSaveFile.getSelectedFile());
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pending typed edits are copied into body before re-rendering. Otherwise setBody would
     * overwrite the pane from the older bytes and the edits would be lost when the view is
     * switched.
     */
    public void cbView_actionPerformed(ActionEvent e) {
        if (bodyChanged) {
            body = textBody.getText().getBytes();
            bodyChanged = false;
        }
        setBody(body);
    }

    /**
     * Any typed key marks the pane as newer than body. Nothing here compares the text, so the next
     * getBody re-encodes the pane even if the text ends up unchanged.
     */
    public void textBody_keyTyped(KeyEvent e) {
        bodyChanged = true;
    }

    /**
     * Serializes the full message into memory and decodes it with the platform default charset.
     * The clipboard is set only when the result is non-empty, and any failure is printed.
     */
    public void btnCopy_actionPerformed(ActionEvent e) {
        try {
            HTTPMessage msg = toMessage();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            HTTPHelper.writeMessage(baos, msg);
            String s = baos.toString();
            if (s.length() > 0) {
                StringSelection data = new StringSelection(s);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, null);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only string clipboard content is used; anything else leaves the panel as it is. The text is
     * normalized, encoded with the default charset, parsed as a full message and loaded through
     * fromMessage, and parse errors are printed.
     */
    public void btnPaste_actionPerformed(ActionEvent e) {
        try {
            Transferable data = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            if (data != null && data.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                String s = (String)data.getTransferData(DataFlavor.stringFlavor);

                // turn the line endings of the header part into CRLF
                s = normalizeHeader(s);

                ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes());
                HTTPMessage msg = HTTPHelper.readMessage(bais, true);
                fromMessage(msg);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rewrites the header part of pasted text with CRLF line ends, up to the first blank line, and
     * copies everything after it unchanged. Runs of CR and LF are counted and acted on only when
     * the next non-break character arrives. Break characters before the first text are dropped.
     */
    private static String normalizeHeader(String s) {
        int l = s.length();
        int ccr = 0;
        int clf = 0;
        boolean done = false;
        boolean started = false;
        StringBuffer sb = new StringBuffer();
        // The !done test stops the scan once the body has been copied in one piece.
        for (int i = 0; !done && (i < l); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '\r':
                    ccr++;
                    break;
                case '\n':
                    clf++;
                    break;
                default:
                    if (started) {
                        // Exactly two CRs or exactly two LFs in a run mark the blank line, so
                        // "\n\n", "\r\n\r\n" and "\r\n\n" all give CRLF CRLF. A run with one CR or
                        // one LF becomes one CRLF. A run of three or more of one kind with neither
                        // count at 1 or 2 emits nothing, and the lines on either side are joined.
                        // For example, "A\nB\n\nbody" becomes "A\r\nB\r\n\r\nbody".
                        if ((ccr == 2) || (clf == 2)) {
                            sb.append('\r').append('\n');
                            sb.append('\r').append('\n');
                            done = true;
                        }
                        else if ((ccr == 1) || (clf == 1)) {
                            sb.append('\r').append('\n');
                        }
                    }
                    else {
                        started = true;
                    }
                    ccr = 0;
                    clf = 0;
                    
                    // From the first character after the blank line, the rest of the input is
                    // appended as it is, so line ends inside the body keep their original form.
                    if (done) {
                        sb.append(s.substring(i));
                    }
                    else {
                        sb.append(ch);
                    }
                    break;
            }
        }
        // If no blank line was found, or the text ended in line breaks, those trailing breaks were
        // never written. A closing blank line is added so the result still ends its headers, and
        // empty input gives just "\r\n\r\n".
        if (!done) {
            sb.append('\r').append('\n');
            sb.append('\r').append('\n');
        }
        return sb.toString();
    }
}
