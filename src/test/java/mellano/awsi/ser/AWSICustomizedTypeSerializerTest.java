/*
 * Serializes a Point with AWSICustomizedTypeSerializer, whose descriptor exposes only one
 * method-sourced field, label, and checks that the output carries that method's result. The getter
 * signature passes x by reference, so the serializer must read x from the bean even though x is
 * not a serialized field.
 */
package mellano.awsi.ser;

import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import javax.xml.namespace.QName;

import mellano.awsi.generator.CustomizedFieldDescriptor;
import mellano.awsi.generator.CustomizedTypeDescriptor;
import mellano.awsi.generator.SignatureDescriptor;
import mellano.awsi.generator.SignatureDescriptor.ArgumentDesc;
import mellano.awsi.generator.SignatureDescriptor.ArgumentType;

import org.apache.axis.MessageContext;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.server.AxisServer;
import org.junit.Test;

public class AWSICustomizedTypeSerializerTest {

    public static class Point {
        /**
         * Starts at 7, so label(7) yields at7, the text the assertion expects.
         */
        private int x = 7;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public String label(int x) {
            return "at" + x;
        }
    }

    @Test
    public void getterReferenceReadsPlainBeanProperty() throws Exception {
        // label is read through label(ref:x); x is a bean property of Point but not a serialized one
        CustomizedFieldDescriptor label = new CustomizedFieldDescriptor("label", CustomizedFieldDescriptor.SourceType.method);
        label.setGetterDesc(new SignatureDescriptor("label", null,
                new ArgumentDesc[] { new ArgumentDesc(ArgumentType.reference, "x", null, null) }));
        CustomizedTypeDescriptor desc = new CustomizedTypeDescriptor(Point.class, null, new CustomizedFieldDescriptor[] { label });
        // With default include-all off, label is the only described field, so x can reach label(x)
        // only through the reference.
        desc.setDefaultIncludeAll(false);
        QName qname = new QName("urn:test", "Point");
        AWSICustomizedTypeSerializer ser = new AWSICustomizedTypeSerializer(Point.class, qname, null,
                CustomizedTypeRuntimeDescriptor.create(desc));

        StringWriter out = new StringWriter();
        // A message context on a bare AxisServer is enough for the serialization context; the
        // StringWriter collects the XML.
        ser.serialize(qname, null, new Point(), new SerializationContext(out, new MessageContext(new AxisServer())));

        assertTrue(out.toString(), out.toString().contains(">at7<"));
    }
}
