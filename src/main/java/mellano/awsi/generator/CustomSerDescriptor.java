/*
 * Holds one custom serialization mapping: a Java class, its XML type name, and the serializer and
 * deserializer factory classes. It can be filled through the four-argument constructor, or through
 * the no-argument constructor and the setters. No value is checked, so each field stays null until
 * it is set.
 */
package mellano.awsi.generator;

import javax.xml.namespace.QName;

public class CustomSerDescriptor {
	private Class javaType;
	private QName xmlType;
	private Class serializerFactory;
	private Class deserializerFactory;

	/**
	 * Leaves all four fields null; the setters must supply them before the getters return anything
	 * useful.
	 */
	public CustomSerDescriptor() {
	}

	public CustomSerDescriptor(Class javaType, QName xmlType, Class serializerFactory, Class deserializerFactory) {
		this.javaType = javaType;
		this.xmlType = xmlType;
		this.serializerFactory = serializerFactory;
		this.deserializerFactory = deserializerFactory;
	}

	public void setJavaType(Class javaType) {
		this.javaType = javaType;
	}

	public void setXmlType(QName xmlType) {
		this.xmlType = xmlType;
	}

	public void setSerializerFactory(Class serializerFactory) {
		this.serializerFactory = serializerFactory;
	}

	public void setDeserializerFactory(Class deserializerFactory) {
		this.deserializerFactory = deserializerFactory;
	}

	public Class getJavaType() {
		return javaType;
	}

	public QName getXmlType() {
		return xmlType;
	}

	public Class getSerializerFactory() {
		return serializerFactory;
	}

	public Class getDeserializerFactory() {
		return deserializerFactory;
	}
}
