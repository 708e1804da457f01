/*
 * Runs the BER emitters through the launcher on the test service class and checks the files they
 * write. The Java client side is compiled by the launcher's javac step, and no skeleton may be
 * written for it. A C++ run must produce a non-empty header and source for the stub and for the
 * bean. A codec-only run must write the bean's Java codec.
 */
package mellano.awsi.ber;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import mellano.awsi.ber.calc.Calc;
import mellano.awsi.ber.calc.Point;
import mellano.awsi.war.Launcher;

import org.junit.Test;

public class BEREmitterTest {

  /**
   * Holds the compiled test classes, including Calc and Point, which the emitters load by name.
   */
  private static final String CP = new File("target/test-classes").getAbsolutePath();

  /** The client side alone (-client) compiles without a skeleton; BERRoundTripTest compiles both sides. */
  @Test
  public void emittersWriteJavaThatCompilesAndCpp() throws Exception {
    File out = new File("target/ber-emitter").getAbsoluteFile();
    // Deletes the output of earlier runs first, so the checks that a file exists or is missing
    // only see files from this run.
    delete(out);
    out.mkdirs();

    String log = Launcher.run(out, "-cp", CP, "-class", "mellano.awsi.ber.gen.BEREmitter", "-d", "java", "-java",
        "-client", Calc.class.getName());
    assertTrue(log, log.contains("AWSI BER emitter: writing files for " + Calc.class.getName()));
    File pkg = new File(out, "java/mellano/awsi/ber/calc");
    String[] names = { "Calc_Ber", "Calc_BerStub", "Calc_BerStubFactory", "Point_Ber" };
    // Six option slots are placed before the source files, which is where the 6 in the array size
    // and in the index offset comes from.
    String[] javac = new String[names.length + 6];
    javac[0] = "-cp";
    javac[1] = CP;
    javac[2] = "-javac";
    javac[3] = "-nowarn";
    javac[4] = "-d";
    javac[5] = "classes";
    for (int i = 0; i < names.length; i++) {
      javac[i + 6] = new File(pkg, names[i] + ".java").getPath();
    }
    log = Launcher.run(out, javac);
    assertTrue(log, log.contains("compilation succeeded"));
    // A client-only run must not write a skeleton.
    assertFalse(new File(pkg, "Calc_BerSkel.java").exists());
    assertTrue(new File(out, "classes/mellano/awsi/ber/calc/Calc_BerStub.class").isFile());
    String stub = new String(Files.readAllBytes(new File(pkg, "Calc_BerStub.java").toPath()), "ISO-8859-1");
    assertTrue(stub, stub.contains("implements mellano.awsi.ber.calc.CalcService"));

    // The C++ run writes into its own cpp directory under the same output folder.
    log = Launcher.run(out, "-cp", CP, "-class", "mellano.awsi.ber.gen.BEREmitter", "-d", "cpp", "-cpp",
        Calc.class.getName());
    for (String f : new String[] { "Calc_BerStub.h", "Calc_BerStub.cpp", "Point_Ber.h", "Point_Ber.cpp" }) {
      assertTrue(log + f, new File(out, "cpp/" + f).length() > 0);
    }

    log = Launcher.run(out, "-cp", CP, "-class", "mellano.awsi.ber.gen.BERCodecEmitter", "-d", "codec", "-java",
        Point.class.getName());
    assertTrue(log, new File(out, "codec/mellano/awsi/ber/calc/Point_Ber.java").length() > 0);
  }

  /**
   * Deletes depth first, because a directory can only be deleted once it is empty; a plain file
   * returns null from listFiles and is deleted directly.
   */
  static void delete(File f) {
    File[] fs = f.listFiles();
    for (int i = 0; fs != null && i < fs.length; i++) {
      delete(fs[i]);
    }
    f.delete();
  }
}
