/*
 * Axis client transport registered under the tunneling protocol name. It copies the call's target
 * URL into the message context so AwsiWsSender can open a connection to it.
 */
package mellano.awsi.wstunneling;

import mellano.awsi.util.ProtocolHelper;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.client.Call;
import org.apache.axis.client.Transport;

public class AwsiWsTransport extends Transport {
    /**
     * Derived from the Handler class through ProtocolHelper, so the transport and the URL handler
     * share one protocol name.
     */
    public static final String AWSI_TRANSPORT_NAME = ProtocolHelper.
            getProtocolHandlerProtocol(Handler.class);

    public AwsiWsTransport() {
        this.setTransportName(AWSI_TRANSPORT_NAME);
    }

    public void setupMessageContextImpl(MessageContext context, Call call, AxisEngine engine) throws AxisFault {
        super.setupMessageContextImpl(context, call, engine);

        context.setProperty(AwsiWsSender.TARGET_URL_PN, getUrl());
    }
}
