/*
 * Array implementation type that also records the collection class used to hold the elements.
 */
package mellano.awsi.generator;

public class CollectionImplTypeDescriptor extends ArrayImplTypeDescriptor
{
    protected Class collectionClass;
    
	public CollectionImplTypeDescriptor(Class elementImplType,Class collectionClass)
	{
		super(elementImplType);
		this.collectionClass = collectionClass;
	}

    public Class getCollectionClass()
    {
        return collectionClass;
    }	
	
    
}
