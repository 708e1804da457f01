/*
 * Describes a named signature on an owner class as an ordered list of argument descriptions, each
 * with a kind, a name, a value and a Java type. The constructor, clone and getArguments copy the
 * argument array, while setArguments stores the caller's array as is.
 */
package mellano.awsi.generator;

public class SignatureDescriptor implements Cloneable {
  protected String                      name                = null;
  protected Class                       ownerClass          = null;
  /**
   * Starts as an empty array rather than null.
   */
  protected ArgumentDesc[]              arguments           = new ArgumentDesc[0];

  public SignatureDescriptor() {
  }

  public SignatureDescriptor(String name, Class ownerClass, ArgumentDesc[] arguments) throws Exception {
    this.name = name;
    this.ownerClass = ownerClass;
    // A null argument array becomes an empty one; otherwise the array is copied, but its
    // ArgumentDesc objects are shared with the caller.
    this.arguments = arguments == null ? new ArgumentDesc[0] : (ArgumentDesc[]) arguments.clone();
  }

  public Object clone() throws CloneNotSupportedException {
    // super.clone copies name and ownerClass by reference; the loop below then puts a clone of
    // each ArgumentDesc into every slot, so the copy shares no argument objects, and null slots
    // stay null.
    SignatureDescriptor that = (SignatureDescriptor) super.clone();
    that.arguments = arguments == null ? null : (ArgumentDesc[]) arguments.clone();
    int argumentsLen = arguments == null ? 0 : arguments.length;
    for (int i = 0; i < argumentsLen; i++) {
      ArgumentDesc argument = arguments[i];
      that.arguments[i] = argument == null ? null : (ArgumentDesc) argument.clone();
    }
    return that;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Class getOwnerClass() {
    return ownerClass;
  }

  public void setOwnerClass(Class ownerClass) {
    this.ownerClass = ownerClass;
  }

  public ArgumentDesc[] getArguments() {
    // A new array on each call, but its elements are the same ArgumentDesc objects.
    return (ArgumentDesc[]) arguments.clone();
  }

  public void setArguments(ArgumentDesc[] arguments) {
    this.arguments = arguments;
  }

  public static enum ArgumentType {
    reference, value
  }

  public static class ArgumentDesc implements Cloneable {
    protected ArgumentType type     = null;
    protected String       name     = null;
    protected Object       value    = null;
    protected Class        javaType = null;

    public ArgumentDesc() {
    }

    public ArgumentDesc(ArgumentType type, String name, Object value, Class javaType) {
      this.type = type;
      this.name = name;
      this.value = value;
      this.javaType = javaType;
    }

    public Object clone() throws CloneNotSupportedException {
      // Shallow: value and javaType are shared with the copy.
      return super.clone();
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public ArgumentType getType() {
      return type;
    }

    public void setType(ArgumentType type) {
      this.type = type;
    }

    public Object getValue() {
      return value;
    }

    public void setValue(Object value) {
      this.value = value;
    }

    public Class getJavaType() {
      return javaType;
    }

    public void setJavaType(Class javaType) {
      this.javaType = javaType;
    }
  }
}
