/*
 * Checked exception type with no fields, messages or constructors of its own.
 */
package mellano.awsi.tools.monitor.localinvoker;

public class ArgumentInstantiationException extends Exception {
}
