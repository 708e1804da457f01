package mellano.awsi.tools.wsdl;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ArgumentDescription implements Cloneable {

	protected Class argumentClass = null;
	protected String name = null;
	protected String maidenName = null;
	protected String path = null;
	protected Method setter = null;
	protected Method getter = null;
	protected boolean isNill = false;
	/**
	 * Arguments are nillable unless told otherwise.
	 */
	protected boolean isNillable = true; 
	protected boolean isComplete = false;

	
	public boolean isComplete() {
		return isComplete;
	}
	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}
	public boolean isNillable() {
		return isNillable;
	}

	public void setNillable(boolean nillable) {
		this.isNillable = nillable;
	}

	public boolean isNill() {
		return isNill;
	}

	public void setNill(boolean nill) {
		isNill = nill;
	}

	/**
	 * 
	 * @return argument name
	 */
	public String getName () {
		return name;
	}
	/**
	 * 
	 * @param name argument name
	 */
	public void setName (String name) {
		this.name = name;
	}

	/**
	 * 
	 * @return argument orig name
	 */
	public String getMaidenName () {
		return maidenName;
	}
	/**
	 * 
	 * @param name argument orig name
	 */
	public void setMaidenName (String name) {
		this.maidenName = name;
	}
	
	/**
	 * 
	 * @return argument path
	 */
	public String getPath () {
		return path;
	}
	/**
	 * 
	 * @param path argument path
	 */
	public void setPath (String path) {
		this.path = path;
	}
	/**
	 * 
	 * @return argument class
	 */
	public Class getArgumentClass () {
		return argumentClass;
	}
	/**
	 * 
	 * @param argumentClass argument class
	 */
	public void setArgumentClass (Class argumentClass) {
		this.argumentClass = argumentClass;
	}
	/**
	 * 
	 * @return argument getter
	 */
	public Method getGetter () {
		return getter;
	}
	/**
	 * 
	 * @param getter argument getter
	 */
	public void setGetter (Method getter) {
		this.getter = getter;
	}
	/**
	 * 
	 * @return argument setter
	 */
	public Method getSetter () {
		return setter;
	}
	/**
	 * 
	 * @param setter argument setter
	 */
	public void setSetter (Method setter) {
		this.setter = setter;
	}
	/**
	 * 
	 * @return Argument full name
	 */
	public String getFullName () {
		// Path "a.b" and name "c" give "a.b.c". A null path gives just the name.
		return (path == null ? "" : (path + ".")) + name;
	}

	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares the Class and Method references with the original.
		ArgumentDescription that = (ArgumentDescription) super.clone();
		return that;
	}

	/**
	 * Builds a unique name from the path hash and the original name,
	 * appending a counter when the same name was already used.
	 */
	public void normalize (Map names, Map arguments) {
		// Builds the name as "pf_" + uppercase hex of the path's hashCode + "_" + maiden name.
		// Path hash 0x1A2B with maiden name "id" gives "pf_1A2B_id". A null path adds no prefix.
		String prefix = "";
		if (getPath() != null)
			prefix = "pf_" + Integer.toHexString(getPath().hashCode()).toUpperCase() + "_";
		String argname = prefix + getMaidenName();
		if (argname != null) {
			class NameEntry {
				protected int cnt;
				protected Object normalized;
			}
			NameEntry entry = (NameEntry) names.get(argname);
			// If this same argument was the last to claim the name, normalizing it again does not
			// bump the counter.
			boolean issame = entry == null ? false : this == entry.normalized;
			if (!issame) {
				// The first user of a name keeps it bare, the second gets "_1", the third "_2".
				// The stored entry is replaced each time, carrying the count.
				int cntval = entry == null ? 0 : entry.cnt;
				
				NameEntry newentry = new NameEntry();
				newentry.cnt = cntval + 1;
				newentry.normalized = this;
				names.put(argname, newentry);
				if (cntval > 0)
					argname += "_" + cntval;
			} else if (entry.cnt > 1)
				argname += "_" + (entry.cnt - 1);
			setName(argname);
			// Keyed by final name. A later argument with the same final name replaces the earlier
			// one.
			if (arguments != null) 
				arguments.put (getName(), this);
		}
	}

}
