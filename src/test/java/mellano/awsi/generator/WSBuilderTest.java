/*
 * Calls WSBuilder.generate directly in the test JVM, so the state one generation leaves behind is
 * met by the next. The samples are compiled once in @BeforeClass. Axis's default class loader is
 * swapped for one that also sees the classes directory, and @AfterClass puts the previous loader
 * back. Tests share dir and that loader, and one of them compiles an extra class into the same
 * directory.
 */
package mellano.awsi.generator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import mellano.awsi.generator.toJava.SimulationGenerator;

import org.apache.axis.utils.ClassUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WSBuilder called in the JVM of its caller (an Ant task, WSEmitter.generate), where what one
 * generation leaves behind is met by the next.
 */
public class WSBuilderTest {

  static File dir = new File("target/wsbuilder").getAbsoluteFile();
  static File classes;
  static ClassLoader before;

  @BeforeClass
  public static void prepare() throws Exception {
    classes = Samples.prepare(dir);
    // The previous loader is kept as the parent, so classes already visible to Axis still resolve
    // and the samples are added on top.
    before = ClassUtils.getDefaultClassLoader();
    ClassUtils.setDefaultClassLoader(new URLClassLoader(new URL[] { classes.toURI().toURL() }, before));
  }

  @AfterClass
  public static void restore() {
    // Restoring the loader keeps the samples directory from leaking into later test classes.
    ClassUtils.setDefaultClassLoader(before);
  }

  @Test
  public void givenDescriptorsGetTheGenerationParameters() throws Exception {
    File out = new File(dir, "given");
    File rep = new File(dir, "given.txt");
    // Same flags as on the command line: -wo writes only the WSDL, -rep names the report and -svv
    // is passed with it.
    WSGenerationParamDescriptor params = new WSGenerationParamDescriptor(new String[] {
      "-wo", "-d", out.getPath(), "-rep", rep.getPath(), "-svv" });
    WSDescriptor shop = WSDescriptor.loadDesc(new File(dir, "shop.xml").getPath());
    // The descriptor is passed in already loaded rather than through -r.
    WSBuilder.generate(params, new WSDescriptor[] { shop });
    assertTrue(new File(out, "Shop.wsdl").isFile());
    String report = new String(Files.readAllBytes(rep.toPath()), "UTF-8");
    // The report flags shop.Item, which has no default constructor or setter, as fatal.
    assertTrue(report, report.contains("shop.Item\tfatal"));
  }

  @Test
  public void aGenerationLeavesTheSimulatorSettingAsItFoundIt() throws Exception {
    // simulators are generated unless disabled
    SimulationGenerator.setGenerateSimulator(true);
    // Sets the static simulator flag to true, then checks that it is still true once the
    // generation has returned.
    WSBuilder.generate(new WSGenerationParamDescriptor(new String[] {
      "-r", new File(dir, "calc.xml").getPath(), "-wo", "-d", new File(dir, "sim").getPath() }));
    assertTrue(new File(dir, "sim/Calc.wsdl").isFile());
    assertTrue(SimulationGenerator.isGenerateSimulator());
  }

  @Test
  public void aServiceUriEndingInASlashNamesTheWsdlAfterTheClass() throws Exception {
    File descr = new File(dir, "calc_slash.xml");
    // With "Calc/" the service URI ends in a slash, and the WSDL is expected to be named Calc.wsdl
    // after the class calc.Calc.
    Samples.write(descr, Samples.descriptor("Calc/", "calc.Calc", "calc.CalcImpl"));
    WSBuilder.generate(new WSGenerationParamDescriptor(new String[] {
      "-r", descr.getPath(), "-wo", "-d", new File(dir, "slash").getPath() }));
    assertTrue(new File(dir, "slash/Calc.wsdl").isFile());
  }

  @Test
  public void anExceptionWithoutAThrowableConstructorIsStillMapped() throws Exception {
    File src = new File(dir, "src/shop/OutOfStock.java");
    Samples.write(src, "package shop;\npublic class OutOfStock extends Exception {\n"
        + "  public OutOfStock(String message) { super(message); }\n}\n");
    // Compiled into the directory the swapped loader already reads, so the new class can be found
    // without changing the loader.
    ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", classes.getPath(), src.getPath());
    File descr = new File(dir, "shop_fault.xml");
    Samples.write(descr, Samples.descriptor("Shop", "shop.Shop", "shop.ShopImpl")
        .replace("</ws-descriptor>", "<exception classname=\"shop.OutOfStock\"/></ws-descriptor>"));
    assertNotNull(WSDescriptor.loadDesc(descr.getPath()).getException());
  }
}
