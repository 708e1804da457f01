/*
 * Pairs the URI of a related message with a relationship type QName, and converts both to and from
 * the Axis RelatesTo. Equality and hashing use exactly these two fields, and either one may be
 * null.
 */
package mellano.awsi.common.enhancement.addressing;

import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.namespace.QName;

public class RelatesTo extends InternalableDataType {
    private URI         uri;
    private QName       type;

    /**
     * The type string goes through QName.valueOf, so "{ns}local" sets a namespace and a bare name
     * gets none. A malformed uri throws URISyntaxException.
     */
    public RelatesTo(String uri, String type) 
        throws URISyntaxException {
        
        this.uri = new URI(uri);
        this.type = QName.valueOf(type);
    }

    public RelatesTo(String uri, QName type) 
        throws URISyntaxException {
        
        this.uri = new URI(uri);
        this.type = type;
    }

    public RelatesTo(URI uri, QName type) {
        this.uri = uri;
        this.type = type;
    }
    
    /**
     * Re-parses the string form of the Axis URI into a java.net.URI, which throws
     * URISyntaxException if java.net.URI rejects that text.
     */
    protected RelatesTo(
    		org.apache.axis.message.addressing.RelatesTo that) throws URISyntaxException {
    	
    	this(that.getURI().toString(), that.getType());
    }
    
    public URI getUri() {
        return uri;
    }
    public void setUri(URI uri) {
        this.uri = uri;
    }
    public QName getType() {
        return type;
    }
    public void setType(QName type) {
        this.type = type;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RelatesTo relatesTo = (RelatesTo) o;

        if (type != null ? !type.equals(relatesTo.type) : relatesTo.type != null) return false;
        if (uri != null ? !uri.equals(relatesTo.uri) : relatesTo.uri != null) return false;

        return true;
    }

    /**
     * Example: with a null type, the result is just the URI's hash times 29.
     */
    public int hashCode() {
        int result;
        result = (uri != null ? uri.hashCode() : 0);
        result = 29 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
    
    /**
     * A null uri is passed on as a null string, and the type is passed on unchanged.
     */
    protected Object getInternalRepresentation() throws Exception {
    	String uri = this.uri == null ? null : this.uri.toString();
    	
    	org.apache.axis.message.addressing.RelatesTo relates = 
    		new org.apache.axis.message.addressing.RelatesTo(uri, type);
    	
    	return relates;
    }
}
