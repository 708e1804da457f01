/*
 * Maps a Java package name to an XML namespace.
 */
package mellano.awsi.generator;

import org.apache.axis.wsdl.fromJava.Namespaces;

public class PackageMapDescriptor {
	private String pkg;
	private String namespace;

	public PackageMapDescriptor() {}

	public PackageMapDescriptor(String pkg, String namespace) {
		this.pkg = pkg;
		// A null or empty namespace is replaced by one Axis builds from the package name plus a
		// trailing dot; the setter applies no such default.
		if (namespace != null && namespace.length() != 0)
			this.namespace = namespace;
		else
			this.namespace = Namespaces.makeNamespace(pkg + '.');
	}

	public String getNamespace() {
		return namespace;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getPkg() {
		return pkg;
	}
}
