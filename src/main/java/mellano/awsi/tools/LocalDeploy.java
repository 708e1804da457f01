/*
 * Deploys generated web-service jars into a local Axis engine configuration and, when a WAR file
 * or exploded WAR directory is the target, merges the result into it. main parses RunOptions and
 * calls process, which replaces the Axis default class loader with a tracking loader over the
 * input jars. It then prepares the local config file from the WAR or a template, hands each jar
 * with this deployer to DeployHelper.processDDs, and finally writes the engine config, merges its
 * services into the WAR's config and copies jars and schemas into the WAR. The Axis default class
 * loader is global state, so the whole run holds a lock on ClassUtils.class and restores the
 * loader afterwards.
 */
package mellano.awsi.tools;

import mellano.awsi.deployment.wsdd.AdminProxy;
import mellano.awsi.deployment.wsdd.FileProviderProxy;
import mellano.awsi.util.DeployHelper;
import mellano.awsi.util.DeployProcessor;
import mellano.awsi.util.DirUtils;
import mellano.awsi.util.MultiparentClassLoader;
import mellano.awsi.util.memfs.FS;
import mellano.awsi.util.memfs.MemfsInstaller;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.MessageContext;
import org.apache.axis.client.AxisClient;
import org.apache.axis.configuration.EngineConfigurationFactoryDefault;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.server.AxisServer;
import org.apache.axis.utils.Admin;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.Messages;
import org.apache.axis.utils.XMLUtils;
import org.apache.axis.wsdl.toJava.Utils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Axis Web Services deployer, which runs locally (under JVM) and modifies axis
 * services configuration file (server-config.wsdd) to register given 
 * web-services. WSDD for given web-service retrieved from generated 
 * web-service jar file under JVM.
 * Thus the command line should have:
 *     - engine type - client|server
 *     - generated web-service jars
 *
 */
public class LocalDeploy extends AdminProxy implements DeployProcessor {

    /**
     * Relative prefix inside a WAR (file or directory) under which the config, deployed jars and
     * schemas are placed.
     */
    public static final String CONFIG_FILE_PATH = "WEB-INF/";
    
    /**
     * WAR-relative folder holding deployed service jars; read in preProcessWarFile to find earlier
     * deployments and written in updateLibs.
     */
    public static final String LIB_DEPLOY_PATH = CONFIG_FILE_PATH + "awsi_deploy";    
    
    /**
     * WAR-relative folder that receives the .xsd files copied by updateSchemaFiles.
     */
    public static final String SCHEAM_DEPLOY_PATH = CONFIG_FILE_PATH + "classes/schemas";
    
    /**
     * Subfolder of the schema path searched when the schema path itself holds no .xsd files.
     */
    public static final String SCHEMA_CP_PREFIX = "schemas";
    
    /**
     * Created in process and bound to the engine there; processDD uses it, so processDD run before
     * process passes a null context.
     */
    protected MessageContext msgContext = null;
    
    /**
     * Never null once the constructor returns.
     */
    protected RunOptions opts = null;
    
    /**
     * Null means getEngine builds an engine from the options on first use and caches it here.
     */
    protected AxisEngine engine = null;
    
    
        
    
    /**
     * A parse failure prints the reason and the usage string and returns without deploying
     * anything.
     */
    public static void main(String [] args) throws Exception {
        RunOptions opts = new RunOptions();
        
        try {
            opts.init(args);
        } catch (Exception ex) {
            System.err.print("Failed: >> "); System.err.println(ex.getMessage());
            System.err.println("Command line options: " + opts.getCommandLineFormat());
            return;
        }
        
        // A null engine makes getEngine create one from the -type option.
        LocalDeploy deployer = new LocalDeploy(opts, (AxisEngine)null);
        
        // process here
        deployer.process();
    }

    
    /**
     * Rejects a null options object up front, because every later step reads from it.
     */
    public LocalDeploy(RunOptions opts, AxisEngine engine) throws Exception {
    		super(new Admin());
    		
    		if(opts == null) {
    			throw new Exception("No runtime options provided: opt==null");
    		}
    		
        this.opts = opts; 

        // Axis engine is created on demand when not given
        this.engine = engine;
    }
    

    /**
     * Parses one deployment descriptor stream into a DOM and passes its root element with the
     * shared msgContext to the two-argument process; a non-null result document is printed to
     * standard output.
     */
    public void processDD(java.io.InputStream is) throws Exception {
        Document doc = XMLUtils.newDocument(is);
        Element root = doc.getDocumentElement();
             
        Document result = process(msgContext, root);
        if (result != null)
            System.out.println(XMLUtils.DocumentToString(result));        
    }



    /**
     * Always true, and passed to DeployHelper.processDDs as the deploy flag; a subclass can
     * override it to change that flag.
     */
    protected boolean isDeploy() {
        return true;
    }
    
    
    
    /**
     * The input jars must be set; their paths become file URLs for the class loader built below.
     */
    public void process() throws Exception {
        URL [] urls = new URL [opts.getInputJars().length];
        int urlslen = opts.getInputJars().length;
        for(int i = 0; i < urlslen; i++ ) {
            urls[i] = new File(opts.getInputJars()[i]).toURL();
        }
        // Kept so the finally block can reinstall it whatever happens inside.
        ClassLoader cuDefaultLoader = ClassUtils.getDefaultClassLoader();
    		// The Axis default class loader is static and shared, so the swap, the deployment and
    		// the restore run under one lock.
    		synchronized(ClassUtils.class) {
            try {          
                // Must run before getEngine, because it deletes and may rebuild the local config
                // file that getEngine reads when configuring a new engine.
                preProcessWarFile();
                
                // Loads from the input jars first and falls back to the original default loader;
                // misses not judged ignorable are recorded so they can fail the run.
                LookupClassLoader lcl = new LookupClassLoader(new ClassLoader [] {new URLClassLoader(urls, cuDefaultLoader)});
                ClassUtils.setDefaultClassLoader(lcl);
                
                AxisEngine engine = getEngine();
                
          
                // Every descriptor processed through processDD runs against this context.
                msgContext = new MessageContext(engine);
    
                int jarslen = opts.getInputJars() == null ? 0 : opts.getInputJars().length;
                for(int i = 0; i < jarslen; i++ ) {
                    String jar = opts.getInputJars()[i];
                    
                    // process deployment descriptors of the jar under current JVM
                    DeployHelper.processDDs(jar, isDeploy(), this);
                    
                    // fail on classes which could not be loaded        
                    Set notfounds = lcl.getNotFounds();
                    // The missing-class set is never cleared, so a miss while handling one jar
                    // also fails the run at that point; all names are joined, one per line and
                    // tab-indented, into the exception message.
                    if(!notfounds.isEmpty()) {
                        String classes = "";
                        for(Iterator iterator=notfounds.iterator(); iterator.hasNext();) {
                            String name = (String)iterator.next();
                            classes += "\n\t\t" + name;
                        }
                        throw new ClassNotFoundException(classes);
                    }
                }
        
                
                // Returns the jar copies placed in the WAR, or null when there is no writable WAR
                // target.
                File [] newlibs = postProcessWarFile();
                // Only a URLClassLoader can take the new jar copies, so they are appended to the
                // original default loader, which is restored below and can then see the deployed
                // classes.
                if(cuDefaultLoader instanceof URLClassLoader) {
                    int liburlslen = newlibs == null ? 0 : newlibs.length; 
                    URL [] liburls = new URL[liburlslen];
                    for(int i = 0; i < liburlslen; i++) {
                        liburls[i] = newlibs[i].toURL();
                    }
                    
                    Method addURLmethod = URLClassLoader.class.getDeclaredMethod(
                        "addURL", 
                        new Class[] { URL.class });
                    // addURL is protected on URLClassLoader, so reflection and setAccessible are
                    // needed to call it from here.
                    addURLmethod.setAccessible(true);
                    
                    for(int i = 0; i < liburlslen; i++) {
                        URL liburl = (URL)liburls[i];
                        addURLmethod.invoke(cuDefaultLoader, new Object [] {liburl});
                    }
                }
            
            } 
            finally {
                // restore relevant class-loader
                ClassUtils.setDefaultClassLoader(cuDefaultLoader);
            }
        }
    }
    
    
    /**
     * Prepares for deployment: installs the memfs handler, exposes jars already deployed in the
     * WAR to the class loader, and rebuilds the local config file from scratch or from a template.
     */
    protected void preProcessWarFile() throws Exception {
        // install memfs handler
        MemfsInstaller.install();
// Name of the memfs virtual folder that keeps copies of already deployed jars from a packed WAR.
String CP_VIRT_DIR = "LocaDeployer_VP";
        // specific file system is used specifically for deployer
        String warFile = opts.getOutputWar();
        // Without a WAR target the local config file is left as it is and no template is applied.
        if(warFile == null) return;
        
        File warF = new File(warFile);
        if(!warF.exists()) {
            System.err.println("No specified WAR file " + warFile + " is found. Ignorring.");
            return; // nothing to do
        }

        // check currently deployed web-services libs
        File jarsLoadPoint = null;
        // A packed WAR is unpacked into a temporary folder to reach its jars; a directory WAR is
        // read in place.
        if(warF.isFile()) {
            File tmpDir = DirUtils.getTmpDir(null, "AwsiDeploySvcLibs");
            DirUtils.unpack(warF, tmpDir);
            jarsLoadPoint = tmpDir;
        } else {
            jarsLoadPoint = warF;
        }

        // lets check already deployed services
        ArrayList jarsURLList = new ArrayList();
        Set content = DirUtils.contentSet(new File(jarsLoadPoint, LIB_DEPLOY_PATH), false);
        Iterator iterator = content.iterator();
        while(iterator.hasNext()) {
            File f = (File)iterator.next();
            if(f.getName().endsWith(".jar")) {
                // The temporary folder is removed below, so jars from a packed WAR are kept in
                // memfs and addressed by a memfs URL, for example the protocol followed by
                // ":/LocaDeployer_VP/foo.jar"; a directory WAR keeps plain file URLs.
                if(warF.isFile()) {
                    // keep file under memfs virtual point and register
                    FS.keep(f, new File((File)null, CP_VIRT_DIR));
                    URL _url = new URL(FS.protocol + ":/" + CP_VIRT_DIR + "/" + f.getName());
               		jarsURLList.add(_url);
                } else {
                    jarsURLList.add(f.toURL());
                }
            }
        }
        
        // register already deployed web-services jars
        if(jarsURLList.size() > 0) {
            URL [] urls = new URL [jarsURLList.size()];
            jarsURLList.toArray(urls);
    
            ClassUtils.getDefaultClassLoader();
            // Chains the already deployed jars over the current default loader and installs the
            // result as the Axis default.
            URLClassLoader ucl = new URLClassLoader(urls, ClassUtils.getDefaultClassLoader());
            ClassUtils.setDefaultClassLoader(ucl);
        }

        // The folder is removed only when it is the temporary unpack folder, never the WAR
        // directory itself.
        if(!warF.equals(jarsLoadPoint)) {
            DirUtils.rm(jarsLoadPoint);
        }
        
        // An old local config is removed so a new engine starts either from the template copied
        // below or with no config file at all.
        File currWSDD = new File(opts.getConfigFile());
        if(currWSDD.exists()) {
            currWSDD.delete();
        }
        
        try {
            // The template is looked up first as a file path and otherwise as a resource of the
            // current default class loader; if neither is found, FileNotFoundException is thrown.
            if(opts.getConfigTemplate() != null) {
                String template = opts.getConfigTemplate();
                File templateFile = new File(template);
                
                String usedFile = null;
                if (templateFile.exists()) {
                    DirUtils.copyFile(templateFile, currWSDD);
                    usedFile = templateFile.getPath();
                } else {
                   // classpath
                   URL url = ClassUtils.getDefaultClassLoader().getResource(template); 
                   if(url == null) {
                        throw new FileNotFoundException(template);
                   }
                   usedFile = url.toExternalForm();
                   
                    InputStream is = new BufferedInputStream(url.openStream());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Reads the resource one byte at a time into memory, then writes it out as the
                    // local config file.
                    int i = is.read();
                    while (i > -1) {
                        baos.write(i);
                        i = is.read();
                    }
                    is.close();

                    // write to local config file
                    OutputStream os = new BufferedOutputStream(
                        new FileOutputStream(currWSDD));
                    os.write(baos.toByteArray());
                    os.flush();
                    os.close();
                } 
                
                System.out.println("Using template file: " + usedFile);
            } 
        } catch (Exception ex) {
            System.err.println("Template failure: " + ex);
            throw ex;
        }
        
    }

    
    /**
     * Returns null and changes nothing when no WAR is set, the WAR does not exist or it cannot be
     * written; otherwise it returns the jar copies made in the WAR.
     */
    protected File [] postProcessWarFile() throws Exception {
        if(opts.getOutputWar() == null) {
            return null;
        }
        
        File warF = new File(opts.getOutputWar());
        if(!warF.exists()) {
            return null;
        }
            
        if(!warF.canWrite()) {
            System.err.println("Can't write to the protected: " + warF);
            return null;
        }
        
        File configFile = new File(opts.getConfigFile());
        // Writes the engine's current configuration, including the services deployed in this run,
        // to the local config file.
        updateConfigFile(configFile);
       
        boolean isDirTarget = warF.isDirectory();    
        
        // A packed WAR is worked on in a temporary folder named after this class and repacked at
        // the end; a directory WAR is changed in place.
        File targetDir = isDirTarget ? warF : DirUtils.getTmpDir(null, Utils.getJavaLocalName(this.getClass().getName()));
        
        File [] newlibs = null;
        try {
            if(!isDirTarget) {
                DirUtils.unpack(warF, targetDir);
            }
            
            File webinf_target = new File(targetDir, CONFIG_FILE_PATH);
            // The config file name, for example server-config.wsdd, is resolved inside WEB-INF of
            // the target.
            File targetConfigFile = new File(webinf_target, opts.getConfigFile());
            // merge config back to the war files 
            mergeServerConfigs(new File(opts.getConfigFile()), targetConfigFile);
            // local config file is not needed any more
            configFile.delete();
            newlibs = updateLibs(targetDir);
            
            // updating schema files
            if(opts.getSchemaPath() != null && 
               opts.getSchemaPath().length() > 0) {
                updateSchemaFiles(targetDir);
            }

            if(!isDirTarget) {
                // final result
                DirUtils.pack(targetDir, warF);
            }
            
        } finally {
            // The temporary folder is removed even when a step above fails, and errors while
            // removing it are ignored.
            if(!isDirTarget) {
                try {                    
                    DirUtils.rm(targetDir);
                } catch (Throwable th) {
                }
            }
        }
        
        return newlibs;
    }

    
    /**
     * FileProviderProxy writes the given engine's configuration through a FileProvider for the
     * config file's name.
     */
    protected void updateConfigFile(File configFile) throws Exception {
        FileProvider fileprov = new FileProvider(configFile.getName());
        FileProviderProxy proxy = new FileProviderProxy(fileprov);
        proxy.writeEngineConfig(getEngine());
    }
    
    
    /**
     * The whole source replaces the target when the target does not exist or a template was used,
     * because the template then defines the config.
     */
    protected void mergeServerConfigs(File sourceConfig, File targetConfig) throws Exception {
        if(!targetConfig.exists() || opts.getConfigTemplate() != null) {
            DirUtils.copyFile(sourceConfig, targetConfig);
            return;
        }
        
        // check already deployed services
        NodeList oldServices = retrieveDeployedServices(targetConfig);
        // A target without any service element is also replaced whole.
        if(oldServices.getLength() == 0) {
            DirUtils.copyFile(sourceConfig, targetConfig);
            return;
        }

        // check back which should to be deployed
        NodeList newServices = retrieveDeployedServices(sourceConfig);
        // When the source has no services, the target is left untouched.
        if(newServices.getLength() == 0) {
            // nothing new are here
            return;
        }

        // merge current services nodes into the old source
        mergeDeployedServices(oldServices, newServices);

        // The old service NodeList is tied to the target's DOM, which now holds the merged
        // services, so that document is serialized, reformatted, trimmed and written over the
        // target file.
        StringWriter sw = new StringWriter();
        XMLUtils.PrettyDocumentToWriter(oldServices.item(0).getOwnerDocument(), sw);
        String xml = PrettyXML.prettify(sw.toString()).trim();
        
        Writer wr = new BufferedWriter(new FileWriter(targetConfig));
        wr.write(xml);
        wr.flush();
        wr.close();
    }

    /**
     * Parses the file and closes the stream in every case; errors on close are ignored.
     */
    protected NodeList retrieveDeployedServices(File configFile) throws Exception {
        InputStream fis = null;
        try { 
            fis = new BufferedInputStream(new FileInputStream(configFile));
            return retrieveDeployedServices(fis);
        } finally {
            if(fis != null ) {
                try {
                    fis.close();
                } catch (Throwable th) {
                }
            }
        }
    }
    
    protected NodeList retrieveDeployedServices(InputStream configStream) throws Exception {
        // check already deployed services
        Document doc = XMLUtils.newDocument(configStream);        
        // Matches service elements at any depth, in document order, as a live list of the parsed
        // document.
        NodeList nodes = doc.getElementsByTagName("service");

        return nodes;
    }

    
    
    /**
     * Merges new service elements into the document of the current ones, matched by name: a
     * service with the same name is replaced where it stands, and other new services are inserted
     * after the last current service. For example, current A,B and new B2,C named B and C give
     * A,B2,C. currentServices must not be empty, and every service being replaced must be a direct
     * child of the first current service's parent.
     */
    protected void mergeDeployedServices(NodeList currentServices, NodeList newServices) {
        // detect the following sibling of the the last registered service
        Node firstNotSVC = null; // service's sibling for new services positioning
        
        // With duplicate names among the current services, the later element wins in this map.
        HashMap currentsMap = new HashMap(currentServices.getLength());
        
        for(int i = 0; i < currentServices.getLength(); i++) {
            Element service = (Element)currentServices.item(i);
            currentsMap.put(serviceQName(service), service);

            // Only text nodes are skipped, so a comment or element after the last service becomes
            // the insertion point; null means the new services are appended to the parent's end.
            if(i == currentServices.getLength()-1) {
                // last: get non-text sibling service or null
                firstNotSVC = service.getNextSibling();
                
                while (firstNotSVC != null && firstNotSVC.getNodeType() == Node.TEXT_NODE) {
                    firstNotSVC = firstNotSVC.getNextSibling();
                }
            }
        }
        
        Node servicesParent = currentServices.item(0).getParentNode();
        
        for(int i = 0; i < newServices.getLength(); i++) {
            Element newservice = (Element)newServices.item(i);
            
            QName svcQname = serviceQName(newservice);
            Element oldSvc = (Element)currentsMap.get(svcQname);
            
            // A node from the source document cannot be added to another document, so a deep copy
            // is imported into the target's document first.
            Node importedNewSvc = servicesParent.getOwnerDocument().importNode(newservice, true);
            
            if(oldSvc != null) {
                // replace service with the actual descriptor
                servicesParent.replaceChild(importedNewSvc, oldSvc);
            } else {
                // add new service to the specific place
                servicesParent.insertBefore(importedNewSvc, firstNotSVC);
            }
        }
    }

    
    /**
     * The QName holds only the service's name attribute as its local part, so services match on
     * name alone.
     */
    protected QName serviceQName(Element service) {
        ServiceEntry se = parseServiceElement(service);
        
        QName svcName = new QName(se.getServiceName());
        return svcName;
    }
    
    
    /**
     * Collects the service name, the value of the first descendant parameter named className, and,
     * when that class loads through the Axis default loader, the file name of the jar or folder it
     * was loaded from.
     */
    protected ServiceEntry parseServiceElement(Element serviceElement) {
        String svcName = serviceElement.getAttribute("name");
        
        String className = null; NodeList svcnodes = serviceElement.getElementsByTagName("parameter");
        for(int j = 0; j < svcnodes.getLength() && className == null; j++) {
            Element param = (Element)svcnodes.item(j);
            
            if("className".equals(param.getAttribute("name"))) {
                className = param.getAttribute("value");
            }
        }
                
        ServiceEntry se = new ServiceEntry();
        se.setServiceName(svcName);

        // resolve the jar of the service class
        if(className != null) {
            se.setClassName(className);
            
            try {
                // Any failure here, such as a class that cannot be loaded or a missing code
                // source, is swallowed and leaves the jar name null.
                Class clz = ClassUtils.getDefaultClassLoader().loadClass(className);
                String path = clz.getProtectionDomain().getCodeSource().getLocation().getPath();
                File f = new File(path);
                String svcJar = f.getName();
                se.setJarName(svcJar);
                
            } catch (Throwable th) {
            }
        }
        
        return se;
    }

    
    /**
     * Copies each input jar into WEB-INF/awsi_deploy under its own file name, overwriting an
     * existing file of that name, and returns the copies in input order; no input jars give an
     * empty array.
     */
    protected File [] updateLibs(File wardir) throws Exception {
        int arraylen = opts.getInputJars() == null ? 0 : opts.getInputJars().length;
        File [] updates = new File[arraylen];
        for(int i = 0; i < arraylen; i++) {
            String jar = opts.getInputJars()[i]; 
            
            File jarfile = new File(jar);
            File target = new File(new File(wardir, LIB_DEPLOY_PATH), jarfile.getName());
            DirUtils.copyFile(jarfile, target);
            updates[i] = target;
        }
        
        return updates;
    }

    
    /**
     * Copies .xsd files from the schema path into WEB-INF/classes/schemas, keeping their names; a
     * missing or non-directory schema path does nothing.
     */
    protected void updateSchemaFiles(File wardir) throws Exception {
        String sharePath = opts.getSchemaPath();
        File shareFolder = new File(sharePath);
        
        if(!shareFolder.exists() || !shareFolder.isDirectory()) {
            return;
        }
        
        // check <{schema_files}> first and then schemas/<{schema_files}> in case of zero
        String [] xsdFileNames = shareFolder.list( 
                new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        if(name.endsWith(".xsd")) return true;
                        else return false;
                    }
                });
                
        // When the schema path itself holds no .xsd file, its schemas subfolder is tried, and the
        // files are then copied from that subfolder.
        if((xsdFileNames != null) && 
           (xsdFileNames.length == 0)) {
           // check schemas folder
           shareFolder = new File(shareFolder, SCHEMA_CP_PREFIX);
           if(shareFolder.exists()) {
               xsdFileNames = shareFolder.list( 
                       new FilenameFilter() {
                           public boolean accept(File dir, String name) {
                               if(name.endsWith(".xsd")) return true;
                               else return false;
                           }
                       });
           }
        }
        
        // No schema files found at either level means nothing is copied and no target folder is
        // created.
        if((xsdFileNames != null) && 
           (xsdFileNames.length == 0)) {
            return;
        }
        
        File targetDir = new File(wardir, SCHEAM_DEPLOY_PATH);
        targetDir.mkdirs();
        
        for (String xsdFileName : xsdFileNames) {
            File xsdFile = new File(shareFolder, xsdFileName);
            File target = new File(targetDir, xsdFile.getName());
            DirUtils.copyFile(xsdFile, target);
        }
    }

    
    /**
     * Maps the -type value to the engine class to create; a new map is built on every call.
     */
    protected Map enginsMap() {
        HashMap map = new HashMap();
        
        map.put(RunOptions.CLIENT_TYPE, AxisClient.class);
        map.put(RunOptions.SERVER_TYPE, AxisServer.class);
        
        return map;
    }
    
    /**
     * Returns the injected or cached engine; otherwise creates one for the configured type, loads
     * the local config file if it exists, disables automatic saving so the config is written only
     * through updateConfigFile, and initializes it.
     */
    protected AxisEngine getEngine() throws Exception {
        if(engine != null) {
            return engine;
        }
        
        Class engineClass = (Class)enginsMap().get(opts.getType());
        // A type other than client or server fails with the Axis usage message.
        if(engineClass == null) {
            String msg = Messages.getMessage("usage00", "LocalDeploy client|server <{generated_ws_jar, ..}>");
            throw new Exception(msg);
        }
        
        engine = (AxisEngine)engineClass.newInstance();

        // config engine
        if((new File(opts.getConfigFile())).exists()) {
            FileProvider fileprov = new FileProvider(opts.getConfigFile());
            fileprov.configureEngine(engine);
        }
        engine.setShouldSaveConfig(false);
        engine.init();        
        
        return engine;

    }

    
    /**
     * Holder for what parseServiceElement reads from one service element; jarName stays null when
     * the service class cannot be located.
     */
    protected class ServiceEntry {
        protected String serviceName;
        protected String className;
        protected String jarName;
        
        public ServiceEntry() {
            
        }

        public String getServiceName() {
            return serviceName;
        }
        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }
        public String getClassName() {
            return className;
        }
        public void setClassName(String className) {
            this.className = className;
        }
        public String getJarName() {
            return jarName;
        }
        public void setJarName(String jarName) {
            this.jarName = jarName;
        }
    }
    
    
    /**
     * Command-line options for a run; the setters allow filling them without init when the
     * deployer is built from code.
     */
    public static class RunOptions {
        public static final String CLIENT_TYPE = "client";
        
        public static final String SERVER_TYPE = "server";
        
        public static final String WARFILE_FLAG = "-war";
        
        public static final String DEPLOY_TYPE_FLAG = "-type";
        
        public static final String TEMPLATE_FILE_FLAG = "-template";
        
        public static final String SCHEMA_PATH_FLAG = "-schemaPath";
            
        /**
         * Usage text shown by main when parsing fails.
         */
        public static final String USAGE = 
            "[-type server|client] " +
            "[-template <template_Configuration_File>] " +
            "[-war <warFile.war|war.directory>] " + 
            "-schemaPath <schema.directory>] " + // shared resources 
            "<{generated_ws.jar} ... >";
            
        
        protected String [] inputJars = null;
        
        protected String warFile = null;
        
        protected String schemaPath = null;
        
        /**
         * Set through an overridable method during field initialization, so a subclass can change
         * the default type.
         */
        protected String type = getDefaultType();
        
        /**
         * Default Axis server and client config file names; getConfigFile picks one by type.
         */
        protected String serverConfigFile = FilesAccessor.getServerConfigFile();
        
        protected String clientConfigFile = FilesAccessor.getClientConfigFile();
        
        protected String configTemplate = null;
        
        
        /**
         * Reads the default Axis client and server config file names through a subclass of
         * EngineConfigurationFactoryDefault.
         */
        static class FilesAccessor extends EngineConfigurationFactoryDefault {
            
            protected static String getClientConfigFile() {
                return EngineConfigurationFactoryDefault.CLIENT_CONFIG_FILE;
            }

            protected static String getServerConfigFile() {
                return EngineConfigurationFactoryDefault.SERVER_CONFIG_FILE;
            }
        }

        
        /**
         * Flags are matched case-insensitively and take the next argument as their value; a
         * repeated -war, -type or -schemaPath keeps the last value. A flag given last, or a second
         * -template, stops parsing and is reported as misconfigured, and that error is raised
         * before the check for missing jars.
         */
        public void init(String [] args) throws Exception {
            ArrayList jars = new ArrayList();
            
            String misconfigured = null;
            int argslen = args == null ? 0 : args.length;
            for(int i = 0; i < argslen; i++) {
                String arg = args[i];

                if(arg.equalsIgnoreCase(WARFILE_FLAG)) {
                    if(i+1 == argslen) {
                        misconfigured = WARFILE_FLAG;
                        // stop processing
                        break;
                    }
                    
                    warFile = args[++i];
                } else if (arg.equalsIgnoreCase(DEPLOY_TYPE_FLAG)) {
                    if(i+1 == argslen) {
                        misconfigured = DEPLOY_TYPE_FLAG;
                        // stop processing
                        break;
                    }
                    
                    type = args[++i];
                } else if (arg.equalsIgnoreCase(TEMPLATE_FILE_FLAG)) {
                    if(i+1 == argslen) {
                        misconfigured = TEMPLATE_FILE_FLAG;
                        // stop processing
                        break;
                    }
                    if(configTemplate != null) {
                        misconfigured = TEMPLATE_FILE_FLAG + ": more than one template";
                        // stop processing
                        break;
                    }
                    configTemplate = args[++i];
                } else if (arg.equalsIgnoreCase(SCHEMA_PATH_FLAG)) {
                    if(i+1 == argslen) {
                        misconfigured = SCHEMA_PATH_FLAG;
                        // stop processing
                        break;
                    }                    
                    schemaPath = args[++i];
                } else {
                    // Any other argument is taken as a jar entry.
                    jars.add(arg);
                }
            }
            
            if(warFile == null) {
                // Without -war, the current working directory is used as an exploded WAR target.
                warFile = System.getProperty("user.dir", ".");
            }
            
            if(misconfigured != null) {
                throw new Exception("Invalid usage of command line option: " + misconfigured);
            }
            
            if(jars.isEmpty()) {
                throw new Exception("No generated web-service jars specified to deploy");
            }
            
            // process compiled options classpath into the flat jars array
            ArrayList jarsList = new ArrayList();
            for(int i=0; i < jars.size(); i++) {
                String jar = (String)jars.get(i);
                
                // Each jar argument may be a path list, for example "a.jar:b.jar" on Unix, which
                // yields two entries in order.
                StringTokenizer st = new StringTokenizer(jar, File.pathSeparator);
                
                while(st.hasMoreTokens()) {
                    jarsList.add(st.nextToken());
                }
            }
            
            inputJars = new String [jarsList.size()];
            jarsList.toArray(inputJars);
        }


        protected String getDefaultType() {
            return RunOptions.SERVER_TYPE;
        }

        
        public String getCommandLineFormat() {
            return USAGE;
        }
        
        public String [] getInputJars() {
            return inputJars;
        }
        public void setInputJars(String[] inputJars) {
            this.inputJars = inputJars;
        }
        public void setWarFile(String warFile) {
            this.warFile = warFile;
        }
        public String getOutputWar() {
            return warFile;
        }
        public String getSchemaPath() {
            return schemaPath;
        }

        public void setSchemaPath(String schemaPath) {
            this.schemaPath = schemaPath;
        }

        public String getType() {
            return type;
        }
        public void setType(String type) {
            this.type = type;
        }
        
        /**
         * Exactly "client" selects the client config file; any other type selects the server file.
         */
        public String getConfigFile() {
            return CLIENT_TYPE.equals(type) ? getClientConfigFile() : getServerConfigFile();
        }
        
        public String getClientConfigFile() {
            return clientConfigFile;
        }
        public String getServerConfigFile() {
            return serverConfigFile;
        }
        
        public String getConfigTemplate() {
            return configTemplate;
        }
        public void setConfigTemplate(String configTemplate) {
            this.configTemplate = configTemplate;
        }
    }
    
    
    /**
     * Class loader over the given parents that records each class it fails to load, unless the
     * miss is judged ignorable, so process can report them all.
     */
    protected class LookupClassLoader extends MultiparentClassLoader {
    		protected Set notFounds = null;
    		
        public LookupClassLoader(ClassLoader [] cls) {
            super(cls);
            
            notFounds = new HashSet();
        }
    		
        public Set getNotFounds() {
            return notFounds;
        }
        
        /**
         * The parents' failure is swallowed and replaced by a new ClassNotFoundException after the
         * name is recorded.
         */
        public Class loadClass(String name) throws ClassNotFoundException { 
            Class clazz = null;
            try {
                clazz= super.loadClass(name);
            } catch (ClassNotFoundException cnf){}
            if (clazz != null) return clazz;
            
            if(!isIgnorableFailure(name)) {
                notFounds.add(name);
            }
            throw new ClassNotFoundException("Not found: " + name);
       } 
            

        /**
         * A null name and names under sun.beans.infos. are ignorable. A name ending in an
         * ignorable suffix is ignorable only when its base class loads: com.x.FooBeanInfo is
         * ignored if com.x.Foo loads. That lookup goes through this loader, so a missing base
         * class is itself recorded.
         */
        protected boolean isIgnorableFailure(String clazzName) {
            if ((clazzName != null)) {
                if(clazzName.startsWith("sun.beans.infos.")) {
                    return true;
                }
                
                String [] ignorables = ignorableExtensions();
                int ignorableslen = ignorables == null ? 0 : ignorables.length;
                boolean ignore = false;
                for(int i = 0; i < ignorableslen && !ignore; i++) {
                    String ignorable = ignorables[i];
                    
                    if(clazzName.endsWith(ignorable)) {
                        int ignorlength = ignorable.length();
                        String basename = clazzName.substring(0, clazzName.length()-ignorlength);
                        
                        try { 
                            Class.forName(basename, false, this); 
                            ignore = true;
                        } catch (ClassNotFoundException cnex) {}
                    }
                }
                return ignore;
            }
            return true;
        }
        
        /**
         * Suffixes of helper classes that may be missing without failing the run; subclasses can
         * override the list.
         */
        protected String [] ignorableExtensions() {
            return new String [] {
                "_Helper",
                "BeanInfo"
            };
        }
        
    		
    }

}
