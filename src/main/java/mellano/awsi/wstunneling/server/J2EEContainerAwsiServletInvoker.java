package mellano.awsi.wstunneling.server;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.lifecycle.ConfigAwareComponentLifecycle;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * Implementation of AwsiServletInvoker working in J2EE container.
 * All benefits inherited from StandaloneAwsiServletInvoker. + some specific
 * e.g. uses existing and configured AWSI-servlet config in J2EE container (taken from ctx-root)
 * instead of a dummy servlet config.
 *
 * Thread that preforms Awsi servlet pre-initialization is started in init(ServletConfig), 
 * unless awsi.soapinvoker.preload.disable property is set to true. Configurations map 
 * contains a record for each config mapped to its context-root + "/services". The config 
 * is searched for the received context root; if none is found and configsMap size is 1 
 * the only available config is used. Because StandaloneAwsiServletInvoker (parent class) 
 * keeps initialized servlets in the static apps map, pre-initialized servlets are reused 
 * for next actual requests (_getAwsiServlet).
 *
 */
public class J2EEContainerAwsiServletInvoker 
  extends StandaloneAwsiServletInvoker
  implements ConfigAwareComponentLifecycle
{

	public static final String DISABLE_PRELOADING_PN = "awsi.soapinvoker.preload.disable";
    public static String GET_CONTEXTPATH_METHODNAME = "getContextPath";
    
    /**
     * This map is shared by all instances. Keys are the context path plus "/services", the same
     * key form StandaloneAwsiServletInvoker derives from a service path.
     */
    protected static ConcurrentHashMap<String, ServletConfig> configsMap =
            new ConcurrentHashMap<String, ServletConfig>();

    public J2EEContainerAwsiServletInvoker(){
		super();
	}

    public void init(ServletConfig config)
    {
        ServletContext ctx = config.getServletContext();
        String ctxpath = null;
        try {
            // This is called reflectively, so a ServletContext without getContextPath falls back
            // to defaultCtxRoot; any failure is swallowed.
            Method getContextPathMethod = ((Object) ctx).getClass().getMethod(GET_CONTEXTPATH_METHODNAME);
            ctxpath  = (String) getContextPathMethod.invoke(ctx);
        } catch(Throwable th){}
        if (ctxpath == null) {
            ctxpath = defaultCtxRoot();
        }

        // Example: "/app" gives "/app/services" and "/" gives "/services". A later init with the
        // same path replaces the config but not a servlet already cached.
        String withSvcs = ctxpath.endsWith("/") ?
                ctxpath + "services" : ctxpath + "/services";
        configsMap.put(withSvcs, config);

        Runnable initer = getServletPreloader(withSvcs);
        if (initer != null){
            // Preloading runs in the background at lower priority, so init returns at once.
            Thread th = new Thread(initer);
            th.setPriority(Thread.NORM_PRIORITY - 1);
            th.start();
        }


    }
    
    public void destroy()
    {
        
    }

    protected String defaultCtxRoot(){
        return "/";
    }


    @Override
    protected ServletConfig _getConfig(String root, String contextRoot)
    {
        String ctxRoot = contextRoot;
        if (ctxRoot == null)
            ctxRoot = defaultCtxRoot();

        // A key without a leading slash, e.g. "app/services", is retried as "/app/services". If it
        // is still absent and exactly one config is registered, that config serves every path.
        ServletConfig cfg = configsMap.get(ctxRoot);
        if (cfg == null && !ctxRoot.startsWith("/"))
            cfg = configsMap.get("/"+ctxRoot);
        if (cfg == null && configsMap.size() == 1)
            cfg = (ServletConfig) configsMap.values().toArray(new ServletConfig[1])[0];
        return cfg;
		
    }


		// get servlet initer to prefetch the servlet for ctxPath, so real requests will go fast
	protected Runnable getServletPreloader(final String ctxPath){
		// ctxPath is already a key, hence parsed=true. A failed preload caches nothing, so the
		// first real request tries again.
		if (AWSIProperties.getBoolean(DISABLE_PRELOADING_PN))
			return null;

		return new Runnable(){
			public void run(){
				System.out.println(getClass().getSimpleName() + ": starting prealoading for : " + ctxPath);
				try {
							 	_getAwsiServlet(ctxPath, true);
					System.out.println(getClass().getSimpleName() + ": finished prealoading for : " + ctxPath);
				} catch (Throwable th){
					System.out.println(getClass().getSimpleName() + ": failed prealoading for : " + ctxPath);
				}
			}
		};
	}


}
