/*
 * Lists the web services recorded in the server configuration file inside a war, reusing the war
 * handling of LocalDeploy. The command line gives only the war path. getDeployedServices prepares
 * the war, extracts WEB-INF/<config file> into a temporary directory, turns each deployed service
 * element into a ServiceEntry and then deletes that directory. process prints one line per entry,
 * or a notice when there are none.
 */
package mellano.awsi.tools;

import mellano.awsi.util.DirUtils;

import java.io.File;

import org.apache.axis.AxisEngine;
import org.apache.axis.wsdl.toJava.Utils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * LocalDeployedList
 */
public class LocalDeployedList extends LocalDeploy {
    
    /**
     * Bad arguments print the error and the expected format, then return without touching the war;
     * the lister is built with no Axis engine.
     */
    public static void main ( String[] args ) throws Exception {
        ListRunOptions opts = new ListRunOptions();
        try {
            opts.init(args);
        } catch ( Exception ex ) {
            System.err.print("Failed: >> ");
            System.err.println(ex.getMessage());
            System.err.println("Command line options: " + opts.getCommandLineFormat());
            return;
        }
        
        LocalDeployedList lister = new LocalDeployedList(opts, null);
        lister.process();
    }

    /**
     * Constructor.
     * 
     * @param opts
     * @param axisEngine
     * @throws Exception
     */
    public LocalDeployedList(RunOptions opts, AxisEngine axisEngine) throws Exception {
        super(opts, axisEngine);
    }
    
    
    /**
     * Builds one ServiceEntry per service node in document order, so the array has the node list's
     * length and is empty when no services are listed.
     */
    protected ServiceEntry[] parseConfigFile(File f) throws Exception {
        NodeList services = retrieveDeployedServices(f);
        ServiceEntry[] ret = new ServiceEntry[services.getLength()];
        for ( int x = 0; x < services.getLength(); ++x ) {
            ServiceEntry wsd = parseServiceElement((Element) services.item(x));
            ret[x] = wsd;
        }
        return ret;
    }

    /**
     * Returns an empty array, not null, when the war has no such configuration entry; the
     * temporary directory is derived from the unqualified class name.
     */
    public ServiceEntry[] getDeployedServices() throws Exception {

        preProcessWarFile();
        
        File tmpdir = DirUtils.getTmpDir(null,
                Utils.getJavaLocalName(this.getClass().getName()));
        boolean found = DirUtils.unpackEntry(new File(opts.getOutputWar()),
                "WEB-INF/" + opts.getConfigFile(),
                new File(tmpdir, opts.getConfigFile()));

        if ( !found )
            return new ServiceEntry[0];

        File configF = new File(tmpdir, opts.getConfigFile());
        ServiceEntry[] services = parseConfigFile(configF);
        
        // clean up
        DirUtils.rm(tmpdir);
        
        return services;
    }

    public void process() throws Exception {

        ServiceEntry[] services = getDeployedServices();
        
        if ( services == null || services.length == 0 ) {
            System.out.println("No awsi-deployed web services found");
            return;
        }
        
        // print deployed services
        int serviceslen = services == null ? 0 : services.length;
        for ( int i = 0; i < serviceslen; i++ ) {
            ServiceEntry service = services[i];
            
            // Entries without a jar name are printed with the service name alone.
            String msg =
                (service.getJarName() != null )?
                    " -- Service: " + service.getServiceName() + "\t\t -- Jar: " + service.getJarName()
                    : " -- Service: " + service.getServiceName();
            
            System.out.println(msg);
        }
    }
    
    // ==============================================================================================================================
    
    
    protected static class ListRunOptions extends RunOptions {
        /**
         * Initializes operation parameters from command line paramaters
         * @param ops String array of the command line parameters.
         * @throws Exception In case of errors
         */
        public void init( String[] ops ) throws Exception {
            // Only the first argument is used, as the war file; any further arguments are ignored.
            if ( ops == null || ops.length < 1 )
                throw new Exception("warFile not configured");
            
            warFile = ops[0];            
        }
        
        /**
         * @return String documents the parameters expected from
         * command line
         */
        public String getCommandLineFormat(){
            return "<war_file>";
        }        
    }    
    
}
