/*
 * Mutable holder for one extra Java type's mapping: the XML name parts, the Java type name, the
 * serializer and deserializer factory names, the encoding style, an optional inner type and the
 * Axis TypeEntry. ExtraTypesManager creates it with only the Java type and TypeEntry set, and
 * fills the other fields later through setExtraTypesInfo, so they stay null until then.
 */
package mellano.awsi.generator.toJava;

import javax.xml.namespace.QName;

import org.apache.axis.wsdl.symbolTable.TypeEntry;

class ExtraTypeInfo {

	private String namespaceURI;
	private String localPart;
	private String javaType;
	private String serializerFactory;
	private String deserializerFactory;
	private String encodingStyle;
	/**
	 * Overwritten only when setExtraTypesInfo receives a non-null inner type, so an earlier value
	 * survives later calls that pass none.
	 */
	private QName innerType;
	private TypeEntry typeEntry;

	public ExtraTypeInfo() {

	}

	public void setNamespaceURI(String namespaceURI) {
		this.namespaceURI = namespaceURI;
	}

	public void setLocalPart(String localPart) {
		this.localPart = localPart;
	}

	public void setJavaType(String javaType) {
		this.javaType = javaType;
	}

	public void setSerializerFactory(String serializerFactory) {
		this.serializerFactory = serializerFactory;
	}

	public void setDeserializerFactory(String deserializerFactory) {
		this.deserializerFactory = deserializerFactory;
	}

	public void setEncodingStyle(String encodingStyle) {
		this.encodingStyle = encodingStyle;
	}

	public void setInnerType(QName innerType) {
		this.innerType = innerType;
	}

	public void setTypeEntry(TypeEntry typeEntry) {
		this.typeEntry = typeEntry;
	}

	public String getNamespaceURI() {
		return this.namespaceURI;
	}

	public String getLocalPart() {
		return this.localPart;
	}

	public String getJavaType() {
		return this.javaType;
	}

	public String getSerializerFactory() {
		return this.serializerFactory;
	}

	public String getDeserializerFactory() {
		return this.deserializerFactory;
	}

	public String getEncodingStyle() {
		return this.encodingStyle;
	}

	public QName getInnerType() {
		return this.innerType;
	}

	public TypeEntry getTypeEntry() {
		return this.typeEntry;
	}

}
