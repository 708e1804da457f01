/*
 * Destination URI header. The String constructor parses its text and can throw URISyntaxException.
 * getInternalRepresentation wraps the result of the inherited toAttributedURI in an Axis To.
 */
package mellano.awsi.common.enhancement.addressing;

import java.net.URI;
import java.net.URISyntaxException;

public class To extends URIBasedType {

	public To(String uri) throws URISyntaxException {
		super(uri);
	}

	public To(URI uri) {
		super(uri);
	}
    
    protected To(org.apache.axis.message.addressing.To that) throws URISyntaxException {
    	super(that);
    }
    
	protected Object getInternalRepresentation() throws Exception {
		return new org.apache.axis.message.addressing.To(toAttributedURI());
	}
}
