/*
 * Reuses every generation option of the parent task but sends -makeglobaldesc as the command.
 */
package mellano.awsi.war.ant;

public class AwsiGlobalDescriptorTask extends AwsiGenerationTask {
	protected String command(){
		return "-makeglobaldesc";
	}
}
