/*
 * An OutputStream that formats and colours XML text into a JTextPane's document. write(int) runs a
 * character state machine: characters collect in curv, and flushBuffer inserts the finished token
 * with a style, trailing newlines and indentation. openFile and setText call reset before feeding
 * bytes through write, and flush emits whatever token is still pending. When formatting is off,
 * text is inserted raw in chunks without styling or layout.
 */
package mellano.awsi.tools;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * XML Viewer [Formatter / Colorizer] stream for JTextPane.
 */
public class BeautyXML
    extends OutputStream
{
    /**
     * One copy is inserted per nesting level in front of a flushed token, and only in formatted
     * mode.
     */
    private static final String INDENT  = "    ";
    /**
     * In unformatted mode the pending text is inserted each time it reaches this many chars.
     */
    private static final int    BUF_LEN = 256;

    /**
     * Parser states. IN_HEADER holds only until the first '<', and line breaks are kept only while
     * in it.
     */
    private static final int IN_HEADER      = 0;
    private static final int IN_VALUE       = 1;
    private static final int IN_ELEM_OPEN  = 2;
    private static final int IN_ELEM_CLOSE  = 3;
    private static final int IN_ATTR_NAME   = 4;
    private static final int IN_ATTR_VALUE  = 5;
    private static final int IN_ENTITY      = 6;
    private static final int IN_PI          = 7;
    private static final int IN_COMMENTS    = 8;

    /**
     * One style per token kind. The constructor sets colours, and element names are also bold.
     */
    private SimpleAttributeSet elemSet      = new SimpleAttributeSet();
    private SimpleAttributeSet valSet       = new SimpleAttributeSet();
    private SimpleAttributeSet attrNameSet  = new SimpleAttributeSet();
    private SimpleAttributeSet attrSignSet  = new SimpleAttributeSet();
    private SimpleAttributeSet attrValueSet = new SimpleAttributeSet();
    private SimpleAttributeSet entitySet    = new SimpleAttributeSet();
    private SimpleAttributeSet piSet        = new SimpleAttributeSet();
    private SimpleAttributeSet commentsSet  = new SimpleAttributeSet();

    private JTextPane textPane;
    private Document  document;

    private boolean      formatted   = true;
    /**
     * Text of the token being built. Its length decides cases such as "first char after '<'" and
     * "was the previous char a '/'".
     */
    private StringBuffer curv        = new StringBuffer();
    private int          state       = IN_HEADER;
    /**
     * Set inside a double-quoted attribute value, so that '>', '/' and whitespace are copied
     * verbatim until the closing quote.
     */
    private boolean      quote       = false;
    /**
     * Set after a backslash, so that the next char gets special handling.
     */
    private boolean      escape      = false;
    /**
     * Set after whitespace, so that any further whitespace is dropped until a visible char
     * arrives.
     */
    private boolean      space       = false;
    /**
     * Nesting depth. It grows when an open tag's '>' is seen and shrinks on a closing tag that is
     * not self-closing.
     */
    private int          indent      = 0;

    public BeautyXML(JTextPane textPane) {
        this.textPane = textPane;
        document      = textPane.getDocument();

        StyleConstants.setForeground(elemSet, new Color(0, 0, 128));
        elemSet.addAttribute(StyleConstants.CharacterConstants.Bold, Boolean.TRUE);
        StyleConstants.setForeground(valSet, Color.black);
        StyleConstants.setForeground(attrNameSet, new Color(128, 0, 0));
        StyleConstants.setForeground(attrSignSet, Color.darkGray);
        StyleConstants.setForeground(attrValueSet, new Color(0, 0, 255));
        StyleConstants.setForeground(entitySet, Color.darkGray);
        StyleConstants.setForeground(piSet, Color.darkGray);
        StyleConstants.setForeground(commentsSet, new Color(0, 128, 0));
    }

    public boolean isFormatted() {
        return formatted;
    }

    /**
     * Turning formatting off applies an empty attribute set with replace=true. JTextPane applies
     * this to the current selection or, when nothing is selected, to the input attributes.
     */
    public void setFormatted(boolean formatted) {
        this.formatted = formatted;
        if (!formatted) {
            SimpleAttributeSet set = new SimpleAttributeSet();
            textPane.setCharacterAttributes(set, true);
        }
    }

    public void openFile(String fileName)
        throws IOException
    {
        openFile(new File(fileName));
    }

    /**
     * Clears the pane first. The buffer is sized by available(), and its bytes are fed to write in
     * a single call.
     */
    public void openFile(File file)
        throws IOException
    {
        reset();
        FileInputStream fis = new FileInputStream(file);
        try {
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            write(buffer);
        } finally {
            fis.close();
        }
    }

    /**
     * Encodes with the platform default charset and flushes the trailing token. It then puts the
     * caret at the start so the view is not left at the end.
     */
    public void setText(String text)
        throws IOException
    {
        reset();
        write(text.getBytes());
        flush();
        textPane.setSelectionStart(0);
        textPane.setSelectionEnd(0);
    }

    /**
     * Clears the pane and all parser state, so the next input starts in IN_HEADER at depth 0.
     */
    public void reset() {
        textPane.setText("");
        curv.setLength(0);
        state  = IN_HEADER;
        quote  = false;
        escape = false;
        space  = false;
        indent = 0;
    }

    /**
     * Does nothing when curv is empty, so newlines and indentation only ever appear with text.
     * Newlines are appended after the text, not before it. Example: curv "<a>" with newlines 1 and
     * indent 2 inserts "        <a>\n".
     */
    private void flushBuffer(AttributeSet attributes,
                             int newlines,
                             int indent)
        throws BadLocationException
    {
        if (curv.length() > 0) {
            for (int i = 0; i < newlines; i++) {
                curv.append('\n');
            }
            if (formatted) {
                for (int i = 0; i < indent; i++) {
                    document.insertString(document.getLength(), INDENT, attributes);
                }
            }
            document.insertString(document.getLength(), curv.toString(), attributes);
            curv.setLength(0);
        }
    }

    public void flush()
        throws IOException
    {
        try {
            // Emits the leftover token in value style with no newline or indentation.
            flushBuffer(valSet, 0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decodes the bytes with the platform default charset, the one setText encodes with, and
     * processes each char. A char split across two calls is not joined.
     */
    public void write(byte[] b, int off, int len)
        throws IOException
    {
        String s = new String(b, off, len);
        for (int i = 0; i < s.length(); i++) {
            write(s.charAt(i));
        }
    }

    public void write(int b)
        throws IOException
    {
        try {
            // The cast keeps the low 16 bits of the int.
            char c = (char)b;
            int length = curv.length();

            // Raw mode bypasses the state machine entirely and inserts text with null attributes.
            if (!formatted) {
                curv.append(c);
                if (curv.length() >= BUF_LEN) {
                    flushBuffer(null, 0, 0);
                }
                return;
            }

            // An escaped line break is skipped; any other escaped char is processed as usual
            if (escape) {
                escape = false;
                if (c == '\n' || c == '\r') {
                    space = true;
                    return;
                }
            } else if (c == '\\') {
                // The backslash itself stays in the token.
                curv.append(c);
                escape = true;
                return;
            }

            // Strings literal processing
            if (quote) {
                curv.append(c);
                if (c == '\"') {
                    quote = false;
                }
                return;
            } else if(c == '\"' && state == IN_ATTR_VALUE) {
                quote = true;
                curv.append(c);
                return;
            }

            // Keep line breaks in the header, collapse other white chars
            if ((c == '\n' || c == '\r') && state == IN_HEADER) {
                curv.append(c);
                return;
            }

            // Drops whitespace at the start of a token and any whitespace run after a space. For
            // example, "a \n  b" in a value becomes "a b".
            if (space || length == 0) {
                if (Character.isWhitespace(c)) {
                    return;
                } else {
                    space = false;
                }
            }
            // Any single whitespace char, including a newline or tab, becomes ' '.
            if (Character.isWhitespace(c)) {
                space = true;
                c = ' ';
            }

            // Process XML structures
            switch(state) {
                case IN_HEADER:
                case IN_VALUE:
                    switch(c) {
                        case '<':
                            state = IN_ELEM_OPEN;
                            // Text before the '<' is flushed on its own line at the current depth
                            // before the tag starts.
                            flushBuffer(valSet, 1, indent);
                            curv.append(c);
                            break;
                        default:
                            curv.append(c);
                            break;
                    }
                    break;

                case IN_ELEM_OPEN:
                    // A length of 1 means curv holds only "<", so c is the first char of the tag.
                    // That char selects a closing tag, a declaration or comment, a processing
                    // instruction, or an element name.
                    if (length == 1) {
                        switch(c) {
                            case '/':
                                state = IN_ELEM_CLOSE;
                                curv.append(c);
                                break;
                            case '!':
                                state = IN_ENTITY;
                                curv.append(c);
                                break;
                            case '?':
                                state = IN_PI;
                                curv.append(c);
                                break;
                            case '>':
                                state = IN_VALUE;
                                curv.append(c);
                                // The post-increment prints the tag at the old depth and places
                                // its children one level deeper.
                                flushBuffer(elemSet, 1, indent++);
                                break;
                            default:
                                curv.append(c);
                                break;
                        }
                    } else {
                        switch(c) {
                            case '/':
                                state = IN_ELEM_CLOSE;
                                curv.append(c);
                                break;
                            case '>':
                                state = IN_VALUE;
                                curv.append(c);
                                flushBuffer(elemSet, 1, indent++);
                                break;
                            default:
                                if (Character.isWhitespace(c)) {
                                    // Whitespace after the element name flushes the name, without
                                    // a newline, in element style, and attribute parsing begins.
                                    state = IN_ATTR_NAME;
                                    curv.append(c);
                                    flushBuffer(elemSet, 0, indent);
                                } else {
                                    curv.append(c);
                                }
                                break;
                        }
                    }
                    break;

                case IN_ELEM_CLOSE:
                    switch(c) {
                        case '>':
                            // pretty print short tags
                            state = IN_VALUE;
                            curv.append(c);
                            // Here length is curv's size before the '>' was appended. If the
                            // previous char is '/', as in "<b/>", nothing was opened, so the depth
                            // is unchanged. "</a>" ends in 'a' and decreases it. A token starting
                            // with '/' follows attributes on the same line, so it is printed with
                            // no indentation.
                            if (length > 0) {
                                if (curv.charAt(length - 1) != '/') {
                                    indent--;
                                }
                                if (curv.charAt(0) == '<') {
                                    flushBuffer(elemSet, 1, indent);
                                } else {
                                    flushBuffer(elemSet, 1, 0);
                                }
                            } else {
                                flushBuffer(elemSet, 1, indent);
                            }
                            break;
                        default:
                            curv.append(c);
                            break;
                    }
                    break;

                case IN_ATTR_NAME:
                    switch(c) {
                        // The tag was started on the current line, so '>' is inserted directly
                        // with a newline and the depth grows.
                        case '>':
                            state = IN_VALUE;
                            flushBuffer(attrNameSet, 0, 0);
                            document.insertString(document.getLength(), ">\n", elemSet);
                            indent++;
                            break;
                        case '/':
                            state = IN_ELEM_CLOSE;
                            flushBuffer(attrNameSet, 0, 0);
                            curv.append(c);
                            break;
                        case '=':
                            state = IN_ATTR_VALUE;
                            flushBuffer(attrNameSet, 0, 0);
                            // The '=' is inserted immediately in its own style, and the value
                            // follows it.
                            document.insertString(document.getLength(), "=", attrSignSet);
                            break;
                        default:
                            // Whitespace between attributes flushes the finished name together
                            // with its trailing space.
                            if (Character.isWhitespace(c)) {
                                curv.append(c);
                                flushBuffer(attrNameSet, 0, 0);
                            } else {
                                curv.append(c);
                            }
                            break;
                    }
                    break;

                case IN_ATTR_VALUE:
                    switch(c) {
                        case '>':
                            state = IN_VALUE;
                            flushBuffer(attrValueSet, 0, 0);
                            document.insertString(document.getLength(), ">\n", elemSet);
                            indent++;
                            break;
                        case '/':
                            state = IN_ELEM_CLOSE;
                            flushBuffer(attrValueSet, 0, 0);
                            curv.append(c);
                            break;
                        default:
                            if (Character.isWhitespace(c)) {
                                // Unquoted whitespace ends the value and returns to reading
                                // attribute names.
                                state = IN_ATTR_NAME;
                                curv.append(c);
                                flushBuffer(attrValueSet, 0, 0);
                            } else {
                                curv.append(c);
                            }
                            break;
                    }
                    break;

                case IN_ENTITY:
                    // After "<!" the next '-' is appended here, which gives "<!-". With that curv,
                    // the following char switches to comment mode. Any other declaration ends at
                    // its first '>'.
                    if (curv.length() == 3 && curv.charAt(2) == '-') {
                        state = IN_COMMENTS;
                        curv.append(c);
                    } else if (c == '>') {
                        state = IN_VALUE;
                        curv.append(c);
                        // Two newlines leave a blank line after a declaration.
                        flushBuffer(entitySet, 2, indent);
                    } else {
                        curv.append(c);
                    }
                    break;

                case IN_PI:
                    if (c == '>') {
                        state = IN_VALUE;
                        curv.append(c);
                        // A processing instruction is also followed by a blank line.
                        flushBuffer(piSet, 2, indent);
                    } else {
                        curv.append(c);
                    }
                    break;

                case IN_COMMENTS:
                    length = curv.length();
                    // A comment ends only at "-->", so a lone '>' inside the comment text is kept
                    // as text.
                    if (c == '>' &&
                        length >= 2 &&
                        curv.charAt(length - 1) == '-' &&
                        curv.charAt(length - 2) == '-')
                    {
                        state = IN_VALUE;
                        curv.append(c);
                        flushBuffer(commentsSet, 1, indent);
                    } else {
                        curv.append(c);
                    }
                    break;
            }
        } catch (BadLocationException ex) {
            // Document insert failures are printed rather than thrown, so the stream keeps
            // accepting input.
            ex.printStackTrace();
        }
    }
}
