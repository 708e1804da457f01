/*
 * Endpoint reference for the fault destination. It adds no state of its own and ties the shared
 * fields to the Axis FaultTo class, building it from a URI, an Address, another reference or an
 * Axis FaultTo.
 */
package mellano.awsi.common.enhancement.addressing;

import java.net.URI;

import org.apache.axis.encoding.AnyContentType;

public class FaultTo extends EndpointReferenceType {
	
	public FaultTo(Address address) {
		super(address);
	}
	
	public FaultTo(URI address) {
		this(new Address(address));
	}

	public FaultTo(EndpointReferenceType ref) {
		super(ref);
	}
    
    protected FaultTo(org.apache.axis.message.addressing.FaultTo that) throws Exception {
    	super(that);
    }
    
    /**
     * Only the address goes to the Axis constructor, and a missing address passes null. The cast
     * requires the Address conversion to yield an Axis Address.
     */
    protected AnyContentType createInternalInstance() throws Exception {
    	org.apache.axis.message.addressing.Address addr = 
    		(org.apache.axis.message.addressing.Address)(getAddress() == null ? null :
    			getAddress().getInternalRepresentation());
    	
    	org.apache.axis.message.addressing.FaultTo ft = 
    		new org.apache.axis.message.addressing.FaultTo(addr);
    	
    	return ft;
    }
}
