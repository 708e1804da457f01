package mellano.awsi.war;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the built awsi.war as its user does: java -cp target/awsi.war AwsiWarRunner args.
 */
public class Launcher {

  public static final File WAR = new File("target/awsi.war").getAbsoluteFile();

  /** The exit code of the last command that exec ran. */
  public static int exitCode;

  /** Runs the launcher in dir and returns what it printed, stdout and stderr together. */
  public static String run(File dir, String... args) throws Exception {
    return run(WAR, dir, args);
  }

  /** Runs the launcher of the given war in dir. */
  public static String run(File war, File dir, String... args) throws Exception {
    List<String> cmd = new ArrayList<String>();
    cmd.add(java());
    // the launcher keeps its cache under java.io.tmpdir: one per build folder
    cmd.add(tmpdirFlag());
    cmd.add("-cp");
    cmd.add(war.getPath());
    cmd.add(AwsiWarRunner.class.getName());
    cmd.addAll(Arrays.asList(args));
    return exec(dir, cmd);
  }

  /** The java command of this JVM. */
  public static String java() {
    return new File(System.getProperty("java.home"), "bin/java").getPath();
  }

  /** Sets a JVM's java.io.tmpdir, so the launcher's cache is kept in the build folder. */
  public static String tmpdirFlag() {
    File tmp = new File(WAR.getParentFile(), "tmp");
    tmp.mkdirs();
    return "-Djava.io.tmpdir=" + tmp.getPath();
  }

  /** Runs cmd in dir (null: here) and returns what it printed, stdout and stderr together. */
  public static String exec(File dir, List<String> cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    p.getOutputStream().close();
    InputStream in = p.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    exitCode = p.waitFor();
    return out.toString();
  }
}
