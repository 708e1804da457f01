/*
 * Signals a required argument that was left empty, with a message naming the field.
 */
package mellano.awsi.tools.monitor.localinvoker;

public class NonnillableArgumentMissingException extends
		ArgumentInstantiationException {
	protected String argName = null;

	public NonnillableArgumentMissingException(String argName) {
		this.argName = argName;
	}

	public String getMessage() {
		return "mandatory field " + argName + " is missing";
	}

}
