/*
 * Process-wide registry of services read from WSDL documents, giving each service and method a
 * generated ID. addWsdlFile parses a file or URL with ClassParser in a temporary directory, which
 * is removed afterwards, and records every described service and its methods in three Hashtables;
 * the lookups read those tables and return null for unknown IDs. The single instance is created
 * lazily by getInstance, and entries are only ever added.
 */
package mellano.awsi.tools.monitor.localinvoker;

import mellano.awsi.tools.wsdl.ClassParser;
import mellano.awsi.tools.wsdl.MethodDescription;
import mellano.awsi.tools.wsdl.ProxyClassDescription;
import mellano.awsi.util.DirUtils;
import mellano.awsi.util.IdHelper;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.axis.wsdl.toJava.Utils;

@SuppressWarnings({"unchecked","rawtypes"})
public class DescriptionRepository {
    // volatile is needed for the double-checked creation in getInstance, so a thread can't see the
    // reference before construction is complete.
    protected static volatile DescriptionRepository repository = null;
    protected DescriptionRepository() {
    }

    public static DescriptionRepository getInstance() {
        if (repository == null) {
            synchronized (DescriptionRepository.class) {
                if (repository == null) {
                    repository = new DescriptionRepository();
                }
            }
        }
        return repository;
    }

    // The string is ignored; every call returns the same instance.
    public static DescriptionRepository getInstance(String str){
        return getInstance();
    }

    // Generated IDs are a prefix followed by IdHelper.nextString(IDLEN), with mid_ for methods and
    // sid_ for services.
    protected int IDLEN = 10;
    protected String METHOD_PREFIX = "mid_";
    protected String SERVICE_PREFIX = "sid_";

    // methodsByMID maps a method ID to its entry, servicesByMID maps a method ID to its owning
    // service, servicesBySID maps a service ID to its entry; Hashtable synchronizes each call and
    // rejects null keys and values.
    protected Map methodsByMID = new Hashtable();
    protected Map servicesByMID = new Hashtable();
    protected Map servicesBySID = new Hashtable();

    public static class StoredMethodEntry {
        protected String uid;
        protected MethodDescription description;

        public String getUid() {
            return uid;
        }

        public MethodDescription getDescription() {
            return description;
        }
    }

    public static class StoredServiceEntry {
        protected String uid;
        protected String wsdlFile;
        protected String serviceName;
        protected StoredMethodEntry[] methods;
        protected ProxyClassDescription description;

        public String getUid() {
            return uid;
        }

        public String getWsdlFile() {
            return wsdlFile;
        }

        public String getServiceName() {
            return serviceName;
        }

        public StoredMethodEntry[] getMethods() {
            return methods;
        }

        public ProxyClassDescription getDescription() {
            return description;
        }
    }

    public MethodDescription getMethodByMID(String methodID) {
        StoredMethodEntry mde = (StoredMethodEntry) methodsByMID.get(methodID);
        if (mde == null) {
            return null;
        }
        MethodDescription md = mde.description;
        return md;
    }

    public StoredMethodEntry getMethodEntryByMID(String methodID) {
        StoredMethodEntry mde = (StoredMethodEntry) methodsByMID.get(methodID);
        return mde;
    }

    public StoredServiceEntry getServiceByMID(String methodID) {
        StoredServiceEntry se = (StoredServiceEntry) servicesByMID.get(methodID);
        return se;
    }

    public StoredServiceEntry getServiceBySID(String serviceID) {
        StoredServiceEntry se = (StoredServiceEntry)  servicesBySID.get(serviceID);
        return se;
    }

    public StoredServiceEntry[] getAllServices() {
        // Holding the Hashtable's own monitor blocks puts during the copy, so the array size
        // matches the entry count; an empty registry gives a zero-length array, not null.
        synchronized (servicesBySID) {
        StoredServiceEntry[] entries = new StoredServiceEntry[servicesBySID.size()];
        int count = 0;
        for (Iterator iterator = servicesBySID.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            StoredServiceEntry sentry = (StoredServiceEntry) entry.getValue();
            entries[count++] = sentry;
        }
        return entries;
        }
    }

    public void addWsdlFile (String wsdl) throws Exception {
        URL wsdlURL = null;
        File wsdlFile = new File (wsdl);
        // An existing path is turned into a file URL; anything else must parse as a URL or the
        // constructor throws.
        if (wsdlFile.exists()) {
            wsdlURL = wsdlFile.toURL();
        } else {
            wsdlURL = new URL(wsdl);
        }

        String tmpDir = System.getProperty("java.io.tmpdir");
        File tmpdir = DirUtils.getTmpDir(tmpDir,"wsdlInvoker");
        // The finally block removes the temporary directory whether parsing succeeds or throws.
        try {

        ClassParser classParser = new ClassParser(tmpdir,false);

        ProxyClassDescription[] descrs = classParser.getFullDescription(wsdlURL);
        int descrslen =  (descrs==null)?0:descrs.length;

        for (int i = 0; i < descrslen; i++) {

            ProxyClassDescription descr = descrs[i];
            StoredServiceEntry svc = new StoredServiceEntry ();
            svc.uid = SERVICE_PREFIX+ IdHelper.nextString(IDLEN);
            svc.description = descr;
            // The service name comes from the first interface of the described class, so a class
            // with no interfaces makes this index fail.
            String intname = descr.getDescribedClass().getInterfaces()[0].getName();
            svc.serviceName  = Utils.getJavaLocalName(intname);
            // Uses the File built from the argument, so even a URL source records just its last
            // name segment.
            svc.wsdlFile = wsdlFile.getName();
            MethodDescription[] mds = descr.getMethods();
            svc.methods = new StoredMethodEntry[mds.length];
            for (int j = 0; j < svc.methods.length; j++) {
                StoredMethodEntry methodEntry = new StoredMethodEntry();
                svc.methods[j] = methodEntry;
                methodEntry.uid = METHOD_PREFIX+IdHelper.nextString(IDLEN);
                methodEntry.description = mds[j];
                // Methods are indexed before their service is added to servicesBySID, so a
                // concurrent reader can briefly find a method whose service is not yet listed.
                servicesByMID.put(methodEntry.uid,svc);
                methodsByMID.put(methodEntry.uid,methodEntry);
            }
            servicesBySID.put(svc.uid, svc);
        }

        } finally {
        DirUtils.rm(tmpdir);
        }
    }
}
