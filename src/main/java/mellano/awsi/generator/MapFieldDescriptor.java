/*
 * Describes a map-typed field: the key, value and map classes, all fixed at construction, and an
 * XML type name, which alone can be changed later. The field name comes from BaseFieldDescriptor.
 */
package mellano.awsi.generator;

import javax.xml.namespace.QName;

public class MapFieldDescriptor
		extends BaseFieldDescriptor
{
	private Class keyType;
	private Class valueType;
	private Class mapType;
	private QName xmlType;

	public MapFieldDescriptor(String fieldName, Class keyType, Class valueType, Class mapType, QName xmlType) {
		super(fieldName);
		this.keyType = keyType;
		this.valueType = valueType;
		this.mapType = mapType;
		this.xmlType = xmlType;
	}

	public Class getKeyType() {
		return keyType;
	}

	public Class getValueType() {
		return valueType;
	}

	public Class getMapType() {
		return mapType;
	}

	public QName getXmlType() {
		return xmlType;
	}

	public void setXmlType(QName xmlType) {
		this.xmlType = xmlType;
	}
}
