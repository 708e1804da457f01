package mellano.awsi.wstunneling.server;

import mellano.awsi.wstunneling.TargetConnectionInvoker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * layer between the tunneled request and (real) AwsiServlet.
 * The request is passed to the servlet as a fake http request, the reply is collected from a fake response.
 */

public abstract  class AwsiServletInvoker
	implements	TargetConnectionInvoker
{

	public AwsiServletInvoker(){
		super();
	}
	
	
	/**
	 * The whole reply is buffered in memory. Only bytes written to the response output stream
	 * before innerInvokeRequest returns reach the returned stream, and an empty reply gives an
	 * empty stream.
	 */
	public InputStream invokeRequest(String svcURI, String soapAction,
			 Map<String,String> attributes, InputStream request) throws Exception{
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		HttpServletRequest req = createRequest(svcURI, soapAction, attributes, request);
		ServletResponse resp = createResponse(os);
		innerInvokeRequest(svcURI, req, resp);
		return new ByteArrayInputStream(os.toByteArray());
	}

	/**
	 * real "method", which do the actual "request"
	 * @param request standard servlet extremely simple implementation of request (see also prepareRequestProps)
	 * @param resp standard servlet response. Output stream from this response used as request result reply
	 */
	protected abstract void innerInvokeRequest(String svcUri, HttpServletRequest request, ServletResponse resp) throws Exception;

	// prepares fake request for aswi servlet
	protected HttpServletRequest createRequest(String svcURI,  String soapAction,
				Map<String,String> attributes, InputStream is) throws Exception{


		Map props = prepareRequestProps(svcURI, soapAction, attributes, is);
		HttpServletRequest reqProxy =
		 (HttpServletRequest) Proxy.newProxyInstance(this.getClass().getClassLoader(),
				 new Class [] {
					HttpServletRequest.class},
				 		new HttpRequestMethodsHandler(props));
		return reqProxy;
	}
	
	/**
	 * creates properties-map for fake http request. Properties names follow conventions.
	 * see HttpRequestMethodsHandler
	 *
	 * Default implementation uses some default values:
	 * <ul>
	 * <li> method POST</li>
	 * <li>scheme http</li>
	 *	<li>remoteAddr localhost</li>
	 *	<li> serverName localhost</li>
	 *	<li> serverPort 0</li>
	 *	<li> requestURI "/" followed by svcURI</li>
	 *	<li> requestURL "http://localhost/" followed by svcURI</li>
	 *	<li> pathInfo the base name of svcURI</li>
	 *	<li> contextPath - the parent of the parent of svcURI ("/" if there is none)</li>
	 *	<li> attributes all attributes of "attributes" prefixed by "header:" prefix: "header:attrName"</li>
	 * <li> header:SOAPAction will be taken from SOAPAction parameter (overrides the one given in attributes)</li>
	 * <li>inputstream taken from request param
	 * </ul>
	 */
	protected Map prepareRequestProps(String svcURI, String soapAction,
		Map<String,String> attributes, final InputStream is) throws Exception{

		Map<String,Object> map = new HashMap<String,Object>();

		// Keys are lower case because HttpRequestMethodsHandler lower-cases the getter name before
		// lookup, e.g. getRemoteAddr() reads "remoteaddr".
		map.put("method", "POST");
		map.put("scheme", "http");

		map.put("remoteaddr", "localhost");
		map.put("servername", "localhost");
		map.put("serverport", new Integer(0));

		// Example: svcURI "app/services/Svc" gives requesturi "/app/services/Svc", pathinfo "/Svc"
		// and contextpath "app". For "services/Svc" the grandparent is null, so contextpath is
		// "/".
		String path = svcURI;
		File fullpath = new File(path);
		map.put("requesturi", "/" + path);
		map.put("requesturl", "http://localhost/" + path);
		map.put("pathinfo", "/" + fullpath.getName());
		File ctxRoot = fullpath.getParentFile() != null ?
			fullpath.getParentFile().getParentFile() : null;
		String root = ctxRoot == null ? "/" : ctxRoot.getPath();
		// File uses the platform separator, so backslashes are turned back into URL slashes.
		root = root.replace('\\', '/');
		map.put("contextpath", root);
		
		// prepare header info
		Iterator<Map.Entry<String,String>> itr =
			attributes == null ? null :
				attributes.entrySet().iterator();
			
		// Null or blank names are skipped. A value of two double quotes stands for an explicit
		// empty value, and a null value is stored as null.
		while (itr != null && itr.hasNext()){
			Map.Entry<String,String> entry = itr.next();
			String name = entry.getKey();
			if (name == null)
				continue;
			name = name.trim();
			if ("".equals(name))
				continue;
		
			String val = entry.getValue();
			if (val != null) {
				val = val.trim();
				if ("\"\"".equals(val))
					val = "";
			}
			// The header name keeps its case, and the handler does not lower-case the argument, so
			// getHeader must use the same spelling.
			map.put("header:"+name, val);
		}
		// 	SOAPAction header
		 map.put("header:SOAPAction", soapAction);

		// InputStream wrapper
		ServletInputStream sis = new  ServletInputStream(){
			// Only the single-byte read is delegated; bulk reads go through the InputStream
			// default loop over read().
			public int read() throws java.io.IOException{
				return is.read();
			}
		};
		map.put("inputstream", sis);


		return map;
	}

	/**
	 * Simple implementation of properties-based fake http request
	 * property name is expected to follow convention:
	 * if property is parameterized then name consists of 2 parts separated by colon ":".
	 *
	 * General form:		propName[":"paramValue]
	 *
	 * Simple non-parameterized get method: (Object getXxxx()) where "xxx" is a property name case will be ignored e.g
	 * 	getXyz() -> target name:"xyz"
	 * 	isLocked() -> target name:"locked"
	 *
	 * Simple parameterized get method: (Object getXxxx(String param))  e.g.
	 * 	getVal("abc") -> target name: val:abc
	 */

	protected static class HttpRequestMethodsHandler
		implements InvocationHandler  {

		protected Map props = null;

		public HttpRequestMethodsHandler(Map props){
			this.props = props;
		}

		/**
		 * Methods not starting with get or is, including setters, return null and do nothing.
		 */
		public Object invoke(Object proxy,  Method  method,  Object[] args) throws Throwable {
			String name = method.getName();
			String propName = null;

			if (name.startsWith("get"))
				propName = name.substring(3).toLowerCase();
			else if  (name.startsWith("is"))
				propName = name.substring(2).toLowerCase();

			if (propName == null)
				return null;

			Object val = null;
			Class retType = method.getReturnType();
			// simple prop name
			if (args == null || args.length == 0){
				val = props.get(propName);
				if (val == null){
					if (retType == int.class || retType == Integer.class)
						val = new Integer(0);
					else if (retType == Enumeration.class)
						val = new Vector<Object>().elements();
				}
			}
			// parameterized prop name
			else if (args.length == 1 && args[0] != null
				&& args[0].getClass() == String.class) {
				String key = propName + ":" +  args[0];
				val = props.get(key);
			}

			return val;
		}
	}

	
	// creates dummy response to AWSI-servlet 
	protected HttpServletResponse createResponse(	final OutputStream os){

		InvocationHandler handler = new InvocationHandler(){
			public Object invoke(Object proxy,  Method  method,  Object[] args) throws Throwable {

				 Object value = null;
                 Class retType = method.getReturnType();
                 // Each call returns a new wrapper, and all of them write to the same buffer.
                 // getWriter returns null, so the reply must go through getOutputStream.
                 if ("getOutputStream".equals(method.getName())){
                     value = new ServletOutputStream(){
                            public void write(int b) throws IOException{
                                os.write(b);
                            }
                        };
				 }
                 else if (retType == int.class)
                     value = new Integer(0);
                 else if (retType == boolean.class)
                     value = Boolean.FALSE;
                 return value;
             }
		};
		HttpServletResponse response =
			(HttpServletResponse) Proxy.newProxyInstance(this.getClass().getClassLoader(),
				new Class[] {HttpServletResponse.class},	handler);
		return response;

	}
	
}
