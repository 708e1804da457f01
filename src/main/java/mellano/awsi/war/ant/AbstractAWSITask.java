/*
 * Base Ant task that builds a command line for AwsiWarRunner and calls its main in the same JVM.
 * execute puts general flags first: debug, class path, cache cleaning, the exception flag, then
 * any jvmarg and sysproperty strings. After them come the subclass's command flag from command()
 * and its arguments from commandArgs(). When failonerror is true a runner exception becomes a
 * BuildException; otherwise it is dropped.
 */
package mellano.awsi.war.ant;

import mellano.awsi.war.AwsiWarRunner;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.CommandlineJava;
import org.apache.tools.ant.types.Environment;
import org.apache.tools.ant.types.Path;

public abstract class AbstractAWSITask extends Task{
	protected boolean debug = false;
	protected boolean failonerror = true;
	protected boolean cleanCache = false;
	protected Path classpath;
	/**
	 * Collects nested jvmarg and sysproperty elements only so they can be rendered as strings; no
	 * separate JVM is started.
	 */
	protected CommandlineJava cmdL = new CommandlineJava();
	
	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isFailonerror() {
		return failonerror;
	}

	public void setFailonerror(boolean failonerror) {
		this.failonerror = failonerror;
	}

	public boolean isCleanCache() {
		return cleanCache;
	}

	public void setCleanCache(boolean cleanCache) {
		this.cleanCache = cleanCache;
	}
	
	public void addConfiguredClasspath(Path classpath){
		this.classpath = classpath;
	}
	
	public void addSysproperty(Environment.Variable sysp){
		cmdL.addSysproperty(sysp);
	}
	
	public Commandline.Argument createJvmarg(){
		return cmdL.createVmArgument();
	}

	/**
	 * The order matters: the general flags must come before the command flag, and the command's
	 * own arguments follow it.
	 */
	public void execute() throws BuildException {
		ArrayList allArgsL = new ArrayList();
		allArgsL.addAll(Arrays.asList(generalFlags()));
		allArgsL.add(command());
		allArgsL.addAll(Arrays.asList(commandArgs()));
		String[] allArgsArr = new String[allArgsL.size()];
		allArgsL.toArray(allArgsArr);
		try {
			AwsiWarRunner.main(allArgsArr);
		}
		catch (Exception ex){
			// With failonerror false the exception is swallowed without any log message.
			if (failonerror){
				throw new BuildException(ex);
			}
		}
	}
	
	protected String[] generalFlags(){
		ArrayList args = new ArrayList();
		if (debug){
			args.add("-debug");
		}
		if (classpath != null){
			args.add("-cp");
			args.add(classpath.toString());
		}
		if (cleanCache){
			args.add("-clean");
		}
		// Always appended, whatever the other attributes are.
		args.add("-throwException");
		
		// The JVM arguments and system properties are appended as the strings Ant renders for
		// them, after the fixed flags.
		String[] vmArgs = cmdL.getVmCommand().getArguments();
		for (int i = 0, vmArgslen = vmArgs == null ? 0 : vmArgs.length; i < vmArgslen; i++){
			String vmArg = vmArgs[i];
			args.add(vmArg);
		}
		CommandlineJava.SysProperties props = cmdL.getSystemProperties();
		String[] sysProps = props.getVariables();
		for (int i = 0, varslen = sysProps == null ? 0 : sysProps.length; i < varslen; i++){
			String val = sysProps[i];
			args.add(val);
		}
		
		String[] argsS = new String[args.size()];
		args.toArray(argsS);
		return argsS;
	}
	
	/**
	 * Should be implemented by the subclasses.
	 * @return The args following the command flag.
	 */
	protected abstract String[] commandArgs();
	
	protected abstract String command();
}
