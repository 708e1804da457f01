/*
 * Generates web-service components: the static entry points collect WSDescriptor objects from
 * descriptor files, Java classes or EJB deployment descriptors, and one builder instance then runs
 * either consumer mode (no descriptors, working from a WSDL) or provider mode (a WSDL and then
 * Java code for each descriptor). Everything is first written into temporary source and classes
 * directories under the Java output directory, then copied out, compiled, packed into a jar or
 * split into schemas, as the parameters ask. init must run before and cleanup after each run,
 * because the run changes process-wide system properties, the Axis default class loader and static
 * simulation flags, and cleanup restores them in a finally block. The descriptor field is shared
 * state set before each per-descriptor step, so the WSDL, Java, callback, simulation and splitting
 * steps act on whichever descriptor was set last.
 */
package mellano.awsi.generator;

import mellano.awsi.AWSIVersion;
import mellano.awsi.ber.gen.BERCodecEmitter;
import mellano.awsi.ber.gen.BERDescriptor;
import mellano.awsi.ber.gen.cpp.CPPBERDescriptor;
import mellano.awsi.ber.gen.cpp.CPPBERStubEmitter;
import mellano.awsi.ber.gen.java.JavaBERBaseEmitter;
import mellano.awsi.ber.gen.java.JavaBERSkeletonEmitter;
import mellano.awsi.ber.gen.java.JavaBERStubEmitter;
import mellano.awsi.common.AWSIProperties;
import mellano.awsi.common.ServiceInfo;
import mellano.awsi.common.TargetSimulator;
import mellano.awsi.common.WSProxy;
import mellano.awsi.generator.fromJava.Java2Wsdl;
import mellano.awsi.generator.toJava.CallbackGenerator;
import mellano.awsi.generator.toJava.ClientSideGenerator;
import mellano.awsi.generator.toJava.SimulationGenerator;
import mellano.awsi.generator.toJava.SimulatorGenerator;
import mellano.awsi.generator.toJava.TestClientGenerator;
import mellano.awsi.generator.toJava.WSProxyGenerator;
import mellano.awsi.generator.toJava.WSProxyTestClientGenerator;
import mellano.awsi.generator.toJava.Wsdl2Java;
import mellano.awsi.ser.AWSIBeanSerializerFactory;
import mellano.awsi.tools.wsdl.ClassParser;
import mellano.awsi.tools.wsdl.ProxyClassDescription;
import mellano.awsi.tools.wsdl.WsdlSchemaSplitter;
import mellano.awsi.util.AWSIClassUtils;
import mellano.awsi.util.DependencyClassLoader;
import mellano.awsi.util.DirUtils;
import mellano.awsi.util.MultiparentClassLoader;
import mellano.awsi.util.SystemHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.axis.utils.ClassUtils;
import org.apache.axis.wsdl.toJava.Utils;

/** 
 * WSBuilder is an efficient WebServices components generation utility provided by the AWSI solution.
 * WebService (WS) components includes a WSDL file, deployment descriptors, userType descriptors, client-side
 * and server-side bindings.
 * <p/> 
 * Generation procedure includes few steps. First, it creates a tmp directory to store
 * generated files. Then, it generates a WSDL file. Then, server-side and
 * client-side skeletons are generated based on the WSDL file. Finally, if
 * compilation of the generated code is requested, WSBuilder compiles the code
 * and stores results in a specified jar file.
 */
@Deprecated
@SuppressWarnings("deprecation")
public class WSBuilder{

  /**
   * Descriptor file name loaded as a fallback when Java or EJB targets were given but the
   * descriptor list is still empty.
   */
  public static final String DEF_DESCRIPTOR = "wsdescriptor.xml";

   /*
    * Old header field name, kept for backward compatibility.
    * New clients use [_awsi_header].
    */
   public static final String HEADER_FIELD_OLD = "header";
   public static final String HEADER_FIELD_NEW = "_awsi_header";

   /**
    * Property key: when AWSIProperties reports it true, HEADER_FIELD takes the old name, otherwise
    * the new one.
    */
   public static final String HEADER_FIELD_OLD_PN = "awsi.header.old.name";
   /**
    * Resolved once during class initialization, so changing the property later does not change it;
    * the names it reads are compile-time constants and are therefore available at that point.
    */
   public static final String HEADER_FIELD = getHeaderFieldName();

  /**
   * When this property is true, main throws a RuntimeException on failure instead of calling
   * System.exit, and returns normally on success.
   */
  public static final String PROP_NO_EXIT = "awsi.emitter.noExit";
  public static final String PROP_ARGS_WSDL = "awsi.emitter.args.wsdl";
  public static final String PROP_ARGS_JAVA = "awsi.emitter.args.java";

  public static final String PROP_ARGS_WSDL_CALLBACK = "awsi.emitter.args.wsdl.callback";
  public static final String PROP_ARGS_JAVA_CALLBACK = "awsi.emitter.args.java.callback";

  /**
   * System property read through Boolean.getBoolean in rmTmpDir; when it is "true", the BER temp
   * directories are left on disk and reported.
   */
  public static final String KEEP_TEMPS = "keep.temp";

  /**
   * Prefix for the temporary source directory and for the scratch client directory used in
   * consumer mode.
   */
  private static final String TMP_PREFIX = "AwsiEmitter_";
  /**
   * Prefix for the temporary compiled-classes directory and for the scratch directory used by
   * generateAdditionalComponents.
   */
  private static final String TMP_CLASSES_PREFIX = "AwsiClasses_";

  /**
   * Descriptor currently being processed, set through setDescriptor before the WSDL, Java,
   * callback and simulation steps; buildGenerationOutput uses the last one set for WSDL splitting,
   * and in consumer mode without simulation it stays null.
   */
  private WSDescriptor descriptor;
  WSGenerationParamDescriptor paramDesc;
  /**
   * Temporary source and classes directories, created by the constructor and removed by cleanup at
   * the end of every run.
   */
  private TempOutputDir tempDirs;

  /**
   * Cleared by validateWorkingDir when no Java output directory is given; buildSourceOutput then
   * copies nothing.
   */
  private boolean keepGeneratedSources = true;

  /**
   * Values of the two system properties that init forces to "true"; cleanup writes these back,
   * with "false" standing in when a property was unset.
   */
  String defNoHelperSer = Boolean.FALSE.toString();
  String defNoNullSerFactory = Boolean.FALSE.toString();
  /**
   * State of the AWSIBeanSerializerFactory no-helper flag before init changed it, restored by
   * cleanup.
   */
  boolean oldNoHelperSerializer = true;
  /**
   * Axis default class loader as it was in init; generateAll and generateConsumerSimulation
   * replace it, and cleanup puts it back.
   */
  ClassLoader origDefaultCL = null;
  /**
   * SimulationGenerator's generate-simulator flag before the run, restored by cleanup.
   */
  boolean origGenerateSimulator;

  /**
   * Command-line entry point: parses the generation parameters and runs the generation.
   * Exits the VM unless the no-exit property is set, in which case a failure is thrown
   * as a RuntimeException.
   */
  public static void main(final String args[]){

    // Each catch path sets this to false, so it stays true only when generate returns normally.
    boolean succeeded = true;
    WSGenerationParamDescriptor paramDescr = null;
    Exception cause = null;
    try{
      System.out.println(AWSIVersion.getVersionString());
      System.out.println(AWSIVersion.getDeprecationMessage());

      paramDescr = new WSGenerationParamDescriptor(args);
      paramDescr.printParameters();
      
      // With no arguments or a help request, usage is printed and the VM exits with status 0,
      // whatever the no-exit property says.
      if ((args.length==0) || (paramDescr.isHelpMsg())) {
        paramDescr.usage();
        System.exit(0);
      }
      
      generate(paramDescr);
      succeeded = true;
    
    }catch(ParametersValidationException ex){
      // paramDescr is still null when its constructor threw, and in that case only the exception
      // is recorded.
      if(paramDescr!=null)paramDescr.wrongUsage(ex);
      cause = ex;
      succeeded = false;
    }catch(Exception ex){
      ex.printStackTrace();
      cause = ex;
      succeeded = false;
    }
    
    // In no-exit mode, failure becomes a RuntimeException carrying the recorded cause; otherwise
    // the exit status is 0 on success and -1 on failure.
    if(AWSIProperties.getBoolean(PROP_NO_EXIT)){
      if(!succeeded)
        if(cause!=null)
          throw new RuntimeException("Generation failed.",cause);
        else
          throw new RuntimeException("Generation failed.");
    }else
      System.exit(succeeded?0:-1);
    
   }

   /**
    * Builds the descriptor list in order from descriptor files (each merged with the optional
    * global definitions descriptor), POJO classes and EJB deployment descriptors, then passes it
    * to one builder; an empty list leads to consumer mode.
    */
   public static void generate(WSGenerationParamDescriptor paramDescr) throws ParametersValidationException, Exception {
    
    if(paramDescr == null) throw new ParametersValidationException("input parameters couldn't be null");
    // Validation runs before the builder is constructed, because the constructor already creates
    // directories on disk.
    paramDescr.checkUsage();

    // The builder must exist before the POJO and EJB steps, since they are given its temporary
    // source directory as their output location.
    WSBuilder wsBuilder = new WSBuilder(paramDescr);

    WSDescriptor globalDefsDescriptor = null;
    File globalDefsDescriptorFile = null;
    if(paramDescr.getGlobalDescrFile() != null){
      // Canonical files are compared so that the global descriptor, if listed again under a
      // different relative path such as "./defs.xml" versus "defs.xml", is skipped instead of
      // being merged into itself.
      globalDefsDescriptorFile = new File(paramDescr.getGlobalDescrFile()).getCanonicalFile();
      globalDefsDescriptor = WSDescriptor.loadDesc(globalDefsDescriptorFile.getCanonicalPath());
    }
    
    ArrayList descriptors = new ArrayList();
    
    if(paramDescr.getDescrFileList() != null){
      ArrayList descriptorNames = paramDescr.getDescrFileList();
      for(int i=0;i<descriptorNames.size();i++){
        String s = (String)descriptorNames.get(i);
        File descrF = new File(s).getCanonicalFile();
        if(globalDefsDescriptorFile==null || !globalDefsDescriptorFile.equals(descrF)){
          WSDescriptor descriptor = WSDescriptor.loadDesc(s);
          // Every listed descriptor receives the global definitions through mergeFrom before it
          // joins the list.
          if(globalDefsDescriptor != null) descriptor.mergeFrom(globalDefsDescriptor);
          descriptors.add(descriptor);
        }
      }
    }
    int javaSize = 0;
    int ejbSize = 0;
    if(paramDescr.getJavaFileList() != null){
      ArrayList javaTargets = paramDescr.getJavaFileList();
      javaSize = javaTargets.size();
      Class[] classes = new Class[javaSize];
      for(int i=0;i<javaSize;i++){
        String javaName = (String)javaTargets.get(i);
        // Names are resolved through the Axis ClassUtils, so the current default class loader must
        // see them; an unknown name throws and aborts the run.
        Class cls = ClassUtils.forName(javaName);
        classes[i] = cls;
      }

     descriptors.addAll(WSDEmitter.generateFromPOJO(classes, wsBuilder.tempDirs.tmpSrcDir));
    }

    if(paramDescr.getEJBDDList() != null){
      ArrayList ejbTargets = paramDescr.getEJBDDList();
      ejbSize = ejbTargets.size();
      String[] ejbddList = new String[ejbSize];
      ejbTargets.toArray(ejbddList);

      descriptors.addAll(WSDEmitter.generateFromEJB(ejbddList, wsBuilder.tempDirs.tmpSrcDir));
    }
    
    // Fallback only when Java or EJB targets were named yet no descriptor was produced; with no
    // targets and no descriptor files the list stays empty and consumer mode follows.
    if(descriptors.isEmpty() && (javaSize>0 || ejbSize>0)){
      WSDescriptor descriptor = WSDescriptor.loadDesc(DEF_DESCRIPTOR);
      descriptors.add(descriptor);
    }
    
    WSDescriptor[] descArray = new WSDescriptor[descriptors.size()];
    descriptors.toArray(descArray);
    int descArrayLen = descArray.length;
    for (int i=0; i<descArrayLen; i++) {
     WSDescriptor wsDescriptor = descArray[i];
     // Each descriptor's emitter context receives the parameters, so later emitters reading the
     // context see the same settings.
     wsDescriptor.getEmitterContext().setGenerationParamDescriptor(paramDescr);
    }
    
    wsBuilder.generate(descArray);
  }
  
 /**
  * Variant for callers that already hold descriptors: descriptor-file checks are skipped, and a
  * null or empty array selects consumer mode.
  */
 public static void generate(WSGenerationParamDescriptor paramDescr, WSDescriptor[] descriptors) throws ParametersValidationException, Exception {    
   if(paramDescr == null) throw new ParametersValidationException("input parameters couldn't be null");
   paramDescr.checkUsageOtherThenDescriptor();
   WSBuilder wsBuilder = new WSBuilder(paramDescr);
   for (int i=0; descriptors != null && i<descriptors.length; i++) {
    descriptors[i].getEmitterContext().setGenerationParamDescriptor(paramDescr);
   }
   wsBuilder.generate(descriptors);
 } 
 
  /**
   * validateWorkingDir must run first, because it normalizes and creates the Java output directory
   * under which TempOutputDir then creates its temp directories.
   */
  private WSBuilder(WSGenerationParamDescriptor paramDescr) throws IOException{
    paramDesc = paramDescr;
    validateWorkingDir();
    tempDirs = new TempOutputDir(paramDescr);
  }

  /*
   * Generate consumer simulation.
   */
    protected void generateConsumerSimulation(Set svcFiles, File clientDir, String tempOutDir, String wsdlFile) throws IOException, FileNotFoundException, Exception {
      // Looks in clientDir for TargetSimulator implementations; finding none is treated as fatal.
      Class[] svcs = AWSIClassUtils.findClassOfType(TargetSimulator.class, clientDir);
      if(svcs == null || svcs.length == 0){
        System.out.println("No target simulator class found.. Unexpected problem");
        throw new FileNotFoundException("No target simulator class found.. Unexpected problem");
      }
      // Maps each service interface name to the ServiceInfo of its WSProxy class, so that a
      // simulator class implementing that interface can copy its service style.
      Class[] wsproxies = AWSIClassUtils.findClassOfType(WSProxy.class, clientDir);
      HashMap seiInfos = new HashMap();
      for(int i=0;i<wsproxies.length;i++){
        Class wsproxy = wsproxies[i];
        Class sei = WSProxy.getSEI(wsproxy);
        ServiceInfo svcInfo = ServiceInfo.getServiceInfo(wsproxy);
        seiInfos.put(sei.getName(), svcInfo);
      }
      // The new loader consults the previous default loader and then the simulator's own loader;
      // the previous loader is restored by generateConsumer's finally block and by cleanup.
      synchronized(ClassUtils.class){
        ClassLoader _cl = new MultiparentClassLoader(
          new ClassLoader[] { ClassUtils.getDefaultClassLoader(),
            svcs[0].getClassLoader()});
          ClassUtils.setDefaultClassLoader(_cl);
      }
      
      
      // Each simulator class becomes its own descriptor, and a null output location is passed.
      WSDescriptor[] clientDescriptors = (WSDescriptor[]) WSDEmitter.generateFromPOJO(svcs, null).toArray(new WSDescriptor[0]);
      int clientDescriptorsLen = clientDescriptors == null? 0: clientDescriptors.length;
	  for(int i=0;i<clientDescriptorsLen;i++){
        WSDescriptor clientDescriptor = clientDescriptors[i];
        Class simClass = clientDescriptor.getJavaClass();
        Class[] interfaces = simClass.getInterfaces();
        int len = interfaces == null? 0: interfaces.length;
        // The first implemented interface that matches a known service wins, and its style is
        // copied; with no match the descriptor keeps its own style.
        for(int j=0;j<len;j++){
          Class anInterface = interfaces[j];
          ServiceInfo info = (ServiceInfo) seiInfos.get(anInterface.getName());
          if(info != null){
            clientDescriptor.setWSstyle(info.getServiceStyle());
            break;
          }
        }
        setDescriptor(clientDescriptor);
        // Temporarly, callback simulation is not supported
        new CallbackGenerator(paramDesc,descriptor,tempOutDir);
        generateServerSideSimulation(null,null,tempOutDir,wsdlFile);
      }
    }

    /*
     * Generate server side simulation.
     */
    protected void generateServerSideSimulation(Set svcFiles, CallbackGenerator callbackGen, 
    		String tempOutDir, String wsdlName) throws Exception{
        // Service files are rewritten only for Java-first generation with known service files and
        // a callback generator; WSDL-driven and consumer runs skip this block.
        boolean isFromWSDL = (paramDesc.getWSDLFile() != null);
        if( !isFromWSDL && svcFiles != null && callbackGen != null){
          SimulationGenerator simulatorGen =  new SimulationGenerator();
          simulatorGen.generate(svcFiles, callbackGen.getCallbackFiles(), paramDesc, tempOutDir);
          System.out.println("Generating Simulation-awared Java code...");
          // The files from the first generateJava pass are deleted before the simulation-aware
          // pass below.
          deleteFiles(svcFiles);
        }
        descriptor.getEmitterContext().setServerSideSimulation(true);
        // The static flag is on only around this generateJava call; the finally block turns it off
        // even when generation throws, so later descriptors are not generated in simulation mode.
        SimulatorGenerator.setSimulationEnabled(true);
        try{
          generateJava(wsdlName, tempOutDir, true);
        }finally{
          SimulatorGenerator.setSimulationEnabled(false);
        }
        // Callback stubs are regenerated only when the callback generator produced a WSDL.
        if(callbackGen != null && callbackGen.getWsdlFile() != null){
          System.out.println("Generating Simulation-awared Callback Java code...");
          deleteFiles(callbackGen.getCallbackFiles());
          callbackGen.generateCallbackStub();
        }
    }

  private void generate(WSDescriptor[] descriptors) throws Exception{

    try {
      init();

      // No descriptors means consumer mode, which works from the WSDL given in the parameters.
      boolean consumerMode = (descriptors==null) || (descriptors.length == 0);
      
      if(consumerMode)
        generateConsumer();  
      else
        generateAll(descriptors);
    }catch(WSBuilderException ex){
      throw ex;  
    }catch(Exception ex){
      throw new WSBuilderException(ex.getMessage(),ex);
    }finally{
      // cleanup always runs, restoring global state and deleting the temp directories, so every
      // output must be copied out before this point.
      cleanup();
    }
  }

  private void generateAll(WSDescriptor[] descriptors) throws Exception{
    
    for(int i=0; i<descriptors.length; i++){
      WSDescriptor descriptor = descriptors[i];
      // The BER flag comes from the requested protocol and is set before any generation for this
      // descriptor.
      descriptor.setBer( paramDesc.getProtocol().isBER() );
      setDescriptor(descriptor);
      
      // The descriptor's implementation loader is asked first and the previous default second;
      // each later descriptor wraps the loader before it, until cleanup restores the original.
      ClassLoader cl = new MultiparentClassLoader(
        new ClassLoader[] { descriptor.getImpl().getClassLoader(),
          ClassUtils.getDefaultClassLoader() });
      ClassUtils.setDefaultClassLoader(cl);

      System.out.println("Generating WebServices components for " + descriptor.getTarget().getName() + "...");
    
      generate();
      
      System.out.println("Generation of " + descriptor.getTarget().getName() + " is done.");
    }
    
    // WSDL-only runs copy the whole temp source directory and skip Java generation and
    // compilation.
    if(paramDesc.isWSDLOnly()){
      System.out.println("Copying generated WSDL file(s) to target directory...");
      File targetDir = new File(paramDesc.getJavaOutDir());
      
      DirUtils.copy(tempDirs.getTmpSrcDir(), targetDir);
    }else{
      // Compilation happens when a class output directory or a jar is requested; otherwise only
      // the sources are copied.
      if(isCompilationRequested()){
        doCompileAndAdditionalGeneration(descriptors, true);
        buildGenerationOutput();
      }else
        buildSourceOutput();
      if (SimulationGenerator.isGenerateSimulator()){
      	generateSimulatorDataFile();
      }	
    }
  }
  
  /**
   * Steps for the current descriptor: WSDL, Java from that WSDL, then optional callback, C++
   * client and simulation.
   */
  private void generate()throws Exception{
    String tempOutDir = tempDirs.getTmpSrcDirName();
    String wsdlName = generateWSDL();
    if(paramDesc.isWSDLOnly()) return;
    // Snapshots taken before and after generateJava; their difference is the files this pass
    // created, for example {A.wsdl} before and {A.wsdl, S.java} after gives {S.java}.
    Set filesBeforeCodeGeneration = DirUtils.contentSet(new File(tempOutDir), false);
    generateJava(wsdlName, tempOutDir, true);
    Set filesAfterCodeGeneration = DirUtils.contentSet(new File(tempOutDir), false);
    Set svcFiles = new HashSet(filesAfterCodeGeneration);
    svcFiles.removeAll(filesBeforeCodeGeneration);
    // Built even without a callback, so the simulation step can still ask it for callback files
    // and a callback WSDL.
    CallbackGenerator callbackGen = new CallbackGenerator(paramDesc,descriptor,tempOutDir);
    if(descriptor.hasCallback()){
      callbackGen.generate(wsdlName);
    }
    if(paramDesc.isCPPClient()){
      generateCPPClient(wsdlName);
    }
    if (SimulatorGenerator.isSimulationParamEnabled()){
    	generateServerSideSimulation(svcFiles,callbackGen,tempOutDir,wsdlName);
    }
  }

  private void doCompileAndAdditionalGeneration(WSDescriptor[] descriptors, boolean isAdditionalGen) throws IOException, Exception {
    File targetDir = new File(paramDesc.getJavaOutDir());
    File tmpClassesDir = tempDirs.getTmpClassesDir();
    File tmpSrcDir = tempDirs.getTmpSrcDir();
    
    // Target, EJB home and implementation classes are saved into the classes directory so the
    // generated sources compile against them; the finally block deletes these saved files whatever
    // happens.
    Set implFiles = prepareClasses(tmpClassesDir, descriptors);
    try{
      compile(tmpSrcDir, tmpClassesDir);
      if(isAdditionalGen) generateAdditionalComponents(descriptors, tmpSrcDir, tmpClassesDir);
      buildSourceOutput();
    }catch(Exception ex){
      // On failure the generated sources are still copied to the output directory before the
      // exception is rethrown.
      DirUtils.copy(tmpSrcDir, targetDir);
      throw ex;
    }finally{
      deleteFiles(implFiles);
    }    
  }

  private void buildSourceOutput() throws IOException {
    // Nothing is copied when no Java output directory was given.
    if(keepGeneratedSources){
      File targetDir = new File(paramDesc.getJavaOutDir());
      File tmpSrcDir = tempDirs.getTmpSrcDir();

      System.out.println("Copying to target directory: "+targetDir.getCanonicalPath()+"...");
      DirUtils.copy(tmpSrcDir, targetDir);
      System.out.println("Done.");
    }
  }
  
  private void generateSimulatorDataFile() throws IOException {
	File targetDir = new File(paramDesc.getJavaOutDir());  
    SimulationGenerator simulatorGen =  new SimulationGenerator();
	// Reads the temp classes directory, so it must run before cleanup deletes it.
	simulatorGen.generateDataXML(tempDirs.getTmpClassesDir(), targetDir);
  }

  private void generateAdditionalComponents(WSDescriptor[] descriptors, File tmpSrcDir, File tmpClassesDir) throws Exception, IOException {
    String targetSrcDir = paramDesc.getJavaOutDir();
    // Class-based generations are written to a scratch directory, copied into the temp sources and
    // compiled into the classes directory; a compile failure there is only reported, and the
    // scratch directory is always removed.
    File additionalsDir = DirUtils.getTmpDir(targetSrcDir, TMP_CLASSES_PREFIX);
    try{
      doClassBasedGenerations(tmpClassesDir, additionalsDir);
      DirUtils.copy(additionalsDir, tmpSrcDir);
      if(!DirUtils.compile(additionalsDir, tmpClassesDir)){
        System.err.println("Additional generations has failed.. Ignorring..");
      }
    }finally{
      DirUtils.rm(additionalsDir);
    }
    // Generating binary protocol components.
    if (paramDesc.getProtocol().isBER()) {
      for (int i = 0; i < descriptors.length; i++) {
        generateBinary(descriptors[i], targetSrcDir, tmpSrcDir, tmpClassesDir);
      }
    }
  }  
     
  private void compile(File srcDir, File classDir)throws WSBuilderException{
    try {
      System.out.println("Compiling "+srcDir.getCanonicalPath()+" to "+classDir.getCanonicalPath()+"...");
      StringBuffer sb = new StringBuffer();
      // Compiler messages gathered in sb become the exception text; any other Throwable is wrapped
      // in a WSBuilderException.
      if(!DirUtils.compile(srcDir, classDir, sb)){
        System.err.println("Compilation failed: ");
        throw new WSBuilderException("Compilation failed: "+sb.toString());
      }
      System.out.println("Done.");
    }catch(WSBuilderException ex){
      throw ex;      
    }catch(Throwable th){
      throw new WSBuilderException(th.getMessage(),th);
    }
  }
  
  
  private void generateConsumer() throws Exception {

    File targetTmpDir = tempDirs.getTmpSrcDir();
    // Scratch directory given to ClientSideGenerator; generateConsumerSimulation later searches it
    // for classes, and it is removed in the finally block.
    File clientDir = DirUtils.getTmpDir(null, TMP_PREFIX);

    String tempOutDir = tempDirs.getTmpSrcDirName();
    // Saved because the simulation step may replace the default class loader; the finally block
    // restores it.
    ClassLoader currCL = ClassUtils.getDefaultClassLoader();
    String wsdlFile = paramDesc.getWSDLFile();
    try{
      validatePackage();
      ClientSideGenerator clientGen = new ClientSideGenerator(wsdlFile,
                                                              tempOutDir, clientDir.getAbsolutePath(), null,paramDesc.getDefaultPackage(),paramDesc.getPackage(),
                                                              paramDesc.isTestClient(), paramDesc.isSimulator());
          clientGen.generate(false);
          
          // Unlike the provider path there is no before-snapshot, so this set holds everything in
          // the temp source directory.
          Set filesAfterCodeGeneration = DirUtils.contentSet(new File(tempOutDir), false);
          Set svcFiles = new HashSet(filesAfterCodeGeneration);
          if (SimulatorGenerator.isSimulationParamEnabled()){
        	generateConsumerSimulation(svcFiles,clientDir,tempOutDir,wsdlFile);  
          }
          if(paramDesc.isCPPClient()){
      	    generateCPPClient(paramDesc.getWSDLFile());
      	  }
        
          // The input WSDL is copied into the temp sources so it reaches the source output or the
          // jar.
          DirUtils.copyFileInto(paramDesc.getWSDLFile(), targetTmpDir.getCanonicalPath());
        
          if(isCompilationRequested()){
            // An empty descriptor array means prepareClasses saves nothing, and false skips the
            // additional class-based generations.
            doCompileAndAdditionalGeneration(new WSDescriptor[]{}, false);
            buildGenerationOutput();
          }else
            buildSourceOutput();
          if (SimulatorGenerator.isSimulationParamEnabled()){
          	generateSimulatorDataFile();
          }		
        
    }finally{
      ClassUtils.setDefaultClassLoader(currCL);
      DirUtils.rm(clientDir);
    }
    
  }

  private void validatePackage() {
	// Derives a package name from the WSDL file name when a package was requested without one;
	// "My-Service.wsdl" becomes "my_service", "acct.v2.wsdl" is cut at its first dot to "acct",
	// and "myservice?wsdl" becomes "myservice".
	if(paramDesc.isPackage() && paramDesc.getPackage() == null){
	  File wsdlf = new File(paramDesc.getWSDLFile());
	  String name = wsdlf.getName();
	  int inx_q = name.indexOf("?wsdl");
	  if(inx_q == -1) inx_q = name.indexOf(".wsdl");
	  String _name = inx_q > -1 ? name.substring(0, inx_q) : name; 
	  int inx = _name.indexOf('.');
	  if(inx == -1) inx = _name.length(); // no extentions in the name e.g. like http://host.example/myservice?wsdl
	  _name = _name.substring(0, inx);
	  _name = _name.replace(' ','_').replace('-','_').toLowerCase().trim(); 
	  paramDesc.setPackage(_name);
	}
  }

  /**
   * Compilation is needed when a class directory or a jar is requested.
   */
  private boolean isCompilationRequested() {
    return paramDesc.getClassOutDir()!=null || paramDesc.getJarOutFile()!=null;
  }

  private void buildGenerationOutput() throws Exception {
      File tmpClassDir = tempDirs.getTmpClassesDir();
      if(paramDesc.getClassOutDir() != null){
	    DirUtils.copy(tmpClassDir, new File(paramDesc.getClassOutDir()));	        
      }
      if(paramDesc.getJarOutFile() != null){
	    File jarfile = new File(paramDesc.getJarOutFile());
	    
	    System.out.println("Packing "+tmpClassDir.getCanonicalPath()+" to "+
	      jarfile.getCanonicalPath()+"...");
	    
	    File tmpSrcDir = tempDirs.getTmpSrcDir();
	    
	    // With keep-sources, the whole source tree goes into the jar; otherwise only non-Java
	    // files directly in the temp source directory, such as the WSDL, are copied, because
	    // listFiles does not recurse.
	    if(paramDesc.isKeepSourcesInJar()){
	      System.out.println("Add generated Java sources to "+jarfile.getCanonicalPath()+"...");
	      
	      DirUtils.copy(tempDirs.getTmpSrcDir(), tmpClassDir);
	    }else{
        File[] filesToCopy = tmpSrcDir.listFiles(new FileFilter() {
          public boolean accept(File pathname) {
            return pathname !=null && pathname.isFile() && !pathname.getName().endsWith(".java");
          }
        });
        for (int i = 0; i < filesToCopy.length; i++) {
          DirUtils.copyFileInto(filesToCopy[i].getCanonicalPath(), tmpClassDir.getCanonicalPath());
        }
	    }
	    // Each .wsdl file at the top of the classes directory is split in place; the location
	    // resolver comes from the descriptor field, that is, the last descriptor set.
	    if(paramDesc.isSplitWsdl()){
          WsdlSchemaSplitter splitter = new WsdlSchemaSplitter();

          splitter.installLocationsResolver(descriptor);
          if(paramDesc.getSplitSharePath()!=null)
            splitter.setSplitSharePath(paramDesc.getSplitSharePath());
          if(paramDesc.isGenerateSchemaPrefix()){
            splitter.setGenerateSchemaPrefix(true);
          }
          if(paramDesc.isKeepMsgsSchema()){
          	splitter.setKeepMessagesSchema(true);
          }
          if(paramDesc.isOmitSchemaLocationsInTypeSchemas()){
          	splitter.setOmitSchemaLocationsInTypeSchemas(true);
          }
          
          FilenameFilter wsdlfnf = new FilenameFilter() {

            public boolean accept(File dir, String name) {
             if(name.endsWith(".wsdl")) return true;
             return false;
            }
          };
	      String[] wsdlFiles = tmpClassDir.list(wsdlfnf);
	      File tempFile = null;
	      for(String wsdlName: wsdlFiles){
	        tempFile = new File(tmpClassDir, wsdlName);
		    splitter.parseAndSplit(tempFile.getCanonicalPath(), tmpClassDir.getCanonicalPath());
	      }
        }

        // Delete share schema path dir from the temp dir.
        boolean hasSplitSharePath = paramDesc.getSplitSharePath()!=null&&paramDesc.getSplitSharePath().length()>0;
        // Only the files directly inside the schemas directory are deleted before the directory
        // itself.
        if(hasSplitSharePath){
          File tmpShareSchemaPath = new File(tmpClassDir, "schemas");
          if(tmpShareSchemaPath.exists()){
            String[] tmpSchemaFiles = tmpShareSchemaPath.list();
            File tmpFile = null;
            for(String fileName: tmpSchemaFiles){
              tmpFile = new File(tmpShareSchemaPath, fileName);
              if(tmpFile.exists()){
            	tmpFile.delete();
              }	
            }
            tmpShareSchemaPath.delete();
          }
        }

        // With a share path, the "schemas" entry is left out of the jar.
        if(hasSplitSharePath){
          // Pack all, excluding the schemas folder.
          DirUtils.pack(tmpClassDir, jarfile, "schemas");
        }else{
          DirUtils.pack(tmpClassDir, jarfile);
        }
	        
	    System.out.println("Done.");
      }
 }
  
  /**
   * The C++ generator is loaded by name through reflection; any failure, including a missing
   * class, is printed and never thrown, so the run continues.
   */
  private void generateCPPClient(String wsdlFileName) {
    if(wsdlFileName == null) {
      return;
    }
    try{
      // Type mapping registrations are reset before the C++ generator is called.
      AWSITypeMapping.resetTypeMappingRegistrations();

      Class awsi2wsClass = ClassUtils.forName("mellano.awsi_cpp.AWSI2WS");
      Method m = awsi2wsClass.getMethod("generate", 
        new Class[] { paramDesc.getClass(), String.class });
      m.invoke(null, new Object[] { paramDesc, wsdlFileName });
      if(descriptor!=null){
        try{
          // The C++ namespace is stored in the emitter context, and generateBinary later passes it
          // to the C++ BER descriptor.
          m = awsi2wsClass.getMethod("getNamespaceName", null );
          String cppns = (String)m.invoke(null, null );
          descriptor.getEmitterContext().setCppNamespace(cppns);
        }catch(Throwable t){
          System.err.println("Failed to retrieve C++ namespace");
          t.printStackTrace();
        }
      }
    } catch(Throwable ex){
      System.err.println("Failed to generate C++ client");
      ex.printStackTrace();
    }
  }
  
  private void generateBinary(WSDescriptor desc, String tmpBasedir, File srcOutdir, File classesOutdir) {
    File tmpSrcOutdir = null;
    File tmpClassesOutdir = null;
    try {
      Class target = desc.getTarget();
      System.out.println("Creating binary protocol files for " + target.getName() + "...");
      
      // Load the generated interface and binding implementation from the compiled classes
      Class berTarget = null;
      Class berTargetImpl = null;
      // The loader reads the freshly compiled classes with this class's loader as parent; any
      // loading failure is ignored and the target class is used in its place.
      URL[] cp = {classesOutdir.toURL()};
      try {
        DependencyClassLoader dcl = new DependencyClassLoader(cp, 
            this.getClass().getClassLoader());
        String berTargetName = desc.getEmitterContext().getInterfaceName();
        if (berTargetName != null) {
          berTarget = ClassUtils.forName(berTargetName, true, dcl);
        }
        String berTargetImplName = desc.getEmitterContext().getBindingImplName();
        if (berTargetImplName != null) {
          berTargetImpl = ClassUtils.forName(berTargetImplName, true, dcl);
        }
      } catch (Throwable t) {
        // do nothing
      }
      if (berTarget == null) {
        berTarget = target;
        System.out.println("Warning! Cannot load BindingImpl. " +
            "Using target class " + berTarget.getName());
      }

      // Get hidden classes map for emitters.
      String[] hiddenClasses = desc.getHiddenClasses();
      Map hiddenMap = new HashMap();
      for (int i = 0; i < hiddenClasses.length; i++) {
        Class hiddenClass = ClassUtils.forName(hiddenClasses[i]);
        hiddenMap.put(hiddenClass, hiddenClass);
      }
      
      // get field serializer classes required for Java and CPP ber emitters
      FieldSerDescriptor[] fieldSerDescriptors = desc.getFieldSerDescriptors();
      Map fieldSerMap = new HashMap();
      for (int i = 0; i < fieldSerDescriptors.length; i++) {
		Class fieldSerClass = fieldSerDescriptors[i].getJavaClass();
		fieldSerMap.put(fieldSerClass, fieldSerClass);
      }      
      
      // BER sources go to their own temp directory, are compiled against the compiled classes, and
      // are then copied into the main source and classes directories; the finally block removes
      // both temp directories.
      tmpSrcOutdir = DirUtils.getTmpDir(tmpBasedir, "AwsiBerSrc_");
      String tmpdir = tmpSrcOutdir.getCanonicalPath();
      
      BERDescriptor javaBerDesc = new BERDescriptor();
      javaBerDesc.setHiddenClasses(hiddenMap);
      javaBerDesc.setFieldSerializerMap(fieldSerMap);

      javaBerDesc.setVerbose(paramDesc.isVerbose());
      javaBerDesc.setOutdir(tmpdir);
      
      generateBinaryJava(javaBerDesc, berTarget, berTargetImpl);
      
      if (paramDesc.isCPPClient()) {
        CPPBERDescriptor cppBerDesc = new CPPBERDescriptor();
        cppBerDesc.setServiceName(Utils.getJavaLocalName(target.getName()));
        cppBerDesc.setHiddenClasses(hiddenMap);
        cppBerDesc.setFieldSerializerMap(fieldSerMap);
        cppBerDesc.setVerbose(paramDesc.isVerbose());
        String cppOutDir = paramDesc.getCppOutDir();
        // The C++ output directory falls back to the Java output directory and then to ".".
        if (cppOutDir == null) {
          cppOutDir = paramDesc.getJavaOutDir();  // this is JavaOutDir in fact
        }
        if (cppOutDir == null) {
          cppOutDir = ".";                        // current dir
        }
        cppBerDesc.setOutdir(cppOutDir);
        cppBerDesc.setCppNamespace(desc.getEmitterContext().getCppNamespace());
        
        generateBinaryCpp(cppBerDesc, berTarget);
      }

      tmpClassesOutdir = DirUtils.getTmpDir(tmpBasedir, "AwsiBerClasses_");
      StringBuffer sb = new StringBuffer();
      if (!DirUtils.compile(tmpSrcOutdir, tmpClassesOutdir, sb, cp)) {
        throw new Exception("Failed to compile binary protocol files: " + sb.toString());
      }
      
      DirUtils.copy(tmpSrcOutdir, srcOutdir);
      DirUtils.copy(tmpClassesOutdir, classesOutdir);
      System.out.println("Done.");
    } catch(Throwable t) {
      System.out.println("Error.");
      t.printStackTrace();
    } finally {
      rmTmpDir(tmpSrcOutdir);
      rmTmpDir(tmpClassesOutdir);
    }
  }
  
  private void generateBinaryJava(BERDescriptor berDesc, Class berTarget, Class berTargetImpl) throws Exception {
    // The codec emitter's static state is reset first; then the base, skeleton (given the binding
    // implementation) and stub (extending the target interface) are written in that order.
    BERCodecEmitter.cleanup();
    JavaBERBaseEmitter berBaseEmitter = new JavaBERBaseEmitter(berDesc);
    berBaseEmitter.setTarget(berTarget);
    berBaseEmitter.writeBer();
    JavaBERSkeletonEmitter javaBERSkeletonEmitter = new JavaBERSkeletonEmitter(berDesc);
    javaBERSkeletonEmitter.setTarget(berTarget);
    javaBERSkeletonEmitter.setTargetImpl(berTargetImpl);
    javaBERSkeletonEmitter.writeBer();
    JavaBERStubEmitter javaBERStubEmitter = new JavaBERStubEmitter(berDesc);
    javaBERStubEmitter.setTarget(berTarget);
    javaBERStubEmitter.addBaseInterface(berTarget.getName());
    javaBERStubEmitter.writeBer();
  }

  private void generateBinaryCpp(CPPBERDescriptor berDesc, Class berTarget) throws Exception {
    // The codec state is reset here as well, since the Java emitters ran just before with the same
    // static state.
    BERCodecEmitter.cleanup();
    CPPBERStubEmitter cppBERStubEmitter = new CPPBERStubEmitter(berDesc);
    cppBERStubEmitter.setTarget(berTarget);
    cppBERStubEmitter.writeBer();
    generateBinaryCppMakefile();
  }
  
  /**
   * Calls the Makefile generator's main method through reflection; the $(...) and ${...}
   * placeholders are written as they are for make to expand, and a failure only prints a warning.
   */
  private void generateBinaryCppMakefile() {
    try {
      Class gencls = ClassUtils.forName("mellano.awsi_cpp.MakefileGenerator");
      Method mmain = gencls.getMethod("main", new Class[] {String[].class});
      String dir = paramDesc.getCppOutDir();
      String[] opts = {"-f", dir + File.separatorChar + "Makefile",
                       "-b", dir,
                       "-i", "$(AWSI_HOME)$(DIR_SEPARATOR)include", 
                       "-i", "$(AWSI_HOME)$(DIR_SEPARATOR)ber$(DIR_SEPARATOR)include", 
                       "-c", "$(AWSI_CPP_COMPILER)", 
                       "-cf", "$(AWSI_CPP_FLAGS)", 
                       "-ln", "$(AWSI_LINKER)", 
                       "-lf", "${AWSI_LINK_FLAGS} -g -o",
                       "-r", "${AWSI_DEL_COMMAND}",
                       "-ps", "${DIR_SEPARATOR}"
                      };
      mmain.invoke(null, new Object[] {opts});
    } catch (Throwable t) {
      System.err.println("Warning! Cannot generate C++ Makefile. " + t.getMessage());
    }
  }
  
  private void rmTmpDir(File dir) {
    if (dir != null) {
      // Removal errors are ignored; with keep.temp set, the directory is reported and kept.
      boolean keep = Boolean.getBoolean(KEEP_TEMPS);
      if (keep) {
        System.out.println("Temp directory " + dir + " is not deleted.");
      } else {
        try {  
          DirUtils.rm(dir);
        } catch (Exception ex) {
          // Do nothing...
        }
      }
    }
  }

  /**
   * Returns the saved class files so the caller can delete them; for EJB descriptors the home
   * interface is saved too, and if anything was saved the directory is prepended to the classpath.
   */
  private Set prepareClasses(File outdir, WSDescriptor[] descriptors) {
    Set files = new HashSet();
    try {
      for(int i=0;i<descriptors.length;i++){
        files.add(AWSIClassUtils.saveClass(outdir, descriptors[i].getTarget()));
        if (descriptors[i].isEjb()) {
          // Save EJB home interface to compile stubs
          Class home = ClassUtils.forName(descriptors[i].getHome());
          files.add(AWSIClassUtils.saveClass(outdir, home));
        }
        files.add(AWSIClassUtils.saveClass(outdir, descriptors[i].getImpl()));
      }      
      if (files.size() > 0) {
        AWSIClassUtils.prependClasspath(outdir);
      }
    } catch(Throwable t) {
      // On any error a warning is printed and whatever was saved so far is still returned.
      System.err.println("Warning! Cannot save implementation classes. " + t.getMessage());
    }
    return files;
  }
  
  private void init(){

    AWSIProperties.setProperty("mellano.emitter.NoWrapped",Boolean.toString(paramDesc.isNowrapped()));
    
    // The previous values are read with "false" as default and then forced to "true" for the
    // duration of the run.
    defNoHelperSer = System.getProperty("mellano.awsi.NoHelperSerializer", Boolean.FALSE.toString());
    System.setProperty("mellano.awsi.NoHelperSerializer", Boolean.TRUE.toString());
    defNoNullSerFactory = System.getProperty("mellano.awsi.NoNullSerFactory", Boolean.FALSE.toString());
    System.setProperty("mellano.awsi.NoNullSerFactory", Boolean.TRUE.toString());

    AWSITypeMapping.init();
    oldNoHelperSerializer = AWSIBeanSerializerFactory.isNoHelperSerializer();
    AWSIBeanSerializerFactory.setNoHelperSerializer(true);
    origDefaultCL = ClassUtils.getDefaultClassLoader();
    // Only saved here; SimulatorGenerator's parameter flag is then set from the request.
    origGenerateSimulator = SimulationGenerator.isGenerateSimulator();
    
    SimulatorGenerator.setSimulationParamEnabled(paramDesc.isSimulator());
  }

  /**
   * Undoes init's changes; the temp directories are removed last, so an IOException from rm comes
   * after the global state is already restored.
   */
  private void cleanup()throws IOException{

    System.setProperty("mellano.awsi.NoHelperSerializer", defNoHelperSer);
    System.setProperty("mellano.awsi.NoNullSerFactory", defNoNullSerFactory);

    AWSIBeanSerializerFactory.setNoHelperSerializer(oldNoHelperSerializer);

    ClassUtils.setDefaultClassLoader(origDefaultCL);
    SimulationGenerator.setGenerateSimulator(origGenerateSimulator);
    tempDirs.cleanup();
  }

  private void deleteFiles(Set files){
      // Each file is handled on its own; a Throwable from delete is reported and the loop moves on
      // to the next file.
      for(Iterator iterator = files.iterator();iterator.hasNext();){
          File f = (File) iterator.next();
        try{
          f.delete();
        }catch(Throwable t){
          if(f!=null)
               System.err.println("Warning! Cannot delete file" + f.getName() +". " +t.getMessage());
        }
      }
  }

  private String generateWSDL()throws Exception{
    System.out.println("Generating WSDL file...");
    // The WSDL is written into the temp source directory, and the returned name feeds generateJava
    // and the callback and C++ steps.
    String wsdlName = Java2Wsdl.run(descriptor, tempDirs.getTmpSrcDirName(), null,paramDesc.getWSDLSystemProperties());
    System.out.println("WSDL file "+wsdlName+" generated.");
    return wsdlName;
  }

  private void generateJava(final String wsdlName, final String targetDir, final boolean generateServerSide)throws Exception{
    System.out.println("Generating Java code...");    
    // Wsdl2Java runs as a privileged action through SystemHelper.runNoExit, with the package and
    // default package taken from the parameters.
    SystemHelper.runNoExit(new PrivilegedExceptionAction() {
      public Object run() throws Exception {
        Wsdl2Java.run(descriptor, wsdlName, targetDir, paramDesc.getJavaSystemProperties(), true, generateServerSide,paramDesc.getPackage(),paramDesc.getDefaultPackage());    
        return null;
      }
    });
  }

  private void doClassBasedGenerations(File classDir, File target) throws Exception {

    ClassParser parser = null;
    // A default parser is used for client simulator or test client requests; otherwise the parser
    // gets the system temp directory and the constants shown.
    if (paramDesc.isClientSimulator() || paramDesc.isTestClient()) {
      parser = new ClassParser();
    } else {
      parser = new ClassParser(new File(System.getProperty("java.io.tmpdir")),
                               ClassParser.DEFAULT_PREFER_EXISTING_CLASSES,
                               2);
    }
    ProxyClassDescription[] descr = parser.getFullDescription(classDir.toURL());

    // Each generator runs in its own try block, so one failure is printed and the following
    // generators still run, writing into the target directory.
    if(paramDesc.isTestClient()){
      try{
        TestClientGenerator testGenerator = new TestClientGenerator(descr, target.getCanonicalPath(), paramDesc.getTestPackage(), null);
        testGenerator.generate(true);
      }catch(Exception ex){
        System.err.println("Failed to create test client:");
        ex.printStackTrace();
      }
    }

    File[] proxy = new File[0];
    if(!paramDesc.isWsProxySuppressed()){
      try{
        WSProxyGenerator proxyGenerator = new WSProxyGenerator(descr, target.getCanonicalPath(), paramDesc.getTestPackage(), null);
        proxy = proxyGenerator.generate(true);
      }catch(Exception e){
        System.err.println("Failed to create WSProxy:");
        e.printStackTrace();
      }
    }

    if(paramDesc.isTestClient()){
      try{
        WSProxyTestClientGenerator proxyClientGenerator = new WSProxyTestClientGenerator(descr, target.getCanonicalPath(), paramDesc.getTestPackage(), null);
        proxy = proxyClientGenerator.generate(true);
      }catch(Exception e){
        System.err.println("Failed to create WSProxy Client:");
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Without a Java output directory, sources are not kept and the user's working directory is
   * used; a missing trailing separator is added ("out" becomes "out/" on Unix), and the result is
   * created and written back into the parameters.
   */
  private String validateWorkingDir(){
    String dir = paramDesc.getJavaOutDir();
    if(dir==null){
      keepGeneratedSources = false;
      // A sort of hack...
      if (paramDesc.isJavaOutDir()) {
        // output dir was requested explicitly, so keep the sources in the jar.
        paramDesc.setKeepSourcesInJar(true);
      }
      dir = System.getProperty("user.dir");
    }
    if(!dir.endsWith("/") && !dir.endsWith("\\")){
      dir = dir+File.separatorChar;
    }

    File f = new File(dir);
    f.mkdirs();

    paramDesc.setJavaOutDir(dir);
    return dir;
  }

  private void setDescriptor(WSDescriptor descriptor) {
    this.descriptor = descriptor;
  }
  
  /**
   * Removes the last five characters as the ".wsdl" suffix, so "Calc.wsdl" gives
   * "Calc_deploy.wsdd"; a name shorter than five characters throws
   * StringIndexOutOfBoundsException.
   */
  public static String getDeployWSDDname(String wsdlname) {
    String wsName = wsdlname.substring(0,wsdlname.length()-".wsdl".length());
    return wsName + "_deploy.wsdd";
  }
  
  /**
   * Same suffix removal, so "Calc.wsdl" gives "Calc_undeploy.wsdd".
   */
  public static String getUNDeployWSDDname(String wsdlname) {
    String wsName = wsdlname.substring(0,wsdlname.length()-".wsdl".length());
    return wsName + "_undeploy.wsdd";
  }
  
  private static String getHeaderFieldName(){
    boolean useOld = AWSIProperties.getBoolean(HEADER_FIELD_OLD_PN);
    return useOld ? HEADER_FIELD_OLD : HEADER_FIELD_NEW;
  }
  
  /**
   * Both temp directories are created inside the Java output directory when the builder is
   * constructed, so validateWorkingDir must already have set that directory.
   */
  private class TempOutputDir{
    File tmpSrcDir;
    String tmpSrcDirName;
    File tmpClassesDir;

    private TempOutputDir(WSGenerationParamDescriptor paramDesc) throws IOException {
      tmpSrcDir = DirUtils.getTmpDir(paramDesc.getJavaOutDir(), TMP_PREFIX);
      // Ends with a separator so generators can append file names directly to it.
      tmpSrcDirName = tmpSrcDir.getCanonicalPath()+File.separatorChar;
      tmpClassesDir = DirUtils.getTmpDir(paramDesc.getJavaOutDir(), TMP_CLASSES_PREFIX);
    }

    private File getTmpClassesDir() {
      return tmpClassesDir;
    }

    private File getTmpSrcDir() {
      return tmpSrcDir;
    }

    private String getTmpSrcDirName() {
      return tmpSrcDirName;
    }

    /**
     * Removes both temp directories; builder cleanup calls this after restoring the global state.
     */
    private void cleanup()throws IOException{
      DirUtils.rm(tmpSrcDir);
      DirUtils.rm(tmpClassesDir);
    }
  }
}
