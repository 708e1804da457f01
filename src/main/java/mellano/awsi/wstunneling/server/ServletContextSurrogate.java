/*
 * Provides an in-memory ServletContext for running the servlet outside a container. File paths
 * resolve against a root directory given at construction, attributes live in a per-instance map,
 * and getContext hands back the same instance. Every other query answers null, zero or an empty
 * enumeration, and the log methods discard their input.
 */
package mellano.awsi.wstunneling.server;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * simple implementation of ServletContext. Provides: <br>
 * <ul>
 * <li>simple implementation properties : real path and attributes
 * <li>real path is constructed as  absolute path of file with "root" part as parent
 * 	e.g for request "/demo/someFile.ext" and "root" "/c:/awsi" result path
 * 		would be "/c:/awsi/demo/someFile.ext"
 * <li>rest of the properties are mostly simple/trivial implementation
 * </ul>
 */
class ServletContextSurrogate implements ServletContext {

	/**
	 * Plain HashMap with no synchronization. DummyServletConfig builds a new surrogate on every
	 * getServletContext call, so attributes last only while the caller holds that instance.
	 */
	protected Map<String,Object> attrs  = new HashMap<String,Object>();
	protected String root = "/";
	
 public ServletContextSurrogate(String root){
	 this.root = root;
 }
 
/**
 * Resolves path as a child of root, e.g. root "/opt/awsi" and path "conf/a.xml" give
 * "/opt/awsi/conf/a.xml"; with a null root, File resolves path alone against the working
 * directory.
 */
public String getRealPath(String path){
	return new File(root, path).getAbsolutePath();
}

public Object getAttribute(String name){
	return attrs.get(name);
}


/**
 * Copies the key set first, so later attribute changes do not disturb an enumeration already
 * handed out.
 */
public Enumeration getAttributeNames(){
	return new Vector<String>(attrs.keySet()).elements();
}

public void removeAttribute(String name){
	attrs.remove(name);
}

public void setAttribute(String name, Object value){
	attrs.put(name, value);
}

/**
 * Every uriPath maps back to this same context; no cross-context lookup exists.
 */
public ServletContext getContext(String uriPath){
	return this;
}

/**
 * No init parameters are kept, so lookups always miss and the name enumeration below is empty.
 */
public String getInitParameter(String name){
      return null;
}

public Enumeration getInitParameterNames(){
return new Vector<Object>().elements();
}

public int getMajorVersion(){
	return 0;
}

public int getMinorVersion(){
	return 0;
}

public String getMimeType(String file){
	return null;
}

public RequestDispatcher getNamedDispatcher(String name){
	return null;
}

public RequestDispatcher getRequestDispatcher(String path){
	return null;
}


public URL getResource(String path)
		throws MalformedURLException{
	return null;
}

public InputStream getResourceAsStream(String path){
	return null;
}

public Set getResourcePaths(String path) {
	return null;
}

public String getServerInfo(){
	return null;
}

/**
 * All three log variants drop their message and throwable silently.
 */
public void log(Exception exception, String message){
	
}

public void log(String message){
	
}

public void log(String message, Throwable throwable){
	
}

public Servlet getServlet(String name) throws ServletException{
	return null;
}

public String getServletContextName(){
	return null;
}

public  Enumeration getServletNames(){
	return new Vector<String>().elements();
}

public Enumeration getServlets(){
	return new Vector<Object>().elements();
}

}
