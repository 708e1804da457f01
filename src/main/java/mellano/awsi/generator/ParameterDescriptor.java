package mellano.awsi.generator;

/**
 * Describes one parameter by its sn, Java type and implementation type descriptor. The no-argument
 * constructor leaves these unset. required starts false with either constructor.
 */
public class ParameterDescriptor {
	protected short sn;
	protected Class type;
	protected BaseImplTypeDescriptor implTypeDescriptor;
	protected boolean required = false; // not required by default.

	public ParameterDescriptor() {
	}

	public ParameterDescriptor(short sn, Class type,
			BaseImplTypeDescriptor implTypeDescriptor) {
		this.sn = sn;
		this.type = type;
		this.implTypeDescriptor = implTypeDescriptor;
	}

	/**
	 * @return the sn
	 */
	public short getSn() {
		return sn;
	}

	/**
	 * @param sn
	 *            the sn to set
	 */
	public void setSn(short sn) {
		this.sn = sn;
	}

	/**
	 * @return the type
	 */
	public Class getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(Class type) {
		this.type = type;
	}

	/**
	 * @return the implTypeDescriptor
	 */
	public BaseImplTypeDescriptor getImplTypeDescriptor() {
		return implTypeDescriptor;
	}

	public boolean isRequired() {
		return required;
	}

	/**
	 * @param implTypeDescriptor
	 *            the implTypeDescriptor to set
	 */
	public void setImplTypeDescriptor(BaseImplTypeDescriptor implTypeDescriptor) {
		this.implTypeDescriptor = implTypeDescriptor;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
}
