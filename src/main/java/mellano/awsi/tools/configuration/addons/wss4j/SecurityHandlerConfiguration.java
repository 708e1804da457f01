/*
 * Keeps the settings shared by handler configurations: the password callback class name, the
 * applied security mode and the key store settings. initField2parameterMap tells the
 * HandlerDataRepresentation base which handler parameter each field feeds, with appliedSecurity
 * going to action. The constructor and setAppliedSecurity both replace a missing mode with
 * defaultAppliedSecurity, so through them the field is never left null.
 */
package mellano.awsi.tools.configuration.addons.wss4j;

import mellano.awsi.tools.configuration.addons.HandlerDataRepresentation;

/**
 * Part of configuration data, that is common for sender and receiver parts
 */
public abstract class SecurityHandlerConfiguration
    extends HandlerDataRepresentation
    implements SecurityHandlerConfigurationMBean, Cloneable {
    
    public final static String passwordCallbackClass_FIELD = "passwordCallbackClass";

    protected String passwordCallbackClass = null;

    public final static String appliedSecurity_FIELD = "appliedSecurity";

    protected AppliedSecurity appliedSecurity = null;
    
    public final static String keyStoreConfig_FIELD = "keyStoreConfig";
    
    protected KeyStoreConfiguration keyStoreConfig = null;
    
    protected SecurityHandlerConfiguration() {
        super();
        
        this.appliedSecurity = defaultAppliedSecurity();
    }
    
    /**
     * Only these two fields get parameter names here; keyStoreConfig has none.
     */
    protected void initField2parameterMap() {
        field2parameterMap.put(appliedSecurity_FIELD, "action");
        
        field2parameterMap.put(passwordCallbackClass_FIELD, "passwordCallbackClass");
    }
    
    public String getPasswordCallbackClass() {
        return passwordCallbackClass;
    }
    
    public void setPasswordCallbackClass(final String passwordCallbackClass) {
        this.passwordCallbackClass = passwordCallbackClass;
    }
    
    public AppliedSecurity getAppliedSecurity() {
        return appliedSecurity;
    }
    
    /**
     * A null argument resets the field to the default mode instead of clearing it.
     */
    public void setAppliedSecurity(final AppliedSecurity security) {
        if (security != null) {
            this.appliedSecurity = security;
        } else {
            this.appliedSecurity = defaultAppliedSecurity();
        }
    }

    public KeyStoreConfiguration getKeyStoreConfig() {
        return keyStoreConfig;
    }

    public void setKeyStoreConfig(final KeyStoreConfiguration keyStoreConfig) {
        this.keyStoreConfig = keyStoreConfig;
    }
    
    /**
     * A subclass can override this to choose another starting mode. The constructor calls it
     * before subclass field initializers have run, so an override must not rely on them.
     */
    protected AppliedSecurity defaultAppliedSecurity() {
        return AppliedSecurity.NoSecurity;
    }
    
    /**
     * Copies keyStoreConfig through its clone so the copy has its own key store settings; the
     * passwordCallbackClass and appliedSecurity references are shared.
     */
    public Object clone() throws CloneNotSupportedException {
        SecurityHandlerConfiguration that = (SecurityHandlerConfiguration) super.clone();
        that.keyStoreConfig = keyStoreConfig == null ? null : (KeyStoreConfiguration)keyStoreConfig.clone();
        return that;
    }

    /**
     * All three fields take part and are compared null-aware; hashCode mixes the same three
     * fields.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        
        final SecurityHandlerConfiguration that = (SecurityHandlerConfiguration)o;
        if (appliedSecurity != null ? !appliedSecurity.equals(that.appliedSecurity) : that.appliedSecurity != null) return false;
        if (keyStoreConfig != null ? !keyStoreConfig.equals(that.keyStoreConfig) : that.keyStoreConfig != null) return false;
        if (passwordCallbackClass != null ? !passwordCallbackClass.equals(that.passwordCallbackClass) : that.passwordCallbackClass != null) return false;
        
        return true;
    }
    
    public int hashCode() {
        int result = passwordCallbackClass != null ? passwordCallbackClass.hashCode() : 0;
        result = 31 * result + (appliedSecurity != null ? appliedSecurity.hashCode() : 0);
        result = 31 * result + (keyStoreConfig != null ? keyStoreConfig.hashCode() : 0);
        return result;
    }
    
}
