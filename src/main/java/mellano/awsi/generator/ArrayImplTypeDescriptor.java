/*
 * Holds the implementation class to use for the elements of an array type.
 */
package mellano.awsi.generator;

public class ArrayImplTypeDescriptor extends BaseImplTypeDescriptor
{
     protected Class elementImplType;
     
	public ArrayImplTypeDescriptor(Class elementImplType)
	{
		super();
		this.elementImplType = elementImplType;
	}

	public Class getElementImplType()
	{
		return elementImplType;
	}
     
	
}
