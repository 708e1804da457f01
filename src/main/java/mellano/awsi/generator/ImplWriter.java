/*
 * One method that turns a property name into a String result.
 */
package mellano.awsi.generator;

public interface ImplWriter
{
	String writeGetTarget(String property);
}
