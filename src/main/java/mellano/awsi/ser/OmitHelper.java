package mellano.awsi.ser;

import mellano.awsi.common.AWSIProperties;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

/**
 * Keeps the list of omitted (ignored) element names, read from configuration (properties)
 */
public class OmitHelper {

    /**
     * @return Returns the instance.
     */
    public static OmitHelper getInstance() {
        // Created lazily on first use, with a second check inside the lock so only one instance is
        // built.
        if (instance == null) {
            synchronized (OmitHelper.class) {
                if (instance == null) {
                    instance= new OmitHelper();
                }
            }
        }
        return instance;
    }

    protected static volatile OmitHelper instance= null;

    protected ArrayList omitList= new ArrayList();

    /**
     * Configuration
     */
    public static final String PN_IGNORED_LIST= "ignored.properties"; //$NON-NLS-1$

    protected OmitHelper() {
        super();

        // If the property is absent, the null value leaves the list empty.
        String ignors= AWSIProperties.getProperty(PN_IGNORED_LIST);
        setOmitted(ignors);
    }

    /**
     * Notice: does not put to properties yet!
     *
     * @param omitted
     */
    public void addOmitted(String omitted) {
        if (omitted != null) {
            // QName.valueOf reads the "{namespaceURI}localPart" form. Duplicates are kept.
            QName qn= QName.valueOf(omitted);

            this.omitList.add(qn);
        }
    }

    /**
     * Notice: does not put to properties yet!
     *
     * @param omitted
     */
    public void cleanOmitted(String omitted) {
        if (omitted != null) {
            QName qn= QName.valueOf(omitted);

            // Removes one occurrence only.
            this.omitList.remove(qn);
        }
    }

    /**
     * @param namspaces
     *            list of qualified names separated by spaces or commas
     */
    public void setOmitted(String namspaces) {
        // Null keeps the current list; any other value replaces it entirely.
        if (namspaces == null) {
            return;
        }
        StringTokenizer st= new StringTokenizer(namspaces, " ,\t\n\r"); //$NON-NLS-1$

        this.omitList= new ArrayList(st.countTokens());

        while (st.hasMoreElements()) {

            QName qn= QName.valueOf((String) st.nextElement());

            this.omitList.add(qn);
        }

    }

    /**
     * @param namespace
     * @param name
     * @return
     */
    public boolean isOmitted(String namespace, String name) {
        int sz= this.omitList.size();
        // Skips building a QName when nothing is omitted.
        return sz > 0 && isOmitted(new QName(namespace, name));
    }

    /**
     * @param sname
     * @return
     */
    public boolean isOmitted(QName sname) {
        // QName equality compares namespace URI and local part; the prefix is ignored.
        boolean found= this.omitList.contains(sname);
        return found;
    }

}
