package mellano.awsi.tools.wsdl;

/**
 * Instantiator
 */
public interface Instantiator {

	/**
	 * 
	 * @param value
	 * @return Instance
	 * @throws Exception
	 */
	Object instantiate(String value) throws Exception;

	/**
	 * 
	 * @return true if NULL allowed
	 */
	boolean isNullAllowed();

}
