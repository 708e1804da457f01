/*
 * Describes an ID field whose type is always Axis's Id class. The field name can be replaced
 * freely. fieldExists is false unless it is given, and attribute starts true until setAttribute
 * changes it.
 */
package mellano.awsi.generator;

import org.apache.axis.types.Id;

public class IdFieldDescriptor
		extends FieldDescriptor
{
	private boolean fieldExists;
	private boolean attribute = true;

	public IdFieldDescriptor(String fieldName, boolean fieldExists) {
		super(fieldName, Id.class);
		this.fieldExists = fieldExists;
	}

	public IdFieldDescriptor(String fieldName) {
		this(fieldName, false);
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setFieldExists(boolean fieldExists) {
		this.fieldExists = fieldExists;
	}

	public void setAttribute(boolean attribute) {
		this.attribute = attribute;
	}

	public boolean isFieldExists() {
		return fieldExists;
	}

	public boolean isAttribute() {
		return attribute;
	}
}
