/*
 * Pairs a class with a namespace. The two-argument constructor derives the namespace from the
 * class name with Axis Namespaces.makeNamespace when it is given null or empty; a null class then
 * gives a null namespace. The other constructor and the setters derive nothing.
 */
package mellano.awsi.generator;

import org.apache.axis.wsdl.fromJava.Namespaces;

public class ClassMapDescriptor
{
	private Class cls;
	private String namespace;
	
	public ClassMapDescriptor()
	{
	}
	
	public ClassMapDescriptor(Class cls,String namespace)
	{
		this.cls = cls;
        if (namespace == null || namespace.length() == 0)
        	this.namespace = class2NS(cls);
        else
        	this.namespace = namespace;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public void setCls(Class cls)
	{
		this.cls = cls;
	}

	public void setNamespace(String namespace)
	{
		this.namespace = namespace;
	}
	public Class getCls()
	{
		return cls;
	}

	  protected String class2NS(Class clazz)
	  {
		return (clazz == null) ? null:Namespaces.makeNamespace(clazz.getName());
	  }
	
	
	
}
