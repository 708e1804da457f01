/*
 * Array field descriptor that also records the concrete collection class holding the elements,
 * beside the element type kept by its parent.
 */
package mellano.awsi.generator;

public class CollectionFieldDescriptor extends ArrayFieldDescriptor
{
    private Class collectionType;
    
    
    public CollectionFieldDescriptor(String fieldName,Class elementType,Class collectionType)
    {
        super(fieldName,elementType);
        this.collectionType = collectionType;
    }

	public Class getCollectionType()
	{
		return collectionType;
	}
    
	
}
