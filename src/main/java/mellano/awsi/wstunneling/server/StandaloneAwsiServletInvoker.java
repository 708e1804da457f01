/*
 * Runs the tunneled request through a locally created AwsiServlet. innerInvokeRequest resolves a
 * servlet for the service path and calls its service method with the proxied request and response.
 * Servlets are cached in a static map shared by all instances and subclasses, keyed by application
 * root, and created lazily under a lock. The ServletConfig for a new servlet comes from
 * _getConfig, which subclasses may override to supply container configs.
 */
package mellano.awsi.wstunneling.server;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.tools.console.AwsiServlet;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * standalone implementation of AwsiServletInvoker. Can be used as default.
 * Simplification comes from mocking things like context info and servlet config,
 * and also from reusing already initialized AWSI servlets
 * 
 */
public class StandaloneAwsiServletInvoker 
  extends AwsiServletInvoker
{
    /**
     * Maps a normalized application root, always using forward slashes, to its initialized
     * servlet.
     */
    protected static ConcurrentMap<String, Servlet> apps=
             new ConcurrentHashMap<String, Servlet>();

    public StandaloneAwsiServletInvoker() {
      super();
    }


    protected void innerInvokeRequest(String svcUri,
                                      HttpServletRequest request,
                                      ServletResponse resp) throws Exception
    {
        Servlet srv = _getAwsiServlet(svcUri);
        srv.service(request, resp);
    }


    protected Servlet _getAwsiServlet(String svcPath) throws Exception{
        return _getAwsiServlet(svcPath, false);
    }
    
    /**
     * When parsed is false, the key is the parent of svcPath, e.g. "demo/services/Echo" becomes
     * "demo/services"; when true, svcPath is already the key.
     */
    protected Servlet _getAwsiServlet(String svcPath, boolean parsed) throws Exception{
        Servlet servlet = null;

        String key = svcPath;
        // parse service path if needed
        if (!parsed) {
          File fullAppPath = new File(svcPath);
          key = fullAppPath.getParent();                // get app root
        }

        // A path with no parent, such as "Echo", falls back to "/"; backslashes become slashes so
        // Windows-style paths share keys with Unix ones.
        if (key == null || "".equals(key))
          key = "/";
        key = key.replace('\\', '/');
        // get runtime servlet from the pool
        servlet = apps.get(key);
        // initialize new servlet if needed
        if (servlet == null)
        synchronized (apps)
        {
          // Re-checks inside the lock so two racing threads never both initialize a servlet. If
          // init throws, nothing is stored and the next call retries.
          servlet = apps.get(key);
          if (servlet == null)
          {
            String awsiRoot = AWSIProperties.getProperty("awsi.runtime.home");
            ServletConfig config = _getConfig(awsiRoot, key);
            if (config == null)
              throw new RemoteException("Illegal appPath: " + key);
            servlet = new AwsiServlet();
            servlet.init(config);
            apps.put(key, servlet);
          }
        }
        return servlet;

    }

    /**
     * Builds a config whose configuration name is the application key.
     */
    protected ServletConfig _getConfig(String root, String configurationName){
        return new DummyServletConfig(root, configurationName);

    }

  protected static class DummyServletConfig implements ServletConfig
  {
    protected String root = null;
    protected String configurationName = null;

    public DummyServletConfig(String root, String configurationName)
    {
      this.root = root;
      this.configurationName = configurationName;
    }

    public String getInitParameter(String name)
    {
        // Only "configuration.name" is answered; every other parameter is null.
        String value = "configuration.name".equals(name) ?
                configurationName : null;
        return value;
    }

    public Enumeration getInitParameterNames()
    {
      return new Vector<String>().elements();
    }


    /**
     * Returns a new surrogate on each call, so context attributes are not shared between calls.
     */
    public ServletContext getServletContext()
    { return new ServletContextSurrogate(root);
    }

    public String getServletName()
    { return "fakedServlet";
    }

  }

}
