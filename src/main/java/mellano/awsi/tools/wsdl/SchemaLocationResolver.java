package mellano.awsi.tools.wsdl;

import mellano.awsi.generator.SchemaLocationDescriptor;

import javax.xml.namespace.QName;

/**
 * SchemaLocationResolver
 */
public interface SchemaLocationResolver {

	/**
	 * 
	 * @param locationDescriptor
	 * @throws Exception
	 */
	void init(SchemaLocationDescriptor locationDescriptor) throws Exception;

	/**
	 * 
	 * @param javaPackage java package
	 * @param targetNS namespace
	 * @return location
	 */
	String getSchemaLocation(String javaPackage, QName targetNS);

	/**
	 * 
	 * @param javaPackage java package
	 * @param targetNS qname
	 * @return TRUE if source should be ignored
	 */
	boolean isSuppressFile(String javaPackage, QName targetNS);

}
