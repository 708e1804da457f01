/*
 * Ant task for the -generate command. It turns the single nested params element into short
 * generator flags, each followed by its value when the value is not null or empty. Path-valued
 * options repeat their flag once per path entry, and the jclasses list repeats -j once per class.
 */
package mellano.awsi.war.ant;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.types.Path;

public class AwsiGenerationTask extends AbstractAWSITask {
	/**
	 * commandArgs reads this without a null check, so the task needs a nested params element.
	 */
	protected GenerationParams params = null;
	
	public AwsiGenerationTask(){
		super();
	}
	
	protected String command(){
		return "-generate";
	}
	
	/**
	 * Each call replaces the earlier object, so only the last params element counts.
	 */
	public GenerationParams createParams(){
		params = new GenerationParams();
		return params;
	}
	
	protected String[] commandArgs(){
		List args = new ArrayList();
		if (this.params.getClassOutDir() != null){
			addFlag("c", this.params.getClassOutDir(), args);
		}
		// -cpp is emitted even when no output dir is set; addFlag then adds the flag alone.
		if (this.params.isCppClient()){
			addFlag("cpp", this.params.getCppOutDir(), args);
		}
		if (this.params.getJarOutFile() != null){
			addFlag("o", this.params.getJarOutFile(), args);
		}
		if (this.params.getJavaOutDir() != null){
			addFlag("d", this.params.getJavaOutDir(), args);
		}
		if (this.params.getPackage() != null){
			addFlag("p", this.params.getPackage(), args);
		}
		if (this.params.getProtocol() != null){
			addFlag("f", this.params.getProtocol(), args);
		}
		if (this.params.getWsdl() != null){
			addFlag("w", this.params.getWsdl(), args);
		}
		if (this.params.isSimulationEnabled()){
			addFlag("s", this.params.getSimulationType(), args);
		}
		if (this.params.isTestClient()){
			addFlag("t", this.params.getTestPackage(), args);
		}
		if (this.params.isWsdlOnly()){
			addFlag("wo", null, args);
		}
		
		if (this.params.getJClasses() != null){
			// Splits on whitespace, semicolons and commas: "a.A, b.B;c.C" gives -j a.A -j b.B -j
			// c.C.
			StringTokenizer st = new StringTokenizer(params.getJClasses(), " \r\n\t;,");
			while (st.hasMoreTokens()){
				String className = st.nextToken();
				addFlag("j", className, args);
			}
		}
		
		if (this.params.getDescriptors() != null){
			// Each descriptor path entry becomes its own -r; the global descriptor, when set, adds
			// -gr.
			addPathArg("r", params.getDescriptors(), args);
			if (params.getDescriptors().getGlobalDescriptor() != null){
				addFlag("gr", params.getDescriptors().getGlobalDescriptor(), args);
			}
		}
		if (this.params.getEjbs() != null){
			addPathArg("e", params.getEjbs(), args);
		}

		if (this.params.isNowrapped()){
			addFlag("nw", null, args);
		}
		if (this.params.isBackwardCompatibleClient()){
			addFlag("bkw", null, args);
		}
		if (this.params.getTypesReportFile() != null){
			addFlag("rep", this.params.getTypesReportFile(), args);
		}
		if (this.params.isSurviveBeanAnalyze()){
			addFlag("svv", null, args);
		}
        if (this.params.isSplitWsdl()) {
            addFlag("splitWsdl", null, args);
        }
        if (this.params.isGenerateSchemaPrefix()) {
            addFlag("generateSchemaPrefix", null, args);
        }
        if (this.params.getShareSplitWsdlPath() != null){
        	addFlag("splitSharePath", params.getShareSplitWsdlPath(), args);
        }
        if (this.params.isKeepMessagesSchema()) {
            addFlag("keepMsg", null, args);
        }
        
        // Both the apidoc attribute and the nested element may be given; both are emitted as
        // -apidoc, the attribute first.
        if (this.params.getApiDocSourcesAttribute() != null || 
        	this.params.getApiDocSourcesElement() != null){
        	if (this.params.getApiDocSourcesAttribute() != null){
        		addFlag("apidoc", this.params.getApiDocSourcesAttribute(), args);
        	}
        	if (this.params.getApiDocSourcesElement() != null){
        		addPathArg("apidoc", this.params.getApiDocSourcesElement(), args);
        	}
        }
        if (this.params.isOmitSchemaLocations()){
        	addFlag("omitLocations", null, args);
        }
		
		String[] argsArr = new String[args.size()];
		args.toArray(argsArr);
		
		return argsArr;
	}
	
	/**
	 * addFlag("c", "out", args) appends "-c", "out"; addFlag("wo", null, args) or an empty value
	 * appends only "-wo".
	 */
	protected void addFlag(String flag, String value, List args){
		String s = "-" + flag;
		args.add(s);
		if ((value !=null) && (!"".equals(value))){
			args.add(value);
		}
	}
	
	/**
	 * A null path adds nothing; otherwise each listed entry gets its own flag, as in -e x.jar -e
	 * y.jar.
	 */
	protected void addPathArg(String flag, Path path, List args){
		if (path == null){
			return;
		}
			
		String[] list = path.list();
		for (int i = 0, listlen = list == null ? 0 : list.length; i < listlen; i++){
			addFlag(flag, list[i], args);
		}
	}
}
