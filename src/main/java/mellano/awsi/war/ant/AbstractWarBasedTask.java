/*
 * Adds an optional war file attribute; the deploy tasks pass it to the runner as the -war
 * argument.
 */
package mellano.awsi.war.ant;

import java.io.File;

public abstract class AbstractWarBasedTask extends AbstractAWSITask {
    protected File awsiWar = null;
    
	public File getAwsiWar() {
		return awsiWar;
	}

	public void setAwsiWar(File awsiWar) {
		this.awsiWar = awsiWar;
	}
}
