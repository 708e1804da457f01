/*
 * Turns a WSDL into client-side Java, either from the command line through main or by calling
 * generate. generate parses the WSDL into proxy descriptions and points the inherited targetDir at
 * a temporary directory while the superclass writes proxies there, then restores it. Afterwards it
 * can add a compiled test client, copy sources to targetDir and classes to outClasses, and pack
 * everything with a copy of the WSDL into a JAR. The temporary directory is deleted at the end
 * unless the keep.temp property is "true".
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.tools.wsdl.ClassParser;
import mellano.awsi.util.DirUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.PrivilegedExceptionAction;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Generates client-side proxies and optionally a test client and a simulator
 * from a user-specified WSDL.
 */
public class ClientSideGenerator extends WSProxyGenerator {

    public final static String OUT_DIR_FLAG = "-d";
    public final static String OUT_JARNAME_FLAG = "-o";
    public final static String GENERATE_TEST_FLAG = "-t";
    public final static String OUT_PREFIX_FLAG="-p";
	public final static String DEFAULT_PACKAGE_FLAG="-pd";
    
    public final static String USAGE = "generator   [" + OUT_DIR_FLAG + " <output_directory>] "+
        " ["+OUT_JARNAME_FLAG+" <output_jar>]  ["+ GENERATE_TEST_FLAG + "]  [" + OUT_PREFIX_FLAG +" <packages prefix>] WSDL";
    
    
	/** Property that keeps the temporary directory when set to true. */
	public static final String KEEP_TEMP = "keep.temp";


	/**
	 * Fewer than three arguments prints usage. The last argument is always the WSDL, and flags are
	 * scanned only at indexes below argslen - 2. For "-d out svc.wsdl", index 0 reads out as the
	 * output directory.
	 */
	public static void main(String[] args) throws Exception {
		if(args==null||args.length<3){
			System.err.println(USAGE);
			return;
		}
		String wsdl=null;
        String   outDir=null;
		String outJar=null;
		String packagePrefix=null;
		String defaultPackage=null;
		
        boolean generateTest=false;
        int argslen = args==null ? 0 : args.length;
        for (int i=0;i<  argslen - 2;i++ ) {
        	if (OUT_DIR_FLAG.equals(args[i])) {
        		if(i==argslen){
        			System.out.println(USAGE);
        			return;
        		}
        		outDir=args[++i];
        	}
        	if (OUT_JARNAME_FLAG.equals(args[i])) {
        		if(i==argslen){
        			System.out.println(USAGE);
        			return;
        		}
        		outJar=args[++i];
        	}
        	if (OUT_PREFIX_FLAG.equals(args[i])) {
        		if(i==argslen){
        			System.out.println(USAGE);
        			return;
        		}
        		packagePrefix=args[++i];
        	}
        	  if (DEFAULT_PACKAGE_FLAG.equals(args[i])) {
              	              		if(i==argslen){
                                 			System.out.println(USAGE);
                                 			return;
                                 		}
        	             		defaultPackage=args[++i];
              	} 
        	if (GENERATE_TEST_FLAG.equals(args[i])) {
        		generateTest=true;
        	}
          
    	}
        wsdl=args[argslen-1];
        if(outJar==null&&outDir==null){
        	System.err.println(USAGE);        	
        	System.err.println("At least one output target must be specified");
            return;
        }
        // With no -d, a temporary directory named with the current time becomes the target, and it
        // is deleted afterwards. Any error during that deletion is swallowed.
        boolean cleatTarget=false;
        if(outDir==null){
            File tmpDir = DirUtils.getTmpDir(null,"AWSIClientSideGenerator_" + System.currentTimeMillis());
            outDir=tmpDir.getCanonicalPath();
            cleatTarget=true;
        }
        try{
        	// No classes directory is passed, so main produces only sources and/or a JAR.
        	ClientSideGenerator gen = new ClientSideGenerator(wsdl,outDir,null,outJar,defaultPackage,packagePrefix,true,true);
		   gen.generate(false);
		}
		finally{
			if(cleatTarget){
				try{DirUtils.rm(new File(outDir));}catch (Throwable ee){}
			}
		}
		
	}

	protected String wsdl=null;
	protected boolean generateTestClient = false;
    protected boolean generateSimulator = false;
	

	protected String outClasses = null;
	protected String outJar=null;
	
	protected List loadedDescriptions = null;

	public ClientSideGenerator(
		String wsdl,
		String target,
		String outClasses,
		String outJar,
		String defaultPackage,
		String packagesPrefix,
		boolean generateTest,
		boolean generateSimulator)
		throws Exception {
		super(wsdl, target, defaultPackage, packagesPrefix);
		this.outClasses=outClasses;
		this.outJar=outJar;
		this.packagesPrefix=packagesPrefix;
        this.generateTestClient=generateTest;
        this.generateSimulator=generateSimulator;        
	}
	

	/**
	 * Returns the JAR when outJar is set, otherwise the files found in the temporary directory
	 * when targetDir is set, and otherwise null. It also returns null if proxy generation yields
	 * null or the test client fails to compile.
	 */
	public File[] generate(boolean preferExistingClasses) throws Exception  {
		File tmpOut = DirUtils.getTmpDir(null,"AwsiClientJarGenerator_");
		try{
			// The parser writes into tmpOut, and its description of the WSDL fills the inherited
			// proxies field that the superclass generate then uses.
			ClassParser parser = createClassParser(tmpOut, preferExistingClasses);
			proxies = parser.getFullDescription(wsdlURL);
			File _target = targetDir; 
			File[] wsproxy = null;
			try{
				// Redirects the superclass output into tmpOut. The finally block restores the
				// caller's targetDir even if generation throws, because the copy steps below
				// depend on the original value.
				targetDir = tmpOut;
				wsproxy = super.generate(preferExistingClasses);
				if(wsproxy == null){
					return null;
				}
			}
			finally{
				targetDir = _target;
			}
			
			if(generateTestClient){					
				WSProxyTestClientGenerator testClientGen = new WSProxyTestClientGenerator(proxies,tmpOut.getCanonicalPath(),null,null);
				testClientGen.generate(preferExistingClasses);
				// Compiles everything in tmpOut, proxies and test client together, into tmpOut
				// itself.
				boolean ok = DirUtils.compile(tmpOut,tmpOut);
				if(!ok){
					System.err.println("Failed to compile WSProxyTestClient.. ");
					return null;
				}
			}
			// The directory listing is taken after all generation, so it includes test-client
			// files and, when compiled, their classes.
			Set allFiles = DirUtils.contentSet(tmpOut,false);
			// Copy generated sources into target dir
			if(targetDir!=null){
				for(Iterator iterator=allFiles.iterator();iterator.hasNext();){
					File file = (File) iterator.next();
					if(file.getName().endsWith(".java")){
						String relateive = DirUtils.getRelativePath(tmpOut,file);
						File newfile = new File(targetDir,relateive);
						DirUtils.copyFile(file,newfile);
					}
				}
			}
			// Copy generated classes into classes dir
			if(outClasses!=null){
				for(Iterator iterator=allFiles.iterator();iterator.hasNext();){
					File file = (File) iterator.next();
					if(file.getName().endsWith(".class")){
						String relateive = DirUtils.getRelativePath(tmpOut,file);
						File newfile = new File(outClasses,relateive);
						DirUtils.copyFile(file,newfile);
					}
				}
			}
			// Pack generated files and the WSDL into the JAR
			if(outJar!=null){
				String wsdlName = new File(wsdlURL.getPath()).getName();
				if(!wsdlName.toLowerCase().endsWith(".wsdl")){
					wsdlName=wsdlName+".wsdl";
				}
				File wsdlF = new File(tmpOut,wsdlName);
                
                BufferedOutputStream baos = new BufferedOutputStream(new FileOutputStream(wsdlF));
                try{
                	InputStream is = wsdlURL.openStream();
                	try{
                		// Copies the WSDL one byte at a time until read returns -1. The output
                		// stream is buffered and closed even if reading fails.
                		int ch =is.read();
                		for (;ch >-1;ch =is.read()){
                			baos.write(ch);
                		}
                	}finally{
                		is.close();
                	}
                	baos.flush();
                }finally{
                	baos.close();
                }
                DirUtils.pack(tmpOut,new File(outJar));
                
			}  
			File[] out =null; 			
			if(outJar!=null){
				out = new File[]{new File(outJar)};
				System.out.println("Client-side jar generated:" + out[0].getCanonicalPath());				
			}else if(targetDir!=null){
				Set files = DirUtils.contentSet(tmpOut,false);
				out =(File[]) files.toArray(new File[files.size()]);				
				System.out.println("Client-side code generated to:" + targetDir);				
			}
			return out;
		}
		finally{
			// Cleanup runs on every exit path, including the early null returns. Any failure
			// during deletion is ignored.
			try{if(!Boolean.TRUE.toString().equals(AWSIProperties.getProperty(KEEP_TEMP)))
				{ DirUtils.rm(tmpOut);}
			}catch (Exception ee){ }
		}
    }

	protected ClassParser createClassParser(File target, boolean preferExistingClasses) {
			// The depth limit given to the parser is -1 when a test client or simulator is wanted,
			// and 2 otherwise.
			int maxDepth = (generateTestClient || generateSimulator) ? -1 : 2;
			return new AccessibleClassParser(target,preferExistingClasses,maxDepth);
	 }
    
    /**
     * A parser that copies each directory of loaded classes into basedir. When the simulator is
     * enabled, it also runs SimulatorGenerator into the same output directory before the inherited
     * parsing step.
     */
    protected class AccessibleClassParser extends SimulatorGenerator.SimulatorClassParser  {

		protected AccessibleClassParser(File target, boolean preferExistingClasses, int maxDepth) {
			super(target,preferExistingClasses,maxDepth);
		}

        protected Class[] loadClassesFromDir(File tempDir) throws Exception {
        	Class[] classes = super.loadClassesFromDir(tempDir);
        	DirUtils.copy(tempDir, basedir);
        	return classes;
        }
        
        protected PrivilegedExceptionAction createParsingAction(final String wsdl, final File to) throws Exception {
        	final PrivilegedExceptionAction superAction = super.createParsingAction(wsdl,to);
			PrivilegedExceptionAction parsing = new PrivilegedExceptionAction(){
				public Object run() throws Exception {
					// The simulator is generated first, and only then does the inherited parsing
					// action run and supply the result.
					if(ClientSideGenerator.this.generateSimulator ){
						SimulatorGenerator simGen = new SimulatorGenerator(wsdl,to.getCanonicalPath(),ClientSideGenerator.this.userPackage,ClientSideGenerator.this.packagesPrefix);
						simGen.generate(false);
					}
					return superAction.run();
				}
				
			};
			return parsing;
        }
        
	}
	
	
	
}
