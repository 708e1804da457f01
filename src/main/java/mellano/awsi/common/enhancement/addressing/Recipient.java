/*
 * Endpoint reference for the recipient. It adds no state of its own and ties the shared fields to
 * the Axis Recipient class, built from a URI, an Address, another reference or an Axis Recipient.
 */
package mellano.awsi.common.enhancement.addressing;

import java.net.URI;

import org.apache.axis.encoding.AnyContentType;

public class Recipient extends EndpointReferenceType {
	
	public Recipient(Address address) {
		super(address);
	}
	
	public Recipient(URI address) {
		this(new Address(address));
	}

	public Recipient(EndpointReferenceType ref) {
		super(ref);
	}
    
    protected Recipient(org.apache.axis.message.addressing.Recipient that) throws Exception {
    	super(that);
    }
    
    /**
     * Only the address is handed to the Axis constructor, and a missing address passes null. The
     * cast requires the Address conversion to produce an Axis Address.
     */
    protected AnyContentType createInternalInstance() throws Exception {
    	org.apache.axis.message.addressing.Address addr = 
    		(org.apache.axis.message.addressing.Address)(getAddress() == null ? null :
    			getAddress().getInternalRepresentation());
    	
    	org.apache.axis.message.addressing.Recipient recp = 
    		new org.apache.axis.message.addressing.Recipient(addr);
    	
    	return recp;
    }
    
}
