/*
 * Launches one of several tools packaged in the war inside a second JVM. main locates the archive
 * holding this class, reads launcher flags and a command from the arguments, and maps the command
 * to a main class plus leading arguments. It extracts META-INF and the WEB-INF lib and classes
 * folders into a per-user cache under the temp directory, and reuses that cache when the version,
 * build number and build time in its manifest all equal the war's. It then starts java with the
 * war as class path and the nested CLASS_RUNNER as entry point, and relays the child's output and
 * exit status. CLASS_RUNNER adds the cached jars and any extra class path to the system class
 * loader and invokes the chosen main method reflectively.
 */
package mellano.awsi.war;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class AwsiWarRunner {

  /**
   * Besides being accepted as a launcher flag, this is the flag that puts the war on the child
   * JVM's class path.
   */
  public static final String CLASSPATH_SHORT_FLAG = "-cp";
  public static final String CLASSPATH_LONG_FLAG  = "-classpath";
  /**
   * The integer codes serve only as switch labels produced by getCommand; each value is distinct,
   * as the switch in main requires.
   */
  public static final int CLASSPATH_COMMAND = 61453;
  public static final int CLEAN_CACHE_COMMAND     = 2989;
  public static final String CLEAN_CACHE_FLAG     = "-clean";

  public static final int DEBUG_COMMAND             = 49374;
  public static final String DEBUG_FLAG             = "-debug";

  // -list  (to list deployed web services)
  public static final int LIST_COMMAND        = 43962;
  public static final String LIST_FLAG        = "-list";

  // -generate (to make new web services)
  public static final int GENERATE_COMMAND    = 44252;
  public static final String GENERATE_FLAG    = "-generate";

  // -formatreport (to format a generation report)
  public static final int FORMATREPORT_COMMAND    = 43790;
  public static final String FORMATREPORT_FLAG    = "-formatreport";

  // -makedesc (to make descriptor for web service)
  public static final int MAKEDESC_COMMAND  = 49370;
  public static final String MAKEDESC_FLAG  = "-makedesc";

  // -makeglobaldesc (to make global descriptor for web service)
  public static final int MAKEGLOBALDESC_COMMAND  = 48813;
  public static final String MAKEGLOBALDESC_FLAG  = "-makeglobaldesc";
  
  // -deploy (to make web service(s) deployed on local host)
  public static final int DEPLOY_COMMAND    = 65261;
  public static final String DEPLOY_FLAG    = "-deploy";

  // -undeploy (to make web service(s) un-deployed on local host)
  public static final int UNDEPLOY_COMMAND = 57005;
  public static final String UNDEPLOY_FLAG = "-undeploy";

  // -version  (to print version)
  public static final int VERSION_COMMAND   = 48879;
  public static final String VERSION_FLAG   = "-version";

  // -runtest (to run the test client of a generated web service)
  public static final int RUNTEST_COMMAND   = 195936478;
  public static final String RUNTEST_FLAG   = "-runtest";

  // -monitor1 (to run mellano.awsi.tools.monitor.AWSIMonitor)
  public static final int MONITOR1_COMMAND  = 218;
  public static final String MONITOR1_FLAG  = "-monitor1";

  // -monitor2 (to run mellano.awsi.tools.monitor.AWSIMonitor)
  public static final int MONITOR2_COMMAND  = 12648430;
  public static final String MONITOR2_FLAG  = "-monitor2";

  // -httpsim (to run httpsim)
  public static final int HTTPSIM_COMMAND  = 830624;
  public static final String HTTPSIM_FLAG  = "-httpsim";

  // -split (to run wsdl schema split tool)
  public static final int WSDL_SPLIT_COMMAND = 41242;
  public static final String WSDL_SPLIT_FLAG = "-split";

  // -xsd2java (to run xsd2java tool)
  public static final int XSD2JAVA_COMMAND = 3054;
  public static final String XSD2JAVA_FLAG = "-xsd2java";

  // -javac (to run javac compilation)
  public static final int JAVAC_COMMAND = 3243;
  public static final String JAVAC_FLAG = "-javac";

  // -class <qualified.class.name>
  public static final int ARBITRARY_CLASS_COMMAND     = -1060454374;
  public static final String ARBITRARY_CLASS_FLAG     = "-class";

  public static final int THROWEXCEPTION_ON_FAIL_COMMAND     = 789996;
  public static final String THROWEXCEPTION_ON_FAIL_COMMAND_FLAG     = "-throwException";

  /**
   * getCommand returns this for any unrecognised string; main's switch sends it to the default
   * branch, which prints USAGE and exits with -1.
   */
  public static final int UNKNOWN_COMMAND = -559026163;

  /**
   * listAllLibs_recurs matches jar names by suffix against these two names to place axis.jar after
   * awsi.jar on the class path.
   */
  public final static String AWSI_JAR_NAME = "awsi.jar";
  public final static String AXIS_JAR_NAME = "axis.jar";

  /**
   * Must stay declared before USAGE: static fields initialise in textual order, and USAGE would
   * otherwise concatenate "null" for every line break.
   */
  private static String NEW_LINE = System.getProperty("line.separator");

  public final static String USAGE = "usage: awsi.war [ " + DEBUG_FLAG + " ] [ " + CLEAN_CACHE_FLAG + " ] [ " + CLASSPATH_LONG_FLAG + " <...> ]  <command>" + NEW_LINE +

                                    "   Commands: " + NEW_LINE +
                                    "      " + VERSION_FLAG + NEW_LINE +
                                    "      " + LIST_FLAG    + NEW_LINE +
                                    "      " + GENERATE_FLAG + " <generaion args>" + NEW_LINE +
                                    "      " + FORMATREPORT_FLAG + " <generation report formatter args>" + NEW_LINE +
                                    "      " + MAKEDESC_FLAG    + " <descriptor generation args>" + NEW_LINE +
                                    "      " + MAKEGLOBALDESC_FLAG    + " <global descriptor generation args>" + NEW_LINE +
                                    "      " + DEPLOY_FLAG   + " <generated_ws.jar ..>" + NEW_LINE +
                                    "      " + UNDEPLOY_FLAG + " <generated_ws.jar .. (just file name as appears in " + LIST_FLAG + ")>" + NEW_LINE +
                                    "      " + RUNTEST_FLAG + " <generated_ws.jar + [*TestClient arguments]>" + NEW_LINE +
                                    "      " + WSDL_SPLIT_FLAG + " <wsdl_split args>" + NEW_LINE +
                                    "      " + XSD2JAVA_FLAG + " <xsd2java args>" + NEW_LINE +
                                    "      " + JAVAC_FLAG + " <javac args>" + NEW_LINE +
                                    "";


  /**
   * These keys are read from both the cached MANIFEST.MF and the war's manifest; the cache is
   * reused only when all three values match.
   */
  public static final String AWSI_VERSION_KEY  = "Mellano-Version";
  public static final String BUILD_NUMBER_KEY  = "Build-Number";
  public static final String BUILD_TIME_KEY    = "Build-Date";

  /**
   * A directory with this name is skipped at any depth when jars are collected.
   */
  private static final String AWSI_DEPLOY_DIR = "awsi_deploy";


  /**
   * Exits with -1 when there are no arguments, when the JDK is missing or when a command is
   * unknown. It throws only when -throwException was given and the child failed, or when an
   * earlier step such as locating the war raises an exception.
   */
  public static void main(String[] args) throws Exception {

   if (args == null || args.length == 0) {
    System.out.println(USAGE);
    System.exit(-1);
   }

   String jhome = System.getProperty("java.home");
   // On a JDK 8 layout java.home is the jre subfolder. For example, /opt/jdk/jre becomes
   // /opt/jdk/jre/../, so lib/tools.jar and bin/ resolve against the JDK root.
   if (jhome.endsWith("jre")) {
     jhome += "/../";
   }
   File jtools = new File(jhome, "lib/tools.jar");
   // A JDK 9 or later has no lib/tools.jar; its bin/javac tells it from a JRE.
   if (!jtools.exists() && !new File(jhome, "bin/javac").exists()) {
    System.out.println("Must be run on full JAVA installation (not just JRE). Please fix PATH/JAVA_HOME env. vars");
    System.exit(-1);
   }

   String jhome_bin = jhome + "/bin/";

   // When run from the war, this resource is a jar URL whose path looks like
   // file:/x/awsi.war!/mellano/awsi/war/AwsiWarRunner.class.
   String classRes = AwsiWarRunner.class.getName().replace('.','/') + ".class";
   URL warRes = AwsiWarRunner.class.getClassLoader().getResource(classRes);
   
   // Backslashes become slashes and spaces become %20 so that new URI accepts the string. A path
   // written as "file:C:/..." is turned into "file:/C:/...", because new File(URI) needs an
   // absolute hierarchical file URI.
   String name = warRes.getPath().replaceAll("\\"+File.separator, "/").replaceAll(" ", "%20");
   if (name.startsWith("file:") && !name.startsWith("file:/")) {
    name = "file:/" + name.substring("file:".length());
   }

   URI uri = new URI(name);
   File resFile = new File(uri);
   String resName = resFile.getCanonicalPath();

   // The '!' separates the archive from the entry inside it. When it is absent, as when classes
   // run from a directory, the whole canonical path is kept.
   int inx = resName.indexOf('!');
   String warfile = inx > -1 ? resName.substring(0, inx) : resName;

   if (warfile.startsWith("file:")) {
    warfile = warfile.substring("file:".length());
   }

   // On Windows a path containing spaces is wrapped in quotes. The jar extraction command and
   // splitCommandLine then keep it as one token.
   String warfileRef = warfile.indexOf(' ') > -1  &&  System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? ('"' + warfile + '"') : warfile;
   
   // The cache is per user, for example <tmpdir>/<user>/Awsi_Cache/. This keeps different accounts
   // from sharing or overwriting one another's extracted files.
   String cacheDirName = System.getProperty("java.io.tmpdir") + File.separatorChar + System.getProperty("user.name") + File.separatorChar + "Awsi_Cache" + File.separatorChar;
   File cacheDir = new File(cacheDirName);

   String cacheDirPath = cacheDir.getCanonicalPath();

   int argslen = args == null ? 0 : args.length;

   ArrayList argsList = new ArrayList();
   ArrayList defsList = new ArrayList();

   // Arguments starting with -D or -X go to the child JVM unchanged. Those starting with -J lose
   // that prefix, so -J-Xmx512m becomes -Xmx512m. Every other argument stays, in order, for
   // command parsing.
   for (int i = 0; i < argslen; i++) {
    String arg = args[i];
    if (arg.startsWith("-D") || arg.startsWith("-X")) {
     defsList.add(arg);
    }
    else if (arg.startsWith("-J")) {
     defsList.add(arg.substring("-J".length()));
    }
    else {
     argsList.add(arg);
    }
   }

   // With no non-JVM arguments the command string is empty, which maps to UNKNOWN_COMMAND and ends
   // in the usage exit.
   String commandStr = argsList.size() > 0 ? (String)argsList.remove(0) : "";
   int command = getCommand(commandStr);

   String mainClass = null;
   String additionalCP = null;
   ArrayList mainClassArgs = new ArrayList();

   boolean debug_mode = false;
   boolean clean_cache_mode = false;
   boolean throwExceptionOnFail = false;
   boolean oncemore = false;
   // Prefix flags consume themselves and treat the next token as the command, so the loop repeats
   // until a real command sets mainClass. For example, "-debug -cp x.jar -generate a b" sets debug
   // mode and additionalCP=x.jar, selects the generator, and leaves [a, b]. If tokens run out,
   // ArrayList.remove(0) throws IndexOutOfBoundsException.
   do {
   oncemore = false;
   switch (command) {

    case DEBUG_COMMAND: {
     debug_mode = true;
     command = getCommand((String)argsList.remove(0));
     oncemore = true;
    } break;

    case CLASSPATH_COMMAND: {
     additionalCP = (String)argsList.remove(0);
     command = getCommand((String)argsList.remove(0));
     oncemore = true;
    } break;

    case THROWEXCEPTION_ON_FAIL_COMMAND: {
      throwExceptionOnFail = true;
      command = getCommand((String)argsList.remove(0));
      oncemore = true;
    } break;

    case CLEAN_CACHE_COMMAND: {
     clean_cache_mode = true;
     command = getCommand((String)argsList.remove(0));
     oncemore = true;
    } break;

    case MAKEDESC_COMMAND : {
     mainClass = "mellano.awsi.generator.WSDEmitter";
    } break;

    case MAKEGLOBALDESC_COMMAND : {
     mainClass = "mellano.awsi.generator.genreport2globaldescriptor";
    } break;
    
    case GENERATE_COMMAND : {
     mainClass = "mellano.awsi.generator.WSBuilder";
    } break;

    case FORMATREPORT_COMMAND : {
     mainClass = "mellano.awsi.tools.GenerationReportFormatter";
    } break;

    // Deploy and undeploy receive "-war <war path>" ahead of the user's arguments; -list receives
    // the war path alone.
    case DEPLOY_COMMAND: {
     mainClass = "mellano.awsi.tools.LocalDeploy";
     mainClassArgs.add("-war");
     mainClassArgs.add(warfile);
    } break;

    case UNDEPLOY_COMMAND: {
     mainClass = "mellano.awsi.tools.LocalUndeploy";
     mainClassArgs.add("-war");
     mainClassArgs.add(warfile);
    } break;

    case LIST_COMMAND: {
     mainClass = "mellano.awsi.tools.LocalDeployedList";
     mainClassArgs.add(warfile);
    } break;

    case VERSION_COMMAND: {
     mainClass = "mellano.awsi.AWSIVersion";
    } break;

    case RUNTEST_COMMAND: {
     // The test runner receives the cache directory path as its first argument.
     mainClass = "mellano.awsi.war.TestClientRunner";
     mainClassArgs.add(cacheDirPath);
    } break;

    // -monitor1 and -monitor2 launch the same class with identical arguments.
    case MONITOR1_COMMAND: {
     mainClass = "mellano.awsi.tools.monitor.AWSIMonitor";
    } break;

    case HTTPSIM_COMMAND: {
     mainClass = "mellano.awsi.tools.httpsim.Main";
    } break;

    case MONITOR2_COMMAND: {
     mainClass = "mellano.awsi.tools.monitor.AWSIMonitor";
    } break;

    case ARBITRARY_CLASS_COMMAND: {
     // The token after -class is taken as the main class name, and any remaining tokens become its
     // arguments.
     mainClass = (String)argsList.remove(0);
    } break;

    case WSDL_SPLIT_COMMAND: {
     mainClass = "mellano.awsi.tools.wsdl.WsdlSchemaSplitter";
    } break;

    case XSD2JAVA_COMMAND: {
     mainClass = "mellano.awsi.tools.XSD2Java";
    } break;

    case JAVAC_COMMAND: {
     // CLASS_RUNNER itself is named as the main class here. The child CLASS_RUNNER strips quotes
     // before matching flags, so the appended "-main" pair is parsed as a flag. Because it comes
     // after the launcher's own -main, it overrides it, and the wrapper class named here is what
     // actually runs.
     mainClass = CLASS_RUNNER.class.getName();
     mainClassArgs.add("-main");
     mainClassArgs.add("mellano.awsi.util.WarJavac");
    } break;

    default: {
     System.out.println(USAGE);
     System.exit(-1);
    } break;
   }
   } while (oncemore);
   
   // User arguments always follow any command-specific leading arguments.
   mainClassArgs.addAll(argsList);

   if (debug_mode) {
    System.out.println(" --------------- ");
   }

   // Wiping the cache also removes its manifest, so the block below always re-extracts after
   // -clean.
   if (clean_cache_mode) {
    clean(cacheDir);
    System.out.println("DEBUG: clean cache directory requested:     " + cacheDir.getCanonicalPath());
   }

   File cacheManifestFile = new File(cacheDir, "META-INF/MANIFEST.MF");
   // The labeled block lets a matching cache break out and skip extraction. Properties.load can
   // read MANIFEST.MF because it treats ':' as a key/value separator.
   trycache: {
    if (cacheManifestFile.exists()) {
     try {
      FileInputStream fis = new FileInputStream(cacheManifestFile);
      Properties props = new Properties();
      try {
       props.load(fis);
      }
      finally {
       fis.close();
      }
      String cacheBuildTime = props.getProperty(AwsiWarRunner.BUILD_TIME_KEY);
      String cacheBuildNum = props.getProperty(AwsiWarRunner.BUILD_NUMBER_KEY);
      String cacheVersion = props.getProperty(AwsiWarRunner.AWSI_VERSION_KEY);

      // Any failure in this try is swallowed and treats the cache as stale, including an
      // unreadable file or a war without a manifest, which makes getMainAttributes throw
      // NullPointerException.
      File warFile = new File(warfile).getCanonicalFile();
      JarFile jar = new JarFile(warFile);
      Manifest manifest;
      try {
       manifest = jar.getManifest();
      }
      finally {
       jar.close();
      }
      String warBuildTime = manifest.getMainAttributes().getValue(AwsiWarRunner.BUILD_TIME_KEY);
      String warBuildNum = manifest.getMainAttributes().getValue(AwsiWarRunner.BUILD_NUMBER_KEY);
      String warVersion = manifest.getMainAttributes().getValue(AwsiWarRunner.AWSI_VERSION_KEY);

      if (debug_mode) {
       System.out.println("DEBUG: cache directory:     " + cacheDir.getCanonicalPath());
       System.out.println("DEBUG: cache version:       " + cacheVersion);
       System.out.println("DEBUG: cache build:         " + cacheBuildNum);
       System.out.println("DEBUG: cache build time:    " + cacheBuildTime);
       System.out.println("DEBUG: awsi.war version:    " + warVersion);
       System.out.println("DEBUG: awsi.war build:      " + warBuildNum);
       System.out.println("DEBUG: awsi.war build time: " + warBuildTime);
       System.out.println("");
      }

      // All three war values must be non-null and equal to the cached ones, so a war lacking any
      // of these attributes is re-extracted on every run.
      if ((warBuildTime != null && warBuildTime.equals(cacheBuildTime)) && (warBuildNum != null && warBuildNum.equals(cacheBuildNum)) && (warVersion != null && warVersion.equals(cacheVersion)) ) {
       System.out.println("  *** Running from cache..  ***");
       break trycache;
      }
     }
     catch (Throwable th) {
      // ignore
     }
    }
    System.out.println("  ***  Refreshing cache..  ***");
    clean(cacheDir);

    String cmd = (jhome_bin + "/jar fx " + warfileRef).replace('/', File.separatorChar);
    cmd += " META-INF WEB-INF/lib WEB-INF/classes";

    System.out.println("");
    System.out.println("Preparing environment...");
    System.out.println("");

      if (debug_mode) {
       System.out.println("DEBUG: executed command:>> " + cmd);
       System.out.println("");
      }

    Process prc = Runtime.getRuntime().exec(cmd, null, cacheDir);

    InputStream es = prc.getErrorStream();

    // Once the extraction exits, the stderr bytes already buffered are copied to this process's
    // stderr.
    prc.waitFor();

    int esz = es.available();

    if (esz > 0) {
     byte[] arr = new byte[esz]; 
     es.read(arr);
     System.err.print(new String(arr));
    }

   }

   StringBuffer defsSB = new StringBuffer();

   for (int i = 0; i < defsList.size(); i++) {
    String def = (String)defsList.get(i);
    defsSB.append(def).append(' ');
   }

   String defsLine = defsSB.toString();

   StringBuffer mainClassArgsSB = new StringBuffer();

   for (int i = 0; i < mainClassArgs.size(); i++) {
    String arg = (String)mainClassArgs.get(i);
    // Every argument is wrapped in quotes so values with spaces survive splitCommandLine;
    // CLASS_RUNNER.stripQuotation removes them again.
    mainClassArgsSB.append("\"").append(arg).append("\" ");
   }

   String argsLine = mainClassArgsSB.toString();

   // On Windows the launcher file is java.exe, so the .exe path is used when the bare name does
   // not exist.
   String jvmexecmd = (jhome_bin + "/java").replace('/', File.separatorChar);

   if (!new File(jvmexecmd).getCanonicalFile().exists()) {
    String exePath = jvmexecmd + ".exe";
    if (new File(exePath).getCanonicalFile().exists()) {
     jvmexecmd = exePath;
    }
   }

   // When debug is off this stays empty, and the resulting double spaces disappear in
   // splitCommandLine.
   String debugFlag = "";
   
   if (debug_mode) {
    debugFlag = DEBUG_FLAG;
   }
   
   // The war itself is the child's class path, so CLASS_RUNNER loads from it, and the jars
   // unpacked into cacheDir are added through -libroot.
   // Java 9 and later: CLASS_RUNNER appends to the system class loader, and MemfsInstaller and
   // InstallProtocol define classes reflectively, so the child JVM opens those packages.
   if (!System.getProperty("java.specification.version").startsWith("1.")) {
    // java.specification.version is "1.8" on Java 8 and "9", "11" and so on later, so only post-8
    // runtimes get these flags.
    defsLine += "--add-opens java.base/jdk.internal.loader=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.net=ALL-UNNAMED ";
   }

   // The result has the shape: java <defs> -cp <war> ...CLASS_RUNNER [-debug] -main <class>
   // -libroot "<cache>" [-clazzpazz "<cp>"] "<arg>" ...
   String commandLine = jvmexecmd + " " + defsLine + " " + CLASSPATH_SHORT_FLAG + " " + warfileRef + " " + CLASS_RUNNER.class.getName() + " " + debugFlag + " " + CLASS_RUNNER.MAIN_CLASS_FLAG + " " + mainClass + " " + CLASS_RUNNER.LIB_ROOT_FLAG + " \"" + cacheDir + "\" ";

   if (additionalCP != null) {
    commandLine += CLASS_RUNNER.CLASSPATH_FLAG + " \"" + additionalCP + "\"";
   }

   commandLine += " " + argsLine;

   System.out.println("");

   if (debug_mode) {
    System.out.println("DEBUG: executed command:>> " + commandLine);
    System.out.println("");
   }

   int rc = 0;
   Exception thrown = null;
   try {
    final Process prc = Runtime.getRuntime().exec(splitCommandLine(commandLine));
    // on shutdown, kill the child JVM
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public synchronized void start() {
        try {
          prc.destroy();
        } catch (Throwable th) {
        }
      }
    });

    InputStream is = prc.getInputStream();
    InputStream es = prc.getErrorStream();

    boolean finished = false;
    
    // While the child runs, exitValue throws IllegalThreadStateException. Each pass copies
    // whatever stdout and stderr bytes are buffered. The pass that first sees the exit still does
    // one last copy before the loop ends, with rc holding the child's exit code.
    while (!finished) {
	try {
		rc = prc.exitValue();
		finished = true;
	}
	catch (IllegalThreadStateException itsex) {
		finished = false;
	}

     int osz = is.available();
     if (osz > 0) {
      byte[] arr = new byte[osz]; 
      is.read(arr);
      System.out.print(new String(arr));
     }

     int esz = es.available();
     if (esz > 0) {
      byte[] arr = new byte[esz]; 
      es.read(arr);
      System.err.print(new String(arr));
     }

     // The 100 ms pause is skipped only when both streams had data on this pass.
     if (osz == 0 || esz == 0) {
      synchronized (prc) {
        try {
         prc.wait(100);
        }
        catch (InterruptedException iex) {}
      }
     }
    }

   }
   catch (Exception ex) {
    // A failure to launch or relay is printed and counts as exit code -1; the exception is kept so
    // -throwException can rethrow it.
    ex.printStackTrace();
    thrown = ex;
    rc = -1;
   }

   System.out.println("");
   System.out.println("Running has " + (rc == 0? "succeeded" : "failed"  ));
   // The captured exception is rethrown when there is one; a nonzero child exit code gets a
   // generic exception instead.
   if (rc != 0 && throwExceptionOnFail) {
    Exception ex = thrown != null? thrown : new Exception("Running has failed");
    throw ex;
   }

  }


  /**
   * Splits a command line on whitespace, keeping quoted segments (quotes included) as one token.
   */
  private static String[] splitCommandLine(String line) {
   List parts = new ArrayList();
   StringBuffer cur = new StringBuffer();
   boolean quoted = false;
   for (int i = 0; i < line.length(); i++) {
    char c = line.charAt(i);
    // The quote toggles the state and is still appended, so a "b c" d splits into [a, "b c", d].
    // Quotes have no escape form, and an unmatched quote keeps the rest of the line as one token.
    if (c == '"') {
     quoted = !quoted;
    }
    if (Character.isWhitespace(c) && !quoted) {
     if (cur.length() > 0) {
      parts.add(cur.toString());
      cur.setLength(0);
     }
    }
    else {
     cur.append(c);
    }
   }
   if (cur.length() > 0) {
    parts.add(cur.toString());
   }
   return (String[])parts.toArray(new String[parts.size()]);
  }

  /**
   * Returns false only if an exception is raised. File.delete reports failure by returning false,
   * so files left undeleted still give true.
   */
  protected static boolean clean(File dir) {
   try {
    deleteAll(dir);
    dir.mkdirs();
    return true;
   }
   catch (Throwable th) {}
   return false;
  }

  /**
   * Matching is exact and case-sensitive, and no two flags are equal, so at most one test fires; a
   * null argument matches nothing and gives UNKNOWN_COMMAND.
   */
  protected static int getCommand(String command) {
    int commandVal = UNKNOWN_COMMAND;
    if (DEBUG_FLAG.equals(command)) commandVal = DEBUG_COMMAND;
    if (THROWEXCEPTION_ON_FAIL_COMMAND_FLAG.equals(command)) commandVal = THROWEXCEPTION_ON_FAIL_COMMAND;
    if (CLEAN_CACHE_FLAG.equals(command)) commandVal = CLEAN_CACHE_COMMAND;

    if (CLASSPATH_LONG_FLAG.equals(command)) commandVal = CLASSPATH_COMMAND;
    if (CLASSPATH_SHORT_FLAG.equals(command)) commandVal = CLASSPATH_COMMAND;

    if (LIST_FLAG.equals(command)) commandVal = LIST_COMMAND;
    if (MAKEDESC_FLAG.equals(command)) commandVal = MAKEDESC_COMMAND;
    if (MAKEGLOBALDESC_FLAG.equals(command)) commandVal = MAKEGLOBALDESC_COMMAND;
    if (GENERATE_FLAG.equals(command)) commandVal = GENERATE_COMMAND;
    if (DEPLOY_FLAG.equals(command)) commandVal = DEPLOY_COMMAND;
    if (UNDEPLOY_FLAG.equals(command)) commandVal = UNDEPLOY_COMMAND;
    if (VERSION_FLAG.equals(command)) commandVal = VERSION_COMMAND;
    if (RUNTEST_FLAG.equals(command)) commandVal = RUNTEST_COMMAND;
    if (MONITOR1_FLAG.equals(command)) commandVal = MONITOR1_COMMAND;
    if (MONITOR2_FLAG.equals(command)) commandVal = MONITOR2_COMMAND;
    if (HTTPSIM_FLAG.equals(command)) commandVal = HTTPSIM_COMMAND;

    if (ARBITRARY_CLASS_FLAG.equals(command)) commandVal = ARBITRARY_CLASS_COMMAND;

    if (WSDL_SPLIT_FLAG.equals(command)) commandVal = WSDL_SPLIT_COMMAND;
    if (FORMATREPORT_FLAG.equals(command)) commandVal = FORMATREPORT_COMMAND;

    if (XSD2JAVA_FLAG.equals(command)) commandVal = XSD2JAVA_COMMAND;
    if (JAVAC_FLAG.equals(command)) commandVal = JAVAC_COMMAND;

    return commandVal;

  }

  /**
   * Returns canonical .jar and .zip files found under dir, in the order listFiles gives them and
   * depth-first.
   */
  protected static List listAllLibs(File dir) throws IOException {
   List list = new ArrayList();
   listAllLibs_recurs(dir, list);
   return list;
  }
 
  /**
   * foundAwsiJar and tempAxisJar are per directory. A listing [axis.jar, awsi.jar, x.jar] yields
   * [awsi.jar, axis.jar, x.jar]. Without an awsi.jar, axis.jar is appended after the rest of that
   * directory, subdirectory jars included. Names are matched by suffix, so my-axis.jar also
   * counts.
   */
  protected static void listAllLibs_recurs(File dir, List list) throws IOException {
   File[] farr = dir.listFiles();
   int len = farr == null ? 0 : farr.length;
   boolean foundAwsiJar = false; // to determine if awsi.jar came before
   File tempAxisJar = null; // temporarily hold Axis jar if axis.jar came before awsi.jar
   for (int i = 0; i < len; i++) {
    File file = farr[i];
   
    if (!file.isDirectory()) {
     if (file.getName().endsWith(".jar") || file.getName().endsWith(".zip")) {
	  
	  if (file.getName().endsWith(AXIS_JAR_NAME) && !foundAwsiJar) {
		tempAxisJar = file;
	  }
	  else {
		   list.add(file.getCanonicalFile());
           if (file.getName().endsWith(AWSI_JAR_NAME)) {
		    foundAwsiJar = true;
			if (tempAxisJar != null) {
				list.add(tempAxisJar.getCanonicalFile());
				tempAxisJar = null;
			}
		   }
	  }
     }
    }
    else {
	 if (!AwsiWarRunner.AWSI_DEPLOY_DIR.equals(file.getName())) {
      listAllLibs_recurs(file, list);
	 }
    }
   }
   if (tempAxisJar != null) {
    list.add(tempAxisJar.getCanonicalFile());
   }
  }

  /**
   * Children are removed before their directory because File.delete does not remove a non-empty
   * directory. For a file or a missing path it is a single delete call.
   */
  protected static void deleteAll(File file) {
   if (!file.isDirectory()) {
    file.delete();
    return;
   }

   File[] inners = file.listFiles();
   int len = inners == null ? 0 : inners.length;
   
   for (int i = 0; i < len; i++) {
    deleteAll(inners[i]);
   }

   file.delete();
  }

  /**
   * Runs in the child JVM as its entry point. Its flags come from the command line built in
   * AwsiWarRunner.main.
   */
  public static class CLASS_RUNNER {

   public static final String DEBUG_FLAG       = "-debug";
   public static final String MAIN_CLASS_FLAG  = "-main";
   public static final String LIB_ROOT_FLAG    = "-libroot";
   /**
    * Spelled differently from the java launcher's -cp, so the JVM itself never interprets it.
    */
   public static final String CLASSPATH_FLAG   = "-clazzpazz";

   public static final String USAGE = "[" + DEBUG_FLAG + "] " + MAIN_CLASS_FLAG + "<main.class>" + " [" + CLASSPATH_FLAG + "<additional class pathes>" + "]" + " [" + LIB_ROOT_FLAG + "<jar libs root directory>" + "]" + "[additional command specific args]";

   public static void main(String[] args) throws Exception {
    if (args == null || args.length == 0) {
     System.out.println(USAGE);
     System.exit(-1);
    }

    int argslen;
    int i;

    String mainClassName = null;
    String additionalClazzPazz = null;
    String libRoot = null;
    ArrayList additionalArgsList = new ArrayList();

    boolean isdebug = false;

    argslen = args == null ? 0 : args.length;
    
    // One surrounding quote is stripped from each argument before matching. Any argument equal to
    // a flag, including a user argument, is consumed as that flag, and a later repeat overrides an
    // earlier one. A value flag in last position throws ArrayIndexOutOfBoundsException.
    for (i = 0; i < argslen; i++) {
     String arg = stripQuotation(args[i]);

     if (CLASS_RUNNER.DEBUG_FLAG.equals(arg)) {
      isdebug = true;
     }
     else if (CLASS_RUNNER.MAIN_CLASS_FLAG.equals(arg)) {
      mainClassName = stripQuotation(args[++i]);
     }
     else if (CLASS_RUNNER.LIB_ROOT_FLAG.equals(arg)) {
      libRoot = stripQuotation(args[++i]);
     }
     else if (CLASS_RUNNER.CLASSPATH_FLAG.equals(arg)) {
      additionalClazzPazz = stripQuotation(args[++i]);
     }
     else {
      additionalArgsList.add(arg);
     }
    }

    ArrayList urlsList = new ArrayList();
    
    if (mainClassName == null) {
     throw new IllegalArgumentException("main class is not specified");
    }

    // Entries are split on File.pathSeparator, ':' on Unix and ';' on Windows, and they precede
    // the extracted jars in urlsList.
    if (additionalClazzPazz != null && !"".equals(additionalClazzPazz.trim())) {
     StringTokenizer st = new StringTokenizer(additionalClazzPazz.trim(), File.pathSeparator);
     while (st.hasMoreTokens()) {
      String cp_entry = st.nextToken();
      URL entryURL = new File(cp_entry).toURL();
      urlsList.add(entryURL);
     }
    }

    if (libRoot != null && !"".equals(libRoot.trim())) {
     File root = new File(libRoot);

     List allJars = listAllLibs(root);

     for (i = 0; i < allJars.size(); i++) {
      File entry = (File)allJars.get(i);
      URL entryURL = entry.toURL();
      urlsList.add(entryURL);
     }
    }
    
    // Adding URLs through the reflective addURL call relies on the system class loader being a
    // URLClassLoader, as it is up to Java 8; from Java 9 on, the system class loader appends a path
    // through appendToClassPathForInstrumentation instead. java.class.path is extended too, so
    // code that reads that property sees the same entries.
    if (!urlsList.isEmpty()) {
     // add the collected URLs to the system class loader via reflection
     String syscp = System.getProperty("java.class.path");
     StringBuffer cpSB = new StringBuffer(syscp);
     URL url;
     for (i = 0; i < urlsList.size(); i++) {
      url = (URL)urlsList.get(i);
      cpSB.append(File.pathSeparatorChar).append(url.getPath());
      addToSystemClassLoader(url);
     }
     System.setProperty("java.class.path", cpSB.toString());
    }
    
    // Class.forName resolves through the loader of CLASS_RUNNER, which the -cp war setting makes
    // the system class loader, so the entries just appended are visible.
    Class mainClass = Class.forName(mainClassName);

    // getDeclaredMethod finds only a main declared on the class itself, not an inherited one.
    // setAccessible lets a non-public main be called.
    Method main = mainClass.getDeclaredMethod("main", new Class[]{String[].class});
    main.setAccessible(true);

    String[] mainArgs = new String[additionalArgsList.size()];
    additionalArgsList.toArray(mainArgs);

    if (isdebug) {
     System.out.print("DEBUG: executing: ");
     System.out.print(mainClassName);
     int mainArgsLen = mainArgs == null ? 0 : mainArgs.length;
     for (i = 0; i < mainArgsLen; i++) {
      String arg = mainArgs[i];
      System.out.print("  " + arg);
     }
     System.out.println("");
    }
	
    
    // Exceptions thrown by the target's main arrive wrapped in InvocationTargetException. Left
    // uncaught, they end the child JVM with a nonzero status, which the parent reports as failure.
    main.invoke(null, new Object[]{mainArgs});
   }
   
   /**
    * Appends a file URL to the system class loader: through addURL where it is a URLClassLoader
    * (up to Java 8), through appendToClassPathForInstrumentation from Java 9 on.
    */
   public static void addToSystemClassLoader(URL url) throws Exception {
    ClassLoader sysCL = ClassLoader.getSystemClassLoader();
    boolean isURLCL = sysCL instanceof URLClassLoader;
    Method addM = isURLCL ? URLClassLoader.class.getDeclaredMethod("addURL", new Class[]{URL.class})
                          : sysCL.getClass().getDeclaredMethod("appendToClassPathForInstrumentation", new Class[]{String.class});
    addM.setAccessible(true);
    addM.invoke(sysCL, new Object[]{isURLCL ? (Object)url : new File(url.getPath()).getPath()});
   }

   /**
    * Removes at most one quote from each end, so "a b" in quotes becomes a b, and a lone quote
    * character becomes the empty string.
    */
   protected static String stripQuotation(String arg) {
    if (arg == null) return null;

    if (arg.startsWith("\"")) {
     arg = arg.substring(1);
    }

    if (arg.endsWith("\"")) {
     arg = arg.substring(0, arg.length() - 1);
    }

    return arg;
   }

  }// End of: public static class CLASS_RUNNER

}
