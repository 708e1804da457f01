/*
 * Collects timing data for one request as millisecond timestamps at each stage boundary. The
 * traceable servlets and controller record these, and they are later formatted into one tracelog
 * line. A context is bound to the handling thread through a ThreadLocal, so code deeper in the
 * same call finds it with getThreadLogContext without having it passed along. createInstance picks
 * the concrete class once from configuration, so a subclass can be substituted.
 */
package mellano.awsi.tools.tracelog;

import mellano.awsi.common.AWSIProperties;

import java.util.HashMap;
import java.util.Map;

import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.JavaUtils;

/**
 * Holds log context for one request
 */
public class LogContext
{
    //One instance per thread
    protected static ThreadLocal threadLog = new ThreadLocal();
    /**
     * Resolved on the first createInstance call and reused for every later instance.
     */
    protected static Class contextClass = null;

    public static final String LOGCONTEXT_CLASS_PN = "awsi.tracelog.context.class";

    public static LogContext getThreadLogContext()
    {
        return (LogContext)threadLog.get();
    }

    public static void setThreadLogContext(LogContext log)
    {
        threadLog.set(log);
    }

    /**
     * The configured class must be LogContext or a subclass with an accessible no-argument
     * constructor, and LogContext itself is used when the property is absent. Only threads that
     * see no class yet take the lock, and the second check inside it skips the lookup if another
     * thread has just done it. Any failure, including a bad class name or a failed cast, is
     * rethrown as a RuntimeException carrying the stack trace as text.
     */
    public static LogContext createInstance()
    {
        try
        {
            if(contextClass==null)
            {
                synchronized(LogContext.class)
                {
                    if(contextClass==null)
                    {
                        String ctxClazzName = AWSIProperties.getProperty(LOGCONTEXT_CLASS_PN);
                        if(ctxClazzName==null) ctxClazzName = LogContext.class.getName();
                        contextClass = ClassUtils.forName(ctxClazzName);
                    }
                }
            }
            LogContext ctx = (LogContext)contextClass.newInstance();
            return ctx;
        }
        catch(Exception ex)
        {
            throw new RuntimeException(JavaUtils.stackToString(ex));
        }
    }

    //----- Instance members
    protected long startProcessing = (-1L);
    /**
     * Each timestamp stays -1 until set, and LogContextFormat prints the resulting negative
     * durations as "-".
     */
    protected long endProcessing = (-1L);
    protected long startExecute = (-1L);
    protected long endExecute = (-1L);
    protected long startRequest = (-1L);
    protected long endRequest = (-1L);

    protected Class operationClass = null;
    /**
     * Free-form key/value pairs appended to the log line. The getter returns this live map, so an
     * OperationDataReader adds entries to it directly.
     */
    protected Map additionalData = new HashMap();


    public Class getOperationClass()
    {
        return operationClass;
    }

    public void setOperationClass(Class operationClass)
    {
        this.operationClass = operationClass;
    }

    public long getStartProcessing()
    {
        return startProcessing;
    }

    public void setStartProcessing(long startProcessing)
    {
        this.startProcessing = startProcessing;
    }

    public long getEndProcessing()
    {
        return endProcessing;
    }

    public void setEndProcessing(long endProcessing)
    {
        this.endProcessing = endProcessing;
    }

    public long getStartExecute()
    {
        return startExecute;
    }

    public void setStartExecute(long startExecute)
    {
        this.startExecute = startExecute;
    }

    public long getEndExecute()
    {
        return endExecute;
    }

    public void setEndExecute(long endExecute)
    {
        this.endExecute = endExecute;
    }

    public long getStartRequest()
    {
        return startRequest;
    }

    public void setStartRequest(long startRequest)
    {
        this.startRequest = startRequest;
    }

    public long getEndRequest()
    {
        return endRequest;
    }

    public void setEndRequest(long endRequest)
    {
        this.endRequest = endRequest;
    }

    public Map getAdditionalData()
    {
        return additionalData;
    }

    public void setAdditionalData(Map additionalData)
    {
        this.additionalData = additionalData;
    }
}
