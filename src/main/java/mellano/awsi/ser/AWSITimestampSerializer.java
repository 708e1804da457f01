/*
 * Serializes a java.sql.Timestamp as a complex element of schema type Timestamp, whose single
 * child "date" is written by the inherited dateTime serializer. writeSchema emits the matching
 * complexType: a sequence holding one xsd:dateTime element named date. serialize opens the outer
 * element with an xsi:type attribute, has the superclass write the child, then closes the outer
 * element. getValueAsString rewrites the superclass's lexical form so that nanosecond digits
 * beyond milliseconds are kept.
 */
package mellano.awsi.ser;

import java.io.IOException;
import java.sql.Timestamp;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class AWSITimestampSerializer extends AWSIDateTimeSerializer
{
    public static final QName TIMESTAMP_QNAME = new QName("http://awsi.mellano.com", "Timestamp");
    public static final String DATE_FIELD_NAME = "date";
    public static final QName DATE_FIELD_QNAME = new QName("http://awsi.mellano.com", DATE_FIELD_NAME);
    public static final QName DATE_FIELD_QNAME_NO_NS = new QName("", DATE_FIELD_NAME);

    /**
     * Builds complexType name="Timestamp" containing sequence > element name="date"
     * type=xsd:dateTime, resolves prefixes through types, and registers the result in the awsi
     * namespace before returning it.
     */
    public Element writeSchema(Class javaType, Types types) throws Exception
    {
        String xsdUri = "http://www.w3.org/2001/XMLSchema";
        String typeName = TIMESTAMP_QNAME.getLocalPart();
        String qnameString = types.getQNameString(new QName(xsdUri, "complexType"));
        Element complexType = types.createElement(qnameString);
        complexType.setAttribute("name", typeName);

        qnameString = types.getQNameString(new QName(xsdUri, "sequence"));
        Element sequence = types.createElement(qnameString);
        qnameString = types.getQNameString(new QName(xsdUri, "element"));
        Element element = types.createElement(qnameString);
        element.setAttribute("name", DATE_FIELD_NAME);
        qnameString = types.getQNameString(new QName(xsdUri, "dateTime"));
        element.setAttribute("type", qnameString);
        sequence.appendChild(element);
        complexType.appendChild(sequence);

        types.writeSchemaElement("http://awsi.mellano.com", complexType);

        return complexType;
    }

    @Override
    public void serialize(QName argName, Attributes argAttrs, Object argSource, SerializationContext argContext) throws IOException
    {
        // When argAttrs is an AttributesImpl, the xsi:type is added to that same object; any other
        // Attributes value is replaced by a new, empty AttributesImpl.
        AttributesImpl attr = null;
        if (!(argAttrs instanceof AttributesImpl))
        {
            attr = new AttributesImpl();
        }
        else
        {
            attr = (AttributesImpl) argAttrs;
        }
        String tsType = argContext.attributeQName2String(TIMESTAMP_QNAME);
        attr.addAttribute("http://www.w3.org/2001/XMLSchema-instance", "type", "xsi:type", "CDATA", tsType);
        argContext.startElement(argName, attr);

        // In encoded style the inner date element has no namespace; otherwise it is qualified with
        // the awsi namespace. The child always gets null attributes.
        if (argContext.isEncoded())
        {
            super.serialize(DATE_FIELD_QNAME_NO_NS, null, argSource, argContext);
        }
        else
        {
            super.serialize(DATE_FIELD_QNAME, null, argSource, argContext);
        }

        // Closes the outer element opened above, so startElement and endElement stay paired around
        // the child.
        argContext.endElement();
    }

    @Override
    public String getValueAsString(Object argValue, SerializationContext arg1)
    {
        String res = super.getValueAsString(argValue, arg1);
        //we must fill the string up to 9 chars (putting absent zeros)
        //and truncate it up to the last non-zero char
        if (argValue != null)
        {
            Timestamp timestamp = (Timestamp) argValue;
            int nanos = timestamp.getNanos();
            // Only nanos of 1000 or more are rewritten; smaller values return the superclass
            // string unchanged.
            if (nanos > 999)
            {
                String snanos = String.valueOf(nanos);
                int ln = snanos.length();
                // Pads to nine digits so the string reads as a fraction of a second. Nanos above
                // 999 have at least four digits, and a nine-digit value needs no padding. For
                // example, nanos 1500000 (seven digits) becomes "001500000".
                switch (ln)
                {
                    case 4:
                        snanos = "00000" + snanos;
                        break;
                    case 5:
                        snanos = "0000" + snanos;
                        break;
                    case 6:
                        snanos = "000" + snanos;
                        break;
                    case 7:
                        snanos = "00" + snanos;
                        break;
                    case 8:
                        snanos = "0" + snanos;
                        break;
                }
                ln = snanos.length() - 1;
                int x;
                // Scans from the right for the last non-zero digit and cuts after it, so
                // "001500000" becomes "0015". Because nanos > 999, at least one digit is non-zero.
                for (x = ln ; x >= 0 ; x--)
                {
                    if (snanos.charAt(x) == '0')
                    {
                        continue;
                    }
                    else
                    {
                        if (x < ln)
                        {
                            snanos = snanos.substring(0, x + 1);
                        }
                        break;
                    }
                }

                // st is the position just after 'T'. sfs is the first fraction digit after the '.'
                // that follows it, or 0 when no '.' is found.
                int st = res.indexOf('T') + 1;
                int sfs = res.indexOf('.', st) + 1;
                int efs = 0;
                boolean pointNeeded = true;
                boolean suffixNeeded = true;
                if (sfs > 0)
                {
                    pointNeeded = false;
                    char ch;
                    int l = res.length();
                    // efs stops at the first non-digit after the fraction, such as the 'Z' or a
                    // zone sign. If digits run to the end, nothing follows them and no suffix is
                    // appended.
                    for (efs = sfs ; efs < l ; efs++)
                    {
                        ch = res.charAt(efs);
                        if (!Character.isDigit(ch))
                        {
                            break;
                        }
                    }
                    if (efs == l)
                    {
                        suffixNeeded = false;
                    }
                }
                else
                {
                    // Without a fraction, the new digits go before the zone suffix, searched for
                    // after the 'T' as '+', then '-', then 'Z'. If none is found they are appended
                    // at the end, and pointNeeded stays true so a '.' is added.
                    sfs = res.indexOf('+', st);
                    if (sfs <= 0)
                    {
                        sfs = res.indexOf('-', st);
                        if (sfs <= 0)
                        {
                            sfs = res.indexOf('Z', st);
                            if (sfs <= 0)
                            {
                                sfs = res.length();
                                suffixNeeded = false;
                            }
                        }
                    }
                    efs = sfs;
                }

                //lets now glue together res[0,sfs>, '.', snanos and the rest of res
                //spanning from efs to the end
                String nres = res.substring(0, sfs);
                if (pointNeeded)
                {
                    nres += '.';
                }
                // Example: "T10:20:30.001Z" with snanos "0015" keeps the prefix through '.', adds
                // "0015", then adds "Z", giving "T10:20:30.0015Z". The old "001" is dropped.
                nres += snanos;
                if (suffixNeeded)
                {
                    nres += res.substring(efs);
                }

                res = nres;
            }
        }

        return res;
    }
}
