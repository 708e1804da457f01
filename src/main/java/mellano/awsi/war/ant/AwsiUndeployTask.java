/*
 * Undeploy variant of the deploy task. It sends -undeploy, and a component path that does not
 * exist on disk is passed as its bare file name.
 */
package mellano.awsi.war.ant;

import java.io.File;

import org.apache.tools.ant.types.Path;

public class AwsiUndeployTask extends AwsiDeployTask{
	
	protected String command(){
		return "-undeploy";
	}
	
	/**
	 * Existing files keep their path as listed; a missing "lib/x.jar" is added as "x.jar".
	 */
	public void addConfiguredComponents(Path files){
		String[] jars = files.list();
		for (int i = 0, jarslen = jars == null ? 0 : jars.length; i < jarslen; i++){
			String jar = jars[i];
			File f = new File(jar);
			if (f.exists()){
				componentJars.add(jar);
			}
			else {
				componentJars.add(f.getName());
			}
		}
	}
}
