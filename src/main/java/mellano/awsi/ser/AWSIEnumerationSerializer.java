/*
 * Serializes java.util.Enumeration values through Axis vector serialization. serialize drains the
 * enumeration into a Vector, caches that Vector per thread in a weak map keyed by the enumeration,
 * and passes the Vector to VectorSerializer. writeSchema registers the enumeration serializer and
 * deserializer factories with the default type mapping on every call. It then emits a complex type
 * named after ENUM_QNAME that holds a sequence of anyType "item" elements.
 */
package mellano.awsi.ser;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.encoding.DefaultTypeMappingImpl;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.ser.VectorSerializer;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

public class AWSIEnumerationSerializer extends VectorSerializer
{
    /**
     * This AWSI-wide enum type
     */
    public static final String ENUM_TYPE_NAME = "Enumeration";
    /**
     * Qualified XML type name used both for the schema complex type and for the type-mapping
     * registration of Enumeration.
     */
    public static final QName ENUM_QNAME =
            new QName("http://awsi.example", ENUM_TYPE_NAME);

    /**
     * Holds each thread's WeakHashMap from an enumeration instance to the Vector of its drained
     * elements; it stays unset until that thread's first serialize call.
     */
    protected static ThreadLocal threadLocal = new ThreadLocal();


    @Override
    public void serialize(QName name, Attributes attributes,
                          Object value,
                          SerializationContext context)
            throws IOException
    {
        // Any value that is not an Enumeration is rejected with an IOException naming its runtime
        // class.
        if (!(value instanceof Enumeration))
        {
            throw new IOException("Unexpected type: " + value.getClass().getName());
        }
        Enumeration e = (Enumeration) value;
        // per-thread cache, so an enumeration consumed once can be serialized again
        WeakHashMap whm = (WeakHashMap) threadLocal.get();
        if (whm == null)
        {
            whm = new WeakHashMap();
            threadLocal.set(whm);
        }

        // An enumeration can be walked only once, so a repeated serialize of the same instance on
        // this thread reuses the cached Vector instead of reading an exhausted enumeration; weak
        // keys let an entry go once the enumeration is no longer reachable.
        Vector v = (Vector) whm.get(value);
        if (v == null)
        {
            v = new Vector();
            // Drains every remaining element in order; for example, an enumeration over a, b, c
            // gives the Vector [a, b, c] and is left exhausted.
            while (e.hasMoreElements())
            {
                Object o = e.nextElement();
                v.add(o);
            }
            whm.put(value, v);
        }

        super.serialize(name, attributes, v, context);

    }


    public Element writeSchema(Class javaType, Types types) throws Exception
    {
        // Registers Enumeration under ENUM_QNAME in the singleton default mapping, so later
        // lookups for Enumeration resolve to this serializer's and deserializer's factories.
        DefaultTypeMappingImpl.getSingletonDelegate().register(Enumeration.class,
                ENUM_QNAME,
                new AWSIEnumerationSerializerFactory(Enumeration.class, ENUM_QNAME),
                new AWSIEnumerationDeserializerFactory(Enumeration.class, ENUM_QNAME));

        // Write out the Enumeration schema type.
        String xsdUri = Constants.URI_2001_SCHEMA_XSD;
        // Gets the prefix bound to the 2001 XSD namespace, creating one if needed; the item type
        // below is written with it, for example "xsd:anyType" when the prefix is xsd.
        String xsdPrefix = types.getNamespaces().getCreatePrefix(xsdUri);

        String complexTypeURI = types.getQNameString(
                new QName(xsdUri, "complexType"));
        Element complexType = types.createElement(complexTypeURI);
        complexType.setAttribute("name", ENUM_QNAME.getLocalPart());

        String sequenceURI = types.getQNameString(
                new QName(xsdUri, "sequence"));
        Element sequence = types.createElement(sequenceURI);
        complexType.appendChild(sequence);

        String elementURI = types.getQNameString(
                new QName(xsdUri, "element"));
        Element element = types.createElement(elementURI);
        element.setAttribute("name", "item");
        element.setAttribute("type", xsdPrefix + ":anyType");
        sequence.appendChild(element);

        // The complex type is added to the schema for the awsi namespace and is also returned to
        // the caller.
        types.writeSchemaElement("http://awsi.example", complexType);
        return complexType;
    }
}
