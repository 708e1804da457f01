/*
 * Tracks extra Java types by name and groups them under a link type, so that mapping details given
 * once for a link type reach every extra type registered under it. registerExtraType must run
 * before setExtraTypesInfo for an entry to receive those details. getExtraTypes then returns all
 * current entries.
 */
package mellano.awsi.generator.toJava;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.wsdl.symbolTable.TypeEntry;

class ExtraTypesManager {

	/**
	 * Maps each extra type name to its ExtraTypeInfo.
	 */
	private Hashtable extraTypesTable;

	/**
	 * Maps a link type name to the list of extra type names registered under it.
	 */
	private Hashtable extraTypesLinkTable;

	ExtraTypesManager() {
		extraTypesTable = new Hashtable();
		extraTypesLinkTable = new Hashtable();
	}

	void registerExtraType(String extraType, String linkType, TypeEntry te) {
		// A repeated registration of the same name is ignored, so the first link type and
		// TypeEntry are kept.
		if (extraTypesTable.get(extraType) != null)
			return;
		ExtraTypeInfo tmi = new ExtraTypeInfo();
		tmi.setJavaType(extraType);
		tmi.setTypeEntry(te);
		extraTypesTable.put(extraType, tmi);
		ArrayList extraTypesList = (ArrayList) extraTypesLinkTable.get(linkType);
		if (extraTypesList == null) {
			extraTypesList = new ArrayList();
			extraTypesLinkTable.put(linkType, extraTypesList);
		}
		extraTypesList.add(extraType);
	}

	ExtraTypeInfo getExtraTypeInfo(String extraType) {
		return (ExtraTypeInfo) extraTypesTable.get(extraType);
	}

	void setExtraTypesInfo(String linkType, String namespaceURI, String localPart, String serializerFactory, String deserializerFactory, String encodingStyle, QName innerType) {
		// Drops any entry whose own name equals the link type, so that name no longer appears in
		// getExtraTypes.
		if (extraTypesTable.get(linkType) != null)
			extraTypesTable.remove(linkType);
		List l = (List) extraTypesLinkTable.get(linkType);
		if (l != null) {
			Iterator iter = l.iterator();
			while (iter.hasNext()) {
				String extraType = (String) iter.next();
				ExtraTypeInfo tmi = (ExtraTypeInfo) extraTypesTable.get(extraType);
				if (tmi != null) {
					tmi.setNamespaceURI(namespaceURI);
					tmi.setLocalPart(localPart);
					tmi.setSerializerFactory(serializerFactory);
					tmi.setDeserializerFactory(deserializerFactory);
					tmi.setEncodingStyle(encodingStyle);
					if (innerType != null)
						tmi.setInnerType(innerType);
				}
			}
		}
	}

	ExtraTypeInfo[] getExtraTypes() {
		// The array follows Hashtable iteration order, which is unspecified.
		Collection col = extraTypesTable.values();
		int sz = col.size();
		ExtraTypeInfo[] res = new ExtraTypeInfo[sz];
		col.toArray(res);
		return res;
	}

}
