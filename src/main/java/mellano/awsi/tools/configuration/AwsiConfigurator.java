/*
 * Reads the live deployment of an Axis engine into an AwsiConfiguration tree and writes an edited
 * tree back. Reading lists the engine configuration as WSDD XML, reparses it, copies global and
 * per-service options, flows and handlers into beans, then runs the add-on transformations and
 * nulls empty flows. Writing converts the beans back through the same transformations, rebuilds
 * global options and flows, redeploys configured services, leaves the others undeployed while
 * trying to delete their jars, and finally reconfigures the engine from freshly listed XML. The
 * transformations are found by introspecting bean properties, keyed on property type and name, and
 * registered once at construction.
 */
package mellano.awsi.tools.configuration;

import mellano.awsi.deployment.wsdd.AdminProxy;
import mellano.awsi.generator.AWSITypeMapping;
import mellano.awsi.tools.configuration.addons.ServiceConfigurationTransformation;
import mellano.awsi.tools.configuration.addons.addressing.AddressingConfiguration;
import mellano.awsi.tools.configuration.addons.addressing.WSAddressingTransformation;
import mellano.awsi.tools.configuration.addons.wss4j.GlobalSecurityConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.GlobalWSSConfigurationTransformation;
import mellano.awsi.tools.configuration.addons.wss4j.SecurityConfiguration;
import mellano.awsi.tools.configuration.addons.wss4j.WSSConfigurationTransformation;
import mellano.awsi.util.DirUtils;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.SecureClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.ConfigurationException;
import org.apache.axis.WSDDEngineConfiguration;
import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.deployment.wsdd.WSDDChain;
import org.apache.axis.deployment.wsdd.WSDDDeployment;
import org.apache.axis.deployment.wsdd.WSDDDocument;
import org.apache.axis.deployment.wsdd.WSDDHandler;
import org.apache.axis.deployment.wsdd.WSDDRequestFlow;
import org.apache.axis.deployment.wsdd.WSDDResponseFlow;
import org.apache.axis.deployment.wsdd.WSDDService;
import org.apache.axis.description.JavaServiceDesc;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class AwsiConfigurator {

    /**
     * Maps a key of the form property type name, slash, property name to the transformation for
     * that property; filled in init and read by getTransformation.
     */
    protected Map transformations = new Hashtable();

    /**
     * Location of the jar holding the Axis classes, taken from WSDDRequestFlow's code source; the
     * undeploy path never deletes this file.
     */
    protected File axisJarFile
            = new File(WSDDRequestFlow.class.getProtectionDomain().getCodeSource().getLocation().getFile());


    public AwsiConfigurator() throws Exception {
        init();
    }

    /**
     * Introspects both configuration bean classes, ignoring properties declared on Object, so
     * every add-on property of a known type has a transformation before any conversion runs.
     */
    protected void init() throws Exception {

        BeanInfo configInfo = Introspector.getBeanInfo(GlobalServiceConfiguration.class, Object.class);

        initTransformationTypes(configInfo);

        configInfo = Introspector.getBeanInfo(NamedServiceConfiguration.class, Object.class);

        initTransformationTypes(configInfo);
    }

    /**
     * Registers a transformation by property type: SecurityConfiguration,
     * GlobalSecurityConfiguration and AddressingConfiguration each get their own kind, other types
     * get none. A key seen again for the second class replaces the earlier entry.
     */
    protected void initTransformationTypes(BeanInfo configInfo) {
        PropertyDescriptor[] flowConfDescrs = configInfo.getPropertyDescriptors();
        int flowConfDescrslen = (flowConfDescrs == null) ? 0 : flowConfDescrs.length;
        for (int i=0; i<flowConfDescrslen; i++)
        {
            PropertyDescriptor pd = flowConfDescrs[i];
            Class propType = pd.getPropertyType();

            // A property "x" of type SecurityConfiguration gives the key
            // "mellano.awsi.tools.configuration.addons.wss4j.SecurityConfiguration/x".
            String K = getPropertyDescriptorKey( pd );

            if (propType == SecurityConfiguration.class)
            {
                transformations.put(K, new WSSConfigurationTransformation());
            }
            if (propType == GlobalSecurityConfiguration.class)
            {
                transformations.put(K, new GlobalWSSConfigurationTransformation());
            }
            else if (propType == AddressingConfiguration.class)
            {
                transformations.put(K, new WSAddressingTransformation());
            }
        }
    }


    /**
     * Builds a new AwsiConfiguration from the engine: the configuration is listed as XML, reparsed
     * into a WSDD deployment, and globals and services are copied into beans before conversion for
     * presentation.
     */
    public AwsiConfiguration getConfiguration(AxisEngine engine)
            throws Exception
    {

        AwsiConfiguration axConf = new AwsiConfiguration();

        XMLProvider prov = new XMLProvider();


        // Must run before getXmlConf, which returns null until a configuration has been written.
        prov.writeEngineConfig(engine);

        String configsXML = prov.getXmlConf();

        // Parsed from characters, so no charset conversion takes place.
        InputSource is = new InputSource(new StringReader(configsXML));

        WSDDDocument doc = new WSDDDocument(XMLUtils.newDocument(is));
        WSDDDeployment deployment = doc.getDeployment();

        GlobalServiceConfiguration globals  = new GlobalServiceConfiguration();
        axConf.setGlobals( globals );
        ParameterConfiguration[] globalPars = ParameterConfiguration.retrieveParams( deployment.getGlobalOptions());
        globals.setParameters (globalPars);
        // Global request and response chains become FlowConfiguration beans; a missing chain
        // yields null.
        FlowConfiguration globalsInFlowConf = proceedFlow( deployment.getGlobalConfiguration().getRequestFlow() );
        globals.setInputFlow( globalsInFlowConf );
        FlowConfiguration globalsOutFlowConf = proceedFlow( deployment.getGlobalConfiguration().getResponseFlow() );
        globals.setOutputFlow( globalsOutFlowConf );
        // convert parameters
            convertToPresentable( globals );


        WSDDService [] services = deployment.getServices();

        int serviceslen = (services == null) ? 0 : services.length;
        // One slot per deployed service, in deployment order; the array is attached to axConf
        // before it is filled.
        NamedServiceConfiguration[] servicesConf = new NamedServiceConfiguration[serviceslen];
        axConf.setServices( servicesConf );

        for (int i=0; i<serviceslen; i++)
        {
            NamedServiceConfiguration svcConf = new NamedServiceConfiguration();
            WSDDService service = services[i];
            // set name and provider
            svcConf.setName( service.getQName().toString() );
            svcConf.setProvider( service.getProviderQName().toString() );

            // set service parameters, leaving out those equal to the global ones
            Map allparams  = (Map)service.getParametersTable().clone();
            // Two copies of the parameter table: one is iterated while keys are removed from the
            // other, so the map being iterated is never modified. For example a service option
            // whose value equals the global option of the same key is dropped, leaving only
            // options that differ from the globals.
            Map reducedcopy  = (Map)service.getParametersTable().clone();
            for(Iterator iterator = allparams.entrySet().iterator() ; iterator.hasNext() ; )
            {
                Map.Entry entry = (Map.Entry)iterator.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                Object globval = deployment.getGlobalOptions().get( key );
                if (val == globval || val.equals(globval))
                {
                    reducedcopy.remove( key );
                }
            }
            ParameterConfiguration[] svcPars = ParameterConfiguration.retrieveParams( reducedcopy );
            svcConf.setParameters( svcPars );

            // service requestFlow
            WSDDChain reqCH = service.getRequestFlow();
            FlowConfiguration svcReqFlow = proceedFlow( reqCH );
            svcConf.setInputFlow( svcReqFlow );
            // responseFlow
            WSDDChain respCH = service.getResponseFlow();
            FlowConfiguration svcRespFlow = proceedFlow( respCH );
            svcConf.setOutputFlow( svcRespFlow );
            // convert parameters
            convertToPresentable( svcConf );
            
            servicesConf[i] = svcConf;
        }

        return axConf;
    }

    /**
     * Same as the three-argument form with the change also saved to the configuration file.
     */
    public void setConfiguration(AxisEngine engine, AwsiConfiguration axConf)
            throws Exception
    {
        setConfiguration(engine, axConf, true);
    }

    public void setConfiguration(AxisEngine engine, AwsiConfiguration axConf, boolean saveChange)
            throws Exception
    {
        // Clones are needed because changeConfigurationTarget alters the tree in place and
        // _setConfiguration converts the objects it is given, so the caller's object stays
        // untouched.
        AwsiConfiguration engineConf = (AwsiConfiguration) axConf.clone();
        engineConf.changeConfigurationTarget( ConfigurationTarget.engine );

        AwsiConfiguration fileConf = (AwsiConfiguration) axConf.clone();
        fileConf.changeConfigurationTarget( ConfigurationTarget.configFile );

        // With saveChange the file-targeted copy is applied and the engine saved, then the
        // engine-targeted copy is applied to the running engine; without it only the
        // engine-targeted copy is applied.
        AwsiConfiguration conf = (saveChange) ? fileConf : engineConf;

        _setConfiguration(engine, conf);

        if (saveChange)
        {
            engine.saveConfiguration();
            _setConfiguration(engine, engineConf);

        }

        // Runs after the configuration has been applied in either branch.
        AWSITypeMapping.installAsDefaultTypeMapping();
    }

    /**
     * Applies axConf to the engine's live WSDD deployment in place: global options and flows are
     * replaced, each deployed service is undeployed and, if axConf names it, redeployed with its
     * new options and flows. The edited deployment is then listed again and used to reconfigure
     * the engine.
     */
    protected void _setConfiguration(AxisEngine engine, AwsiConfiguration axConf)
            throws Exception
    {
        // Any engine configuration other than a WSDDEngineConfiguration fails this cast.
        WSDDDeployment deployment = ((WSDDEngineConfiguration) engine.getConfig()).getDeployment();

        //
        // Global settings
        //
        ServiceConfiguration globals = axConf.getGlobals();
        // convert parameters
            convertToSaveable( globals );
        ParameterConfiguration[] globalParams = (globals == null) ? null : globals.getParameters();
        Map globalOpts = ParameterConfiguration.retrieveParams( globalParams );


        // Global options are cleared and rebuilt, so an option absent from the configuration is
        // removed from the engine.
        deployment.getGlobalOptions().clear();
        if (globalOpts != null && !globalOpts.isEmpty() )
        {
            for(Iterator iterator = globalOpts.entrySet().iterator() ; iterator.hasNext() ; )
            {
                Map.Entry entry = (Map.Entry)iterator.next();
                // Non-null values are stored through toString.
                String val = (entry.getValue() != null) ? entry.getValue().toString() : null;
                deployment.getGlobalOptions().put(entry.getKey(), val);
            }
        }

        // inputFlow
        FlowConfiguration inflow = (globals == null) ? null : globals.getInputFlow();
        WSDDRequestFlow reqFlow = deployment.getGlobalConfiguration().getRequestFlow();
        // A null inflow makes proceedFlow return null, which clears the global request flow.
        reqFlow=(WSDDRequestFlow)proceedFlow( inflow, reqFlow, WSDDRequestFlow.class );
        deployment.getGlobalConfiguration().setRequestFlow( reqFlow );

        // outputFlow
        FlowConfiguration outflow = (globals == null) ? null : globals.getOutputFlow();
        WSDDResponseFlow respFlow = deployment.getGlobalConfiguration().getResponseFlow();
        respFlow = (WSDDResponseFlow)proceedFlow( outflow , respFlow , WSDDResponseFlow.class );
        deployment.getGlobalConfiguration().setResponseFlow( respFlow );


        //
        // Services
        //
        Map configuredMap = new HashMap();
          //walk through the configured map
        NamedServiceConfiguration[] svcs = axConf.getServices();
        int svcslen = (svcs == null) ? 0 : svcs.length;
        for (int i=0; i<svcslen; i++)
        {
            NamedServiceConfiguration svc = svcs[i];
            if (svc != null)
            {
                configuredMap.put(svc.getName(), svc);
            }
        }

        WSDDService[] services = deployment.getServices();

        List commentedServices = new ArrayList();

        int serviceslen = (services == null) ? 0 : services.length;
        for (int i=0; i<serviceslen; i++) {
            WSDDService service = services[i];
            // Uses QName.toString, the same form getConfiguration stores as the name, so names
            // read from the engine find their entries again.
            ServiceConfiguration svcConf = (ServiceConfiguration)configuredMap.get(service.getQName().toString());
            if (svcConf != null)
            {
                // Converted before the options and flows are read from the bean, so the
                // transformations' results are what gets written into the service.
                convertToSaveable( svcConf );  
            }
            // Every deployed service is undeployed; only configured ones are deployed again below.
            deployment.undeployService(service.getQName());

            if (svcConf != null)
            {

                Hashtable opts = ParameterConfiguration.retrieveParams(svcConf.getParameters());
                for(Iterator iterator = opts.entrySet().iterator() ; iterator.hasNext() ; )
                {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    Object val = entry.getValue();
                    // Non-string values are replaced by their toString; putting under an existing
                    // key does not change the map's structure, so the iteration continues.
                    if (val != null && !(val instanceof String))
                    {
                        opts.put( entry.getKey() , val.toString() );
                    }
                }
                service.setOptionsHashtable(opts);

                // inputFlow
                FlowConfiguration svc_inflow = svcConf.getInputFlow();
                WSDDRequestFlow svc_reqFlow = service.getRequestFlow();
                svc_reqFlow=(WSDDRequestFlow)proceedFlow( svc_inflow, svc_reqFlow, WSDDRequestFlow.class );
                service.setRequestFlow( svc_reqFlow );

                // outputFlow
                FlowConfiguration svc_outflow = svcConf.getOutputFlow();
                WSDDResponseFlow svc_respFlow = service.getResponseFlow();
                svc_respFlow = (WSDDResponseFlow)proceedFlow( svc_outflow , svc_respFlow , WSDDResponseFlow.class );
                service.setResponseFlow( svc_respFlow );

                // Redeploys the same WSDDService object with its updated options and flows.
                deployment.deployService(service);
            }
            else
            {
                commentedServices.add( service );
                // service is no longer configured: try to delete its jar
                ServiceDesc svcDesc = service.getServiceDesc();
                if (svcDesc instanceof JavaServiceDesc)
                {
                   try
                   {
                      JavaServiceDesc jsd = (JavaServiceDesc)svcDesc;
                      Class svcClazz = jsd.getImplClass();
                      File svcJar = (svcClazz != null)
                                    ? new File( svcClazz.getProtectionDomain().getCodeSource().getLocation().getFile() )
                                    : null;
                     if (svcJar != null && svcJar.exists() && svcJar.getName().endsWith(".jar") && !svcJar.equals(axisJarFile))
                     {
                         // When the plain delete fails, the default class loader chain is searched
                         // for the loader that lists the jar.
                         if (!svcJar.delete() )
                         {
                            ClassLoader cl = ClassUtils.getDefaultClassLoader();
                            if (cl instanceof java.net.URLClassLoader)
                            {
                                URLClassLoader deletionPoint = null;
                                URLClassLoader ucl = (java.net.URLClassLoader)cl;
                                ArrayList urlsList = new ArrayList();
                                // Walks up while each loader is a URLClassLoader whose direct
                                // superclass is a SecureClassLoader type; ucl ends as the last
                                // such loader. A URL matching the jar marks its loader as
                                // deletionPoint, and every other URL is kept in urlsList.
                                for (ClassLoader _cl = ucl ; (_cl instanceof java.net.URLClassLoader) && SecureClassLoader.class.isAssignableFrom(_cl.getClass().getSuperclass()) ;  )
                                {
                                    ucl = (URLClassLoader)_cl;

                                    URL[] urls = ucl.getURLs();
                                    int urlslen = (urls == null) ? 0 : urls.length;
                                    for (int j=0; j<urlslen; j++)
                                    {
                                        URL url = urls[j];
                                        if (svcJar.equals(new File(url.getPath())))
                                        {
                                            deletionPoint = ucl;
                                            // svcJar takes the exact path from the matched URL.
                                            svcJar =  new File(url.getPath());
                                        }
                                        else
                                        {
                                            urlsList.add( url );
                                        }
                                    }
                                    _cl = _cl.getParent();
                                }
                                if (deletionPoint != null)
                                {
                                    if (!svcJar.delete() )
                                    {
                                        URL[] _urls = new URL[urlsList.size()];
                                        urlsList.toArray( _urls );
                                        // A new loader over the remaining URLs, parented like the
                                        // last walked loader, becomes the default so later loading
                                        // no longer goes through the jar's URL.
                                        URLClassLoader replacedUCL = new URLClassLoader(_urls, ucl.getParent());
                                        ClassUtils.setDefaultClassLoader(replacedUCL);

                                        boolean succeeded = false;
                                        Throwable th = null;
                                        try
                                        {
                                            // Receives the loader that listed the jar; a false
                                            // result or any throwable only produces a message on
                                            // standard error.
                                            succeeded = DirUtils.removeLoadedJar( deletionPoint , svcJar);
                                        } catch (Throwable _th)
                                        {
                                            th = _th;
                                        }
                                        if (!succeeded)
                                        {
                                            String s = (th == null) ? "" : " : " +  th.toString();
                                            System.err.println ( "AwsiConfigurator:>> failed to delete  " + svcJar
                                                    + " of undeployed service " + service.getQName() + s);
                                        }
                                    }
                                }
                            }
                         }
                     }
                   }
                   catch (Throwable th)
                   {
                      // Any failure while removing the jar is printed and ignored, so the service
                      // stays undeployed and the loop goes on.
                      System.out.println("====================");
                      System.out.println("AwsiConfigurator: ignoring failure of deleting undeployed service " + service.getQName());
                      th.printStackTrace(System.out);
                      System.out.println("====================");
                   }
                }
            }
        }


        // The edited configuration is listed again and reparsed; configureEngine applies the
        // reparsed deployment to the engine and deployToRegistry passes its entries into the
        // edited deployment.
        XMLProvider prov = new XMLProvider();
        prov.writeEngineConfig(engine);
        String configsXML = prov.getXmlConf();

        InputSource is = new InputSource(new StringReader(configsXML));
        WSDDDocument doc = null;
        WSDDDeployment newconf = null;
        doc = new WSDDDocument(XMLUtils.newDocument( is ) );
        newconf = doc.getDeployment();
        newconf.configureEngine( engine );

        newconf.deployToRegistry( deployment );
    }


    /**
     * Rebuilds an Axis chain from a FlowConfiguration: a null configuration returns null;
     * otherwise the given chain, or a new instance of WSDDChainType when none is given, is emptied
     * of handlers and refilled with one WSDDHandler per configured handler, taking the flow's
     * parameters as its options. WSDDChainType needs a public no-argument constructor for
     * newInstance.
     */
    protected WSDDChain proceedFlow(FlowConfiguration configFlow, WSDDChain axisFlow, Class WSDDChainType)
            throws Exception
    {
        if (configFlow == null)
        {
            return null;
        }
        if (axisFlow == null)
        {
            axisFlow = (WSDDChain)WSDDChainType.newInstance();
        }

        // Handlers are copied into a separate list first, so removing them does not alter the
        // collection being walked.
        ArrayList handlersToDelete = new ArrayList(axisFlow.getHandlers());
        for (int i=0; i<handlersToDelete.size(); i++) {
            WSDDHandler h = (WSDDHandler) handlersToDelete.get(i);
            axisFlow.removeHandler(h);
        }

        if (configFlow != null)
        {
            Hashtable inflowOpts = ParameterConfiguration.retrieveParams( configFlow.getParameters() );
            axisFlow.setOptionsHashtable( inflowOpts );

            HandlerConfiguration[] handlersConf = configFlow.getHandlers();
            int handlersConflen = (handlersConf == null) ? 0 : handlersConf.length;
            for (int i=0; i<handlersConflen; i++)
            {
                WSDDHandler hd = new WSDDHandler();
                HandlerConfiguration handlerConfiguration = handlersConf[i];
                String hndlName = handlerConfiguration.getName();
                // Name and type are set only when given; the type string is parsed with
                // QName.valueOf, which reads the form written by QName.toString in
                // proceeedHandler.
                if (hndlName != null)
                {
                    hd.setName( hndlName );
                }
                String hndlType = handlerConfiguration.getType();
                if (hndlType != null)
                {
                    hd.setType( QName.valueOf(hndlType) );
                }
                Hashtable opts = ParameterConfiguration.retrieveParams( handlerConfiguration.getParameters() );
                hd.setOptionsHashtable( opts );
                axisFlow.addHandler( hd );
            }
        }
        else
        {
            axisFlow.setOptionsHashtable( new Hashtable() );
        }
        return axisFlow;
    }

    /**
     * Reads an Axis chain into a FlowConfiguration holding the chain's parameters and one
     * HandlerConfiguration per handler, in order; a null chain gives null, and a chain without
     * handlers gives an empty array.
     */
    protected FlowConfiguration proceedFlow(WSDDChain flow)
            throws Exception{
        if (flow == null)
        {
            return null;
        }
        ParameterConfiguration[] flowparams = ParameterConfiguration.retrieveParams( flow.getParametersTable() );
        Vector handlersVec = flow.getHandlers();
        int vecLen = (handlersVec == null) ? 0 : handlersVec.size();
        HandlerConfiguration[] handlers = new HandlerConfiguration[vecLen];
        int handlerslen = (handlers == null) ? 0 : handlers.length;
        for (int i=0; i<handlerslen; i++)
        {
            WSDDHandler wsddHandler = (WSDDHandler)handlersVec.elementAt(i);
            handlers[i] = proceeedHandler( wsddHandler );
        }

        FlowConfiguration svcReqFlow = new FlowConfiguration();
        svcReqFlow.setParameters( flowparams );
        svcReqFlow.setHandlers( handlers );
        return svcReqFlow;
    }

    /**
     * Copies a handler's QName, type and parameters, with QName and type as strings; a missing
     * QName or type is stored as null.
     */
    protected HandlerConfiguration proceeedHandler(WSDDHandler wsddHandler)
    {
        if (wsddHandler == null)
        {
            return null;
        }
        HandlerConfiguration handlerConf = new HandlerConfiguration();
        String name = (wsddHandler.getQName() != null) ? wsddHandler.getQName().toString() : null;
        handlerConf.setName( name );
        String type = (wsddHandler.getType() != null) ? wsddHandler.getType().toString() : null;
        handlerConf.setType( type );
        Map handlerOpts = wsddHandler.getParametersTable();
        ParameterConfiguration[] parConf = ParameterConfiguration.retrieveParams( handlerOpts );
        handlerConf.setParameters( parConf );
        return handlerConf;
    }

    /**
     * Runs the transformations in the reading direction, then drops flows carrying neither
     * handlers nor parameters, so an unused flow appears as null rather than an empty bean.
     */
    protected void convertToPresentable(ServiceConfiguration service)
            throws Exception
    {
        runTransformations(service, true);

        FlowConfiguration inflow = service.getInputFlow();
        if (mayBeNullified(inflow))
        {
            service.setInputFlow( null );
        }
        FlowConfiguration outflow = service.getOutputFlow();
        if (mayBeNullified(outflow))
        {
            service.setOutputFlow( null );
        }
    }

    /**
     * True for null or for a flow whose handler and parameter arrays are both null or empty; a
     * flow with zero handlers and one parameter, for example, is kept.
     */
    protected boolean mayBeNullified(FlowConfiguration flow)
    {
        if (flow == null)
        {
            return true;
        }

        HandlerConfiguration[] handlers = flow.getHandlers();
        ParameterConfiguration[] params = flow.getParameters();

        boolean res = ((handlers == null || handlers.length == 0)
            && (params == null || params.length == 0));

        return res;
    }



    /**
     * Runs the transformations in the writing direction; unlike convertToPresentable it leaves
     * empty flows in place.
     */
    protected void convertToSaveable(ServiceConfiguration service)
            throws Exception
    {
        runTransformations(service, false);
    }


    /**
     * Introspects the service's actual class, so a subclass's extra properties count, and calls
     * the registered transformation for each property that has one; a null service is a no-op.
     * isinput true calls convertToInternal, false calls convertToSaveable.
     */
    protected void runTransformations(ServiceConfiguration service, boolean isinput)
            throws Exception
    {

        if (service == null)
        {
            return;
        }

        BeanInfo configInfo = Introspector.getBeanInfo(service.getClass(), Object.class);

        PropertyDescriptor[] flowConfDescrs = configInfo.getPropertyDescriptors();
        int flowConfDescrslen = (flowConfDescrs == null) ? 0 : flowConfDescrs.length;
        for (int i=0; i<flowConfDescrslen; i++)
        {
            PropertyDescriptor flowConfDescr = flowConfDescrs[i];
            ServiceConfigurationTransformation transformation = getTransformation( flowConfDescr );
            if (transformation != null)
            {
                if (isinput)
                {
                    transformation.convertToInternal( service );
                }
                else
                {
                    transformation.convertToSaveable( service );
                }
            }
        }
    }

    /**
     * Another example: a property addressing of type AddressingConfiguration gives
     * mellano.awsi.tools.configuration.addons.addressing.AddressingConfiguration/addressing.
     */
    protected String getPropertyDescriptorKey(PropertyDescriptor descriptor)
    {
        Class propType = descriptor.getPropertyType();
        String name = descriptor.getName();
        String K = propType.getName() + "/" + name;
        return K;
    }

    protected ServiceConfigurationTransformation getTransformation(PropertyDescriptor descriptor)
    {
        if (descriptor == null)
        {
            return null;
        }

        String K = getPropertyDescriptorKey( descriptor );
        // Null when no transformation was registered in init for this property's type and name.
        ServiceConfigurationTransformation tr = (ServiceConfigurationTransformation)transformations.get(K);

        return tr;
    }


    /**
     * Used here only to capture the engine's configuration as an XML string in xmlConf.
     */
    protected class XMLProvider extends XMLStringProvider
    {
        protected String xmlConf = null;

        public XMLProvider()
        {
            super("");
        }

        public String getXmlConf()
        {
            return xmlConf;
        }

        /**
         * Lists the engine configuration as a DOM through AdminProxy and serializes it into
         * xmlConf with a trailing newline; any failure is rethrown as a ConfigurationException and
         * leaves xmlConf unchanged.
         */
        public void writeEngineConfig(AxisEngine engine)
                throws ConfigurationException
        {
            try
            {
                StringWriter strW = new StringWriter();

                Document doc = AdminProxy.listConfig(engine);

                PrintWriter writer = new PrintWriter(strW);

                XMLUtils.DocumentToWriter (doc, writer) ;

                writer.println();

                // Closing flushes the PrintWriter so the StringWriter holds all output before
                // toString.
                writer.close();

                xmlConf = strW.toString();
            }
            catch (Exception e)
            {
                throw new ConfigurationException(e);
            }
        }
    }

}
