package mellano.awsi.tools.wsdl;

/**
 * Class Description
 */
public class ClassDescription {

	/**
	 * No setters here. Only subclasses or this package can assign these.
	 */
	protected Class clazz = null;
	protected MethodDescription[] methods = null;

	/**
	 * 
	 * @return clazz getter
	 */
	public Class getDescribedClass() {
		return clazz;
	}

	/** 
	 * 
	 * @return methods getter
	 */
	public MethodDescription[] getMethods() {
		return methods;
	}
}
