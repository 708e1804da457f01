/*
 * Adds a Java type, fixed at construction, to the field name held by BaseFieldDescriptor.
 */
package mellano.awsi.generator;

public class FieldDescriptor
		extends BaseFieldDescriptor
{
	protected Class fieldType;

	public FieldDescriptor(String fieldName, Class fieldType) {
		super(fieldName);
		this.fieldType = fieldType;
	}

	public Class getFieldType() {
		return fieldType;
	}
}
