package mellano.awsi.tools.configuration.addons.wss4j;

import mellano.awsi.tools.wsdl.ArgumentDescription;
import mellano.awsi.tools.wsdl.ClassParser;
import mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.DynamicCompoundArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.EnumerationArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.SelfDescribing;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Configuration of the security handler for sending SOAP Request/Response to the Web Service Provider with enabled WS-Security.
 */
public class SenderConfiguration extends SecurityHandlerConfiguration
        implements SenderConfigurationMBean, SelfDescribing, Cloneable {

    public static final String LOCAL_USER_PASSWORD_PN = "localUserPassword";

    // #### Parameter Field #### //
    public static final String localUserPassword_FIELD = LOCAL_USER_PASSWORD_PN;

    public static final String localUser_FIELD = "localUser";
    /**
     * Service part of configuration: identification of the local user via its name and password
     */
    protected LocalUserConfiguration localUser = null;

    public static final String addresseeCertificateAlias_FIELD = "addresseeCertificateAlias";
    /**
     * Name of the certificate for encryption of message part(s).
     */
    protected String addresseeCertificateAlias = null;

    public static final String signatureKeyIdentifier_FIELD = "signatureKeyIdentifier";
    /**
     * Key Identifier Mapping Scheme for signature
     */
    protected KeyIdentifier signatureKeyIdentifier = null;

    public static final String encryptionKeyIdentifier_FIELD = "encryptionKeyIdentifier";
    /**
     * Key Identifier Mapping Scheme for encryption
     */
    protected KeyIdentifier encryptionKeyIdentifier = null;

    public static final String partialEncryption_FIELD = "partialEncryption";

    /** Partial encryption */
    protected EncryptionPart[] partialEncryption = null;


    /**
     * Sole constructor initializes the default identifiers
     */
    public SenderConfiguration() {
        // These calls run overridable methods from the constructor, so an override must not rely
        // on subclass fields, which are not set yet.
        setEncryptionKeyIdentifier(defaultEncryptionKeyIdentifier());
        setSignatureKeyIdentifier(defaultSignatureKeyIdentifier());
    }

    /**
     * Sender entries are put before the superclass adds its own. The alias is published as
     * "encryptionUser" and the local user as "user".
     */
    protected void initField2parameterMap() {
        field2parameterMap.put("localUser", "user");
        // The password name maps to itself.
        field2parameterMap.put(LOCAL_USER_PASSWORD_PN, LOCAL_USER_PASSWORD_PN);
        field2parameterMap.put(addresseeCertificateAlias_FIELD, "encryptionUser");
        field2parameterMap.put(signatureKeyIdentifier_FIELD, "signatureKeyIdentifier");
        field2parameterMap.put(encryptionKeyIdentifier_FIELD, "encryptionKeyIdentifier");
        field2parameterMap.put(partialEncryption_FIELD, "encryptionParts");
        super.initField2parameterMap();
    }

    /**
     * Returns the local user attributes.
     *
     * @return the local user attributes
     */
    public LocalUserConfiguration getLocalUser() {
        return localUser;
    }

    /**
     * Sets the local user attribute.
     *
     * @param localUser the local user attributes
     */
    public void setLocalUser(LocalUserConfiguration localUser) {
        this.localUser = localUser;
    }

    /**
     * Returns the alias name for addressee's certificate in the key store.
     *
     * @return the alias name of certificate which will be used to encrypt outgoing SOAP request/response content.
     */
    public String getAddresseeCertificateAlias() {
        return addresseeCertificateAlias;
    }

    /**
     * Sets the alias name for addressee's certificate from the key store which has to be used
     * to encrypt outgoing SOAP request/response content.
     *
     * @param name the name of the certificate to use
     */
    public void setAddresseeCertificateAlias(String name) {
        addresseeCertificateAlias = name;
    }

    /**
     * Returns the mapping scheme for signature key identification.
     *
     * @return the signature key identifier.
     */
    public KeyIdentifier getSignatureKeyIdentifier() {
        return signatureKeyIdentifier;
    }

    /**
     * Sets the mapping scheme for signature key identification.
     *
     * @param id the mapping scheme
     */
    public void setSignatureKeyIdentifier(KeyIdentifier id) {
        // Null restores the default, so the identifier stays non-null unless the default itself is
        // null.
        if (id != null)
            signatureKeyIdentifier = id;
        else signatureKeyIdentifier = defaultSignatureKeyIdentifier();
    }

    /**
     * Returns the mapping scheme for encryption key identification.
     *
     * @return the encryption key identifier.
     */
    public KeyIdentifier getEncryptionKeyIdentifier() {
        return encryptionKeyIdentifier;
    }

    /**
     * Sets the mapping scheme for encryption key identification.
     *
     * @param id the mapping scheme
     */
    public void setEncryptionKeyIdentifier(KeyIdentifier id) {
        // Same rule as the signature identifier: null falls back to the default.
        if (id != null)
            encryptionKeyIdentifier = id;
        else encryptionKeyIdentifier = defaultEncryptionKeyIdentifier();

    }

    /**
     * Returns an array of enabled elements to encrypt outgoing SOAP request/response.
     *
     * @return list of elements for encryption
     */
    public EncryptionPart[] getPartialEncryption() {
        // Returns the live array; changes made through it alter this configuration.
        return partialEncryption;
    }

    /**
     * Sets an array of enabled elements to encrypt outgoing SOAP request/response.
     *
     * @param partialEncryption the list of elements for encryption
     */
    public void setPartialEncryption(EncryptionPart[] partialEncryption) {
        this.partialEncryption = partialEncryption;
    }


    /**
     * Deep-copies the encryption parts array, each part, and the local user, so editing the copy
     * leaves this instance unchanged. Strings and key identifiers stay shared. The loop indexes
     * the cloned array by the original's length, which is the same.
     */
    public Object clone() throws CloneNotSupportedException {
        SenderConfiguration cobj = (SenderConfiguration) super.clone();
        cobj.partialEncryption = partialEncryption == null ? null : (EncryptionPart[]) partialEncryption.clone();
        for (int i=0,pe_len= partialEncryption == null ? 0 : partialEncryption.length;i< pe_len; i++) {
            EncryptionPart p= partialEncryption[i];
            cobj.partialEncryption[i]= p==null ? null : (EncryptionPart) p.clone();            
        }
        cobj.localUser = localUser == null ? null : (LocalUserConfiguration) localUser.clone();
        return cobj;
    }

    /**
     * getClass() makes a subclass instance never equal to this class. Parts are compared element
     * by element through their own equals.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final SenderConfiguration that = (SenderConfiguration) o;

        if (addresseeCertificateAlias != null ? !addresseeCertificateAlias.equals(that.addresseeCertificateAlias) : that.addresseeCertificateAlias != null)
            return false;
        if (encryptionKeyIdentifier != null ? !encryptionKeyIdentifier.equals(that.encryptionKeyIdentifier) : that.encryptionKeyIdentifier != null)
            return false;
        if (localUser != null ? !localUser.equals(that.localUser) : that.localUser != null) return false;
        if (!Arrays.equals(partialEncryption, that.partialEncryption)) return false;
        if (signatureKeyIdentifier != null ? !signatureKeyIdentifier.equals(that.signatureKeyIdentifier) : that.signatureKeyIdentifier != null)
            return false;

        return true;
    }

    /**
     * Uses the same fields as equals, keeping equal objects' hashes equal.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (localUser != null ? localUser.hashCode() : 0);
        result = 31 * result + (addresseeCertificateAlias != null ? addresseeCertificateAlias.hashCode() : 0);
        result = 31 * result + (signatureKeyIdentifier != null ? signatureKeyIdentifier.hashCode() : 0);
        result = 31 * result + (encryptionKeyIdentifier != null ? encryptionKeyIdentifier.hashCode() : 0);
        result = 31 * result + (partialEncryption != null ? Arrays.hashCode(partialEncryption) : 0);
        return result;
    }

    public static ArgumentDescription getArgumentDescription() throws Exception {
        ClassParser cp = new ClassParser();
        ArgumentDescription descr = cp.parseArgumentClass(SenderConfiguration.class, false, "senderConfiguration");
        SenderConfigurationDescription dynamicDescr = new SenderConfigurationDescription((CompoundArgumentDescription) descr);
        return dynamicDescr;
    }

    // ###### USER-DEFINED METHODS ##############

    /**
     * Default encryption identifier
     */
    protected KeyIdentifier defaultEncryptionKeyIdentifier() {
        // Also used by the constructor and by the setter when it receives null.
        return KeyIdentifier.IssuerSerial;
    }

    /**
     * Default signature identifier
     */
    protected KeyIdentifier defaultSignatureKeyIdentifier() {
        return KeyIdentifier.IssuerSerial;
    }

    // ###### INNER CLASSES ######################

    /**
     * SenderConfiguration description generator
     */
    protected static class SenderConfigurationDescription extends DynamicCompoundArgumentDescription {

        /**
         * Kept so reset() can restore the unenumerated description.
         */
        protected final CompoundArgumentDescription original;

        public SenderConfigurationDescription(CompoundArgumentDescription description) {
            super(description);
            original = description;

            // Only the partialEncryption component is made nillable; the loop stops at the first
            // match.
            ArgumentDescription[] components = this.components;
            for (int i=0,componentslen=components==null?0:components.length;i<componentslen; i++) {
                ArgumentDescription component = components[i];
                if (partialEncryption_FIELD.equals(component.getMaidenName())) {
                    component.setNill(true);
                    break;
                }
            }
        }


        /**
         * Refreshes the enumerations from the current key store. Objects that are not
         * SenderConfiguration are ignored, as is a handler with no key store. Aliases are
         * collected into sets, so duplicates collapse and their order is not fixed. For example,
         * key aliases {a, b} and certificate aliases {a, c, c} offer "a" and "b" as local user
         * names but only "c" as the addressee certificate.
         */
        public void updateBy(Object object) throws Exception {
            if (!(object instanceof SenderConfiguration))
                return;
            SecurityHandlerConfiguration handler = (SecurityHandlerConfiguration) object;

            KeyStoreConfiguration keyStore = handler.getKeyStoreConfig();
            if (keyStore == null)
                return;

            ArgumentDescription[] descs = description.getComponents();

            Set keyAliasesSet = new HashSet();
            String[] keys = keyStore.retrieveStoredKeysAliases();
            for (int i=0,keyslen=keys==null?0:keys.length; i< keyslen; i++) {
                String key = keys[i];
                keyAliasesSet.add(key);
            }

            ArgumentDescription userDesc = null;
            for (int i=0,descs_len=descs==null?0:descs.length;i< descs_len && userDesc == null; i++) {
                ArgumentDescription desc = descs[i];
                if (localUser_FIELD.equals(desc.getMaidenName()))
                    userDesc = desc;
            }
            // Unchecked, because the localUser component comes from the class's own field and
            // should always be present.
            if (userDesc == null)
                throw new RuntimeException("Unexpecetd failure: localUser description not found");
            CompoundArgumentDescription localUserDescr = (CompoundArgumentDescription) userDesc;

            ArgumentDescription[] userFiledDescs = localUserDescr.getComponents();
            // Uses the raw key array, not the set, so any repeated alias is added more than once;
            // a null array yields an enumeration with no entries.
            enumerateDescription(userFiledDescs, "name", keys);

            Set certsSet = new HashSet();
            KeyStoreConfiguration.CertificateEntry[] certs = keyStore.retrieveStoredCertificates();
            for (int i=0,certslen=certs==null?0:certs.length;i<certslen; i++) {
                KeyStoreConfiguration.CertificateEntry cert = certs[i];
                // Certificates whose alias also names a private key are left out, so a local
                // user's own key is never offered as an encryption recipient.
                if (!keyAliasesSet.contains(cert.getAlias()))
                    certsSet.add(cert.getAlias());
            }
            String[] certAliases = new String[certsSet.size()];
            certsSet.toArray(certAliases);
            enumerateDescription(descs, addresseeCertificateAlias_FIELD, certAliases);

            // enumerateDescription replaced slots in descs in place, so the array is written back
            // to apply them.
            description.setComponents(descs);
        }

        /**
         * A failed clone is swallowed, which leaves the current description in place.
         */
        protected void reset() {
            try {
                description = (CompoundArgumentDescription) original.clone();
            } catch (CloneNotSupportedException cnex) {
            }
        }

        /**
         * Replaces the first component whose maiden name matches, writing into the given array. A
         * component that cannot be found raises a checked Exception rather than being skipped.
         */
        protected void enumerateDescription(ArgumentDescription[] descriptions, String descriptionName, String[] values) throws Exception {
            ArgumentDescription desc = null;
            int inx = -1;
            for (int i=0,descslen=descriptions==null?0:descriptions.length; i< descslen && desc == null; i++) {
                if (descriptionName.equals(descriptions[i].getMaidenName())) {
                    inx = i;
                    desc = descriptions[i];
                }
            }
            if (inx == -1)
                throw new Exception(descriptionName + " field descritor not found");

            // Forces the field to be non-nillable, so a choice is always required.
            class SenderDescription extends EnumerationArgumentDescription {

                protected SenderDescription(ArgumentDescription description) {
                    super(description);
                    isNillable = false;
                }

                public boolean isNil() {
                    return false;
                }
            }

            EnumerationArgumentDescription enad = new SenderDescription(desc);
            for (int i=0,valueslen=values==null?0:values.length; i< valueslen; i++) {
                enad.addFixedEntry(descriptionName, values[i]);
            }
            descriptions[inx] = enad;
        }
    }
}
