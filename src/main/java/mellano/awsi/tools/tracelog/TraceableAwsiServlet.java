/*
 * Times every POST to the console servlet. A new LogContext is bound to the request thread before
 * the superclass handles the request, and it is queued on the shared LogWriter afterwards.
 */
package mellano.awsi.tools.tracelog;

import mellano.awsi.tools.console.AwsiServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.utils.JavaUtils;

public class TraceableAwsiServlet extends AwsiServlet
{
   static LogWriter logWriter = null;

   /**
    * Runs once when the class loads. Failing to create or start the writer fails class
    * initialisation.
    */
   static //One writer per app
   {
      try
      {
         logWriter = new LogWriter();
         logWriter.start();
      }
      catch (Exception ex)
      {
         throw new RuntimeException(JavaUtils.stackToString(ex));
      }
   }

   public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
   {
      LogContext lctx = LogContext.createInstance();
      lctx.setStartProcessing(System.currentTimeMillis());
      LogContext.setThreadLogContext(lctx);

      try
      {
         super.doPost(req,res);
      }
      finally
      {
         // Inside finally, so requests that throw are logged too.
         lctx.setEndProcessing(System.currentTimeMillis());
         logWriter.addLog(lctx);
      }
   }
}
