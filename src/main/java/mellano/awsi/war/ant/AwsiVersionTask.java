/*
 * Sends only the general flags plus -version, with no command arguments.
 */
package mellano.awsi.war.ant;

public class AwsiVersionTask extends AbstractAWSITask{

	protected String[] commandArgs() {
		return new String[0];
	}

	protected String command() {
		return "-version";
	}
}
