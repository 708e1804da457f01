/*
 * Names the implementation classes for a map's keys, its values and the map itself, plus an XML
 * type name that can be reset.
 */
package mellano.awsi.generator;

import java.util.HashMap;

import javax.xml.namespace.QName;

public class MapImplTypeDescriptor
		extends BaseImplTypeDescriptor
{
	protected Class keyImplType;
	protected Class valueImplType;
	protected Class mapImplType;
	private QName xmlType;

	public MapImplTypeDescriptor(Class keyImplType, Class valueImplType, Class mapImplType, QName xmlType) {
		this.keyImplType = keyImplType;
		this.valueImplType = valueImplType;
		// A null map class falls back to HashMap, so the constructor never stores null here.
		if (mapImplType == null)
			this.mapImplType = HashMap.class;
		else
			this.mapImplType = mapImplType;
		this.xmlType = xmlType;
	}

	public Class getKeyImplType() {
		return keyImplType;
	}
	public Class getValueImplType() {
		return valueImplType;
	}
	public Class getMapImplType() {
		return mapImplType;
	}
    public QName getXmlType() {
        return xmlType;
    }

    public void setXmlType(QName xmlType) {
        this.xmlType = xmlType;
    }
}
