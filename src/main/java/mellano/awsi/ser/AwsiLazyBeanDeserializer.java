/*
 * Bean deserializer that collects property values before the bean object exists. Each constructor
 * wraps every entry of the inherited propertyMap in a LazyBeanPD through lazify, so values set
 * during parsing are recorded on the wrappers. When the element ends, valueComplete asks the
 * subclass for the real object via instantiate and commits the recorded values of writeable
 * properties into it. It then stores the object as value and only after that runs the inherited
 * completion.
 */
package mellano.awsi.ser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AwsiLazyBeanDeserializer extends AWSIBeanDeserializer
{
    public AwsiLazyBeanDeserializer(Class javaType, QName xmlType)
    {
        super(javaType, xmlType);
        updatePD();
    }

    public AwsiLazyBeanDeserializer(Class javaType, QName xmlType, TypeDesc typeDesc)
    {
        super(javaType, xmlType, typeDesc);
        updatePD();
    }

    public AwsiLazyBeanDeserializer(Class javaType, QName xmlType, TypeDesc typeDesc, Map propertyMap)
    {
        super(javaType, xmlType, typeDesc, propertyMap);
        updatePD();
    }

    @Override
    public void startElement(String namespace,
                             String localName,
                             String prefix,
                             Attributes attributes,
                             DeserializationContext context) throws SAXException
    {
        try
        {
            // constructorToUse holds Object's public no-arg constructor only while
            // super.startElement runs, and is reset to null right after it.
            constructorToUse = Object.class.getConstructor();
        }
        catch (Throwable th)
        {
            // lookup failure is ignored
        }
        super.startElement(namespace, localName, prefix, attributes, context);
        constructorToUse = null;
    }

    @Override
    public void valueComplete() throws SAXException
    {
        try
        {
            // _valueComplete must run first so value holds the committed object before the
            // superclass completes it. Any failure is printed and rethrown as a SAXException.
            _valueComplete();
            super.valueComplete();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new SAXException(ex);
        }
    }

    protected abstract Object instantiate() throws Exception;

    /**
     * Replaces propertyMap with a new HashMap holding the same keys, each mapped to its lazified
     * descriptor. It must run after the superclass constructor has filled propertyMap.
     */
    protected void updatePD()
    {
        Map map = new HashMap();
        Iterator iter = propertyMap.keySet().iterator();
        while (iter.hasNext())
        {
            String key = (String) iter.next();
            BeanPropertyDescriptor value = (BeanPropertyDescriptor) propertyMap.get(key);
            BeanPropertyDescriptor lbpd = lazify(value);
            map.put(key, lbpd);
        }
        propertyMap = map;
    }

    protected void _valueComplete() throws Exception
    {
        Object realval = instantiate();
        Iterator iter = propertyMap.values().iterator();
        while (iter.hasNext())
        {
            Object val = iter.next();
            // Entries that are not LazyBeanPD, or whose wrapped descriptor is not writeable, are
            // skipped and leave the new object untouched.
            if (val instanceof LazyBeanPD)
            {
                LazyBeanPD lbpd = (LazyBeanPD) val;
                if (lbpd.isProxifiedDescriptorWriteable())
                {
                    lbpd.commit(realval);
                }
            }
        }
        value = realval;
    }

    /**
     * Overridable hook; by default each descriptor is wrapped in a LazyBeanPD.
     */
    protected BeanPropertyDescriptor lazify(BeanPropertyDescriptor descr)
    {
        return new LazyBeanPD(descr);
    }
}
