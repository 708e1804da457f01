/*
 * Ant task for the -deploy command. commandArgs emits optional -war, -template and -schemaPath
 * pairs, followed by the component jar paths in the order they were added.
 */
package mellano.awsi.war.ant;

import java.io.File;
import java.util.ArrayList;

import org.apache.tools.ant.types.Path;

public class AwsiDeployTask extends AbstractWarBasedTask {
	/**
	 * Grows across several nested components elements and is never cleared, so every element's
	 * jars are passed on.
	 */
	protected java.util.ArrayList componentJars = new java.util.ArrayList();
	protected File deployTemplate = null;
    protected String schemaPath = null;
	
	protected String command(){
		return "-deploy";
	}
	
	/**
	 * Ant maps this setter to the deployTemplateFile attribute, even though the getter is named
	 * getDeployTemplate.
	 */
	public void setDeployTemplateFile(File template){
		deployTemplate = template;
	}
	
	public File getDeployTemplate(){
		return deployTemplate;
	}

	/**
	 * @param schemaPath The schema path, passed on as the -schemaPath argument.
	 */
	public void setSchemaPath(String schemaPath) {
		this.schemaPath = schemaPath;
	}
	
	/**
	 * @return the schema path
	 */
	public String getSchemaPath() {
		return schemaPath;
	}
	
	public void addConfiguredComponents(Path files){
		String[] jars = files.list();
		for (int i = 0, jarslen = jars == null ? 0 : jars.length; i < jarslen; i++){
			String jar = jars[i];
			componentJars.add(jar);
		}
	}

	/**
	 * Example: war w.war, no template, jars a.jar and b.jar give -war /abs/w.war a.jar b.jar.
	 */
	protected String[] commandArgs() {
		ArrayList args = new ArrayList();
		if (awsiWar != null){
			args.add("-war");
			args.add(awsiWar.getAbsolutePath());
		}
		if (deployTemplate != null){
			args.add("-template");
			args.add(deployTemplate.getAbsolutePath());
		}
		if (schemaPath != null){
		    args.add("-schemaPath");
            args.add(schemaPath);
		}
		args.addAll(this.componentJars);
		String[] s = new String[args.size()];
		args.toArray(s);
		return s;
	}
}
