package mellano.awsi.tools.console;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.tools.monitor.TransformationPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Enumeration;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet/filter is a protector: it allows external access to 
 * all the filter-dependent resources from within the servlet scope
 * only if user has entered a user name and correct password;
 * otherwise it shows simple login page. Once the user has logged in,
 * the authentication cookie lets further requests through without
 * a new login.
 *  <br>
 * It has to be defined before the definition of the servlets
 * whose accesses it wants to protect. Apparently, any servlet pattern
 * is applicable to the filter its own mapping.
 * <br>
 * It has two main configuration parameters:
 * a) <b>awsi.console.login.xsl</b> - name of resource that is a 
 *    "presentation in filter" for login page.
 * b) <b>awsi.console.random.size</b> - size of (bytes)  of key, used 
 *    for the authentication coockie. Keep it in reasonable limits.
 * <br>
 * This example shows the definition of the security filter for 
 * taking care about <b>/services/*</b> resource:
 
   <filter>
      <filter-name>awsiFilter</filter-name>
      <display-name>awsiFilter</display-name>
      <description>Filter credentials</description>
      <filter-class>mellano.awsi.tools.console.BaseConsoleFilter</filter-class>
      <init-param>
         <param-name>awsi.console.login.xsl</param-name>
         <param-value>mellano/awsi/tools/console/filterlogin.xsl</param-value>
      </init-param>
      <init-param>
         <param-name>awsi.console.random.size</param-name>
         <param-value>101</param-value>
      </init-param>
  </filter>
  <filter-mapping>
      <filter-name>awsiFilter</filter-name>
      <url-pattern>/services/*</url-pattern>
   </filter-mapping>

 * <br>
 * For password checking the filter uses normal AWSI properties, 
 * where some properties have a key <b>j_password.</b><i>user</i>; the value of 
 * the property should provide a password, associated with a user.
 * If on any reason the required property is missing or has wrong value,
 * or user refuses to provide a password, the access is denied.   
 *
 */
public class BaseConsoleFilter implements Filter {

   /**
    * A key for fetching from "init" section the name of resource that
    * is used as an WebApp-specific login page;   the value is <b>awsi.console.login.xsl</b>
    */
   public static final String LOGIN_PAGE = "awsi.console.login.xsl";

   /**
    * A key for fetching from "init" section the value that defines the size
    * of keys for authentication; the value is <b>awsi.console.random.size</b>
    */
   public static final String RANDOM_SIZE = "awsi.console.random.size";

   /**
    * The name of the cookie that will be added to authenticated requests.
    * The value is <b>awsi.console.cookie</b>
    */
   public static final String AWSI_CONSOLE_FILTER_COOKIE =   "awsi.console.cookie";

   /**
    * The tag for the root of "login page in XSL" description tree;
    * the value is <b>filter_root</b> 
    */
   public static final String ROOT_TAG = "filter_root";

   /**
    * The tag for in description tree for the current HTTP request;
    * the value is <b>request</b> 
    */
   public static final String REQUEST_TAG =  "request";

   /**
    * The key for the request parameter that represents the user name, entering on login page;
    * the value is <b>j_username</b> 
    */
   public static final String USER_TAG =  "j_username";

   /**
    * The key for the request parameter that represents the password, entering on login page;
    * the value is <b>j_password</b> 
    */
   public static final String PASSWD_TAG =  "j_password";

   /**
    * The "presentation in XSL" compiled from the associated *.xsl file for login page.
    * Created in <b>init()</b> method, used in <b>doFilter()</b> method.
    */
   protected TransformationPool transformation = null;

   /**
    * The value of key, used for authentication;
    */
    protected BigInteger randomBI = null;

   /**
    * Just a constant: the default size in bytes of the key for authentication,
    */
    protected int DEFAUT_RANDOM_SIZE = 16;

   /**
    * Just a delimiter between user name and an invariant number, both crucial part 
    * of an authentication coockie.
    */
    protected char DELIMITER = '/';


   /**
    * Auto-called during initialization,
    * reads  "login page" and"key size" parameters,
    * constructs  <b>transformation</b>, <b>randomBI</b> and 
    * similar protected members.
    */
   public void init(FilterConfig filterConfig) throws ServletException {
      String loginPage = filterConfig.getInitParameter(LOGIN_PAGE); // get resource name
      InputStream is = filterConfig.getServletContext().getResourceAsStream(loginPage);  // get XSL description for a page
      try{ 
         transformation = new TransformationPool(is); // create pool of XSL processors
         } catch(Exception ex) {
         throw new ServletException(ex); 
         } finally {
         if(is != null) { try { is.close(); } catch(IOException ignored) { } }
         }

      // read key size (number of bytes in it)
      String rndSzStr = filterConfig.getInitParameter(RANDOM_SIZE); // key size (property)
      int size = DEFAUT_RANDOM_SIZE;
      try {
         size = Integer.parseInt(rndSzStr);
         } catch(Throwable th){
         // do nothing,leave default value
         }
	  SecureRandom sr = new SecureRandom();
	  sr.setSeed(sr.generateSeed(10));
      byte[] rnd = new byte[size];
      sr.nextBytes(rnd); 	  // generate value;
      randomBI = new BigInteger(rnd); // convert it to a number      
      }



   /**
    * Empty, needed for <b>Filter</b> protocol.
    */
   public void destroy() {
      }


   
   /**
    * Real workhorse: it is an essence of the <b>Filter</b> contract.
    * It first verifies the authentication cookie (a key with user name). 
    * If no required cookie found, it then checks is there a user name and 
    * password are entered, and if they present and correct then 
    * authentication cookie is generated, and this current 
    * request is re-applied again, now with corresponding authentication cookie.
    * <br>
    * If user name and password are not entered, then a login page 
    * is generated, and user    is requested to provide his name and password. 
    *    
    */
   public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) 
      throws ServletException, IOException {

      HttpServletRequest request = (HttpServletRequest)servletRequest;
      HttpServletResponse response = (HttpServletResponse)servletResponse;
      // Make sure all responses are no caching !
      response.addHeader("Cache-Control", "no-cache");

	  // Check for the authentication cookie
      Cookie[] cooks = request.getCookies();
      Cookie kuka = null;
      int len = cooks == null ? 0 : cooks.length;
      for(int i = 0; i < len && kuka == null ; i++) {        
          if(AWSI_CONSOLE_FILTER_COOKIE.equals(cooks[i].getName()) && checkCookie(cooks[i])) { kuka = cooks[i]; }
      }

	  if(kuka != null) {
	   filterChain.doFilter(servletRequest, servletResponse);
	   return; // for OK case cooks will left unmodified;
	  }
	   
      if(checkUserPassword(request)) { // check all the rest;
         kuka = createCookie(request); // create authentication cookie
         response.addCookie(kuka); // and attach it to response
         String s = prepareRedirectURL(request); // create URL appropriate to the original request
         response.sendRedirect(s); // order to redirect
         return; // should not do anything more
	  }

	  // Otherwise show the login page
	  // Create descriptor of the login page 
	  String xmldescr = makeDescription(request);
	  // convert XSL to login HTML page
	  String html = "";
	  try {
         html = transformation.transform(xmldescr);
         } catch(Exception ex) {
		 throw new ServletException(ex);
		 }

	  PrintWriter pw = response.getWriter();
	  pw.println(html);
	  pw.flush();

      
	  } // end doFilter();


   /**
    * Creates some "hybrid" URL combining certain properties 
    * of session and current HTTP request, plus all parameters of request,
    * with exception of parameters "j_username" and "j_password".
    */
   protected String prepareRedirectURL(HttpServletRequest request) {
      StringBuffer sb = new StringBuffer(request.getRequestURL().toString()).append("?");
      Enumeration e = request.getParameterNames();
      while(e.hasMoreElements()) {
         String name = (String)e.nextElement();
         if(USER_TAG.equals(name) || PASSWD_TAG.equals(name)) { continue; }
         String[] vals = request.getParameterValues(name);
         int valslen = vals == null ? 0 : vals.length;
         for(int i = 0; i < valslen; i++) {
            String val = vals[i];
            if(  val == null ) { val = ""; }
            sb.append(encodeParam(name)).append('=').append(encodeParam(val)).append('&');
         }
      }
      String s = sb.toString();
      return s;
   }


   /**
    * Checks the correctness of an authentication cookie.
    * The authentication coockie is a pair of values in a form <b>"user/long number"</b>. 
    * <b>User</b> is the name of user, and the <b>long number</b> is the HMAC-SHA256 of
    * the user name keyed by <b>ABC</b>, a fixed, random number (its size is defined by 
    * <i>awsi.console.random.size</i> ). Note that this fixed value is computed only once at 
    * the time of initialization of the filter,  and remains the same during the
    * lifetime of the filter.
    *<br>
    * The keyed value avoids any need to support additional
    * server-side session-dependent storages.   
    * 
    */
   protected boolean checkCookie(Cookie cookie) {
      if(cookie == null) { return false; }
      String value = cookie.getValue();
      if(  value == null || value.length() == 0) { return false; }
      int inx = value.lastIndexOf(DELIMITER);
      if( inx == -1 ) { return false; }
      String name = value.substring(0,inx);
      String decimal = value.substring(inx+1);
      String expected = computeNameMac(name); // make coded value for check
      boolean res = MessageDigest.isEqual(expected.getBytes(), decimal.getBytes()); // check 
      return res;
   }

   /**
    * Computes the keyed HMAC-SHA256 of a user name as a decimal number.
    */
   private String computeNameMac(String name) {
      try {
         Mac mac = Mac.getInstance("HmacSHA256");
         mac.init(new SecretKeySpec(randomBI.toByteArray(), "HmacSHA256"));
         byte[] digest = mac.doFinal(name.getBytes("UTF-8"));
         return new BigInteger(1, digest).toString();
      } catch(Exception ex) {
         throw new RuntimeException(ex);
      }
   }
      

   /**
    * Checks the parameters "j_username" and "j_password"
    * passed in a request: the conclusion is positive only if
    * both user name and password are entered,  the password
    * stored for a given use, and this stored  
    * password equals to one received in a request.
    */
   protected boolean checkUserPassword(HttpServletRequest request) {
      String user = getUser(request);
      if( user == null ) { return false; }
      String passwd = getPassword(request);
      if( passwd == null ) { return false; }
      String key = PASSWD_TAG + "." + user;
      String passw = AWSIProperties.getProperty(key);
      if( passw == null ) { return false; }
      boolean res = passw.equals(passwd);
      return res;
   }

   /** 
    * Just a convenience method, returning <b>j_username</b> field
    */
   protected String getUser(HttpServletRequest request) {
      String s[] = null;
         s = request.getParameterValues(USER_TAG);
      String user = s == null ? null : s.length == 0 ? null : s[0];
      return user;
   }

   /** 
    * Just a convenience method, returning <b>j_password</b> field
    */
   protected String getPassword(HttpServletRequest request) {
      String s[] = null;
         s = request.getParameterValues(PASSWD_TAG);
      String user = s == null ? null : s.length == 0 ? null : s[0];
      return user;
   }

   /**
    * Create authentication cookie for a given request. 
    */
   protected Cookie createCookie(HttpServletRequest request) {
      String val = createCoockieValue(request);
      Cookie kuka = new Cookie(AWSI_CONSOLE_FILTER_COOKIE, val);
      kuka.setPath(request.getContextPath());
      return kuka;
   }

   /**
    * Creates a string value for an authentication cookie for a given request. 
    * A coockie value has a form <b>"user/long number"</b>. 
    * See <b>checkCookie()</b>.
    */
   protected String createCoockieValue(HttpServletRequest request) {
      String user = getUser(request);
      String modeStr = computeNameMac(user); // make a keyed value;
      String kukaval = user + DELIMITER + modeStr; // conctat them with delimiter
      return kukaval;
   } 


   /**
    * Just a convenience method, that makes a BigInteger from the
    * bytes of a name.
    */
   protected BigInteger makeFromName(String name) {
      byte bytes[] = name.getBytes();
      BigInteger bg = new BigInteger(bytes);
      return bg;
   }

   /**
    * Generates a description of current request for login page;
    * will be further processed by the "presentation in XSL".
    */
   protected String makeDescription(HttpServletRequest request) {
	  StringBuffer sb = new StringBuffer();
	  sb.append("<").append(ROOT_TAG).append(">")
		.append("<").append(REQUEST_TAG).append(">")
		.append(org.apache.axis.utils.XMLUtils.xmlEncodeString(String.valueOf(request.getRequestURL())))
		.append("</").append(REQUEST_TAG).append(">")
		.append("</").append(ROOT_TAG).append(">");
	  return sb.toString();
	}

   /**
    * URL-encodes a request parameter name or value as UTF-8.
    */
   private static String encodeParam(String s) {
      try {
         return URLEncoder.encode(s, "UTF-8");
      } catch(UnsupportedEncodingException ex) {
         throw new RuntimeException(ex);
      }
   }
   

}
