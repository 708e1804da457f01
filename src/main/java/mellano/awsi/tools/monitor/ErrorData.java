package mellano.awsi.tools.monitor;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Traffic data standing for a call that failed: the header holds the error text and the body its
 * stack trace. The end time is taken when the object is built.
 */
public class ErrorData extends TrafficData {

    public ErrorData(Throwable error) {
        super();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        error.printStackTrace(pw);
        pw.flush();
        init(String.valueOf(error), sw.toString());
        endTraffic();
    }
}
