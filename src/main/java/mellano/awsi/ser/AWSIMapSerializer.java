package mellano.awsi.ser;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.ser.MapSerializer;
import org.xml.sax.Attributes;

/**
 * Serializes a <code>java.util.Map</code> as a sequence of unqualified item elements, each
 * holding a key and a value, which is the form AWSIMapDeserializer (through Axis's
 * MapDeserializer) reads back. Unlike the parent it needs no MessageContext, so a map can be
 * written outside of a call too. The schema is the parent's.
 */
public class AWSIMapSerializer extends MapSerializer {

  private static final QName QNAME_ITEM_NO_NS = new QName("", "item");
  private static final QName QNAME_KEY_NO_NS = new QName("", "key");
  private static final QName QNAME_VALUE_NO_NS = new QName("", "value");

  /**
   * Serialize a Map.
   *
   * @param name the qname of the element being serialized
   * @param attributes the <code>Attributes</code> for the element
   * @param value the actual object - must be a Map object
   * @param context the SerializationContext
   * @exception IOException if value is not a Map
   */
  public void serialize(QName name, Attributes attributes,
                        Object value, SerializationContext context)
    throws IOException {
    if (!(value instanceof Map)) {
      throw new IOException("Unexpected type: " + (value == null ? null : value.getClass().getName()));
    }
    Map map = (Map) value;

    context.startElement(name, attributes);

    // Entries are written in the map's own iteration order. An empty map gives an element with no
    // items.
    for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
      Map.Entry entry = (Map.Entry) iter.next();
      Object key = entry.getKey();
      Object val = entry.getValue();

      context.startElement(QNAME_ITEM_NO_NS, null);
      // The type is always sent: a plain Map says nothing about its keys and values, so the
      // deserializer can only find them through xsi:type. A null key or value is written as nil.
      context.serialize(QNAME_KEY_NO_NS, null, key, null, null, Boolean.TRUE);
      context.serialize(QNAME_VALUE_NO_NS, null, val, null, null, Boolean.TRUE);
      context.endElement();
    }

    context.endElement();
  }

}
