/*
 * Checked exception that carries only a message text, with no cause.
 */
package mellano.awsi.generator;

public class ParametersValidationException extends Exception {

	public ParametersValidationException(String msg) {
		super(msg);
	}
}
