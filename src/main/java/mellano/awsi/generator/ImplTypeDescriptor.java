/*
 * Adds a single implementation class, fixed at construction, to BaseImplTypeDescriptor.
 */
package mellano.awsi.generator;

public class ImplTypeDescriptor
		extends BaseImplTypeDescriptor
{
	protected Class implType;

	public ImplTypeDescriptor(Class implType) {
		this.implType = implType;
	}

	public Class getImplType() {
		return implType;
	}
}
