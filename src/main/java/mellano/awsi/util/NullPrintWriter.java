package mellano.awsi.util;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A PrintWriter that writes nowhere. Used by the generators where a writer is required but its
 * output must be dropped (e.g. for classes that already exist in the classpath).
 */
public class NullPrintWriter extends PrintWriter {

    public NullPrintWriter() {
        super(new NullWriter());
    }

    /**
     * Writer that discards every character it gets.
     */
    private static class NullWriter extends Writer {

        public void write(int c) {
        }

        public void write(char[] cbuf, int off, int len) {
        }

        public void write(String str, int off, int len) {
        }

        public void flush() {
        }

        public void close() {
        }
    }
}
