/*
 * Named-value container for reference parameters. All of its storage comes from ReferenceType;
 * this class only names the Axis counterpart, returning a new, empty Axis ReferenceParametersType
 * from createInternalInstance.
 */
package mellano.awsi.common.enhancement.addressing;

import org.apache.axis.encoding.AnyContentType;

public class ReferenceParametersType extends ReferenceType {
    public ReferenceParametersType() {}
    
    protected ReferenceParametersType(
    		org.apache.axis.message.addressing.ReferenceParametersType that) {
    	super(that);
    }

	protected AnyContentType createInternalInstance() {
		org.apache.axis.message.addressing.ReferenceParametersType that = 
	    		new org.apache.axis.message.addressing.ReferenceParametersType();
	    	
	    return that;
	}
}
