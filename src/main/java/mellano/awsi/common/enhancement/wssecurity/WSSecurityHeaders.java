/*
 * Holds two WS-Security settings as a plain bean, one for the sending side and one for the
 * receiving side. Each starts as a freshly built configuration object and can be replaced through
 * its setter.
 */
package mellano.awsi.common.enhancement.wssecurity;

import mellano.awsi.tools.configuration.addons.wss4j.ReceiverConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.SenderConfiguration;

public class WSSecurityHeaders{
    /**
     * Stays non-null unless a caller passes null to the setter.
     */
    protected SenderConfiguration senderConfiguration = new SenderConfiguration();
    protected ReceiverConfiguration receiverConfiguration = new ReceiverConfiguration();

    
    public WSSecurityHeaders() {
    }

    public SenderConfiguration getSenderConfiguration() {
        return senderConfiguration;
    }
    
    public void setSenderConfiguration(SenderConfiguration senderConfiguration) {
        this.senderConfiguration = senderConfiguration;
    }
    
    public ReceiverConfiguration getReceiverConfiguration() {
        return receiverConfiguration;
    }
    
    public void setReceiverConfiguration(ReceiverConfiguration receiverConfiguration) {
        this.receiverConfiguration = receiverConfiguration;
    }
}
