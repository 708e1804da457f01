/*
 * Produces simulator sources for generated service classes and runs existing simulators to write
 * their default data files. generate copies service and callback sources into a temporary source
 * directory, keeping their paths relative to the output directory, compiles them into a temporary
 * class directory, parses the compiled classes into proxy descriptions and passes these to
 * SimulatorGenerator, which writes into the output directory. Both temporary directories are
 * removed afterwards, also when a step fails. The enable flag is stored inverted in the
 * "awsi.simulations.disabled" property.
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.common.TargetSimulator;
import mellano.awsi.generator.WSGenerationParamDescriptor;
import mellano.awsi.tools.wsdl.ClassParser;
import mellano.awsi.tools.wsdl.ProxyClassDescription;
import mellano.awsi.util.ClassFinder;
import mellano.awsi.util.DirUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;

public class SimulationGenerator
{
    public static boolean isGenerateSimulator()
    {
        // Generation is on unless the disabled property reads as true.
        boolean simulationDisabled = AWSIProperties.getBoolean("awsi.simulations.disabled");

        return !simulationDisabled;
    }
    public static void setGenerateSimulator(boolean generateSimulator)
    {
        // The flag is negated before storing, so setGenerateSimulator(false) writes "true" to the
        // disabled property.
        AWSIProperties.setProperty("awsi.simulations.disabled", Boolean.valueOf(!generateSimulator).toString());
    }

    /**
     * Every element of svcFiles and callbackFiles is a File under tempOutDir; callbackFiles may be
     * null, and a compilation failure throws before anything is parsed.
     */
    public void generate(Set svcFiles, Set callbackFiles, WSGenerationParamDescriptor paramDesc, String tempOutDir) throws IOException, Exception
    {
        File tempSrc = null;
        File tempCompiled = null;
        try
        {
            // compile source to temporary directory
            tempSrc = DirUtils.getTmpDir(null, "WSEmitter_Pre_simulate_src");
            File outdirF = new File(tempOutDir);
            // Copying by relative path keeps the package directory layout the compiler needs to
            // resolve the sources.
            copyFiles(svcFiles, tempSrc, outdirF);

            if (callbackFiles != null)
                copyFiles(callbackFiles, tempSrc, outdirF);

            tempCompiled = DirUtils.getTmpDir(null, "WSEmitter_Pre_simulate_classes");
            if (!DirUtils.compile(tempSrc, tempCompiled))
            {
                throw new Exception("Pre-simulation compilaltion failed");
            }

            // load classes parse them and generate simulator
            ClassParser parser = new ClassParser();
            ProxyClassDescription[] proxys = parser.getFullDescription(tempCompiled.toURL());
            SimulatorGenerator simulatorGenerator = new SimulatorGenerator(proxys, tempOutDir, null, paramDesc.getPackage());
            simulatorGenerator.generate(false);
        }
        finally
        {
            // remove temporary directories
            if (tempSrc != null)
            {
                // Errors while deleting are swallowed so they cannot replace an exception thrown
                // by the try block.
                try
                {
                    DirUtils.rm(tempSrc);
                }
                catch (Exception ex)
                {}
            }

            if (tempCompiled != null)
            {
                try
                {
                    DirUtils.rm(tempCompiled);
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    private void copyFiles(Set files, File tempDir, File outDir) throws IOException
    {
        Iterator iterator = files.iterator();
        while (iterator.hasNext())
        {
            File f = (File)iterator.next();
            // The relative path from outDir to each file decides where its copy lands under
            // tempDir.
            DirUtils.copyFile(f, new File(tempDir, DirUtils.getRelativePath(outDir, f)));
        }
    }

    /**
     * Loads every class under classDir and, for each that implements TargetSimulator, calls its
     * static main with "-create" and the canonical target path; a failing simulator prints a
     * message and the loop goes on.
     */
    public void generateDataXML(File classDir, File targetDir) throws IOException
    {
        Class[] newclasses = ClassFinder.loadFromPath(classDir.getCanonicalPath());
        for(int i=0,newclasseslen=newclasses==null?0:newclasses.length;i<newclasseslen;i++)
        {
            Class newclass = newclasses[i];
            if(TargetSimulator.class.isAssignableFrom(newclass))
            {
                ClassLoader ctxCL = Thread.currentThread().getContextClassLoader();
                try
                {
                    ClassLoader cl = newclass.getClassLoader();
                    // The simulator runs with its own class loader as context loader, and the
                    // finally block restores the previous one even when main fails.
                    Thread.currentThread().setContextClassLoader(cl);
                    Method main = newclass.getMethod("main", new Class[] { String[].class });
                    main.invoke(null, new Object[] { new String[] { "-create", targetDir.getCanonicalPath() } });
                }
                catch(Exception ex)
                {
                    System.out.println(">>> Failed to create defaults file for simulator " + newclass.getName());
                }
                finally
                {
                    Thread.currentThread().setContextClassLoader(ctxCL);
                }
            }
        }
    }
}
