package mellano.awsi.common.enhancement.addressing;

import java.net.URI;

import org.apache.axis.encoding.AnyContentType;

/**
 * ReplyTo endpoint reference.
 */
public class ReplyTo extends EndpointReferenceType {
	
	public ReplyTo(Address address) {
		super(address);
	}
	
	public ReplyTo(URI address) {
		this(new Address(address));
	}

	public ReplyTo(EndpointReferenceType ref) {
		super(ref);
	}
    
    protected ReplyTo(org.apache.axis.message.addressing.ReplyTo that) throws Exception {
    	super(that);
    }
    
    /**
     * Only the address goes to the Axis ReplyTo constructor. A null address is passed on as null.
     */
    protected AnyContentType createInternalInstance() throws Exception {
    	org.apache.axis.message.addressing.Address addr = 
    		(org.apache.axis.message.addressing.Address)(getAddress() == null ? null :
    			getAddress().getInternalRepresentation());
    	
    	org.apache.axis.message.addressing.ReplyTo rt = 
    		new org.apache.axis.message.addressing.ReplyTo(addr);
    	
    	return rt;
    }

}
