/*
 * Provides static entry points for generating web services, all of which hand the work to
 * WSBuilder. The generate overloads call down a chain: the shortest passes a null package prefix
 * and the middle one passes binary as false, ending in the full overload. The full overload copies
 * its arguments into a WSGenerationParamDescriptor and passes it, with the descriptors, to
 * WSBuilder.generate. Two helpers derive WSDD deploy and undeploy file names from a WSDL file
 * name.
 */
package mellano.awsi.generator;

import java.util.ArrayList;

/**
 * Main entry class for generation of WS.
 * Delegates all work to WSBuilder.
 */
public class WSEmitter {
    public static final  String    DEF_DESCRIPTOR = "wsdescriptor.xml";
    public static final  String    HEADER_FIELD   = WSBuilder.HEADER_FIELD;   
    
    public static final String  PROP_ARGS_WSDL              = "awsi.emitter.args.wsdl";
    
    public static final String  PROP_ARGS_JAVA              = "awsi.emitter.args.java";
    public static final String  PROP_ARGS_WSDL_CALLBACK     = "awsi.emitter.args.wsdl.callback";
    public static final String  PROP_ARGS_JAVA_CALLBACK     = "awsi.emitter.args.java.callback";
    public static final String  KEEP_TEMPS                  = "keep.temp";       // set to true to avoid deletion of generate temp files
    public static final String  DISABLE_SIMULATORS          = "awsi.simulator.disabled"; // disable auto-generation of simulators
    
    
    public static void main(String[] args) {
        WSBuilder.main(args);
    }
    
    /**
     * Generate a single WS.
     */
    public static void generate(WSDescriptor[] descriptors, 
            String outDir,
            String jarname, 
            String compileDir,
            ArrayList addArgs,
            String wsdl,
            String schema,
            boolean generateTestClient,
            String testPackage,
            boolean verbose)
    throws Exception
    {
        // Passes null as packagesPrefix, so the descriptor gets a null package.
        generate(descriptors, outDir, jarname, compileDir, addArgs, wsdl, null, schema, generateTestClient, testPackage, verbose);
    }

    
    /**
     * Generate a single WS.
     */
    public static void generate(WSDescriptor[] descriptors, 
            String outDir,
            String jarname, 
            String compileDir,
            ArrayList addArgs,
            String wsdl,
            String packagesPrefix,
            String schema,
            boolean generateTestClient,
            String testPackage,
            boolean verbose)
    throws Exception
    {
        // Passes false for binary, so the protocol is left at the descriptor's default.
        generate(descriptors, outDir, jarname, compileDir, addArgs, wsdl, packagesPrefix, schema, generateTestClient, testPackage, false, verbose);
    }
    
    public static void generate(WSDescriptor [] descriptors, 
            String outDir,
            String jarname, 
            String compileDir,
            ArrayList addArgs,
            String wsdl,
            String packagesPrefix,
            String schema,
            boolean generateTestClient,
            String testPackage,
            boolean binary, 
            boolean verbose)
    throws Exception
    {
        // The arguments are gathered into one parameter descriptor, which WSBuilder.generate
        // receives alongside the WS descriptors.
        WSGenerationParamDescriptor paramDesc = new WSGenerationParamDescriptor();
        paramDesc.setJavaOutDir(outDir);
        paramDesc.setJarOutFile(jarname);
        paramDesc.setClassOutDir(compileDir);
        paramDesc.setWSDLFile(wsdl);
        paramDesc.setPackage(packagesPrefix);
        paramDesc.setTestClient(generateTestClient);
        paramDesc.setTestPackage(testPackage);
        // Only a binary request changes the protocol, setting it to "ALL".
        if (binary) {
            paramDesc.setProtocol("ALL");
        }
        paramDesc.setVerbose(verbose);
        WSBuilder.generate(paramDesc, descriptors);
    }
    
    public static String getDeployWSDDname(String wsdlname)
    {
        // Drops the last five characters without checking that they are ".wsdl", so "Orders.wsdl"
        // gives "Orders" and then "Orders_deploy.wsdd". A name shorter than five characters makes
        // substring throw StringIndexOutOfBoundsException.
        String wsName = wsdlname.substring(0,wsdlname.length()-".wsdl".length());
        String deployer = wsName + "_deploy.wsdd";
        return deployer;
    }
    
    public static String getUNDeployWSDDname(String wsdlname)
    {
        // Uses the same trimming as the deploy name, so "Orders.wsdl" gives
        // "Orders_undeploy.wsdd".
        String wsName = wsdlname.substring(0,wsdlname.length()-".wsdl".length());
        String deployer = wsName + "_undeploy.wsdd";
        return deployer;
    }
    
    
}
