/*
 * Holds an HTML string and reads the charset named in its first meta tag; equals and hashCode
 * follow the wrapped string, with null equal to null.
 */
package mellano.awsi.tools.monitor.localinvoker;

/**
 * Wraps an HTML string and extracts the charset declared in its meta tag.
 */
@SuppressWarnings("rawtypes")
public class HTMLstring{

    protected String html = null;
    public HTMLstring(){}

    public HTMLstring(String html){
        this.html = html;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    /**
     * Only lowercase or uppercase tag and attribute names are found, not mixed case. For <meta
     * content="text/html; charset=UTF-8"> the value starts after charset= and stops at the quote,
     * giving UTF-8; null comes back for null html, no meta tag or no charset in it.
     */
    public String getEncoding(){
        if (html==null) return null;
        int startinx = html.indexOf("<meta");
        if (startinx==-1) {
            startinx = html.indexOf("<META");
        }
        if (startinx==-1) return null;

        int endinx = html.indexOf('>',startinx);
        // An unclosed tag is read to the end of the string.
        if (endinx==-1) endinx = html.length();

        String meta = html.substring(startinx,endinx);
        int chsinx = meta.indexOf("charset=");
        if (chsinx==-1) {
            chsinx = meta.indexOf("CHARSET=");
        }
        if (chsinx==-1) return null;
        // Both spellings have the same length, so one offset works for either match.
        int chsstartinx = chsinx+"charset=".length();
        if (chsstartinx<meta.length() && meta.charAt(chsstartinx)=='"') chsstartinx++;
        int chsendinx = chsstartinx;
        while(chsendinx<meta.length()
                &&
                meta.charAt(chsendinx)!='"'
                &&
                meta.charAt(chsendinx)!=' '
                &&
                meta.charAt(chsendinx)!='>'){
            chsendinx++;
        }
        String encoding = meta.substring(chsstartinx,chsendinx);
        return encoding;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HTMLstring)) return false;

        final HTMLstring HTMLstring = (HTMLstring) o;

        if (html != null ? !html.equals(HTMLstring.html) : HTMLstring.html != null) return false;

        return true;
    }

    public int hashCode() {
        return (html != null ? html.hashCode() : 0);
    }
}
