package mellano.awsi.tools;

import java.util.ArrayList;

/**
 * Re-indents an XML string. The text is split into markup and character data without building a
 * DOM, so fragments and documents with several roots are handled too. Whitespace-only text
 * between tags is dropped, other text is trimmed, and each tag goes on its own line indented by
 * its depth. An element holding only text (or nothing) stays on one line, e.g.
 * &lt;a&gt;text&lt;/a&gt;.
 */
public class PrettyXML {

    public static final String INDENT = "  ";

    public static final String NEW_LINE = "\n";

    protected static final int TEXT = 0;
    protected static final int OPEN_TAG = 1;
    protected static final int CLOSE_TAG = 2;
    protected static final int EMPTY_TAG = 3;
    /** Comments, processing instructions, CDATA sections and declarations */
    protected static final int OTHER = 4;

    /**
     * Indents an XML string.
     * 
     * @param xml
     *            the XML text
     * @return the indented text without a trailing line break; null for null
     */
    public static String prettify(String xml) {
        if (xml == null) {
            return null;
        }

        ArrayList tokens = tokenize(xml);

        StringBuffer sb = new StringBuffer();
        int level = 0;
        int tokenslen = tokens.size();
        for (int i = 0; i < tokenslen; i++) {
            Token token = (Token) tokens.get(i);
            Token next = (i + 1 < tokenslen) ? (Token) tokens.get(i + 1) : null;
            Token nextnext = (i + 2 < tokenslen) ? (Token) tokens.get(i + 2) : null;

            switch (token.kind) {
                case OPEN_TAG:
                    if (next != null && next.kind == CLOSE_TAG) {
                        // <a></a>
                        appendLine(sb, level, token.text + next.text);
                        i++;
                    } else if (next != null && next.kind == TEXT && nextnext != null && nextnext.kind == CLOSE_TAG) {
                        // <a>text</a>
                        appendLine(sb, level, token.text + next.text + nextnext.text);
                        i += 2;
                    } else {
                        appendLine(sb, level, token.text);
                        level++;
                    }
                    break;
                case CLOSE_TAG:
                    // An unbalanced closing tag never takes the indent below zero.
                    if (level > 0) {
                        level--;
                    }
                    appendLine(sb, level, token.text);
                    break;
                default:
                    appendLine(sb, level, token.text);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Splits the text into tokens. Text tokens are trimmed and whitespace-only ones are left out.
     * Unterminated markup runs to the end of the text.
     */
    protected static ArrayList tokenize(String xml) {
        ArrayList tokens = new ArrayList();
        int len = xml.length();
        int pos = 0;
        while (pos < len) {
            if (xml.charAt(pos) == '<') {
                int end = markupEnd(xml, pos);
                String markup = xml.substring(pos, end);
                tokens.add(new Token(markupKind(markup), markup));
                pos = end;
            } else {
                int end = xml.indexOf('<', pos);
                if (end < 0) {
                    end = len;
                }
                String text = xml.substring(pos, end).trim();
                if (text.length() > 0) {
                    tokens.add(new Token(TEXT, text));
                }
                pos = end;
            }
        }
        return tokens;
    }

    /**
     * Returns the index just after the markup starting at start, or the text length when the
     * markup is not closed.
     */
    protected static int markupEnd(String xml, int start) {
        int len = xml.length();
        if (xml.startsWith("<!--", start)) {
            return endAfter(xml, "-->", start + 4);
        }
        if (xml.startsWith("<![CDATA[", start)) {
            return endAfter(xml, "]]>", start + 9);
        }
        if (xml.startsWith("<?", start)) {
            return endAfter(xml, "?>", start + 2);
        }
        // Tags and declarations end at the first '>' outside quotes; a DOCTYPE internal subset
        // in brackets may hold '>' too.
        char quote = 0;
        int brackets = 0;
        boolean declaration = xml.startsWith("<!", start);
        for (int i = start + 1; i < len; i++) {
            char c = xml.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (declaration && c == '[') {
                brackets++;
            } else if (declaration && c == ']') {
                brackets--;
            } else if (c == '>' && brackets <= 0) {
                return i + 1;
            }
        }
        return len;
    }

    protected static int endAfter(String xml, String terminator, int from) {
        int inx = xml.indexOf(terminator, from);
        return (inx < 0) ? xml.length() : inx + terminator.length();
    }

    protected static int markupKind(String markup) {
        if (markup.startsWith("<!") || markup.startsWith("<?")) {
            return OTHER;
        }
        if (markup.startsWith("</")) {
            return CLOSE_TAG;
        }
        if (markup.endsWith("/>")) {
            return EMPTY_TAG;
        }
        // An unterminated tag opens nothing.
        if (!markup.endsWith(">")) {
            return OTHER;
        }
        return OPEN_TAG;
    }

    protected static void appendLine(StringBuffer sb, int level, String text) {
        if (sb.length() > 0) {
            sb.append(NEW_LINE);
        }
        for (int i = 0; i < level; i++) {
            sb.append(INDENT);
        }
        sb.append(text);
    }

    protected static class Token {
        protected int kind;
        protected String text;

        protected Token(int kind, String text) {
            this.kind = kind;
            this.text = text;
        }
    }
}
