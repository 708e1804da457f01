/*
 * Extends the class-to-namespace mapping with data for an exception: a root exception class, a
 * root mapper class, a fault part name, and the namespace exactly as it was given.
 */
package mellano.awsi.generator;

public class ExceptionDescriptor
	extends ClassMapDescriptor
{
	protected Class rootExceptionCls = null;
	protected Class rootMapperCls = null;
	protected String explicitNS = null;
	protected String faultPartName = null;

	public ExceptionDescriptor() {
		super();
	}
	public ExceptionDescriptor(Class cls, String namespace, Class rootExceptionCls, Class baseMapperCls) {
		this(cls, namespace, rootExceptionCls, baseMapperCls, null);
	}
	public ExceptionDescriptor(Class cls, String namespace, Class rootExceptionCls, Class baseMapperCls, String faultPartName) {
		super(cls, namespace);
		this.rootExceptionCls = rootExceptionCls;
		this.rootMapperCls = baseMapperCls;
		// Reads back the namespace the superclass stored. It is derived from the root exception
		// class instead only when no class is given, a root exception class is given, and that
		// namespace is null or empty.
		String ns = this.getNamespace();
		int nslen = ns == null? 0: ns.length();
		if (cls == null && rootExceptionCls != null && nslen == 0) {
			ns = class2NS(rootExceptionCls);
		}
		this.setNamespace(ns);
		// Keeps the argument as it was passed, which may be null, separate from the effective
		// namespace set just above.
		this.explicitNS = namespace;
		this.faultPartName = faultPartName;
	}
	public Class getRootExceptionCls() {
		return rootExceptionCls;
	}
	public void setRootExceptionCls(Class rootExceptionCls) {
		this.rootExceptionCls = rootExceptionCls;
	}
	public Class getRootMapperCls() {
		return rootMapperCls;
	}
	public void setRootMapperCls(Class rootMapperCls) {
		this.rootMapperCls = rootMapperCls;
	}
	public String getExplicitNS() {
		return explicitNS;
	}
	public void setExplicitNS(String explicitNS) {
		this.explicitNS = explicitNS;
	}
	public String getFaultPartName() {
		return faultPartName;
	}
	public void setFaultPartName(String faultPartName) {
		this.faultPartName = faultPartName;
	}
}
