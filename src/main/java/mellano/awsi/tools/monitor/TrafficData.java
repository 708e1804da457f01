/*
 * Holds one captured HTTP message of a monitored call and turns it into a log entry. The start
 * time is stamped when the object is created and the end time when endTraffic runs. One of the
 * init methods splits the message into header and body and separates the body's XML declaration
 * from the rest. toXML then wraps the times, the size, the escaped header and the remaining body
 * in a logged_call element, and returns null until init has run.
 */
package mellano.awsi.tools.monitor;

/** This class represents a single call data in the monitor
 */
public class TrafficData implements Cloneable {
    public static final String ENTRY_TAG = "logged_call";
    public static final String START_TAG = "call_start";
    public static final String END_TAG = "call_end";
    public static final String SIZE_TAG = "call_size";
    public static final String HEADER_TAG = "http_headers";
    public static final String BODY_TAG = "http_body";
    
    /**
     * Used only by originalData to join header and body back together.
     */
    public static final String HTTP_DELIMITER = "\r\n";

    /**
     * Used as the output's declaration when the body contains no "<?xml" of its own.
     */
    protected static String DEFAULT_XML_HEADER = "<?xml version=\"1.0\"?>";
    
    /**
     * Returns the index right after the first empty line (two consecutive
     * line feeds, carriage returns ignored), or -1 if there is none.
     */
    public static int getBodyPosition(String msg) {
        // Worked example: in "H\r\n\r\nB" the '\n' at index 5 gives nlc 1, the '\r' at 6 is
        // skipped, and the '\n' at 7 gives nlc 2; the next char is 'B', so 8 is returned. Any
        // other character resets the count, so a non-empty line in between breaks the run.
        int l = msg.length();
        int nlc = 0;
        char ch;
        for(int i=0;i<l;i++) {
            ch = msg.charAt(i);
            switch(ch) {
                case '\r' : break;
                case '\n' : nlc++; break;
                default: nlc = 0;
            }
            if(nlc == 2) {
                // Skips a trailing '\r' so that the returned index lands on the first body
                // character.
                if((i+1<l) && (msg.charAt(i+1) == '\r')) i++;
                return i+1;
            }
        }
        return -1;
    }

    protected boolean isinited;
    protected String xml_declaration;
    protected String header;
    protected String body;
    protected String bodyNoDecl;
    protected int size;

    /**
     * Fixed at construction, so it measures from when the object was built, not from when init
     * runs.
     */
    protected long collection_start = System.currentTimeMillis();
    /**
     * Stays 0 until endTraffic is called.
     */
    protected long collection_end;
    
    public TrafficData() {
        
    }
    
    public long endTraffic() {
        return collection_end = System.currentTimeMillis();
    }
    
    public long getStart() {
        return collection_start;
    }
    
    public long getEnd() {
        return collection_end;
    }

    public int getSize() {
        return size;
    }

    public void init(StringBuffer sb) throws IllegalStateException {
        String s = sb.toString();
        int inx = getBodyPosition(s);
        String header, body;
        // getBodyPosition never returns 0 or 1, so this only tells a found blank line from -1.
        // Without one, the whole text becomes the body with an empty header. The header drops the
        // two characters just before the body: for "H\r\n\r\nB" it is "H\r\n", and for "H\n\nB" it
        // is "H".
        if(inx>1) {
            header = s.substring(0, inx-2);
            body = s.substring(inx);
        }
        else {
            header = "";
            body = s;
        }
        init(header, body);
    }
    
    public void init(String header, String body) {
        this.header = header;
        this.body = body;
//      make initial analysys
        size = body.length();
        int startinx = body.indexOf("<?xml");
        // endinx is the index just past the "?>" that closes the declaration, or 0 when there is
        // no declaration. Any text before "<?xml" is left out of bodyNoDecl.
        int endinx = startinx>-1 ? 2+body.indexOf("?>", startinx) : 0;
        xml_declaration = startinx==-1 ? DEFAULT_XML_HEADER : body.substring(startinx, endinx);
        bodyNoDecl = body.substring(endinx);
        isinited = true;
    }
    
    public String originalData() {
        return header+HTTP_DELIMITER+body;
    }

    public String toXML() {
        // Callers must handle the null returned before init.
        if(!isinited) return null;
        // The entry starts with the body's own declaration, or the default one, and the body below
        // is appended without it, so the result has a single declaration.
        StringBuffer sb = new StringBuffer(xml_declaration);
        sb.append('<').append(ENTRY_TAG).append('>');
            sb.append('<').append(START_TAG).append('>');
                sb.append(Long.toString(collection_start));
            sb.append("</").append(START_TAG).append('>');
            sb.append('<').append(END_TAG).append('>');
                sb.append(Long.toString(collection_end));
            sb.append("</").append(END_TAG).append('>');
            sb.append('<').append(SIZE_TAG).append('>');
                sb.append(Integer.toString(size));
            sb.append("</").append(SIZE_TAG).append('>');
            sb.append('<').append(HEADER_TAG).append('>');
                // The header is escaped; the body is inserted as it is.
                sb.append(org.apache.axis.utils.XMLUtils.xmlEncodeString(header));
            sb.append("</").append(HEADER_TAG).append('>');
            sb.append('<').append(BODY_TAG).append('>');
                sb.append(bodyNoDecl);
            sb.append("</").append(BODY_TAG).append('>');
        sb.append("</").append(ENTRY_TAG).append('>');
        String res = sb.toString();
        return res;
    }

    /**
     * @see java.lang.Object#clone()
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Makes a field-by-field copy; the String fields are immutable, so the copy and the
        // original can share them.
        return super.clone();
    }



    public String getHeader() {
       // Requires a prior init; header is null until then.
       return new String(header);
   }

   public String getBody() {
       return new String(body);
   }
   
}
