/*
 * Serves requests whose path info ends in ".xsd" from class-path resources and passes every other
 * request down the filter chain. Unless the AWSI class-loader flag disables it, the lookup runs
 * with a temporary context class loader that has two parents: the thread's current loader and the
 * Axis default loader. handleXsdRequest reports whether it answered, and only an unanswered
 * request reaches the chain.
 */
package mellano.awsi.tools.console;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.util.MultiparentClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.utils.ClassUtils;

/** 
 *  An embedded filter that serves *.xsd resources found through the
 *  class-loader chain; unless disabled, the chain extends the default
 *  web application class-loader by an AWSI class-loader.
 *
 */
public class XSDFilter implements Filter {

   private static final String XSD_EXT = ".xsd";
   private static final String PATH_SEPERATOR = System.getProperty("file.seperator", "/");
   private static final String CONTENT_TEXT_XML = "text/xml";

   /**
    * Read once when the class loads, so later changes to the property have no effect on this
    * filter.
    */
   private static final boolean NO_AWSI_CL = AWSIProperties.getBoolean("mellano.awsi.noAwsiClassLoader");

   public void destroy() {
   }

   public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
      boolean handled;
      if (NO_AWSI_CL) {
         handled = handleXsdRequest((HttpServletRequest) request, (HttpServletResponse) response);
      } else {
         ClassLoader currCtxLoader = Thread.currentThread().getContextClassLoader();
         try {
            // The current context loader is listed first, ahead of the Axis default loader.
            ClassLoader cl = new MultiparentClassLoader(new ClassLoader[] { currCtxLoader, ClassUtils.getDefaultClassLoader() });
            Thread.currentThread().setContextClassLoader(cl);
            handled = handleXsdRequest((HttpServletRequest) request, (HttpServletResponse) response);
         } finally {
            // Restores the previous loader even if handling throws, so the request thread does not
            // keep the combined loader.
            Thread.currentThread().setContextClassLoader(currCtxLoader);
         }
      }
      if (!handled) {
         chain.doFilter(request, response);
      }

   }

   public void init(FilterConfig config) throws ServletException {
   }

   protected boolean handleXsdRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      String pathInfo = request.getPathInfo();
      // The extension check ignores case, so "A.XSD" matches too.
      if (pathInfo != null && pathInfo.toLowerCase().endsWith(XSD_EXT)) {
         // Class-loader resource names have no leading slash, so "/foo/a.xsd" becomes "foo/a.xsd".
         if (pathInfo.startsWith(PATH_SEPERATOR)) {
            pathInfo = pathInfo.substring(1);
         }
         InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(pathInfo);
         if (is == null) {
            pathInfo = pathInfo.replace(File.separator, PATH_SEPERATOR);
            is = Thread.currentThread().getContextClassLoader().getResourceAsStream(pathInfo);
         }
         // Last attempt looks under a "schemas" prefix, e.g. "schemas/foo/a.xsd".
         if (is == null) {
            is = Thread.currentThread().getContextClassLoader().getResourceAsStream("schemas" + PATH_SEPERATOR + pathInfo);
         }
         if (is != null) {
            response.setContentType(CONTENT_TEXT_XML);
            byte[] buf = new byte[1024];

            int c = 0;

            OutputStream outputStream = response.getOutputStream();

            try {
               // Copies in 1024-byte chunks until read returns -1 at end of stream.
               while ((c = is.read(buf)) > 0) {
                  outputStream.write(buf, 0, c);
               }
            } finally {
               is.close();
            }

         } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "Not found: " + pathInfo);
         }
         // Returns true even after a 404, so a missing schema never reaches the chain.
         return true;
      }
      return false;
   }

}
