package mellano.awsi.generator;

/**
 * types identified as arrays are any array as well as subclass of java.util.Collection
 */
public class ArrayFieldDescriptor extends BaseFieldDescriptor
{

	/**
	 * Type of each element, for arrays and Collection subclasses alike.
	 */
	protected Class elementType;
	
    public ArrayFieldDescriptor(String fieldName,Class elementType)
    {
        super(fieldName);
        this.elementType = elementType;
    }

	public Class getElementType()
	{
		return elementType;
	}
    
    
    
     
}
