/*
 * Named-value container for reference properties. All of its storage comes from ReferenceType;
 * this class only names the Axis counterpart, returning a new, empty Axis ReferencePropertiesType
 * from createInternalInstance.
 */
package mellano.awsi.common.enhancement.addressing;

import org.apache.axis.encoding.AnyContentType;

public class ReferencePropertiesType extends ReferenceType {
    public ReferencePropertiesType() {}

    protected ReferencePropertiesType(
    		org.apache.axis.message.addressing.ReferencePropertiesType that) {
    	
    	super(that);
    }

	protected AnyContentType createInternalInstance() {
		org.apache.axis.message.addressing.ReferencePropertiesType inst = 
    		new org.apache.axis.message.addressing.ReferencePropertiesType();
    	
    	return inst;
	}
}
