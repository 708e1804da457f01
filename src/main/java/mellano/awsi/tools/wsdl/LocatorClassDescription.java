/*
 * Extends ClassDescription with one reflected Method, defaultAddressAccessor, which has a getter
 * and is null by default.
 */
package mellano.awsi.tools.wsdl;

import java.lang.reflect.Method;

public class LocatorClassDescription extends ClassDescription {

	protected Method defaultAddressAccessor = null;
	
	/**
	 * 
	 * @return defaultAddressAccessor getter
	 */
	public Method getDefaultAddressAccessor() {
		return defaultAddressAccessor;
	}
	
}
