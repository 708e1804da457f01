/*
 * Describes the display views offered for monitored traffic and reads them from an XML
 * configuration. Each description has a name, a content type, a stylesheet path and an editable
 * flag. loadViews reads the first views element and turns every view_description element inside it
 * into a ViewDesc. A document that cannot be parsed produces a dialog and an empty array, while an
 * unknown view type makes the whole load throw.
 */
package mellano.awsi.tools.monitor;

import mellano.awsi.tools.edialog.ExceptionDialog;
import mellano.awsi.util.XMLHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ViewDesc {
    public static final String VIEWSROOT_TAG = "views";
    public static final String DESCR_TAG = "view_description";
    public static final String NAME_TAG = "view_name";
    public static final String TYPE_TAG = "view_type";
    public static final String XSLFILE_TAG = "xsl_file";
    public static final String EDITABLE_TAG = "editable";
    
    /**
     * Not read or written anywhere in this class.
     */
    public boolean useLargeFont;
    
    /**
     * Only the two shared instances exist, because the constructor is protected and valueOf
     * returns these same objects, so types can be compared with ==.
     */
    public static class ViewType {
        public static ViewType HTML = new ViewType("text/html");
        public static ViewType TEXT = new ViewType("text/plain");

        public String viewtype = null;
        
        protected ViewType(String viewtype) {
            this.viewtype = viewtype;
        }
        
        /**
         * Missing or unrecognized types throw rather than fall back to a default.
         */
        static public ViewType valueOf(String str) 
            throws IllegalArgumentException {
            if(str == null) throw new IllegalArgumentException("null-argument");
            if(str.equals(TEXT.viewtype)) return TEXT;
            if(str.equals(HTML.viewtype)) return HTML;
            
            throw new IllegalArgumentException("unknown type: "+str);
        }
    };
    
    protected String        viewName = null;
    protected ViewType      viewtype = null;
    protected String        xslfile  = null;
    protected boolean       editable;
    
    public ViewDesc(String viewName, ViewType viewtype, String xslfile, boolean editable) {
        this.viewName = viewName;
        this.xslfile = xslfile;
        this.viewtype = viewtype;
        this.editable = editable;
    }
    
    public String getViewName() {return viewName;}
    public String getXslfile()  {return xslfile;}
    public ViewType getViewtype() {return viewtype;}
    public boolean isEditable() {return editable;}
    
    @Override
    public String toString() {
        return getViewName();
    }
    
    public static ViewDesc [] loadViews(String configuration) throws Exception {
        // This overload closes the stream it opens; the InputStream overload leaves closing to its
        // caller.
        FileInputStream fis = new FileInputStream(configuration);
        BufferedInputStream bis = new BufferedInputStream(fis);
        try {
            return loadViews(bis);
        }
        finally {
            bis.close();
        }
    }
    
    public static ViewDesc [] loadViews(InputStream configuration) 
        throws Exception {
        ArrayList arrl = new ArrayList();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole stream is buffered in memory before parsing.
        for(int ch = configuration.read(); ch!=-1; ch = configuration.read())
            baos.write(ch);
        ByteArrayInputStream bais = 
            new ByteArrayInputStream(baos.toByteArray());
        Document doc = null;
        try {
            doc = XMLUtils.newDocument(bais);
        }
        catch(Throwable t) {
            t.printStackTrace();
            ExceptionDialog.showDialog(t, null, 
                "Cannot load monitor views");
            return new ViewDesc[0];
        }
        NodeList list = doc.getElementsByTagName(ViewDesc.VIEWSROOT_TAG);
        // With no views element, the result is an empty array.
        if(list.getLength()<1) return new ViewDesc[0];
        Element root = (Element)list.item(0);
        // getElementsByTagName finds descriptions at any depth below the root, in document order.
        NodeList descrElls = root.getElementsByTagName(ViewDesc.DESCR_TAG);
        int sz = descrElls.getLength();
        for(int i=0; i<sz; i++) {
            Element descEl = (Element)descrElls.item(i);
            // Each of these values may be null when its child element is missing; a missing type
            // makes valueOf throw.
            String name = XMLHelper.getNodeValue(descEl, ViewDesc.NAME_TAG);
            String xslfile = XMLHelper.getNodeValue(descEl, ViewDesc.XSLFILE_TAG);
            String typeStr = XMLHelper.getNodeValue(descEl, ViewDesc.TYPE_TAG);
            String editableStr = XMLHelper.getNodeValue(descEl, ViewDesc.EDITABLE_TAG);
            boolean editable = false;
            // Only the first character counts, ignoring case: "1", "true" and "T" turn editing on,
            // while "yes" or "0" leave it off.
            if(editableStr!=null && editableStr.length()>0) {
                char ch = Character.toLowerCase(editableStr.charAt(0));
                switch(ch) {
                    case '1' : 
                    case 't' : editable = true;
                }
            }
            // An exception here ends the load, and no partial result is returned.
            ViewType type = ViewType.valueOf(typeStr);
            ViewDesc desc = new ViewDesc(name, type, xslfile, editable);
            arrl.add(desc);
        }
        ViewDesc[] descrs = new ViewDesc[arrl.size()];
        arrl.toArray(descrs);
        return descrs;
    }
    
}
