package mellano.awsi.ser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

/**
 * Serializes a <code>java.util.Map</code> as a sequence of item elements,
 * each holding a key and a value, and writes a matching schema definition
 * for the configured XML type and its item type.
 */
public class AWSIDefMapSerializer extends AWSIMapSerializer {
  /**
   * <code>TYPE_PREFIX_MAP</code>
   */
  public static final String TYPE_PREFIX_MAP = "AwsiMap";
    
  /**
   * <code>NAME_ITEM</code>
   */
  public static final String NAME_ITEM = "item";
  
  /**
   * <code>QNAME_MAP</code>
   */
  public static final QName QNAME_MAP = new QName("http://ws.vendor.example", TYPE_PREFIX_MAP);

  /**
   * <code>TYPE_SUFFIX_MAP_ITEM</code>
   */
  public static final String TYPE_SUFFIX_MAP_ITEM = "Item";
      
  /**
   * <code>NAME_KEY</code>
   */
  public static final String NAME_KEY = "key";
      
  /**
   * <code>QNAME_KEY</code>
   */
  public static final QName QNAME_KEY = new QName(QNAME_MAP.getNamespaceURI(), NAME_KEY);

  /**
   * <code>QNAME_KEY_NO_NS</code>
   */
  public static final QName QNAME_KEY_NO_NS = new QName(NAME_KEY);
  
  /**
   * <code>NAME_VALUE</code>
   */
  public static final String NAME_VALUE = "value";
  
  /**
   * <code>QNAME_VALUE</code>
   */
  public static final QName QNAME_VALUE = new QName(QNAME_MAP.getNamespaceURI(), NAME_VALUE);

  /**
   * <code>QNAME_VALUE_NO_NS</code>
   */
  public static final QName QNAME_VALUE_NO_NS = new QName(NAME_VALUE);
  
  /**
   * Used as a set: each registered QName maps to itself, so isDefMap only has to test the lookup
   * for non-null.
   */
  private static HashMap runtimeDefMaps = new HashMap();
  
  public static void registerDefMap(QName xmlType) {
      runtimeDefMaps.put(xmlType, xmlType);
  }
  
  public static boolean isDefMap(QName xmlType) {
      return (runtimeDefMaps.get(xmlType) != null);
  }
  
  protected QName xmlType;
  protected Class keyCls, valueCls;

  /**
   * Constructor for AWSIDefMapSerializer.
   * @param xmlType 
   * @param keyCls 
   * @param valueCls 
   */
  public AWSIDefMapSerializer(QName xmlType, Class keyCls, Class valueCls) {
    this.xmlType = xmlType;
    this.keyCls = keyCls;
    this.valueCls = valueCls;
  }

  /**
   * Constructor for AWSIDefMapSerializer.
   * @param javaType 
   * @param xmlType 
   */
  public AWSIDefMapSerializer(Class javaType, QName xmlType) {
    // The key and value classes stay null with this constructor. writeSchema reads them, so schema
    // output relies on the three-argument constructor.
    this.xmlType = xmlType;
  }
  
  /**
   * <code>writeSchema</code>
   *
   *
   * @param javaType
   * @param types
   * @return
   * @exception Exception
   */
  public Element writeSchema(Class javaType, Types types) throws Exception {
    String xsdUri = "http://www.w3.org/2001/XMLSchema";
    String s;
    
    // Method-invariant information
    QName keyType = types.getTypeQName(keyCls);
    QName valueType = types.getTypeQName(valueCls);
    QName mapType = this.xmlType;

    // --------------------------------------------------------------------------
    // AwsiMapItem
        
    // Set up local names for two new intermediate element types:
    String mapLocalPart = mapType.getLocalPart();
    // The item type always lives in the AwsiMap namespace, whatever the map type's namespace is.
    // For example, a map type named "StringMap" gets an item type "StringMapItem".
    QName mapItemType = new QName(QNAME_MAP.getNamespaceURI(), mapLocalPart+TYPE_SUFFIX_MAP_ITEM);
    String mapItemTypeName = mapItemType.getLocalPart();

    // Generate complexType for AwsiMapItem pair
    s = types.getQNameString(new QName(xsdUri, "complexType"));
    Element mapItemComplexType = types.createElement(s);
    mapItemComplexType.setAttribute("name", mapItemTypeName);
      
    // Add the sequence element
    s = types.getQNameString(new QName(xsdUri, "sequence"));
    Element mapItemSequence = types.createElement(s);
      
    // Create an element for the key
    s = types.getQNameString(new QName(xsdUri, "element"));
    Element key = types.createElement(s);
    key.setAttribute("name", NAME_KEY);
    s = types.getQNameString(keyType);
    key.setAttribute("type", s);
    mapItemSequence.appendChild(key);
      
    // Create an element for the value
    s = types.getQNameString(new QName(xsdUri, "element"));
    Element value = types.createElement(s);
    value.setAttribute("name", NAME_VALUE);
    s = types.getQNameString(valueType);
    value.setAttribute("type", s);
    // a wrapper class stays a wrapper on the client (fromMap looks its setter up by that class)
    if (Types.isNullable(valueCls)) {
      value.setAttribute("nillable", "true");
    }
    mapItemSequence.appendChild(value);

    // Add the sequence to the complex type
    mapItemComplexType.appendChild(mapItemSequence);
      
    // Write the type declaration for the AwsiMapItem pair
    types.writeSchemaTypeDecl(mapItemType, mapItemComplexType);

    // --------------------------------------------------------------------------
    // AwsiMap
    
    String mapTypeName = mapType.getLocalPart();

    // Generate complexType definition for the Map type
    s = types.getQNameString(new QName(xsdUri, "complexType"));
    // The item type is declared before the map type, whose item element refers to it by name.
    Element mapComplexType = types.createElement(s);
    mapComplexType.setAttribute("name", mapTypeName);

    // Add the sequence element
    s = types.getQNameString(new QName(xsdUri, "sequence"));
    Element mapSequence = types.createElement(s);

    // Create element for item, the repeating element, here within the sequence
    s = types.getQNameString(new QName(xsdUri, "element"));
    Element item = types.createElement(s);
    item.setAttribute("name", NAME_ITEM);
    s = types.getQNameString(mapItemType);
    item.setAttribute("type", s);
    // Any number of items is allowed, one per map entry.
    item.setAttribute("minOccurs", "0");
    item.setAttribute("maxOccurs", "unbounded");
    mapSequence.appendChild(item);
    mapComplexType.appendChild(mapSequence);

    // Write the map type explicitly as a schema element
    types.writeSchemaElement(mapType.getNamespaceURI(), mapComplexType);
        
    // Only the map complexType is returned; the item type is reachable only through types.
    return (mapComplexType);
  }
  
  /**
   * Serialize a Map.
   *
   * @param name the qname of the element being serialized
   * @param attributes the <code>Attributes</code> for the element
   * @param value the actual object - must be a Map object
   * @param context the SerializationContext
   * @exception IOException 
   */
  @Override
  public void serialize( QName name, Attributes attributes,
                         Object value, SerializationContext context)
    throws IOException {
    boolean encoded = context.isEncoded();
    String mapName = name.getLocalPart();
        
    // Encoded output uses an unqualified element name
    if (encoded == true) {
      context.startElement(new QName(mapName), attributes);
    } else {
      context.startElement(name, attributes);
    }    
        
    // Serialize the map
    Map map = (Map) value;
   
    // Capture the map type namespace 
    String itemNs = QNAME_MAP.getNamespaceURI(); 
   
    // Loop over the entries, writing them out.
    Iterator iter = map.keySet().iterator();
    // Entries are written in the map's own iteration order. An empty map gives an element with no
    // items.
    while (iter.hasNext()) {
      Object key = iter.next();
      Object val = map.get(key);        
           
      QName itemQName = null;
     
      // There is a version for use when it's encoded, and a different one if not.
      if (encoded == true) {
        itemQName = new QName(NAME_ITEM);
      } else {
        itemQName = new QName(itemNs, NAME_ITEM);
      }
            
      // Start the (intermediate) item element
      context.startElement(itemQName, null);
            
      // Serialize the key and value in a manner that's appropriate to the context's 
      // encoding (or lack thereof ).
      QName keyName, valName;
      // Key and value names follow the same rule as the item name: no namespace when encoded, the
      // AwsiMap namespace otherwise.
      if (encoded == true) {
        keyName = QNAME_KEY_NO_NS;
        valName = QNAME_VALUE_NO_NS;
      } else {
        keyName = QNAME_KEY;
        valName = QNAME_VALUE;
      }
            
      // The key is written before the value, matching the sequence order declared in writeSchema.
      context.serialize(keyName, null, key);
      context.serialize(valName, null, val);
        
      // Done with this item
      context.endElement();
    }
   
    // Done
    context.endElement();
  }

}
