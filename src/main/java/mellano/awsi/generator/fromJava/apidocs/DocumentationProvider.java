package mellano.awsi.generator.fromJava.apidocs;

import java.lang.reflect.Method;

/**
 * Provider of Documentation information (that is usually extracted from Java Doc) of  
 * interface parts (operations, data types, etc.)
 * 
 */
public interface DocumentationProvider {
	
	/**
	 * Gets documentation for provided class.
	 *  
	 * @param clazz
	 * @return
	 * @exception Exception
	 */
	String getDocumentation(Class clazz)throws Exception;
	
	/**
	 * Gets documentation for provided method.
	 *  
	 * @param method
	 * @param clazz
	 * @return
	 * @exception Exception
	 */
	String getDocumentation(Method method, Class clazz)throws Exception;
	
}//DocumentationProvider
