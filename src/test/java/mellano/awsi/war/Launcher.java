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

  /** Runs the launcher in dir and returns what it printed, stdout and stderr together. */
  public static String run(File dir, String... args) throws Exception {
    List<String> cmd = new ArrayList<String>();
    cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    // the launcher keeps its cache under java.io.tmpdir: one per build folder
    File tmp = new File(WAR.getParentFile(), "tmp");
    tmp.mkdirs();
    cmd.add("-Djava.io.tmpdir=" + tmp.getPath());
    cmd.add("-cp");
    cmd.add(WAR.getPath());
    cmd.add(AwsiWarRunner.class.getName());
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    p.getOutputStream().close();
    InputStream in = p.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    p.waitFor();
    return out.toString();
  }
}
