/*
 * Signals a numeric argument whose text did not parse, reporting both the value and the field
 * name.
 */
package mellano.awsi.tools.monitor.localinvoker;

public class NumericAgumentFormatException extends
		ArgumentInstantiationException {

	protected String argname = null;

	protected String errvalue = null;

	public NumericAgumentFormatException(String argname, String value) {
		this.argname = argname;
		errvalue = value;
	}

	public String getMessage() {
		return "Invalid value '" + errvalue + "' for numeric field " + argname;
	}

}
