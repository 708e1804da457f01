package mellano.awsi.generator;

public class CustomizedTypeUtil {

	/**
	 * Find a customized type description if possible, looking at the class and its superclasses (if any).
	 */
	public static CustomizedTypeDescriptor findDescriptor(Class customizedClass, WSDescriptor wsDescriptor) {
		if (customizedClass == null)
			return null;
		if (wsDescriptor == null)
			return null;
		CustomizedTypeDescriptor custDescr = null;
		// Walks up the superclass chain and stops at the first class with a registered descriptor,
		// so the nearest ancestor wins. Interfaces are not searched.
		for (Class clazz = customizedClass; custDescr == null && clazz != null; clazz = clazz.getSuperclass()) {
			custDescr = wsDescriptor.getCustomizedTypeDescriptor(clazz);
		}
		return custDescr;
	}
}
