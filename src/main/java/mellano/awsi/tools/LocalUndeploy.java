/*
 * Removes web services from a war. process extracts the server configuration file from the war to
 * the working directory, then, for each input jar, calls DeployHelper.processDDs with this object
 * and isDeploy() false. processDD rewrites that extracted file, dropping each current service
 * whose QName appears in the given deployment descriptor, and postProcessWarFile runs last. The
 * overrides below copy the configuration file instead of merging it and delete the named jars from
 * WEB-INF/awsi_deploy.
 */
package mellano.awsi.tools;

import mellano.awsi.util.DeployHelper;
import mellano.awsi.util.DirUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * LocalUndeploy
 */
public class LocalUndeploy extends LocalDeploy  {

    public static void main(String args[]) throws Exception {
        
        RunOptions opts = new RunOptions();
        try {
            opts.init(args);
        } catch ( Exception ex ) {
            System.err.print("Failed: >> ");
            System.err.println(ex.getMessage());
            System.err.println("Command line options: " + opts.getCommandLineFormat());
            return;
        }
        LocalUndeploy undeployer = new LocalUndeploy(opts, null);
        undeployer.process();
    }

    protected LocalUndeploy(RunOptions opts, AxisEngine engine) throws Exception {
        super(opts, engine);
    }
    
    
    /**
     * Reports undeploy mode; process passes this flag to DeployHelper.processDDs.
     */
    protected boolean isDeploy() {
        return false;
    }

    /**
     * The owner document is taken from the first deployed service node, so the extracted
     * configuration file is expected to list at least one service; the result is serialized,
     * prettified, trimmed and written back over the same file.
     */
    public void processDD(InputStream wsdd) throws Exception {
        // deployed services
        NodeList currentServices = retrieveDeployedServices(new File(opts.getConfigFile()));
        Document currentDocument = currentServices.item(0).getOwnerDocument();
        
        // to be removed services
        NodeList deletedServices = retrieveDeployedServices(wsdd);
        
        // update existing list of deployed services
        mergeDeployedServices(currentServices, deletedServices);        
        
        // write resulted doc in a file
        StringWriter sw = new StringWriter();
        XMLUtils.PrettyDocumentToWriter(currentDocument, sw);
        String xml = PrettyXML.prettify(sw.toString()).trim();
        Writer wr = new BufferedWriter(new FileWriter(opts.getConfigFile()));
        wr.write(xml);
        wr.flush();
        wr.close();
    }

    public void process() throws Exception {
        
        // The entry is looked up under WEB-INF/ in the war but extracted to the bare config file
        // name relative to the working directory, which is where processDD reads and rewrites it.
        String configFileName = "WEB-INF/" + opts.getConfigFile();
        File configFile = new File(opts.getConfigFile());
        
        // get axis server-config.wsdd to configFile
        if (!DirUtils.unpackEntry(new File(opts.getOutputWar()), configFileName, configFile)) {
            System.err.println("No configuration file " + configFileName + " found within the war file " + opts.getOutputWar() );
            return;
        }
            
        int jarslen = opts.getInputJars() == null ? 0 : opts.getInputJars().length;
        for ( int i = 0; i < jarslen; i++ ) {
            String jar = opts.getInputJars()[i];
            // a jar named as -list shows it is read from the war's awsi_deploy folder
            if (!new File(jar).exists()) {
                // A jar path that does not exist locally is taken as a file name under the war's
                // LIB_DEPLOY_PATH and extracted to a temporary directory; if that fails, the
                // original path is passed on unchanged.
                File deployed = new File(DirUtils.getTmpDir(null, "LocalUndeploy"), new File(jar).getName());
                // deleteOnExit removes files in reverse order of registration, so registering the
                // directory first lets the jar be deleted before its directory.
                deployed.getParentFile().deleteOnExit();
                deployed.deleteOnExit();
                if (DirUtils.unpackEntry(new File(opts.getOutputWar()), LIB_DEPLOY_PATH + "/" + deployed.getName(), deployed)) {
                    jar = deployed.getPath();
                }
            }
            DeployHelper.processDDs(jar, isDeploy(),
                    this);
        }
        
        // always postProcess!
        postProcessWarFile();
    }
    

    protected void updateConfigFile(File configFile) throws Exception {
    }
    
    /**
     * Copies the source over the target unchanged rather than merging the two.
     */
    protected void mergeServerConfigs(File sourceConfig, File targetConfig) throws Exception {
        DirUtils.copyFile(sourceConfig, targetConfig);
    }
    
    /**
     * Deleted services are keyed by serviceQName, so duplicate names among them keep only the last
     * element; a current service is removed from the parent of the first current node whenever its
     * QName is a key.
     */
    protected void mergeDeployedServices(NodeList currentServices, NodeList deletedServices) {
        
        HashMap deletedMap = new HashMap(deletedServices.getLength());
        for ( int i = 0; i < deletedServices.getLength(); i++ ) {
            Element service = (Element) deletedServices.item(i);
            deletedMap.put(serviceQName(service), service );
        }
        
        Node servicesParent = currentServices.item(0).getParentNode();
        for ( int i = 0; i < currentServices.getLength(); i++ ){
            Element service = (Element) currentServices.item(i);
            
            // old service exists ?
            QName svcQname = serviceQName(service);
            Element oldSvc = (Element) deletedMap.get(svcQname);
            if ( oldSvc != null )
                servicesParent.removeChild(service);
        }
    }
    
    protected File[] updateLibs(File wardir) throws Exception {
        // delete jars from awsi_deploy
        int arraylen = opts.getInputJars() == null ? 0 : opts.getInputJars().length;
        for ( int i = 0; i < arraylen; i++ ) {
            String jar = opts.getInputJars()[i];
            
            File jarfile = new File(jar);
            
            File target = new File(new File(wardir, "WEB-INF/awsi_deploy"), jarfile.getName());
            target.delete();
        }
        
        return null;
    }

}
