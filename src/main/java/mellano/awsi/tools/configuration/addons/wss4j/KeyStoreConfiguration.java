/*
 * Holds the path and password of a key store and converts them to and from the file and password
 * properties that WSS4J's Merlin crypto provider reads. It also opens the store to report its
 * state and to list its entries. The properties constructor and keyStoreConfigs are inverse steps:
 * one turns a file URL back into a path, and the other turns the path into a file URL. getStatus,
 * retrieveStoredKeysAliases and retrieveStoredCertificates all go through loadKeyStore, which
 * reopens the file on every call and gives null on any failure, so each result reflects the file
 * as it is at that moment.
 */
package mellano.awsi.tools.configuration.addons.wss4j;

import mellano.awsi.common.AWSIProperties;

import java.io.File;
import java.security.KeyStore;

public class KeyStoreConfiguration
    implements KeyStoreConfigurationMBean, Cloneable {

    /**
     * Keys looked up in AWSIProperties for the texts that getStatus returns; each has a DEFAULT_
     * fallback below.
     */
    public final static String FILE_NOT_SET_MSG_PN 
        = "keystore.config.message.filenotset";
    public final static String FILE_NOT_EXIST_MSG_PN
        = "keystore.config.message.filenotexists";
    public final static String PASSWORD_NOT_SET_MSG_PN 
        = "keystore.config.message.passwordnotset";
    public final static String WRONG_PASSWORD_SET_MSG_PN 
        = "keystore.config.message.wrongpassword";
    public final static String LOADED_SUCCESSFULLY_MSG_PN 
        = "keystore.config.message.ok";
    
    /**
     * Fallback texts used when AWSIProperties has no value for the matching key; they are
     * protected and non-final, so a subclass can replace them.
     */
    protected String DEFAULT_FILE_NOT_SET_MSG = "File not set";
    protected String DEFAULT_FILE_NOT_EXIST_MSG = "File not exist";
    protected String DEFAULT_PASSWORD_NOT_SET_MSG = "Password not set";
    protected String DEFAULT_WRONG_PASSWORD_SET_MSG 
        = "Wrong password or corrupted file";
    protected String DEFAULT_LOADED_SUCCESSFULLY_MSG = "Loaded successfully";
    
    /**
     * Null and empty both count as unset for loadKeyStore; getStatus treats only null as missing.
     */
    protected String keyStorePassword = null;

    protected String keyStoreFile = null;
    
    public KeyStoreConfiguration() {
        super();
    }
    
    /**
     * Reads the Merlin file and password keys from props, and a missing key leaves the matching
     * field null. A file value that parses as a URL is reduced to its path, so file:/etc/ks.jks
     * becomes /etc/ks.jks. A plain path such as /etc/ks.jks has no protocol, so it throws
     * MalformedURLException and is kept as given.
     */
    public KeyStoreConfiguration(final java.util.Properties props) {
        super();
        String ksURL = props.getProperty(keyStoreFile_PN());
        
        String ksFileName = null;
        if (ksURL != null) {
            try {
                ksFileName = (new java.net.URL(ksURL)).getPath();
            } catch (java.net.MalformedURLException malfex) {
                ksFileName = ksURL;
            }
        }
        setKeyStoreFile(ksFileName);
        setKeyStorePassword(props.getProperty(keyStorePassword_PN()));
    }

    /**
     * Reverses the properties constructor: the path becomes a file URL (for example /etc/ks.jks
     * gives file:/etc/ks.jks) and the password is copied unchanged. A null field is left out of
     * the map, because Properties does not accept null values.
     */
    public java.util.Map keyStoreConfigs() {
        java.util.Properties props = new java.util.Properties();
        if (getKeyStoreFile() != null) {
            String ksFileName = getKeyStoreFile();
            String ksURL = null;
            try {
                ksURL = (new java.io.File(ksFileName)).toURL().toString();
            } catch (java.net.MalformedURLException  malfex) {
                // If the path cannot form a URL, the raw path is written, so the key is still
                // present.
                ksURL = ksFileName;
            }
            props.setProperty(keyStoreFile_PN(), ksURL);
        }
        if (getKeyStorePassword() != null) {
            props.setProperty(keyStorePassword_PN(), getKeyStorePassword());
        }
        return props;
    }
    
    public String getKeyStoreFile() {
        return this.keyStoreFile;
    }
    
    public void setKeyStoreFile(final String keyStoreFile) {
        this.keyStoreFile = keyStoreFile;
    }

    /**
     * The constructor and keyStoreConfigs both go through these two methods, so reading and
     * writing use the same key names.
     */
    public String keyStoreFile_PN() {
        return "org.apache.ws.security.crypto.merlin.file";
    }
    
    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public void setKeyStorePassword(final String keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
    }
    
    public String keyStorePassword_PN() {
        return "org.apache.ws.security.crypto.merlin.keystore.password";
    }
    
    /**
     * Runs the checks in a fixed order and stops at the first one that fails: file unset, file
     * missing on disk, password unset, store fails to load, otherwise success. Each outcome text
     * comes from AWSIProperties and falls back to the matching DEFAULT_ field when the key has no
     * value.
     */
    public String getStatus() {
        String s = null;
        if (getKeyStoreFile() == null) {
            s = AWSIProperties.getProperty(FILE_NOT_SET_MSG_PN);
            if (s == null) {
                s = DEFAULT_FILE_NOT_SET_MSG;
            }
        }
        // The s == null test comes first, so when no file is set, new File is never built from a
        // null path.
        if (s == null && !(new File(getKeyStoreFile()).exists())) {
            s = AWSIProperties.getProperty(FILE_NOT_EXIST_MSG_PN);
            if (s == null) {
                s = DEFAULT_FILE_NOT_EXIST_MSG;
            }
        }
        // An empty password passes this null check, but loadKeyStore rejects it, so it ends in the
        // wrong-password message.
        if (s == null && getKeyStorePassword() == null) {
            s = AWSIProperties.getProperty(PASSWORD_NOT_SET_MSG_PN);
            if (s == null) {
                s = DEFAULT_PASSWORD_NOT_SET_MSG;
            }
        }
        // loadKeyStore returns null both for a wrong password and for a file it cannot read or
        // parse, so all of these give this one message.
        if (s == null && loadKeyStore() == null) {
            s = AWSIProperties.getProperty(WRONG_PASSWORD_SET_MSG_PN);
            if (s == null) {
                s = DEFAULT_WRONG_PASSWORD_SET_MSG;
            }
        }
        if (s == null) {
            s = AWSIProperties.getProperty(LOADED_SUCCESSFULLY_MSG_PN);
            if (s == null) {
                s = DEFAULT_LOADED_SUCCESSFULLY_MSG;
            }
        }
        return s;
    }
    
    public void setStatus(final String properlyLoaded) {}
    
    @SuppressWarnings({"unchecked", "unchecked"})
    public String[] retrieveStoredKeysAliases() {
        java.security.KeyStore ks = loadKeyStore();
        if (ks == null) {
            return null;
        }
        String[] keys = null;
        try {
            String alias = null;
            java.util.ArrayList keysList = new java.util.ArrayList();
            for (java.util.Enumeration enumerator = ks.aliases(); enumerator.hasMoreElements();) {
                alias = (String) enumerator.nextElement();
                if (ks.isKeyEntry(alias)) {
                    keysList.add(alias);
                }
            }
            keys = new String[keysList.size()];
            keysList.toArray(keys);
        } catch (Exception ex) {
            System.out.println("------------------");
            System.out.println("Ingoring failure: ");
            ex.printStackTrace();
            System.out.println("------------------");
        }
        return keys;
    }
    
    @SuppressWarnings({"unchecked", "unchecked"})
    public CertificateEntry[] retrieveStoredCertificates() {
        java.security.KeyStore ks = loadKeyStore();
        if (ks == null) {
            return null;
        }
        CertificateEntry[] certs = null;
        try {
            java.util.Enumeration enumerator = ks.aliases();
            String alias = null;
            java.util.ArrayList certsList = new java.util.ArrayList();
            while (enumerator.hasMoreElements()) {
                alias = (String) enumerator.nextElement();
                if (ks.isCertificateEntry(alias)) {
                    java.security.cert.Certificate cert = ks.getCertificate(alias);
                    CertificateEntry entry = new CertificateEntry(alias, cert);
                    certsList.add(entry);
                }
            }
            certs = new CertificateEntry[certsList.size()];
            certsList.toArray(certs);
        } catch (Exception ex) {
            System.out.println("------------------");
            System.out.println("Ingoring failure: ");
            ex.printStackTrace();
            System.out.println("------------------");
        }
        return certs;
    }

    /**
     * Both fields are immutable Strings, so Object's field-by-field copy is enough.
     */
    public Object clone() throws CloneNotSupportedException {
        KeyStoreConfiguration that = (KeyStoreConfiguration)super.clone();
        return that;
    }
    
    /**
     * The getClass comparison means a subclass instance never equals a base instance. File and
     * password are compared null-aware, and hashCode combines the same two fields.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        
        final KeyStoreConfiguration that = (KeyStoreConfiguration)o;
        if (keyStoreFile != null ? !keyStoreFile.equals(that.keyStoreFile) : that.keyStoreFile != null) return false;
        if (keyStorePassword != null ? !keyStorePassword.equals(that.keyStorePassword) : that.keyStorePassword != null) return false;
        
        return true;
    }
    
    public int hashCode() {
        int result = keyStorePassword != null ? keyStorePassword.hashCode() : 0;
        result = 31 * result + (keyStoreFile != null ? keyStoreFile.hashCode() : 0);
        return result;
    }
    
    // -- Auxiliary functions --
    protected KeyStore loadKeyStore() {
        // Opens keyStoreFile with the password as a store of the platform default type. Returns
        // null without touching the disk when the file or password is null or empty, and null on
        // any exception, such as a missing file or a wrong password. The stream is closed in
        // finally even when load throws.
        KeyStore ks = null;
        String ksFile = getKeyStoreFile();
        String ksPasswd = getKeyStorePassword();
        if (ksFile == null || ksFile.equals("") || ksPasswd == null || ksPasswd.equals("")) {
            return null;
        }
        try {
            ks = KeyStore.getInstance(KeyStore.getDefaultType());
            char[] password = ksPasswd.toCharArray();
            java.io.InputStream bais = new java.io.BufferedInputStream(
                    new java.io.FileInputStream(ksFile));
            try {
                ks.load(bais, password);
            } finally {
                bais.close();
            }
        } catch (Exception ex) {
            // wrong password or unreadable file
            ks = null;
        }
        return ks;
    }
    
    /**
     * Pairs an alias with the certificate stored under it, as built by retrieveStoredCertificates.
     */
    public static class CertificateEntry {
        protected String alias = null;
        protected java.security.cert.Certificate certificate = null;
        public CertificateEntry(final String alias, final java.security.cert.Certificate certificate) {
            super();
            this.alias = alias;
            this.certificate = certificate;
        }
        public String getAlias() {
            return alias;
        }
        public java.security.cert.Certificate getCertificate() {
            return certificate;
        }
    }
}
