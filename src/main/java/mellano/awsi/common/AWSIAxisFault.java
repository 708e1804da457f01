/*
 * Exposes AxisFault's constructors unchanged under an AWSI type, so AWSI faults can be thrown and
 * caught apart from other AXIS faults.
 */
package mellano.awsi.common;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.w3c.dom.Element;

/**
 * AWSI Axis fault
 */
public class AWSIAxisFault extends AxisFault {

    public AWSIAxisFault(String faultCode, String faultString, String faultActor, Element[] faultDetails) {
        super(faultCode, faultString, faultActor, faultDetails);
    }

    public AWSIAxisFault(QName faultCode, String faultString, String faultActor, Element[] faultDetails) {
        super(faultCode, faultString, faultActor, faultDetails);
    }

    /**
     * This form also carries fault subcodes and a fault node, beside the code, string, actor and
     * details.
     */
    public AWSIAxisFault(QName faultCode, QName[] faultSubCode, String faultString, String faultActor,
            String faultNode, Element[] faultDetails) {
        super(faultCode, faultSubCode, faultString, faultActor, faultNode, faultDetails);
    }

    public AWSIAxisFault(String msg) {
        super(msg);
    }

    public AWSIAxisFault() {
    }

    public AWSIAxisFault(String msg, Throwable t) {
        super(msg, t);
    }

    public AWSIAxisFault(Exception e) {
        super(e);
    }
}
