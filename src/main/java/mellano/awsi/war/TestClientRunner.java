/*
 * Puts a jar of web service proxies on the system class path and splits the arguments into a
 * client configuration mode and the arguments meant for the test clients. It then deploys the jar,
 * points the client configuration at a bundled or given wsdd file, or leaves the configuration
 * alone. Next it takes each proxy description parsed from the jar, works out the name of its
 * generated test client and calls that client's main through reflection. A failure in one proxy is
 * printed and the loop goes on to the next. While a client runs, a temporary security manager
 * turns System.exit into an exception, and the previous manager is put back afterwards.
 */
package mellano.awsi.war;

import mellano.awsi.generator.toJava.WSProxyTestClientGenerator;
import mellano.awsi.tools.LocalDeploy;
import mellano.awsi.tools.wsdl.ClassParser;
import mellano.awsi.tools.wsdl.ProxyClassDescription;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.Permission;
import java.util.ArrayList;

/**
 * Finds the WS proxies in the given jar file and runs the main method of
 * their test clients.
 */
public class TestClientRunner {
	/**
	 * Resource name looked up next to this class; in -plain mode it is copied to the temp
	 * directory under the same name.
	 */
	public static final String PLAIN_CLIENT_WSDD = "client-config-plain.wsdd";
	
    /**
     * args[0] (work directory) and args[1] (jar) are positional, so flag parsing starts at index
     * 2.
     */
    protected static final int MANDATORY_ARGS_NUM = 2;
    protected static final String DEPLOY_FLAG = "-deploy";
    protected static final String PLAIN_FLAG = "-plain";
    protected static final String WSDD_FLAG = "-wsdd";
    public static final String USAGE = "main work_directory Service_ws.jar [[" + DEPLOY_FLAG + "] | "
            				+ " [" + PLAIN_FLAG + "] | [ " + WSDD_FLAG + " <wsdd_file> ]]" 
                            + "<deploymentArg> ..}] [TestClient args]";
    
    public static void main(String[] args) throws Exception{
        if ( ( args == null ) ||
                 ( args.length < TestClientRunner.MANDATORY_ARGS_NUM )){
             System.out.println(USAGE);
             System.exit(-1);
        }
    	
    	String jarFN = args[1];
        URL jarURL = new File(jarFN).toURL();
        // Adds the jar to the system class loader, so Class.forName in runTest can load the test
        // clients.
        AwsiWarRunner.CLASS_RUNNER.addToSystemClassLoader(jarURL);
        boolean deploy = false;
        boolean plain = false;
        String wsddFileName = null;
        ArrayList testArgsList = new ArrayList();
        // i counts over the optional arguments only, so the real index is i + 2. Each mode flag
        // clears the others, but the if chain at 75 checks deploy, then plain, then wsdd. So
        // "-wsdd a.wsdd -deploy" deploys and ignores a.wsdd, while "-deploy -wsdd a.wsdd" uses
        // a.wsdd.
        for (int i = 0, testArgslen = args.length - 2; i < testArgslen; i++){
            String s = args[i + 2];
            if (PLAIN_FLAG.equals(s)){
                plain = true;
                deploy = false;
            }
            else if (WSDD_FLAG.equals(s)){
                // Consumes the next argument as the file name. For [dir, jar, -wsdd, c.wsdd, x],
                // i=0 sees -wsdd, i becomes 1 and wsddFileName=args[3]="c.wsdd"; at i=2 "x"
                // becomes a test argument. If -wsdd comes last, the name is null and no wsdd is
                // set.
                i++;
                wsddFileName = i + 2 < args.length ? args[i + 2] : null;
                plain = false;
                deploy = false;
            }
            else if (DEPLOY_FLAG.equals(s)){
                deploy = true;
                plain = false;
            }
            else {
                // Non-flag arguments keep their order and are passed to every test client's main.
                testArgsList.add(s);
            }
        }
        String[] testArgs = new String[testArgsList.size()];
        testArgsList.toArray(testArgs);
        
        // Set only in plain mode; deleteOnExit removes the copied config when the JVM ends.
        File cleanAtExitFile = null;
        if (deploy){
	        // Deploys the jar locally as a client, with "." as the war location, before any test
	        // runs.
	        LocalDeploy.RunOptions opts = new LocalDeploy.RunOptions();
	        opts.setInputJars(new String[]{jarFN});
	        opts.setType("client");
	        opts.setWarFile(".");
	        LocalDeploy deployer = new LocalDeploy(opts, null);
	        deployer.process();
        }
        else if (plain){
            // If the resource is not found, plain mode sets no client config property.
            URL clientConfigFile = TestClientRunner.class.getResource(TestClientRunner.PLAIN_CLIENT_WSDD);
            if (clientConfigFile != null){
                cleanAtExitFile = new File(System.getProperty("java.io.tmpdir"), TestClientRunner.PLAIN_CLIENT_WSDD);
                cleanAtExitFile.deleteOnExit();
                OutputStream fos = new BufferedOutputStream(new FileOutputStream(cleanAtExitFile));
                InputStream is = clientConfigFile.openStream(); 
                // Copies the resource one byte at a time; the buffered stream keeps this from
                // turning into one write per byte.
                for (int ch = is.read(); ch != -1; ch = is.read()){
                    fos.write(ch);
                }
                is.close();
                fos.close();
                String file = cleanAtExitFile.getAbsolutePath();
                // Tells the Axis client to read its configuration from the copied temp file.
                System.setProperty("axis.ClientConfigFile", file);
            }
        }
        else if (wsddFileName != null){
            System.setProperty("axis.ClientConfigFile", wsddFileName);            
        }
        
        
        ClassParser parser = new ClassParser();
        ProxyClassDescription[] descrs = parser.getFullDescription(jarURL);
        // A null description array gives zero iterations, so nothing runs.
        for (int i = 0, descrs_len = descrs == null ? 0 : descrs.length; i < descrs_len; i++){
        	ProxyClassDescription descr = descrs[i];
            try {
                runTest(descr, testArgs);
            }
            catch (Throwable ex){
                System.err.println("----------------------");
                System.err.println("Test failed: " + descr.getDescribedClass());
                ex.printStackTrace(); 
            }
        }
    }
    
    /**
     * Derives the test client class name for one proxy description and runs its main with
     * testArgs. Exceptions the client throws, other than the exit block, are passed up to main.
     */
    private static void runTest(ProxyClassDescription description, String[] testArgs) throws Throwable {
        // A description without a proxy class is skipped with a warning instead of throwing.
        if (description.getWsProxyClass() == null){
            System.out.println("Waring: no *WSProxy found for service " + description.getDescribedClass());
            return;
        }
        
        // due to protected modifier of methods testClassPackage and clientClassName
        class testNameAccessor extends WSProxyTestClientGenerator {
            public testNameAccessor(ProxyClassDescription[] proxies) throws Exception {	super(proxies, ".", null, null, true); }
            protected String testClassPackage(ProxyClassDescription descr){	return super.testClassPackage(descr); }
            public String clientClassName(Class proxy){ return super.clientClassName(proxy);}
        }; 
        
        testNameAccessor nameAccessor = new testNameAccessor(new ProxyClassDescription[]{description});
        String testpackage = nameAccessor.testClassPackage(description);
        String className = nameAccessor.clientClassName(description.getDescribedClass());
        // A null or empty package gives the bare class name; package "a.b" and class "XTest" give
        // "a.b.XTest".
        String testClientCN = testpackage == null ? className
        			: testpackage.equals("") ? className :
        			testpackage + "." + className;
        
        // Resolves through the system class loader, which got the jar in main.
        Class testClientClass = Class.forName(testClientCN);
        Method testMain = testClientClass.getMethod("main", new Class[]{String[].class});
        System.out.println();
        System.out.println("------------");
        System.out.println(" Testing " + testClientCN);
        SecurityManager currSM = System.getSecurityManager();
        // keeps the test client from exiting the JVM
        SecurityManager sm = new SecurityManager(){
        	public void checkPermission(Permission perm) {}
        	public void checkExit(int status) { throw new SecurityException(); }  
        };
        System.setSecurityManager(sm);
        try { 
        	testMain.invoke(null, new Object[]{testArgs});
        }
        catch (InvocationTargetException intex){
        	Throwable th = intex.getCause();
        	if (!(th instanceof SecurityException)){
        		throw th;
        	}
        }
        finally {
            // Runs even when the client fails, so later tests and the caller get the original
            // security manager back.
            System.setSecurityManager(currSM);
        }
    }
}
