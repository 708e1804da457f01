/*
 * Base for field descriptors: the field name is fixed at construction, and the required flag
 * starts false until set.
 */
package mellano.awsi.generator;

public abstract class BaseFieldDescriptor
{
     protected String fieldName;
     protected boolean required;
     
    public BaseFieldDescriptor(String fieldName)
    {
         this.fieldName = fieldName;
    }

	public String getFieldName()
	{
		return fieldName;
	}

	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}
    
    
}
