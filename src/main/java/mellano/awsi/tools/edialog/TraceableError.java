/*
 * Wraps a Throwable as a tree node whose children are built eagerly in the constructor. The first
 * child is a nested TraceableError for the cause, when there is one, and the rest are text
 * wrappers for each stack frame. Wrapping the cause in another TraceableError makes the whole
 * cause chain recursive.
 */
package mellano.awsi.tools.edialog;

public class TraceableError {
	private Throwable throwable;
	private Object[] traceElements;
	
	private class TraceElement {
		String s;
		
		TraceElement(StackTraceElement ste) {
			s = String.valueOf(ste);
		}
		/**
		 * Identity equality keeps repeated frames with the same text distinct for tree index
		 * lookups.
		 */
		public boolean equals(Object obj) { return this==obj; }
		public String toString() { return s; }
	}
	
	/**
	 * Example: an exception with a cause and 3 frames gets an array of length 4, with the cause at
	 * index 0 and the frames at 1 to 3.
	 */
	public TraceableError(Throwable t) {
		throwable = t;
		Throwable cause = t.getCause();
		StackTraceElement[] tes = throwable.getStackTrace();
		int sz = tes.length;
		if (cause != null) sz++;
		traceElements = new Object[sz];
		int p = 0;
		if (cause != null) traceElements[p++] = new TraceableError(cause);
		for(int i=0; i<tes.length; i++) {
			traceElements[p ++] = new TraceElement(tes[i]);
		}
	}
	
	public Throwable getThrowable() { return throwable; }
	public Object[] getTraceElements() { return traceElements; }
	/**
	 * Returns the throwable's message, which may be null.
	 */
	public String toString() {
		return throwable.getMessage();
	}
}
