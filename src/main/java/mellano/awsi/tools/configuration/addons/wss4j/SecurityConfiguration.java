/*
 * Holds the receiver-side and sender-side handler settings together. clone copies the holder and
 * calls clone on each non-null side, so the copy gets its own side objects. equals and hashCode
 * check both sides null-aware, so two holders match only when both sides do.
 */
package mellano.awsi.tools.configuration.addons.wss4j;

public class SecurityConfiguration
    implements SecurityConfigurationMBean, Cloneable {

    protected ReceiverConfiguration receiverSecurityConfiguration = null;
    protected SenderConfiguration senderSecurityConfiguration = null;
    
    public ReceiverConfiguration getReceiverSecurityConfiguration() {
        return receiverSecurityConfiguration;
    }
    
    public void setReceiverSecurityConfiguration(final ReceiverConfiguration receiverSecurityConfiguration) {
        this.receiverSecurityConfiguration = receiverSecurityConfiguration;
    }
    
    public SenderConfiguration getSenderSecurityConfiguration() {
        return senderSecurityConfiguration;
    }
    
    public void setSenderSecurityConfiguration(final SenderConfiguration senderSecurityConfiguration) {
        this.senderSecurityConfiguration = senderSecurityConfiguration;
    }

    /**
     * Each side is copied through its own clone, which for the receiver side also copies the key
     * store settings and every local user.
     */
    public Object clone() throws CloneNotSupportedException {
        SecurityConfiguration that = (SecurityConfiguration) super.clone();
        that.receiverSecurityConfiguration = receiverSecurityConfiguration == null ? null 
                : (ReceiverConfiguration)receiverSecurityConfiguration.clone();
        that.senderSecurityConfiguration = senderSecurityConfiguration == null ? null 
                : (SenderConfiguration)senderSecurityConfiguration.clone();
        return that;
    }
    
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        
        final SecurityConfiguration that = (SecurityConfiguration)o;
        if (receiverSecurityConfiguration != null ? !receiverSecurityConfiguration.equals(that.receiverSecurityConfiguration) : that.receiverSecurityConfiguration != null) return false;
        if (senderSecurityConfiguration != null ? !senderSecurityConfiguration.equals(that.senderSecurityConfiguration) : that.senderSecurityConfiguration != null) return false;
        
        return true;
    }
    
    /**
     * Uses the same two fields as equals, with 0 for a null side.
     */
    public int hashCode() {
        int result = receiverSecurityConfiguration != null ? receiverSecurityConfiguration.hashCode() : 0;
        result = 31 * result + (senderSecurityConfiguration != null ? senderSecurityConfiguration.hashCode() : 0);
        return result;
    }
    
}
