/*
 * Common base for implementation type descriptors; it carries no state.
 */
package mellano.awsi.generator;

public class BaseImplTypeDescriptor {

	public BaseImplTypeDescriptor() {
	}

}
