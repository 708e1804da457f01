/*
 * Describes how one class is customized for serialization: its XML name, the constructor to use, a
 * signature held as postLoad, whether all fields are included by default, the per-field
 * customizations and whether field order is kept. The field array is copied on construction, on
 * set and on get, so callers of these methods never hold the stored array, and a null array
 * becomes an empty one. clone deep-copies the constructor, postLoad and every field descriptor,
 * while the Class and QName references are shared.
 */
package mellano.awsi.generator;

import javax.xml.namespace.QName;

public class CustomizedTypeDescriptor
		implements Cloneable
{
	protected Class customizedClass = null;
	protected QName customizedQName = null;
	protected ConstructorDescriptor ctorDescriptor = null;
	protected SignatureDescriptor postLoad = null;
	/**
	 * With the no-argument constructor this starts true, the field array starts empty and
	 * keepSequence starts false.
	 */
	protected boolean defaultIncludeAll = true;
	protected CustomizedFieldDescriptor[] customizedFieldDescriptors = new CustomizedFieldDescriptor[0];
	protected boolean keepSequence = false;

	public CustomizedTypeDescriptor() {
	}

	public CustomizedTypeDescriptor(Class customizedClass, ConstructorDescriptor ctorDescriptor, CustomizedFieldDescriptor[] propertyDescriptors) {
		this.customizedClass = customizedClass;
		this.ctorDescriptor = ctorDescriptor;
		this.customizedFieldDescriptors = propertyDescriptors == null? new CustomizedFieldDescriptor[0]: (CustomizedFieldDescriptor[])propertyDescriptors.clone();
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		CustomizedTypeDescriptor that = (CustomizedTypeDescriptor)super.clone();
		that.ctorDescriptor = this.ctorDescriptor == null? null: (ConstructorDescriptor)this.ctorDescriptor.clone();
		that.postLoad = this.postLoad == null? null: (SignatureDescriptor)this.postLoad.clone();
		// The array is copied first so that the loop below can replace each slot with a clone
		// without touching the original's array; null slots stay null.
		that.customizedFieldDescriptors = this.customizedFieldDescriptors == null? null: (CustomizedFieldDescriptor[])this.customizedFieldDescriptors.clone();
		// The length is taken from this object's array; for an array of 3, the loop clones slots
		// 0, 1 and 2.
		int customizedFieldDescriptorsLen = this.customizedFieldDescriptors == null? 0: this.customizedFieldDescriptors.length;
		for (int i = 0; i < customizedFieldDescriptorsLen; ++i) {
			CustomizedFieldDescriptor customizedFieldDescriptor = this.customizedFieldDescriptors[i];
			that.customizedFieldDescriptors[i] = customizedFieldDescriptor == null? null: (CustomizedFieldDescriptor)customizedFieldDescriptor.clone();
		}
		return that;
	}

	/**
	 * @return the customizedClass
	 */
	public Class getCustomizedClass() {
		return customizedClass;
	}

	/**
	 * @param customizedClass the customizedClass to set
	 */
	public void setCustomizedClass(Class customizedClass) {
		this.customizedClass = customizedClass;
	}

	/**
	 * @return the customizedQName
	 */
	public QName getCustomizedQName() {
		return customizedQName;
	}

	/**
	 * @param customizedQName the customizedQName to set
	 */
	public void setCustomizedQName(QName customizedQName) {
		this.customizedQName = customizedQName;
	}

	/**
	 * @return the ctorDescriptor
	 */
	public ConstructorDescriptor getCtorDescriptor() {
		return ctorDescriptor;
	}

	/**
	 * @param ctorDescriptor the ctorDescriptor to set
	 */
	public void setCtorDescriptor(ConstructorDescriptor ctorDescriptor) {
		this.ctorDescriptor = ctorDescriptor;
	}

	/**
	 * @return the postLoad
	 */
	public SignatureDescriptor getPostLoad() {
		return postLoad;
	}

	/**
	 * @param postLoad the postLoad to set
	 */
	public void setPostLoad(SignatureDescriptor postLoad) {
		this.postLoad = postLoad;
	}

	/**
	 * @return the defaultIncludeAll
	 */
	public boolean isDefaultIncludeAll() {
		return defaultIncludeAll;
	}

	/**
	 * @param defaultIncludeAll the defaultIncludeAll to set
	 */
	public void setDefaultIncludeAll(boolean defaultIncludeAll) {
		this.defaultIncludeAll = defaultIncludeAll;
	}

	/**
	 * @return the customizedFieldDescriptors
	 */
	public CustomizedFieldDescriptor[] getCustomizedFieldDescriptors() {
		// Returns a new array on each call, but the descriptors inside are the same objects, so
		// changing one of them still changes this type's customization.
		return customizedFieldDescriptors == null? new CustomizedFieldDescriptor[0]: (CustomizedFieldDescriptor[])customizedFieldDescriptors.clone();
	}

	/**
	 * @param customizedFieldDescriptors the customizedFieldDescriptors to set
	 */
	public void setCustomizedFieldDescriptors(CustomizedFieldDescriptor[] customizedFieldDescriptors) {
		// Stores a copy, so later changes to the caller's array do not reach this descriptor; null
		// becomes an empty array.
		this.customizedFieldDescriptors = customizedFieldDescriptors == null? new CustomizedFieldDescriptor[0]: (CustomizedFieldDescriptor[])customizedFieldDescriptors.clone();
	}

	/**
	 * @return the keepSequence
	 */
	public boolean isKeepSequence() {
		return keepSequence;
	}

	/**
	 * @param keepSequence the keepSequence to set
	 */
	public void setKeepSequence(boolean keepSequence) {
		this.keepSequence = keepSequence;
	}
}
