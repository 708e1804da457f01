package mellano.awsi.ser;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.axis.encoding.ser.VectorDeserializer;
import org.xml.sax.SAXException;

/**
 * This deserializer unmarshals the elements of a SOAP
 * encoding SOAP-Enc:Array and presents them as a Java Enumeration
 * (returned from vector.elements() ).
 */
public class AWSIEnumerationDeserializer extends VectorDeserializer {

    @Override
    public void valueComplete() throws SAXException {
        // The Vector is swapped for its Enumeration only once all components are in, just before
        // the base class passes the value on. A null vector stays null.
        if (componentsReady()) {
            Vector v = (Vector) value;
            Enumeration e = (v == null) ? null : v.elements();
            value = e;
        } /* components ready */ 
        super.valueComplete();
    }   // valueComplete()

} // class AWSIEnumerationDeserializer
