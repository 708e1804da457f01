/*
 * Records serialization settings for one Java class: whether a default constructor is forbidden
 * and whether the class is handled recursively. All three values come from the constructor, and
 * each one has a setter.
 */
package mellano.awsi.generator;

public class FieldSerDescriptor {
	private Class javaClass;
	private boolean forbidDefCtor;
	private boolean recursive;

	public FieldSerDescriptor(Class javaClass, boolean forbidDefCtor, boolean recurs) {
		this.javaClass = javaClass;
		this.forbidDefCtor = forbidDefCtor;
		this.recursive = recurs;
	}

	public void setJavaClass(Class javaClass) {
		this.javaClass = javaClass;
	}

	public void setForbidDefCtor(boolean forbidDefCtor) {
		this.forbidDefCtor = forbidDefCtor;
	}

	public Class getJavaClass() {
		return javaClass;
	}

	public boolean isForbidDefCtor() {
		return forbidDefCtor;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}
}
