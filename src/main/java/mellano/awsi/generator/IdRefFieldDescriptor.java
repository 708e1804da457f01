/*
 * Describes a field of Axis IDRef type that points at another type. That type is held either as a
 * Class or only as a class name, together with an array dimension count that defaults to 0.
 */
package mellano.awsi.generator;

import mellano.awsi.util.ClassUtil;

import org.apache.axis.types.IDRef;

public class IdRefFieldDescriptor
		extends FieldDescriptor
{
	protected Class referencedType;
	protected String referencedTypeName;
	protected int dims;

	public IdRefFieldDescriptor(String fieldName, Class referencedType) {
		this(fieldName, referencedType, 0);
	}

	public IdRefFieldDescriptor(String fieldName, Class referencedType, int dims) {
		super(fieldName, IDRef.class);
		this.referencedType = referencedType;
		// Calls getName at once, so referencedType must not be null here.
		this.referencedTypeName = referencedType.getName();
		this.dims = dims;
	}

	public IdRefFieldDescriptor(String fieldName, String referencedTypeName) {
		this(fieldName, referencedTypeName, 0);
	}

	public IdRefFieldDescriptor(String fieldName, String referencedTypeName, int dims) {
		super(fieldName, IDRef.class);
		this.referencedTypeName = referencedTypeName;
		this.dims = dims;
	}

	/**
	 * @return the referencedType
	 */
	public Class getReferencedType()
		throws ClassNotFoundException
	{
		// Loads the class by name on the first call and caches it. It stays null when neither a
		// class nor a non-empty name was given.
		if (this.referencedType == null && this.referencedTypeName != null && this.referencedTypeName.length() > 0)
			this.referencedType = ClassUtil.forName(this.referencedTypeName);
		return this.referencedType;
	}

	/**
	 * @return the referencedTypeName
	 */
	public String getReferencedTypeName() {
		return this.referencedTypeName;
	}

	/**
	 * @return the dimensions
	 */
	public int getDimensions() {
		return dims;
	}
}
