/*
 * Describes how one serialized field is customized: whether it is hidden, whether reads and writes
 * are allowed, where its value comes from (a JavaBean property, a field or a method, plus a source
 * name), and which getter and setter signatures to use. The name and type inherited from
 * FieldDescriptor can each be set only once after construction. clone gives the copy its own
 * getter signature.
 */
package mellano.awsi.generator;

public class CustomizedFieldDescriptor
		extends FieldDescriptor
		implements Cloneable
{
	public enum SourceType {
		javabean, field, method;
	}

	protected boolean hide = false;
	/**
	 * Boolean rather than boolean, so null stays a third state apart from an explicit true or
	 * false; writeAllowed works the same way.
	 */
	protected Boolean readAllowed = null;
	protected Boolean writeAllowed = null;
	protected String sourceName = null;
	protected SourceType sourceType = null;
	protected SignatureDescriptor getterDesc = null, setterDesc = null;

	public CustomizedFieldDescriptor() {
		super(null, null);
	}

	/**
	 * The source name goes to the superclass as the field name, so a later setFieldName throws
	 * unless that name was null. The sourceName field itself stays null until setSourceName is
	 * called.
	 */
	public CustomizedFieldDescriptor(String sourceName, SourceType sourceType) {
		super(sourceName, null);
		this.sourceType = sourceType;
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		CustomizedFieldDescriptor that = (CustomizedFieldDescriptor)super.clone();
		that.getterDesc = this.getterDesc == null? null: (SignatureDescriptor)this.getterDesc.clone();
		return that;
	}

	/**
	 * Write-once: throws IllegalStateException when a name is already present, whether it came
	 * from an earlier call or from a constructor.
	 */
	public void setFieldName(String name) {
		if (this.fieldName != null)
			throw new IllegalStateException("name was already set: " + this.fieldName);
		this.fieldName = name;
	}

	public void setFieldType(Class type) {
		if (this.fieldType != null)
			throw new IllegalStateException("name was already set: " + this.fieldType.getName());
		this.fieldType = type;
	}

	public String getSourceName() {
		return sourceName;
	}
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
	public SourceType getSourceType() {
		return sourceType;
	}
	public void setSourceType(SourceType sourceType) {
		this.sourceType = sourceType;
	}
	public boolean isHide() {
		return hide;
	}
	public void setHide(boolean hide) {
		this.hide = hide;
	}
	public Boolean isReadAllowed() {
		return readAllowed;
	}
	public void setReadAllowed(Boolean readAllowed) {
		this.readAllowed = readAllowed;
	}
	public Boolean isWriteAllowed() {
		return writeAllowed;
	}
	public void setWriteAllowed(Boolean writeAllowed) {
		this.writeAllowed = writeAllowed;
	}

	public SignatureDescriptor getGetterDesc() {
		return getterDesc;
	}

	public void setGetterDesc(SignatureDescriptor getter) {
		this.getterDesc = getter;
	}

	public SignatureDescriptor getSetterDesc() {
		return setterDesc;
	}

	public void setSetterDesc(SignatureDescriptor setter) {
		this.setterDesc = setter;
	}

}
