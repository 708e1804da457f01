/*
 * When Ant initializes this task, it registers each AWSI task name against its class in the
 * current project. After that, builds can use those names without defining each task on its own.
 */
package mellano.awsi.war.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class AwsiTasks extends Task {
	/**
	 * These names are the element names a build file uses once init has run.
	 */
	public static final String AWSIVERSION_TASK = "awsi_version";
	public static final String AWSIDEPLOY_TASK = "awsi_deploy";
	public static final String AWSIUNDEPLOY_TASK = "awsi_undeploy";
	public static final String AWSIGENERATE_TASK = "awsi_gen";
    public static final String AWSIMULTI_GENERATE_TASK = "awsi_mgen";
    public static final String AWSISPLIT_TASK = "awsi_split";
	public static final String AWSIGLOBAL_DESC = "awsi_globdesc";

    
	public void init() throws BuildException {
		super.init();
		getProject().addTaskDefinition(AWSIVERSION_TASK, AwsiVersionTask.class);
		getProject().addTaskDefinition(AWSIDEPLOY_TASK, AwsiDeployTask.class);
		getProject().addTaskDefinition(AWSIUNDEPLOY_TASK, AwsiUndeployTask.class);
		getProject().addTaskDefinition(AWSIGENERATE_TASK, AwsiGenerationTask.class);
        getProject().addTaskDefinition(AWSIMULTI_GENERATE_TASK, MultiWsdlGenerationTask.class);
        getProject().addTaskDefinition(AWSISPLIT_TASK, WsdlSchemaSplitterTask.class);
        getProject().addTaskDefinition(AWSIGLOBAL_DESC, AwsiGlobalDescriptorTask.class);
	}

}
