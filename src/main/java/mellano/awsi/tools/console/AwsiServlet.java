/*
 * Extends the Axis servlet so that every servlet instance in one web-application context path
 * shares a single Axis engine, kept in a static map. Deployed jar libraries are served through an
 * in-memory file system and a replaced Axis default class loader. init runs under a global lock
 * and does full setup only for the first servlet of a context: it gathers jars from an optional
 * external root and from WEB-INF/awsi_deploy, installs the loader, optionally relocates the server
 * WSDD file, then creates the engine and initializes security. Requests run under a context loader
 * that combines the Axis default loader with the container's loader. POST bodies typed
 * application/ber are decoded and passed to a skeleton class named in the message; the service
 * listing is built as XML and rendered through an XSL pool.
 */
package mellano.awsi.tools.console;

import mellano.awsi.ber.BERConstructed;
import mellano.awsi.ber.BERException;
import mellano.awsi.ber.BERHelper;
import mellano.awsi.ber.BERMessage;
import mellano.awsi.ber.BERSkel;
import mellano.awsi.ber.BERString;
import mellano.awsi.common.AWSIProperties;
import mellano.awsi.generator.AWSITypeMapping;
import mellano.awsi.security.SecuritySystem;
import mellano.awsi.tools.monitor.TransformationPool;
import mellano.awsi.tools.monitor.localinvoker.TagConstants;
import mellano.awsi.util.ClassLoaderKeeper;
import mellano.awsi.util.DependencyClassLoader;
import mellano.awsi.util.DirUtils;
import mellano.awsi.util.MultiparentClassLoader;
import mellano.awsi.util.SpecialHelpersClassLoader;
import mellano.awsi.util.memfs.FS;
import mellano.awsi.util.memfs.MemfsInstaller;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.TransformerException;

import org.apache.axis.AxisFault;
import org.apache.axis.AxisProperties;
import org.apache.axis.ConfigurationException;
import org.apache.axis.configuration.EngineConfigurationFactoryDefault;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.http.AxisServlet;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.JavaUtils;

public class AwsiServlet extends AxisServlet implements TagConstants {

	public static final String AWSI_SERVLET_XSL = "AwsiServlet.xsl";
	public static final String PROVIDER_ATTR = "provider", STYLE_ATTR = "style", ENCODING_ATTR = "encoding";
	public static final String CONFIGURATION_NAME = "configuration.name";
	
	/**
	 * Global lock shared by all instances, so the init-required check, the class-loader swap and
	 * engine creation for any context never interleave with another servlet's init in the same
	 * JVM.
	 */
	protected static final Object syncMonitor = new Object();
	/**
	 * Maps a context path, or "" when it is unknown, to that context's engine; a non-null entry
	 * means setup is done, and this class only ever adds entries.
	 */
	protected static final ConcurrentHashMap<String, AxisServer> awsiServletInitMap = new ConcurrentHashMap<String, AxisServer>();  

	/**
	 * Name of the method invoked reflectively on the ServletContext by getContextPath; it is
	 * public and non-final, so changing it redirects every lookup.
	 */
	public static String GET_CONTEXTPATH_METHODNAME = "getContextPath";
	
    private static final String PROP_DEBUG_BER = "mellano.awsi.ber.debug";
    /**
     * Read once at class load; when true, each BER request and response body is also written to a
     * file in the process working directory.
     */
    private static final boolean DEBUG_BER = AWSIProperties.getBoolean(PROP_DEBUG_BER);
    
    public static final String PROP_NO_AWSI_CL = "mellano.awsi.noAwsiClassLoader";
    /**
     * When true, the thread-loader wrapping in init, service and doGet is skipped and code runs
     * with the container's loader.
     */
    private static final boolean NO_AWSI_CL = AWSIProperties.getBoolean(PROP_NO_AWSI_CL);
    
	/**
	 * Stays null only if both the XSL pool and the fallback pool fail to construct.
	 */
	protected TransformationPool transformation = null;

	
	/**
	 * A stylesheet load failure is logged and replaced by a pool whose transform always returns a
	 * fixed error page, but a failure to install the AWSI type mapping is rethrown with its stack
	 * text, so the servlet cannot be created without it.
	 */
	public AwsiServlet() {
		try {
			this.transformation = createTransformationPool();	
		} catch(Throwable th) {
			System.err.println("Warning: failed to load transformation: " + th);
			th.printStackTrace();
			
			try {
				this.transformation = new TransformationPool(null) {

					/* (non-Javadoc)
					 * @see mellano.awsi.tools.monitor.TransformationPool#transform(java.lang.String)
					 */
					@Override
					public String transform(String indata)
							throws TransformerException {
						return "<html><br/><br/><br/><p align=center><font color=red><b>Transformation loading failed. See log for details</b></font></p></html>";
					}
				};	
			} catch(Throwable thh) {
			}
		}
        try {
        	AWSITypeMapping.installAsDefaultTypeMapping();
        } catch (Exception ex) {
        	ex.printStackTrace();
            throw new RuntimeException(JavaUtils.stackToString(ex));
        }		
	}

	/**
	 * Get the engine of the current context, creating and caching it on first use.
	 */
	public AxisServer getEngine() throws AxisFault {
		// The context path keys the engine map; null, returned when the reflective lookup fails,
		// is folded to "", so all such contexts share one entry.
		String contPath = getContextPath();
		if(contPath == null)
			contPath = "";
		
		AxisServer server = getContextEngine(contPath);
		// The first call for a context lets Axis build the engine and caches it; later calls from
		// any servlet instance in the same context get the cached one.
		if(server == null) {
			server = super.getEngine();
			setContextEngine(contPath, server);
		}
		return server;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.axis.transport.http.AxisServlet#init()
	 */
	public void init() throws ServletException {

		synchronized (syncMonitor) {
			// Checked inside the lock, so only the first servlet of a context does full setup;
			// later ones only set the thread loader and the config property.
			boolean awsiInitRequired = isAwsiInitRequired();
			
			// Saved so the finally block can restore it, because initCtxServerConfig replaces the
			// thread's loader.
			ClassLoader currentCtxCl = Thread.currentThread().getContextClassLoader();
			try {		
				if(awsiInitRequired) {
				
					ArrayList<URL> allLibs = new ArrayList<URL>();

					
					String externalRoot = getExternalRoot();	// Get external installation root (in case we have one)

					// Canonicalized so the relative config path computed later compares like
					// paths; the directory is created when missing so the WSDD copy below has a
					// place to go.
					File externalRootDir = externalRoot == null ? null :new File(externalRoot).getCanonicalFile();
					if(externalRootDir != null) {
						
						if(!externalRootDir.exists())
							externalRootDir.mkdirs();
						
						// External jars are added first, so they come before the context's own
						// jars in the URL array given to the dependency loader.
						File dir = new File(externalRootDir, "WEB-INF/awsi_deploy");	// Extract external deploy libs

						URL [] libs = dirContent2URL(dir);
						int libsLen = libs == null ? 0 : libs.length;

						for(int i = 0; i < libsLen; i++)
							allLibs.add(libs[i]);					
					}

					ServletContext context = getServletConfig().getServletContext();	// Extract context deploy libs
					// This goes through the wrapped config from getServletConfig, so a null real
					// path falls back to resource and code-source lookups instead of reaching new
					// File(null).
					String deployPath = context.getRealPath("WEB-INF/awsi_deploy");
				
					File contextRootlibsDir = new File(deployPath);
					URL ctxLibs [] = dirContent2URL(contextRootlibsDir);
					
					int ctxLibsLen = ctxLibs == null ? 0 : ctxLibs.length;

					URL [] memURLs = null;
					
					for(int i = 0; i < ctxLibsLen; i++)
						allLibs.add(ctxLibs[i]);

					memURLs = new URL[allLibs.size()];
					
					// Called before the loop below, which builds URLs with the FS.protocol scheme.
					MemfsInstaller.install();
					
					for(int i = 0; i < memURLs.length; i++) {
						URL lib = allLibs.get(i);
						
						// Each library keeps its path but moves to the memfs scheme, e.g.
						// file:/opt/x/lib/a.jar becomes an FS.protocol URL with path
						// /opt/x/lib/a.jar; FS.keep receives the canonical file and its parent
						// directory.
						URL memfsURL = new URL(FS.protocol, "", lib.getPath());
						File path = new File(memfsURL.getPath()).getCanonicalFile();
						
						FS.keep(path, path.getParentFile());
						
						memURLs[i] = memfsURL;
					}					
					
					// Locked on the Axis ClassUtils class so reading the current default loader
					// and installing its replacement is one step for any code synchronizing on
					// that class.
					synchronized(org.apache.axis.utils.ClassUtils.class) {
						URLClassLoader awsiClassLoader = null;

						ClassLoader currUtilLoader = ClassUtils.getDefaultClassLoader();
						// The previous default loader is passed into the new
						// DependencyClassLoader, so each context's setup layers its loader on top
						// of whatever the earlier setup installed.
						awsiClassLoader = new SpecialHelpersClassLoader(new DependencyClassLoader(memURLs, currUtilLoader));
						ClassUtils.setDefaultClassLoader(awsiClassLoader);						
					}
					
					
					// Only with an external root is the server config moved there and
					// axis.ServerConfigFile pointed at it.
					if(externalRootDir != null) {
						
						// The local subclass exists only to hold the file name in its own field;
						// reading it through an instance yields server-config.wsdd.
						class fieldAccessorClass extends EngineConfigurationFactoryDefault {
							String configWSDD = "server-config.wsdd";
						};
						
						String configWSDDName = new fieldAccessorClass().configWSDD;
						
						String configWSDD = "WEB-INF/" + configWSDDName;
						
						File externalConfigWSDDFile = new File(externalRootDir, configWSDD);
						// An existing external config is never overwritten; a copy from the webapp
						// is tried first, and copy errors are only printed so the next fallback
						// can still run.
						if(!externalConfigWSDDFile.exists()) {
							
							String origWsdd = context.getRealPath(configWSDD);
							if(origWsdd != null) {
								File origWsddFile = new File(origWsdd);
								if(origWsddFile.exists()) {
									try {
										DirUtils.copyFile(origWsddFile, externalConfigWSDDFile);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
						
						// Second fallback: the file is looked up as a context resource, then next
						// to the AxisServer class, and is copied only when the URL's file part
						// names an existing file on disk, so a URL into a jar is skipped.
						if(!externalConfigWSDDFile.exists()) {
														
							URL url = context.getResource("/" + configWSDD);
							if(url == null)
								url = AxisServer.class.getResource(configWSDDName);
							
							if(url != null && new File(url.getFile()).exists()) {
								log.warn("Extracting configuration file: " + url.toExternalForm());
								InputStream is = url.openStream();
								if(is != null) {
									externalConfigWSDDFile.getParentFile().mkdirs();
									
									OutputStream os = new BufferedOutputStream(new FileOutputStream(externalConfigWSDDFile));
									
									for(int ch = is.read(); ch != -1; ch = is.read()) 
										os.write(ch);
									
									os.flush();
									
									os.close();
									is.close();
								} else {
									log.warn("Failed tor ead from : " + url.toExternalForm());
								}
							}
						} 

						// When every source failed, only the parent directory is created and Axis
						// is still pointed at the missing file.
						if(!externalConfigWSDDFile.exists()) {
							log.warn("Failed access for obtain : " + configWSDDName);
							externalConfigWSDDFile.getParentFile().mkdirs();
						}
						
						String webinfPath = context.getRealPath("WEB-INF/");
						
						// The property is stored relative to the webapp's WEB-INF directory and
						// copied into AxisProperties by initCtxServerConfig before the engine is
						// built.
						String relativePath = DirUtils.getRelativePath(new File(webinfPath).getCanonicalFile(), externalConfigWSDDFile);
						
						AWSIProperties.setProperty("axis.ServerConfigFile", relativePath);
					}
					
					// Must run before getEngine so the engine is built under the combined loader
					// and with the relocated config path.
					initCtxServerConfig(currentCtxCl);

					// getEngine creates and caches this context's engine, which makes later
					// isAwsiInitRequired calls return false; security is initialized once on it.
					SecuritySystem.initServer(getEngine());
					
				} else {
					// Later servlets in an already set-up context still need the thread loader and
					// the config property before super.init.
					initCtxServerConfig(currentCtxCl);
				}
				
				// Runs with the combined loader still set; an engine lookup here returns the
				// cached engine for this context.
				super.init();
			} catch(Throwable th) {
				// Every failure, including I/O errors from path handling, is reported as a
				// ServletException.
				throw new ServletException(th);
			} finally {
				Thread.currentThread().setContextClassLoader(currentCtxCl);
			}
		}
	}
	
	/**
	 * Check if AWSI (re)initialization is required for the current context.
	 * Default implementation is to allow one (initial) AWSI initialization per-context.
	 * 
	 * @return <B>true</B>(default) if initialization is required for the current context, <B>false</B> otherwise
	 */
	protected boolean isAwsiInitRequired() {
		
		String contextPath = getContextPath();
		if(contextPath == null)
			contextPath = "";
		
		// True only while no engine is cached for this context, which getEngine changes on its
		// first call.
		boolean awsiInitRequired = getContextEngine(contextPath) == null;

		return awsiInitRequired;
	}

	/**
	 * Unless disabled, sets a thread loader that searches the Axis default loader before the given
	 * one; in both cases copies axis.ServerConfigFile from AWSI properties to Axis properties when
	 * it is set.
	 */
	protected void initCtxServerConfig(ClassLoader currentCtxLoader) {
		
		if(!NO_AWSI_CL) {
			ClassLoader cl = new MultiparentClassLoader(new ClassLoader[] {
					ClassUtils.getDefaultClassLoader(),
					currentCtxLoader
				});
			
			Thread.currentThread().setContextClassLoader(cl);
		}

		String serverConfig = AWSIProperties.getProperty("axis.ServerConfigFile");
		if(serverConfig != null)
			AxisProperties.setProperty("axis.ServerConfigFile", serverConfig);
	}

	/**
	 * Returns file URLs for the .jar files directly inside dir, not in subdirectories; a missing
	 * dir gives an empty array, and a jar that cannot be turned into a URL is logged and skipped.
	 */
	protected URL [] dirContent2URL(File dir) throws IOException {
		dir = dir.getCanonicalFile();
		
		if(!dir.exists())
			return new URL[] {};
		
		File jars[] = dir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname != null && pathname.isFile() && pathname.getName().endsWith(".jar");
			}
		});
		
		// listFiles returns null on an I/O error or when dir is not a directory; that case is
		// treated as no jars.
		int jarsLen = jars == null ? 0 : jars.length;
		
		ArrayList jarsList = new ArrayList();
		
		for(int i = 0; i < jarsLen; i++) {
			try {
				jarsList.add(jars[i].toURL());	
			} catch(Throwable th) {
				System.err.println("---------------------------)");
				System.err.println("Failed to represent as URL jar: " + jars[i] + ":");
				th.printStackTrace();
				System.err.println("---------------------------)");
			}
		}
		
		URL [] res = new URL[jarsList.size()];
		jarsList.toArray(res);
		return res;
	}

    /*
     * Set up the context class loader for each request.
     */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Each request gets a fresh combined loader, default loader first; the container loader is
		// kept in ClassLoaderKeeper for the request, and both settings are restored in finally
		// even if the request throws.
		if(NO_AWSI_CL)
			super.service(request, response);
		else {
			ClassLoader ctxCL = Thread.currentThread().getContextClassLoader();
			
			try {
				ClassLoaderKeeper.setThreadClassLoader(ctxCL);
				ClassLoader cl = new MultiparentClassLoader(new ClassLoader[] {
						ClassUtils.getDefaultClassLoader(),
						ctxCL
					});
				
				Thread.currentThread().setContextClassLoader(cl);
				super.service(request, response);
			} finally {
				Thread.currentThread().setContextClassLoader(ctxCL);
				ClassLoaderKeeper.setThreadClassLoader(null);
			}
		}
	}

    /**
     * Process a POST request.  Could be SOAP or BER, so check and deal.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String contentType = request.getHeader("Content-Type");

        // Exact match only, so a header with parameters such as a charset, or in other letter
        // case, goes to the SOAP path.
        if ("application/ber".equals(contentType)) {
            serviceBer(request, response);
        } else {
            super.doPost(request, response);
        }
    }
    
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		if(NO_AWSI_CL)
			super.doGet(request, response);
		else {
			ClassLoader currCtxLoader = Thread.currentThread().getContextClassLoader();
			
			try {
				// Opposite order to service: the current thread loader is searched before the Axis
				// default loader.
				ClassLoader loader = new MultiparentClassLoader(new ClassLoader[] {
						currCtxLoader,
						ClassUtils.getDefaultClassLoader()
					});
				Thread.currentThread().setContextClassLoader(loader);
				
				super.doGet(request, response);
			} finally {
				Thread.currentThread().setContextClassLoader(currCtxLoader);
			}
		}
	}

    /**
     * Handle a BER encoded request.  We're expecting it to be a BERMessage.
     */
    protected void serviceBer(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The whole body is buffered before decoding; the message value must be a constructed
        // element whose child 0 is a string naming a BERSkel class and whose child 1 is the
        // argument passed to exchange.
        BERConstructed berobj = null;
        byte buf[] = null;
        String dbgPrefix = null;

        try {
            ServletInputStream sis = request.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            buf = new byte[4096];
            int len;

            while ((len = sis.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, len);
            }

            buf = baos.toByteArray();
            
            if(DEBUG_BER) {
	            dbgPrefix = request.getRequestURI();
	            // Debug file names use the last URI segment, e.g. /app/services/Calc gives
	            // Calc_request.ber and later Calc_response.ber.
	            int x = dbgPrefix.lastIndexOf('/');
	            if(x >= 0)
	            	dbgPrefix = dbgPrefix.substring(x + 1);
	            logMessage(dbgPrefix + "_request.ber", buf);
            }

            BERMessage bermsg = new BERMessage(buf, 0);
            berobj = (BERConstructed) bermsg.getValue();

            BERString berClassName = (BERString) berobj.getChild(0);
            String className = berClassName.getValue();
            // Loaded without static initialization through the thread loader set in service, so
            // skeletons in deployed jars are found; asSubclass throws ClassCastException for any
            // other type, caught below as error code 1.
            Class skelClass = Class.forName(className, false, Thread.currentThread().getContextClassLoader());
            BERSkel skel = (BERSkel) skelClass.asSubclass(BERSkel.class).newInstance();

            berobj = skel.exchange((BERConstructed) berobj.getChild(1));
        } catch (BERException t) {
            t.printStackTrace();
            berobj = BERHelper.encodeError(2, t);
        } catch (Throwable t) {
            t.printStackTrace();
            berobj = BERHelper.encodeError(1, t);
        }

        ServletOutputStream sos = response.getOutputStream();
        // When the request path succeeded this is the skeleton's reply; otherwise it is the
        // encoded error.
        buf = berobj.serialize();
        
        if(DEBUG_BER)
        	logMessage(dbgPrefix + "_response.ber", buf);
        
        sos.write(buf);
    }

    /**
     * Write errors are swallowed so debug logging never changes the reply.
     */
    private void logMessage(String fileName, byte[] buf) {
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			fos.write(buf);
			fos.close();
		} catch(Throwable t) {			
		}
	}

	protected TransformationPool createTransformationPool() throws Exception {
		// Loads AwsiServlet.xsl relative to this class; subclasses can override this to use
		// another stylesheet.
		TransformationPool pool = new TransformationPool(AWSI_SERVLET_XSL, AwsiServlet.class);
		
		return pool;
	}

    /**
     * Write out the list of available services
     */
    protected void reportAvailableServices(HttpServletResponse response,
                                           PrintWriter writer,
                                           HttpServletRequest request)
    							throws ConfigurationException, AxisFault
    {
        response.setContentType("text/html");
        
        String html = null;
        
        // Any failure building or transforming the XML, including a null transformation, makes the
        // stack trace text the page body.
        try {
	        String xmldescr = serverDescription(request);
	                
	        html = transformation.transform(xmldescr);
	        
        } catch(Throwable th) {
        	StringWriter sw = new StringWriter();
        	PrintWriter pw = new PrintWriter(sw);
        	th.printStackTrace(pw);
        	pw.flush();
        	
        	html = sw.toString();
        }
        
        writer.println(html);
        
        writer.flush();
    }

	/**
	 * Builds an allservices root holding one service element per deployed service and one method
	 * element per operation; attributes come from the overridable serverAttributes,
	 * serviceAttributes and operationAttributes hooks.
	 */
	protected String serverDescription(HttpServletRequest request)
			throws ConfigurationException, AxisFault {
        String baseURL = getWebappBase(request) + "/";
        String svcBaseURL = baseURL + "services/";
        
        StringBuffer sb = new StringBuffer();
        sb.append("<").append("allservices").append(" ");
        
        Map rootAttrs = serverAttributes(getEngine(), baseURL);
        
        for(Iterator rootAttrIterator = rootAttrs.entrySet().iterator(); rootAttrIterator.hasNext(); ) {
        	Map.Entry entry = (Map.Entry) rootAttrIterator.next();
        	String name = (String) entry.getKey();
        	String val =  (String) entry.getValue();
        	sb.append(name).append("=\"").append(val).append("\" ");
        }
        
        sb.append(">");
        
        Iterator i = getEngine().getConfig().getDeployedServices();
        
        // Sorted by name ignoring case; because TreeSet treats a compare result of 0 as a
        // duplicate, services whose names differ only in case keep just the first added.
        SortedSet sortedServices = new TreeSet(new Comparator() {

            public int compare(Object o1, Object o2) {
                ServiceDesc d1 = (ServiceDesc) o1;
                ServiceDesc d2 = (ServiceDesc) o2;

                return d1.getName().compareToIgnoreCase(d2.getName());
            }
        });

        while (i.hasNext()) {
            sortedServices.add(i.next());
        }

        i = sortedServices.iterator();
        
        while (i.hasNext()) {
    		sb.append("<").append("service").append(" ");

            ServiceDesc sd = (ServiceDesc)i.next();
            
            Map svcAttrs = serviceAttributes(sd, svcBaseURL);
            
            for(Iterator svcAttrIterator = svcAttrs.entrySet().iterator(); svcAttrIterator.hasNext(); ) {
            	Map.Entry entry = (Map.Entry) svcAttrIterator.next();
            	String name = (String) entry.getKey();
            	String val =  (String) entry.getValue();
            	sb.append(name).append("=\"").append(val).append("\" ");
            }
            
            sb.append(" >");
            
            ArrayList operations = sd.getOperations();
            
            for(Iterator it = operations.iterator(); it.hasNext(); ) {
        		sb.append("<").append("method").append(" ");

        		OperationDesc desc = (OperationDesc) it.next();
        		
        		Map opAttrs = operationAttributes(desc);
        		
        		for(Iterator opAttrIterator = opAttrs.entrySet().iterator(); opAttrIterator.hasNext(); ) {
	            	Map.Entry entry = (Map.Entry) opAttrIterator.next();
	            	String name = (String) entry.getKey();
	            	String val =  (String) entry.getValue();
	            	sb.append(name).append("=\"").append(val).append("\" ");
	            }

        		sb.append("/>");
        	}
            
    		sb.append("</").append("service").append(">");
        }
        
        sb.append("</").append("allservices").append(">");
        
        String xmldescr = sb.toString();
        return xmldescr;
	}
    
    protected Map serverAttributes(AxisServer engine, String url) throws AxisFault, ConfigurationException {
        Map map = new HashMap();
        
        map.put("url", url);
        
        return map;
    }
    
    protected Map serviceAttributes(ServiceDesc sd, String baseURL) throws AxisFault, ConfigurationException {
        String name = sd.getName();
        String url = baseURL + name;
        String provider = sd.getStyle().getProvider().getLocalPart();
        String style = sd.getStyle().getName();
        String encoding = sd.getUse().getEncoding();
        
        // Null or empty encoding shows N/A; otherwise encoded and literal use become those short
        // words, and any other use keeps its encoding string.
        if ((encoding == null) || "".equals(encoding)) {
            encoding = "N/A";
        } else {
            if (Use.ENCODED.equals(sd.getUse())) {
                encoding = "encoded"; 
            } else if (Use.LITERAL.equals(sd.getUse())) {
                encoding = "literal";
            }
        }
        
        HashMap map = new HashMap();
        
        map.put("name", name);
        map.put("url", url);
        map.put(PROVIDER_ATTR, provider);
        map.put(STYLE_ATTR, style);
        map.put(ENCODING_ATTR, encoding);
        
        return map;
    }
    
    protected Map operationAttributes(OperationDesc desc) throws AxisFault, ConfigurationException {
        String opname = desc.getElementQName().getLocalPart();
        
        Map map = new HashMap();
        map.put("name", opname);
        
        return map;
    }

    /**
     * Keeps only the first value of each request parameter, passed through trim, which returns it
     * unchanged unless overridden.
     */
    protected Properties retrieveData(HttpServletRequest request) {
        Properties data = new Properties();
        
        for (Iterator paramIterator = request.getParameterMap().entrySet().iterator(); paramIterator.hasNext();) {
            Map.Entry entry = (Map.Entry) paramIterator.next();
            Object key = entry.getKey();
            Object val = ((Object[])entry.getValue())[0]; 
            
            data.put(key, trim(val));
        }
        
        return data;
    }
    
    protected Object trim(Object object) {
        return object;
    }

	protected String getExternalRoot() {
		// With init parameter configuration.name set to x, reads awsi.runtime.home.x and falls
		// back to awsi.runtime.home; without it only awsi.runtime.home is read, and null means no
		// external root.
		String confName = getServletConfig().getServletContext().getInitParameter(CONFIGURATION_NAME);
		String key = confName == null ? "awsi.runtime.home" : "awsi.runtime.home." + confName;
		
		String root = AWSIProperties.getProperty(key);
		
		if(root == null && !"awsi.runtime.home".equals(key)) {
			root = AWSIProperties.getProperty("awsi.runtime.home");
		}
		
		return root;
	}
	
	protected String getContextPath() {
		ServletContext ctx = getServletConfig().getServletContext();
		return getContextPath(ctx);
	}
	
	/**
	 * Invoked reflectively so it also runs where the ServletContext type lacks this method; any
	 * failure returns null, which callers map to "".
	 */
	protected static String getContextPath(ServletContext ctx) {
		String ctxpath = null;
		try {
			Method getContextPathMethod = ctx.getClass().getMethod(GET_CONTEXTPATH_METHODNAME);
			ctxpath = (String) getContextPathMethod.invoke(ctx);
			return ctxpath;
		} catch(Throwable th) { }
		
		return null;
	}

	protected static void setContextEngine(String ctxPath, AxisServer srv) {
		awsiServletInitMap.put(ctxPath, srv);
	}
	
	protected static AxisServer getContextEngine(String ctxPath) {
		return awsiServletInitMap.get(ctxPath);
	}
	
	/**
	 * Each call builds a new wrapper, and each getServletContext call on it builds a new proxy
	 * over the real context.
	 */
	public ServletConfig getServletConfig() {
		ServletConfig cfg = super.getServletConfig();
		
		ServletConfig proxyCfg = new ServletConfig() {			
			
			@Override
			public ServletContext getServletContext() {
				ServletContext ctx = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ServletContext.class} ,new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						ServletContext origCtx = cfg.getServletContext();
						String methodName = method.getName();
						// Both the plain and the servlet-name-prefixed engine attribute are
						// answered from the static map for get and set alike, so setAttribute
						// stores nothing and Axis always sees this context's cached engine, or
						// null before it exists.
						if(methodName.equals("getAttribute") || methodName.equals("setAttribute")) {
							String engineAttrKey = "AxisEngine";
							String servletEngineAttrKey = getServletName() + engineAttrKey;
							
							if(engineAttrKey.equals(args[0]) || servletEngineAttrKey.equals(args[0])) {
								String ctxPath = getContextPath(origCtx);
								if(ctxPath == null)
									ctxPath = "";
								return getContextEngine(ctxPath);
							}
						}
						
						// Every other method passes through to the real context unchanged.
						if(!method.getName().equals("getRealPath"))
							return method.invoke(origCtx, args);

						String arg = (String) args[0];
						String res = origCtx.getRealPath(arg);
						// First fallback: resolve as a resource with a leading slash added, e.g.
						// WEB-INF/awsi_deploy is looked up as /WEB-INF/awsi_deploy.
						if(res == null) {
							String urlStr = arg == null || arg.startsWith("/") ? arg : "/" + arg;
							try {
								URL resURL = origCtx.getResource(urlStr);
								if(resURL != null)
									res = resURL.getPath();
							} catch(Throwable th) {
							}
						}
						if(res == null) {			
					        // Second fallback: start from the code source of this handler's class,
					        // climb to the nearest WEB-INF ancestor and resolve arg under its
					        // parent, e.g. /srv/app/WEB-INF/classes/ gives
					        // /srv/app/WEB-INF/awsi_deploy; without such an ancestor arg is
					        // resolved under the start path itself.
					        ProtectionDomain dom = getClass().getProtectionDomain();
					        if(dom != null) {
					        	CodeSource source = dom.getCodeSource();
					        	if(source != null) {
					        		res = source.getLocation().getPath();
					        	}
					        }
					        
							if(res == null) {
								// Without a code source, the package resource URL is used: for a
								// jar URL the text before ! (after file:/) is taken; otherwise the
								// package part is trimmed by length, e.g.
								// mellano.awsi.tools.console. is 27 characters, cutting
								// .../classes/mellano/awsi/tools/console/ back to .../classes/.
								res = getClass().getResource("").getFile();							
								int index = res.indexOf('!');
								
								if(index != -1) {
									int start = 0;
									if(res.startsWith("file:/")) {
										start = "file:/".length();
									}
									
									res = res.substring(start, index);
								} else {
									String thisname = getClass().getName();
									int dotIndex = thisname.lastIndexOf('.');
									String pkg = thisname.substring(0, dotIndex + 1);
									res = res.substring(0, res.length() - pkg.length());
								}
							}
							File currJar = new File(res);
							
							File baseDir = currJar;
							// Starts from the parent, so the start path itself never counts, and
							// the name match ignores case.
							do {
								baseDir = baseDir.getParentFile();
							} while(baseDir != null && !baseDir.getName().equalsIgnoreCase("WEB-INF"));
							
							if(baseDir != null) {
								res = baseDir.getParentFile().getCanonicalPath();
							}
							
							File realPath = new File(res, arg);
							res = realPath.getAbsolutePath();
							
							return res;
						}
						
						return res;
					}
				});
				
				return ctx;
			}
			
			@Override
			public String getInitParameter(String string) {
				return cfg.getInitParameter(string);
			}
			
			@Override
			public Enumeration getInitParameterNames() {
				return cfg.getInitParameterNames();
			}
			
			@Override
			public String getServletName() {
				return cfg.getServletName();
			}
		};
		
		return proxyCfg;
	}
}
