/*
 * Holds the attributes and nested elements of the params element in the generation tasks. Ant
 * fills it through the setters and the addConfigured methods, and AwsiGenerationTask reads the
 * getters to build flags. A null or false value means the matching flag is left out.
 */
package mellano.awsi.war.ant;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Path;

public class GenerationParams {
	/**
	 * Passed as -c.
	 */
	protected String classOutDir = null;
	/**
	 * Turns on -cpp, with cppOutDir as its value when one is set.
	 */
	protected boolean cppClient = false;
	protected String cppOutDir = null;
	protected String jarOutFile = null;
	protected String javaOutDir = null;
	/**
	 * Stored as _package because package is a Java keyword; exposed to Ant as the package
	 * attribute and passed as -p.
	 */
	protected String _package = null;
	protected String protocol = null;
	/**
	 * Java's default false applies, so -t is emitted only when this is set, with testPackage as
	 * its value.
	 */
	protected boolean testClient;
	protected String testPackage = null;
	protected String wsdl = null;
	protected boolean wsdlOnly = false;
	/**
	 * Entries become -r flags, and the global descriptor becomes -gr.
	 */
	protected WSDescriptors wsdescriptors = null;
	protected Path ejbs = null;
	/**
	 * Whitespace, comma or semicolon separated class names; each becomes a -j flag.
	 */
	protected String classes = null;
	/**
	 * Set only through setSimulation; there is no setter that turns it off.
	 */
	protected boolean simulationEnabled = false;
	protected String simulationType = null;
	protected boolean nowrapped = false;
	protected boolean backwardCompatibleClient = false;
	protected String typesReportFile = null;
	protected boolean surviveBeanAnalyze = false;
	protected boolean splitWsdl = false;
    protected boolean keepMessagesSchema = false;
	protected boolean omitSchemaLocations = false;
	/**
	 * The nested element and the attribute form of the apidoc sources are kept apart; the task
	 * emits both.
	 */
	protected Path apiDocSourcesElement = null;
	protected String apiDocSourcesAttribute = null;
    protected String shareSplitWsdlPath = null;
	protected boolean generateSchemaPrefix = false;


	public String getClassOutDir() {
		return classOutDir;
	}
	
	public void setClassOutDir(String c) {
		classOutDir = c;
	}

	public boolean isCppClient() {
		return cppClient;
	}
	
	public void setCppClient(boolean cpp) {
		cppClient = cpp;
	}

	public String getCppOutDir() {
		return cppOutDir;
	}
	
	public void setCppOutDir(String cppD) {
		cppOutDir = cppD;
	}

	public String getJarOutFile() {
		return jarOutFile;
	}

	public void setJarOutFile(String jar) {
		jarOutFile = jar;
	}
	
	public String getJavaOutDir() {
		return javaOutDir;
	}
	
	public void setJavaOutDir(String dir) {
		javaOutDir = dir;
	}
	
	public String getPackage() {
		return _package;
	}
	
	public void setPackage(String pack) {
		_package = pack;
	}
	
	public String getProtocol() {
		return protocol;
	}
	
	public void setProtocol(String p) {
		protocol = p;
	}
	
	public boolean isTestClient() {
		return testClient;
	}
	
	public void setTestClient(boolean testC) {
		testClient = testC;
	}
	
	public String getTestPackage() {
		return testPackage;
	}
	
	public void setTestPackage(String pack) {
		testPackage = pack;
	}
	
	public String getWsdl() {
		return wsdl;
	}
	
	public void setWsdl(String file) {
		wsdl = file;
	}

	/**
	 * Any call turns simulation on, even with an empty value; that case emits -s alone.
	 */
	public void setSimulation(String simulationType) {
		this.simulationType = simulationType;
		simulationEnabled = true;
	}
	
	public String getSimulationType(){
		return simulationType;
	}
	
	public boolean isSimulationEnabled() {
		return simulationEnabled;
	}

	public boolean isWsdlOnly() {
		return wsdlOnly;
	}
	
	public void setWsdlOnly(boolean wo) {
		wsdlOnly = wo;
	}

	/**
	 * Ant calls this after the nested element is fully configured; a second element replaces the
	 * first.
	 */
	public void addConfiguredWSDescriptors(WSDescriptors files){
		this.wsdescriptors = files;
	}
	
	public WSDescriptors getDescriptors() {
		return wsdescriptors;
	}
	
	public void addConfiguredEjbs(Path files){
		this.ejbs = files;
	}
	
	public Path getEjbs() {
		return ejbs;
	}
	
	public String getJClasses(){
		return classes;
	}
	
	/**
	 * Ant attribute jclasses; the raw string is split later by the task, not here.
	 */
	public void setJClasses(String classes){
		this.classes = classes;
	}
	
	public void setNowrapped(boolean nowrapped){
		this.nowrapped = nowrapped;
	}
	
	public boolean isNowrapped(){
		return nowrapped;
	}
	
	public boolean isBackwardCompatibleClient() {
		return backwardCompatibleClient;
	}
	
	public void setBackwardCompatibleClient(boolean backwardCompatibleClient) {
		this.backwardCompatibleClient = backwardCompatibleClient;
	}
	
	public String getTypesReportFile() {
		return typesReportFile;
	}
	
	public void setTypesReportFile(String typesReportFile) {
		this.typesReportFile = typesReportFile;
	}
	
	public boolean isSurviveBeanAnalyze() {
		return surviveBeanAnalyze;
	}
	
	public void setSurviveBeanAnalyze(boolean surviveBeanAnalyze) {
		this.surviveBeanAnalyze = surviveBeanAnalyze;
	}
	
	public boolean isSplitWsdl() {
		return splitWsdl;
	}

	public void setSplitWsdl(boolean splitWsdl) {
		this.splitWsdl = splitWsdl;
	}

	
	public boolean isGenerateSchemaPrefix() {
		return generateSchemaPrefix;
	}

	public void setGenerateSchemaPrefix(boolean generateSchemaPrefix) {
		this.generateSchemaPrefix = generateSchemaPrefix;
	}

	
	/**
	 * Attribute form of the apidoc sources; the nested element form goes through
	 * addConfiguredApiDocSources below.
	 */
	public void setApiDocSources(String apiDocSourcesAttribute){
		this.apiDocSourcesAttribute = apiDocSourcesAttribute;
	}
	
	public void addConfiguredApiDocSources(Path apiDocSources){
		this.apiDocSourcesElement = apiDocSources;
	}
	
	public Path getApiDocSourcesElement(){
		return apiDocSourcesElement;
	}
	
	public String getApiDocSourcesAttribute(){
		return apiDocSourcesAttribute;
	}

	public String getShareSplitWsdlPath() {
		return shareSplitWsdlPath;
	}

	public void setShareSplitWsdlPath(String shareSplitWsdlPath) {
		this.shareSplitWsdlPath = shareSplitWsdlPath;
	}

    
    
    public boolean isKeepMessagesSchema() {
        return keepMessagesSchema;
    }

    
    public void setKeepMessagesSchema(boolean keepMessagesSchema) {
        this.keepMessagesSchema = keepMessagesSchema;
    }

    
 	public boolean isOmitSchemaLocations() {
 		return omitSchemaLocations;
 	}
 
 	public void setOmitSchemaLocations(boolean omitSchemaLocations) {
 		this.omitSchemaLocations = omitSchemaLocations;
 	}

	/**
	 * A Path that also carries an optional globalDescriptor attribute. Its constructors match
	 * Path's own, so Ant can create it as a nested element.
	 */
	public static class WSDescriptors extends Path {
		protected String globalDescriptor = null;
		public WSDescriptors(Project project, String string) {
			super(project, string);
		}
		public WSDescriptors(Project project) {
			super(project);
		}
		public String getGlobalDescriptor() {
			return globalDescriptor;
		}
		public void setGlobalDescriptor(String globalDescriptor) {
			this.globalDescriptor = globalDescriptor;
		}
	}

}
