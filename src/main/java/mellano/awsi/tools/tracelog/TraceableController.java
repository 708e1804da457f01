/*
 * Wraps another Controller and stamps the thread's LogContext around its calls. The request start
 * is stamped before the delegate's startRequest, the execution start and end around execute, and
 * the request end after the delegate's endRequest. The delegate class and an optional
 * OperationDataReader are chosen from configuration at construction.
 */
package mellano.awsi.tools.tracelog;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.common.Controller;
import mellano.awsi.common.DefaultController;
import mellano.awsi.common.Operation;

import org.apache.axis.utils.ClassUtils;

/**
 * Controller which traces execution time
 */
public class TraceableController extends Controller
{
   public static final String DELEGATE_CONTROLLER_PN = "awsi.tracelog.contoller";
   public static final String OPERATION_READER_PN = "awsi.tracelog.operation.reader";

   protected String DEFAULT_CONTROLLER()
   {
      return DefaultController.class.getName();
   }

   //No default class
   protected String DEFAULT_OPERATION_READER()
   {
      return null;
   }

   protected Controller delegate = null;
   protected OperationDataReader operationReader=null;

   /**
    * Both configured classes need no-argument constructors. Without the reader property, no reader
    * is used.
    */
   public TraceableController() throws Exception
   {
      String delegateClazz = AWSIProperties.getProperty(DELEGATE_CONTROLLER_PN);
      if(delegateClazz==null) delegateClazz = DEFAULT_CONTROLLER();
      delegate = (Controller)ClassUtils.forName(delegateClazz).newInstance();

      String opreader = AWSIProperties.getProperty(OPERATION_READER_PN);
      if(opreader==null) opreader = DEFAULT_OPERATION_READER();
      if(opreader!=null)
         operationReader = (OperationDataReader)ClassUtils.forName(opreader).newInstance();
   }

   /**
    * Expects a context already bound to the thread, as the traceable servlets do; otherwise this
    * throws NullPointerException before the delegate runs. The end time and the reader run even
    * when the delegate throws. The reader runs after endExecute, so its time falls in the
    * posthandle column.
    */
   public void execute(Operation operation) throws Exception
   {
      LogContext ctx = LogContext.getThreadLogContext();
      ctx.setOperationClass(operation.getClass());
      ctx.setStartExecute(System.currentTimeMillis());
      try
      {
         delegate.execute(operation);
      }
      finally
      {
         ctx.setEndExecute(System.currentTimeMillis());
         if(operationReader!=null)
         {
            operationReader.updateLogContext(operation,ctx);
         }
      }
   }

   public void startRequest(Operation operation) throws Exception
   {
      LogContext.getThreadLogContext().setStartRequest(System.currentTimeMillis());
      delegate.startRequest(operation);
   }

   /**
    * Stamped after the delegate returns, so the delegate's endRequest work also falls in the
    * posthandle column.
    */
   public void endRequest(Operation operation) throws Exception
   {
      delegate.endRequest(operation);
      LogContext.getThreadLogContext().setEndRequest(System.currentTimeMillis());
   }
}
