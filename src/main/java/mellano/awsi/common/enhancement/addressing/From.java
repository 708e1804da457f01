/*
 * Endpoint reference for the sender. It adds no state and links the shared fields to the Axis From
 * class, built from a URI, an Address, another reference or an Axis From.
 */
package mellano.awsi.common.enhancement.addressing;

import java.net.URI;

import org.apache.axis.encoding.AnyContentType;

public class From extends EndpointReferenceType {
	
	public From(Address address) {
		super(address);
	}
	
	public From(URI address) {
		this(new Address(address));
	}

	public From(EndpointReferenceType ref) {
		super(ref);
	}
    
    protected From(org.apache.axis.message.addressing.From that) throws Exception {
    	super(that);
    }
    
    /**
     * Only the address goes to the Axis constructor, and a missing address passes null. The cast
     * needs an Axis Address back from the conversion.
     */
    protected AnyContentType createInternalInstance() throws Exception {
    	org.apache.axis.message.addressing.Address addr = 
    		(org.apache.axis.message.addressing.Address)(getAddress() == null ? null :
    			getAddress().getInternalRepresentation());
    	
    	org.apache.axis.message.addressing.From fm = 
    		new org.apache.axis.message.addressing.From(addr);
    	
    	return fm;
    }
}
