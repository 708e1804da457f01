/*
 * Bean deserializer that takes its property map from SerFieldUtil, with the recursive flag, and
 * creates its target object through an Allocator when one is supplied. Each SAX callback first
 * asks OmitHelper whether the element is omitted. Omitted elements are dropped; all others go to
 * the base bean deserializer.
 */
package mellano.awsi.ser;

import mellano.awsi.ser.undocumented.Allocator;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.message.SOAPHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AWSIFieldDeserializer extends AWSIBeanDeserializer
{
    /**helps to omit field from deserialization process*/
    protected OmitHelper omh = OmitHelper.getInstance();

    /**
     * When null, creating the target object is left entirely to the base bean deserializer.
     */
    protected Allocator allocator = null;

    protected AWSIFieldDeserializer(Class javaType, QName xmlType, TypeDesc typeDesc, Allocator allocator, boolean recursive)
    {
        super(javaType, xmlType, typeDesc, SerFieldUtil.getPropertyMap(javaType, recursive));
        this.allocator=allocator;
    }

    public void startElement(String namespace, String localName, String prefix, Attributes attributes, DeserializationContext context) throws SAXException
    {
        // For an omitted element the base startElement never runs, so no value is created or
        // registered.
        if (omh.isOmitted(namespace, localName))
        {
            return;
        }

        // The allocator's object is set as value before the base startElement runs; an allocation
        // failure becomes a SAXException.
        if (allocator!=null)
        {
            try
            {
                value = allocator.instantiate();
            }
            catch (Exception ex)
            {
                throw new SAXException(ex);
            }
        }



        super.startElement(namespace, localName, prefix, attributes, context);
    }

    public SOAPHandler onStartChild(String namespace, String localName, String prefix, Attributes attributes, DeserializationContext context) throws SAXException
    {
        if (omh.isOmitted(namespace, localName))
        {
            // Returning this deserializer instead of a child deserializer means no handler is
            // created for the omitted child.
            return this;
        }

        return super.onStartChild(namespace, localName, prefix, attributes, context);

    }


    public void onStartElement(String namespace, String localName, String prefix, Attributes attributes, DeserializationContext context) throws SAXException
    {

        if (omh.isOmitted(namespace, localName))
        {
            return;
        }
        super.onStartElement(namespace, localName, prefix, attributes, context);

    }

    public void onEndElement(String namespace, String localName, DeserializationContext context) throws SAXException
    {
        if (omh.isOmitted(namespace, localName))
        {
            return;
        }
        super.onEndElement(namespace, localName, context);

    }

    public void onEndChild(String namespace, String localName, DeserializationContext context) throws SAXException
    {
        if (omh.isOmitted(namespace, localName))
        {
            return;
        }
        super.onEndChild(namespace, localName, context);

    }


}
