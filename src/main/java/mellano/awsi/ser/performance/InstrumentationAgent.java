package mellano.awsi.ser.performance;

import mellano.awsi.AWSIVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Java agent used for the optimization installation
 * 
 * This single class is packaged into a jar and used during the 
 * optimization installation as java agent.
 */
public class InstrumentationAgent {
	/** Instance of instrumentation this Java agent has been executed inside of */
	protected static Instrumentation _instrumentation = null;
    /** 
     * Method invoked by JVM during the execution of <b>-javaagent</b> switch
     */
	public static void premain(String agentArgument, Instrumentation instrumentation) throws Exception {
		// The JVM calls premain before main. The instance stays null when the agent was not
		// started with -javaagent.
		_instrumentation = instrumentation;
	}
    /** 
     * @return Instance of instrumentation this Java agent has been executed inside of 
     */
	public static Instrumentation getInstrumentation() {
		return _instrumentation;
	}
	 /** 
     * Creates the agent jar file
     * 
     * @param args [0] name of the agent jar file to be created
     * 
     * @throws Exception all possible failures from this method, without any processing  
     */
	public static void main(String[] args) throws Exception  {
        if (args == null || args.length < 1 || args[0].equals("-h")) {
            System.out.println("usage: OptimizationsInstaller <output_agent_file>");
            return;
        }
        String outFileName = args[0];
        File outfile = new File(outFileName);
        InstrumentationAgent agent = new InstrumentationAgent();
        agent.createAgentJar(outfile);
        System.out.println("Instrumentation agent jar has been created: " + outfile.getCanonicalPath());
	}
    /**
     * Creates the agent jar file with this class and a proper manifest.
     * 
     * @param file the jar file
     * 
     * @throws Exception in case of failures
     */
	protected void createAgentJar(File file) throws Exception {
		file = file.getCanonicalFile();
		// Missing parent directories are created before the jar is opened.
		if (file.getParentFile() != null && !file.getParentFile().exists()) file.getParentFile().mkdirs();
		// obtain this agent class content
		URL sourceOfThis = getClass().getResource(getClass().getSimpleName() + ".class");
		if (sourceOfThis == null) throw new FileNotFoundException(getClass().getName() + ".class");
		InputStream classSource = sourceOfThis.openStream();
		try {
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		
		// for jar to be used as a java agent
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// Required for -javaagent: names the class whose premain the JVM invokes.
		attributes.putValue("Premain-Class", getClass().getCanonicalName());
		// Without these flags the JVM refuses redefinition and retransformation through the
		// Instrumentation.
		attributes.putValue("Can-Retransform-Classes", Boolean.TRUE.toString());
		attributes.putValue("Can-Redefine-Classes",  Boolean.TRUE.toString());
		// version information
		attributes.putValue("Mellano-Version", AWSIVersion.getBuildMessage());
		attributes.putValue("Build-Number",   AWSIVersion.getBuild());
		attributes.putValue("Build-Date",     new Date().toString());
		// ok - let's create the jar
		
		FileOutputStream fos = new FileOutputStream(file);
		JarOutputStream jos = new JarOutputStream(fos, manifest);
		// creating the entry for this class.
		String fullPath = getClass().getName().replace('.', '/');
		String entryName = fullPath + ".class";
		JarEntry entry = new JarEntry(entryName);
		jos.putNextEntry(entry);
		// copy the class content 
		for(int b = classSource.read(); b != -1; b = classSource.read()) jos.write(b);
		// all done 
		jos.flush();
		jos.closeEntry();
		jos.finish();
		jos.close();
		} finally {
			classSource.close();
		}
	}
}
