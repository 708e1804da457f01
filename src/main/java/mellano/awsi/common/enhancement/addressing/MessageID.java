package mellano.awsi.common.enhancement.addressing;

import java.net.URI;
import java.net.URISyntaxException;

public class MessageID extends URIBasedType {
	
	public MessageID(URI uri) {
		super(uri);
	}
    
    protected MessageID(
    		org.apache.axis.message.addressing.MessageID that) throws URISyntaxException {
    	super(that);
    }
    
    /**
     * The java.net.URI is turned into Axis's own URI type through its string form. A string Axis
     * rejects surfaces as an Exception.
     */
    protected Object getInternalRepresentation() throws Exception {
    	org.apache.axis.message.addressing.MessageID msgID = 
    		new org.apache.axis.message.addressing.MessageID(
    				new org.apache.axis.types.URI(getURI().toString()));
    	
    	return msgID;
    }
}
