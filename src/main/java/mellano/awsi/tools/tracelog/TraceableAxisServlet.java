/*
 * Times every POST handled by the Axis servlet. The context is created and bound to the thread
 * before AxisServlet.doPost, so code running on the same thread during the call finds it through
 * getThreadLogContext. It is queued for writing afterwards.
 */
package mellano.awsi.tools.tracelog;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.transport.http.AxisServlet;
import org.apache.axis.utils.JavaUtils;

/**
 * Axis servlet which traces performance
 */
public class TraceableAxisServlet extends AxisServlet
{
   static LogWriter logWriter = null;

   /**
    * This class keeps its own writer, separate from TraceableAwsiServlet's, and class
    * initialisation fails if it cannot be created or started.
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
         // Runs even when handling throws, so every request yields a log entry.
         lctx.setEndProcessing(System.currentTimeMillis());
         logWriter.addLog(lctx);
      }
   }

}
