/*
 * Turns a LogContext into one tab-separated tracelog line. The line holds the start date, the
 * operation's simple class name and six durations in milliseconds derived from the context's
 * timestamps, followed by each additional data entry as key='value'. Durations built on unset
 * timestamps come out as "-". toString returns the matching column header, which LogWriter writes
 * at the top of the file.
 */
package mellano.awsi.tools.tracelog;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.util.StringUtils;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Format for log context
 */
public class LogContextFormat extends Format
{
   public static final String DATE_FORMAT_PN = "awsi.tracelog.date.format";

   /**
    * Pattern used when the date format property is absent.
    */
   protected String DEFAULT_DATE_FORMAT = "MM.dd HH:mm:ss";

   protected SimpleDateFormat dateFormat = null;
   /**
    * Receives the date's field position, since the pos argument of format is not consulted.
    */
   protected FieldPosition nilPosition = new FieldPosition(0);

   public LogContextFormat()
   {
      String fmt = AWSIProperties.getProperty(DATE_FORMAT_PN);
      if(fmt==null) fmt = DEFAULT_DATE_FORMAT;
      dateFormat = new SimpleDateFormat(fmt);
   }

   /**
    * Throws NullPointerException on null and IllegalArgumentException naming the class for
    * anything other than a LogContext. The line is appended to toAppendTo, which is then returned.
    */
   public StringBuffer format(Object obj,
                              StringBuffer toAppendTo,
                              FieldPosition pos)
   {
      if(obj==null) throw new NullPointerException("NULL formatted object");
      if(!(obj instanceof LogContext)) throw new IllegalArgumentException(obj.getClass().getName());

      LogContext ctx = (LogContext)obj;
      dateFormat.format(new Date(ctx.getStartProcessing()),toAppendTo,nilPosition);
      toAppendTo.append(delimiter());

      String opClz;
      if(ctx.getOperationClass()!=null)
      {
         String s = ctx.getOperationClass().getName();
         // Keeps only the part after the last dot, so a.b.Op gives "Op". An undotted name stays
         // whole because lastIndexOf returns -1.
         opClz = s.substring(s.lastIndexOf('.')+1);
      }
      else
      {
         opClz = "-";
      }

      toAppendTo.append(opClz);

      //Total time:
      long totalval = ctx.getEndProcessing()-ctx.getStartProcessing();
      appendVal(toAppendTo,totalval);
      //Deserialization time:
      long deserval = ctx.getStartRequest()-ctx.getStartProcessing();
      appendVal(toAppendTo,deserval);
      //Prehandle time
      long prehandval = deserval<0 ? deserval : ctx.getStartExecute()-ctx.getStartRequest();
      // A negative stage carries its value into the next one, so after an unset timestamp the
      // later columns print "-". Example: startProcessing 1000, startRequest 1010, startExecute
      // 1015, endExecute 1100, endRequest 1105 and endProcessing 1120 give total 120,
      // deserialization 10, prehandle 5, execution 85, posthandle 5 and serialization 15. With
      // startRequest left at -1, deserialization is -1001 and the four following columns all print
      // "-".
      appendVal(toAppendTo,prehandval);
      //Execution time
      long execval = prehandval<0 ? prehandval : ctx.getEndExecute()-ctx.getStartExecute();
      appendVal(toAppendTo,execval);
      //Posthandle time
      long posthandval = execval<0 ? execval : ctx.getEndRequest()-ctx.getEndExecute();
      appendVal(toAppendTo,posthandval);
      //Serialization time:
      long serval = deserval<0 ? deserval : ctx.getEndProcessing()-ctx.getEndRequest();
      // Serialization checks only the deserialization value, not posthandle. It is computed from
      // endProcessing and endRequest whenever deserialization is non-negative.
      appendVal(toAppendTo,serval);

      //Additional items
      Map additionaldata = ctx.getAdditionalData();
      Iterator iterator= additionaldata.entrySet().iterator();
      while(iterator.hasNext())
      {
         Map.Entry entry = (Map.Entry)iterator.next();
         Object key = entry.getKey();
         Object val = entry.getValue();
         // Null values print as null. Line separators inside a value become spaces, so each
         // context stays on one line of the file.
         String strval = (val==null)?"null":val.toString();
         //noinspection HardCodedStringLiteral,HardCodedStringLiteral
         strval = StringUtils.replaceAll(strval,LogWriter.NEW_LINE," ");
         //noinspection HardCodedStringLiteral
         toAppendTo.append(delimiter()).append(key).append("='").append(strval).append('\'');
      }

      return toAppendTo;
   }

   public Object parseObject( String source, ParsePosition pos )
   {
      return null;
   }

   /**
    * Header describing the columns, which LogWriter writes into the file header.
    */
   public String toString()
   {
      return "<entry_date>\t<operation>\t<total>\t<deserialization>\t<request_prehandle>\t<executiion>\t<reqest_posthandle>\t<serialization>\t<app. additional data>";
   }

   //--------------
   protected String delimiter()
   {
      //noinspection HardCodedStringLiteral
      return "\t";
   }

   /**
    * Each value is preceded by a tab, so every duration starts its own column; negatives print
    * "-".
    */
   protected void appendVal(StringBuffer toAppendTo, long val)
   {
      toAppendTo.append(delimiter());
      if(val<0)
      {
         //noinspection HardCodedStringLiteral
         toAppendTo.append("-");
      }
      else
      {
         toAppendTo.append(val);
      }
   }
}
