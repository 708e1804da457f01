/*
 * Queues finished LogContext objects from request threads and writes them to a trace file from one
 * background thread. addLog appends to a synchronized vector. run snapshots the vector, formats
 * each entry with the configured Format plus a line separator, writes the batch, then removes
 * exactly the written entries, so entries added meanwhile wait for the next pass. With an empty
 * queue the thread flushes and sleeps for the configured delay, or, with a zero delay, until
 * addLog wakes it. The constructor opens the file and writes a two-line header, and nothing is
 * written until start is called.
 */
package mellano.awsi.tools.tracelog;

import mellano.awsi.AWSIVersion;
import mellano.awsi.common.AWSIProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.util.Date;
import java.util.Vector;

import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.JavaUtils;

/**
 * Writes logs into file
 */
public class LogWriter implements Runnable
{
   public static final String LOG_PN = "awsi.tracelog.file.name";
   public static final String SLEEP_PN = "awsi.tracelog.delay";
   public static final String FORMAT_PN = "awsi.tracelog.format.class";
   /**
    * The platform line separator, obtained from BufferedWriter.newLine. LogContextFormat uses it
    * to replace line breaks in values.
    */
   public static final String NEW_LINE;

   static
   {
      try
      {
         StringWriter sw = new StringWriter();
         BufferedWriter bf = new BufferedWriter(sw);
         bf.newLine();
         bf.flush();
         NEW_LINE = sw.toString();
      }
      catch (IOException iex)
      {
         throw new RuntimeException(JavaUtils.stackToString(iex));
      }
   }


   protected String DEFAULT_LOG_FILE()
   {
      //noinspection HardCodedStringLiteral
      return "awsi.tracelog";
   }

   /**
    * Delay in seconds, which the constructor multiplies by 1000 to get the wait in milliseconds.
    */
   protected long DEFAULT_DELAY()
   {
      return 1L;
   }

   protected String DEFAULT_FORMAT_CLASS()
   {
      return LogContextFormat.class.getName();
   }


   /**
    * Vector.removeRange is protected, and this subclass lets the writer thread call it. The call
    * runs under the vector's own monitor, which Vector's public methods such as add also lock, so
    * a batch removal and a concurrent addLog do not interleave.
    */
   protected class LocalVector extends Vector
   {
      protected void removeRange(int fromIndex, int toIndex)
      {
         synchronized (this)
         {
            super.removeRange(fromIndex, toIndex);
         }
      }
   }

   protected LocalVector waitingLogs = null;
   protected Writer logWriter = null;
   protected Object sleepAnchor = new Object();
   /**
    * Wait in milliseconds. Zero makes addLog wake the writer at once, and Object.wait(0) then
    * waits with no timeout until that notify.
    */
   protected long writerSleep = (-1L);
   /**
    * True until start is called and again after stop; run loops while it is false.
    */
   protected boolean stopped = true;
   protected Format logFormat = null;

   public LogWriter() throws Exception
   {
      //Initialize sleep interval:
      String sleepStr = AWSIProperties.getProperty(SLEEP_PN);
      // A non-numeric delay property makes the constructor throw NumberFormatException. A value of
      // "5" makes the thread poll every 5000 ms.
      writerSleep = 1000 * (sleepStr == null ? DEFAULT_DELAY() : Integer.parseInt(sleepStr));
      waitingLogs = new LocalVector();

      String formatClazzName = AWSIProperties.getProperty(FORMAT_PN);
      if(formatClazzName==null) formatClazzName = DEFAULT_FORMAT_CLASS();
      // The class must extend java.text.Format and have a no-argument constructor. Its toString
      // becomes the header's entry format line.
      logFormat = (Format)ClassUtils.forName(formatClazzName).newInstance();


      logWriter = createWriter();
      //noinspection HardCodedStringLiteral
      logWriter.write("#  Created at ");
      logWriter.write(new Date(System.currentTimeMillis()).toString());
      //noinspection HardCodedStringLiteral
      logWriter.write(" by ");
      logWriter.write(AWSIVersion.getVersionString());
      logWriter.write(NEW_LINE);
      logWriter.write("#  Entry format: ");
      logWriter.write(logFormat.toString());
      logWriter.write(NEW_LINE);
      logWriter.flush();
   }

   /**
    * Callable from any thread. With a nonzero delay the entry waits until the writer's current
    * sleep ends, so lines can lag by up to that delay.
    */
   public void addLog(LogContext log)
   {
      waitingLogs.add(log);
      if (writerSleep == 0L)
      {
         synchronized (sleepAnchor)
         {
            sleepAnchor.notifyAll();
         }
      }
   }

   public void start()
   {
      Thread th = new Thread(this);
      start(th);
   }

   /**
    * Refuses a thread that is already running, or a writer that has been started and not stopped.
    * The thread is a daemon, so it does not keep the JVM alive.
    */
   public void start(Thread th)
   {
      if(th.isAlive()) throw new RuntimeException("Thread already started");
      if(!stopped) throw new RuntimeException("LogWriter already started");

      stopped = false;
      th.setDaemon(true);
      th.setPriority(Thread.MIN_PRIORITY);
      th.start();
   }

   /**
    * Only sets the flag. The thread finishes its current batch or wait, then flushes and leaves
    * run.
    */
   public void stop()
   {
      stopped = true;
   }

   public void run()
   {
      FieldPosition nulPosition = new FieldPosition(0);
      while (!stopped)
      {
         int logslen = 0;
         try
         {
            if (waitingLogs.isEmpty())
            {
               logWriter.flush();
               //Sleep awhile:
               synchronized (sleepAnchor)
               {
                  try
                  {
                     // Checked again under the lock, as addLog notifies under it: with a zero
                     // delay an entry added meanwhile would otherwise wait for the next one.
                     if (waitingLogs.isEmpty())
                        sleepAnchor.wait(writerSleep);
                  }
                  catch (InterruptedException inex)
                  {
                     //Is ignored
                  }
                  // Returns to the loop test, so stop is noticed after each wait and a woken
                  // thread rechecks the queue.
                  continue;
               }
            }

            //+++ Save logs
            Object[] logs = waitingLogs.toArray();
            StringBuffer addedLogsSB = new StringBuffer();

            // logslen counts exactly the snapshot, so removeRange below drops only the entries
            // that were formatted and written.
            logslen = logs == null ? 0 : logs.length;
            for (int i = 0; i < logslen; i++)
            {
               LogContext log = (LogContext) logs[i];
               logFormat.format(log,addedLogsSB,nulPosition);
               addedLogsSB.append(NEW_LINE);
            }
            String s = addedLogsSB.toString();

            logWriter.write(s);
            waitingLogs.removeRange(0, logslen);
            //---
         }
         catch (Throwable th)
         {
            // On any failure the current batch is discarded. If the failure came before the
            // snapshot, logslen is still 0 and nothing is removed. The thread then waits one delay
            // before retrying, which keeps a persistent error from looping without pause.
            waitingLogs.removeRange(0, logslen);
            //noinspection HardCodedStringLiteral
            System.err.println("-----------------------------");
            //noinspection HardCodedStringLiteral
            System.err.println(getClass().getName()+":>> Ignorring failure: ");
            th.printStackTrace();
            //noinspection HardCodedStringLiteral
            System.err.println("-----------------------------");
            synchronized (sleepAnchor)
            {
               try
               {
                  sleepAnchor.wait(writerSleep);
               }
               catch (InterruptedException inex)
               {
                  //Is ignored
               }
            }
         }
      }

      //flush before exit
      try
      {
         // Pushes buffered lines to the file before the thread ends; errors here are ignored.
         logWriter.flush();
      }
      catch (Exception ex)
      {
         ;//do nothing
      }
   }


   /**
    * Prints the resolved path to standard output. FileWriter starts the file empty and uses the
    * platform default encoding.
    */
   protected Writer createWriter() throws IOException
   {
      File logF = createLogFile();
      //noinspection HardCodedStringLiteral,HardCodedStringLiteral
      System.out.println(" :: "+getClass().getName()+":>> Writing to tracelog "+logF.getCanonicalPath());
      Writer writer = new BufferedWriter(new FileWriter(logF));
      return writer;
   }

   /**
    * A new log goes to the configured name, or to the free numbered name if the existing file
    * cannot be moved. An existing file is moved to the first free
    * numbered name: if "awsi.tracelog" and "awsi.tracelog001" exist, the old log becomes
    * "awsi.tracelog002".
    */
   protected File createLogFile()
   {
      String fn = AWSIProperties.getProperty(LOG_PN);
      if (fn == null) fn = DEFAULT_LOG_FILE();
      File logF = new File(fn);
      File savedF = new File(fn);

      // Suffixes are zero-padded to three digits, so 1 becomes "001"; past 999 they simply grow
      // longer.
      DecimalFormat numformat = new DecimalFormat("000");
      int i = 1;

      while (savedF.exists())
      {
         //noinspection HardCodedStringLiteral
         savedF = new File(fn + numformat.format(i));
         i++;
      }

      // If the configured file does not exist, the loop never ran and savedF still equals logF, so
      // nothing is moved.
      if (!savedF.equals(logF))
      {
         //Move old file:
         if (!logF.renameTo(savedF)) return savedF;
      }
      return logF;
   }
}
