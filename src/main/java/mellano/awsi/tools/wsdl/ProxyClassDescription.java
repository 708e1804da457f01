/*
 * Extends ClassDescription with two related descriptions, a LocatorClassDescription and a plain
 * ClassDescription, each read through a getter and null by default.
 */
package mellano.awsi.tools.wsdl;

public class ProxyClassDescription extends ClassDescription {

	protected LocatorClassDescription locator = null;

	protected ClassDescription wsProxy = null;

	/**
	 * 
	 * @return locator getter
	 */
	public LocatorClassDescription getLocator() {
		return locator;
	}

	/**
	 * 
	 * @return wsproxy getter
	 */
	public ClassDescription getWsProxyClass() {
		return wsProxy;
	}

}
