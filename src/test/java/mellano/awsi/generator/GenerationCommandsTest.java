/*
 * Runs the launcher's commands one by one, as a user would from the built war: -generate,
 * -makedesc, -makeglobaldesc, -formatreport, -xsd2java, -split, -javac and -class. The samples
 * compiled under target/generation are the input. Each test asserts on the console text that
 * Launcher.run returns, mostly "Running has succeeded", and on the files written. The @BeforeClass
 * step must run first: it compiles the samples, generates Calc.wsdl for the consumer-side tests,
 * and writes a small schema for the xsd tests. Most tests work in their own subdirectory, which
 * run empties before use.
 */
package mellano.awsi.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilderFactory;

import mellano.awsi.tools.console.WebApplicationTest;
import mellano.awsi.war.Launcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The generation commands of the launcher, each run from the built war on the samples.
 */
public class GenerationCommandsTest {

  /**
   * Absolute because the launcher resolves relative paths against its working subdirectory; dir +
   * "/calc.xml" must still point at the descriptor written by Samples.prepare.
   */
  static File dir = new File("target/generation").getAbsoluteFile();
  /**
   * Class path of the compiled samples, passed as the -cp value.
   */
  static String classes;
  static File wsdl;
  static File xsd;

  @BeforeClass
  public static void prepare() throws Exception {
    // Wipes dir, then compiles the samples and writes calc.xml, shop.xml and till.xml into it.
    classes = Samples.prepare(dir).getPath();
    // the WSDL of the Calc service, input of the consumer-side commands
    String out = run("wsdl", "-cp", classes, "-generate", "-r", dir + "/calc.xml", "-wo");
    // With -wo only the WSDL of Calc is generated, and it lands in the wsdl subdirectory used as
    // working directory.
    wsdl = new File(dir, "wsdl/Calc.wsdl");
    assertTrue(out, wsdl.isFile());
    // Person refers to Address in the same target namespace, so the xsd tests expect both beans in
    // one package directory.
    xsd = new File(dir, "person.xsd");
    Samples.write(xsd, "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='http://example.org/people'"
        + " xmlns:tns='http://example.org/people'>\n"
        + " <xsd:complexType name='Person'><xsd:sequence><xsd:element name='name' type='xsd:string'/>"
        + "<xsd:element name='address' type='tns:Address'/></xsd:sequence></xsd:complexType>\n"
        + " <xsd:complexType name='Address'><xsd:sequence><xsd:element name='city' type='xsd:string'/>"
        + "</xsd:sequence></xsd:complexType>\n</xsd:schema>\n");
  }

  /** Runs the launcher in dir/sub (made empty first). */
  static String run(String sub, String... args) throws Exception {
    // The subdirectory is deleted and recreated before the launcher runs in it, so files from an
    // earlier test cannot make an assertion pass.
    File wd = new File(dir, sub);
    Samples.rm(wd);
    wd.mkdirs();
    return Launcher.run(wd, args);
  }

  /**
   * Namespace-aware parsing is needed for getLocalName to return a name rather than null.
   */
  static Element parse(File f) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().parse(f).getDocumentElement();
  }

  static Document parse(JarFile jar, String entry) throws Exception {
    // Asserting the entry first fails with the entry name as message, instead of a
    // NullPointerException from getInputStream.
    assertNotNull(entry, jar.getEntry(entry));
    InputStream in = jar.getInputStream(jar.getEntry(entry));
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      return dbf.newDocumentBuilder().parse(in);
    } finally {
      in.close();
    }
  }

  static String read(File f) throws Exception {
    // UTF-8 matches the encoding Samples.write uses.
    return new String(Files.readAllBytes(f.toPath()), "UTF-8");
  }

  @Test
  public void generatePacksTheServiceJarFromADescriptor() throws Exception {
    // -r takes the descriptor and -o names the jar, which is written in the working subdirectory
    // jar.
    String out = run("jar", "-cp", classes, "-generate", "-r", dir + "/calc.xml", "-o", "Calc.jar");
    assertTrue(out, out.contains("Running has succeeded"));
    JarFile jar = new JarFile(new File(dir, "jar/Calc.jar"));
    try {
      // The jar must carry the WSDL, the deploy and undeploy WSDD, and both the binding
      // implementation and the stub classes.
      assertEquals("definitions", parse(jar, "Calc.wsdl").getDocumentElement().getLocalName());
      Element service = (Element) parse(jar, "Calc_deploy.wsdd").getElementsByTagName("service").item(0);
      assertEquals("Calc", service.getAttribute("name"));
      assertTrue(out, jar.getEntry("calc/ws/CalcSoapBindingImpl.class") != null);
      assertTrue(out, jar.getEntry("calc/ws/CalcSoapBindingStub.class") != null);
      assertEquals("undeployment", parse(jar, "Calc_undeploy.wsdd").getDocumentElement().getLocalName());
    } finally {
      jar.close();
    }
  }

  @Test
  public void generateFromAClassWritesOnlyTheWsdl() throws Exception {
    // -j names a class instead of a descriptor; -wo together with -d out should leave only the
    // WSDL and a descriptor made for the class.
    String out = run("wo", "-cp", classes, "-generate", "-j", "calc.CalcImpl", "-wo", "-d", "out");
    assertTrue(out, out.contains("Running has succeeded"));
    // the WSDL and the descriptor made for the class, no WSDD
    String[] written = new File(dir, "wo/out").list();
    // File.list returns names in no fixed order, so they are sorted before being compared as one
    // string.
    java.util.Arrays.sort(written);
    assertEquals(out, "[CalcImpl.wsdl, CalcImpl.xml]", java.util.Arrays.asList(written).toString());
    assertEquals("definitions", parse(new File(dir, "wo/out/CalcImpl.wsdl")).getLocalName());
    assertEquals("calc.CalcImpl", text(parse(new File(dir, "wo/out/CalcImpl.xml")), "java-class"));
  }

  @Test
  public void generateFromAWsdlWritesTheClientWithItsTestClient() throws Exception {
    // The consumer side needs no -cp because the WSDL is its only input; -t asks for the test
    // client.
    String out = run("consumer", "-generate", "-w", wsdl.getPath(), "-o", "client.jar", "-t");
    assertTrue(out, out.contains("Running has succeeded"));
    JarFile jar = new JarFile(new File(dir, "consumer/client.jar"));
    try {
      assertNotNull(jar.getEntry("calc/ws/CalcSoapBindingStub.class"));
      assertNotNull(jar.getEntry("calc/ws/Calc_WSProxy_TestClient.class"));
      // A client jar holds no deployment descriptor.
      assertEquals(null, jar.getEntry("Calc_deploy.wsdd"));
    } finally {
      jar.close();
    }
  }

  @Test
  public void generateWithTheServerSimulator() throws Exception {
    // -s server adds the simulator and surrogate classes to the service jar.
    String out = run("sim", "-cp", classes, "-generate", "-r", dir + "/calc.xml", "-o", "Calc.jar", "-s", "server");
    assertTrue(out, out.contains("Running has succeeded"));
    JarFile jar = new JarFile(new File(dir, "sim/Calc.jar"));
    try {
      assertNotNull(jar.getEntry("calc/ws/Calc_Simulator.class"));
      assertNotNull(jar.getEntry("calc/ws/Calc_Surrogate.class"));
      assertNotNull(jar.getEntry("Calc_deploy.wsdd"));
    } finally {
      jar.close();
    }
    // The simulated descriptor is written next to the jar in the working directory, not inside it.
    assertTrue(out, new File(dir, "sim/Calc_simulated.xml").isFile());
  }

  @Test
  public void generateWithTheBerFormat() throws Exception {
    // -f BER selects the BER format, which adds a BER stub factory beside the locator.
    String out = run("ber", "-cp", classes, "-generate", "-r", dir + "/calc.xml", "-o", "Calc.jar", "-f", "BER");
    assertTrue(out, out.contains("Running has succeeded"));
    JarFile jar = new JarFile(new File(dir, "ber/Calc.jar"));
    try {
      // the locator tries the BER stub factory first
      assertNotNull(jar.getEntry("calc/ws/CalcServiceLocator.class"));
      assertNotNull(jar.getEntry("calc/ws/Calc_BerStubFactory.class"));
    } finally {
      jar.close();
    }
  }

  @Test
  public void generateRefusesNoInputAndBothDescriptorAndWsdl() throws Exception {
    // First run gives neither -r nor -w; the second gives both. Each must be refused with its own
    // message.
    String out = run("wrong", "-generate", "-o", "x.jar");
    assertTrue(out, out.contains("or WSDL File (-w) must be specified."));
    out = run("wrong", "-cp", classes, "-generate", "-r", dir + "/calc.xml", "-w", wsdl.getPath(), "-o", "x.jar");
    assertTrue(out, out.contains("WSDL File (-w) can't be specified"));
    assertTrue(out, out.contains("Running has failed"));
    // A refused run leaves no jar behind.
    assertFalse(new File(dir, "wrong/x.jar").exists());
  }

  @Test
  public void makedescWritesADescriptorPerClassAndPerEjb() throws Exception {
    String out = run("desc", "-cp", classes, "-makedesc", "-jc", "calc.CalcImpl", "-d", "out");
    assertTrue(out, out.contains("Running has succeeded"));
    Element desc = parse(new File(dir, "desc/out/CalcImpl.xml"));
    assertEquals("http://localhost:7001/awsi/services/CalcImpl", text(desc, "service-uri"));
    assertEquals("calc.CalcImpl", text(desc, "java-class"));

    Samples.write(new File(dir, "desc/ejb-jar.xml"), "<ejb-jar><enterprise-beans>"
        + "<session><ejb-name>AccountEJB</ejb-name><home>bank.AccountHome</home><remote>bank.Account</remote>"
        + "<ejb-class>bank.AccountBean</ejb-class></session>"
        + "<entity><ejb-name>CardEJB</ejb-name><home>bank.CardHome</home><remote>bank.Card</remote>"
        + "<ejb-class>bank.CardBean</ejb-class></entity>"
        + "</enterprise-beans></ejb-jar>");
    // Launcher.run is called directly rather than through run, which would empty desc and delete
    // the ejb-jar.xml just written.
    out = Launcher.run(new File(dir, "desc"), "-makedesc", "-dd", "ejb-jar.xml", "-d", "out");
    // The file is named after the remote interface: bank.Account gives Account.xml. With no vendor
    // descriptor present, jndi-name falls back to the ejb-name.
    desc = parse(new File(dir, "desc/out/Account.xml"));
    assertEquals("http://localhost:7001/awsi/services/Account", text(desc, "service-uri"));
    assertEquals("bank.AccountHome", text(desc, "home-class"));
    assertEquals("bank.Account", text(desc, "remote-class"));
    assertEquals("bank.AccountBean", text(desc, "impl-class"));
    assertEquals("AccountEJB", text(desc, "jndi-name"));
    desc = parse(new File(dir, "desc/out/Card.xml"));
    assertEquals("bank.Card", text(desc, "remote-class"));
    // each bean its own JNDI name, not the first bean's
    assertEquals("CardEJB", text(desc, "jndi-name"));
  }

  @Test
  public void makedescTakesEachBeansJndiNameFromTheWeblogicDescriptorOfAJar() throws Exception {
    // Prepared by hand because the jar must exist before the launcher runs; run would empty the
    // directory afterwards.
    File wd = new File(dir, "descjar");
    Samples.rm(wd);
    wd.mkdirs();
    // Builds bank.jar with the standard and the WebLogic EJB descriptors under META-INF; the two
    // are linked by ejb-name.
    WebApplicationTest.jar(new File(wd, "bank.jar"), wd, "META-INF/ejb-jar.xml", "<ejb-jar><enterprise-beans>"
        + "<session><ejb-name>AccountEJB</ejb-name><home>bank.AccountHome</home><remote>bank.Account</remote></session>"
        + "<entity><ejb-name>CardEJB</ejb-name><home>bank.CardHome</home><remote>bank.Card</remote></entity>"
        + "</enterprise-beans></ejb-jar>", "META-INF/weblogic-ejb-jar.xml", "<weblogic-ejb-jar>"
        + "<weblogic-enterprise-bean><ejb-name>AccountEJB</ejb-name><jndi-name>bank/Account</jndi-name></weblogic-enterprise-bean>"
        + "<weblogic-enterprise-bean><ejb-name>CardEJB</ejb-name><jndi-name>bank/Card</jndi-name></weblogic-enterprise-bean>"
        + "</weblogic-ejb-jar>");
    String out = Launcher.run(wd, "-makedesc", "-dd", "bank.jar", "-d", "out");
    // Each JNDI name comes from the weblogic-enterprise-bean with the matching ejb-name.
    assertEquals(out, "bank/Account", text(parse(new File(wd, "out/Account.xml")), "jndi-name"));
    assertEquals(out, "bank/Card", text(parse(new File(wd, "out/Card.xml")), "jndi-name"));
  }

  @Test
  public void makedescSkipsABeanWithOnlyLocalInterfaces() throws Exception {
    // RateEJB declares only local-home and local interfaces; AccountEJB has remote ones.
    Samples.write(new File(dir, "desclocal/ejb-jar.xml"), "<ejb-jar><enterprise-beans>"
        + "<session><ejb-name>RateEJB</ejb-name><local-home>bank.RateHome</local-home><local>bank.Rate</local></session>"
        + "<session><ejb-name>AccountEJB</ejb-name><home>bank.AccountHome</home><remote>bank.Account</remote></session>"
        + "</enterprise-beans></ejb-jar>");
    String out = Launcher.run(new File(dir, "desclocal"), "-makedesc", "-dd", "ejb-jar.xml", "-d", "out");
    assertEquals(out, "bank.Account", text(parse(new File(dir, "desclocal/out/Account.xml")), "remote-class"));
    // Exactly one descriptor, Account.xml, is written; RateEJB gets none.
    assertEquals(out, 1, new File(dir, "desclocal/out").list().length);
  }

  /**
   * Returns the trimmed text of the first element with that tag anywhere below e; a missing tag
   * throws a NullPointerException from item(0).
   */
  static String text(Element e, String tag) {
    return e.getElementsByTagName(tag).item(0).getTextContent().trim();
  }

  @Test
  public void makeglobaldescTurnsTheReportIntoAGlobalDescriptor() throws Exception {
    // shop.Item has no default constructor and no setter, and the report written by -rep records
    // it as fatal.
    String out = run("global", "-cp", classes, "-generate", "-r", dir + "/shop.xml", "-wo", "-rep", "rep.txt", "-svv");
    assertTrue(out, read(new File(dir, "global/rep.txt")).contains("shop.Item\tfatal"));
    // -makeglobaldesc reads rep.txt from the global directory and writes global.xml there, still
    // against the shop descriptor.
    out = Launcher.run(new File(dir, "global"), "-cp", classes, "-makeglobaldesc", "-rep", "rep.txt", "-gr", "global.xml",
        "-r", dir + "/shop.xml");
    assertTrue(out, out.contains("Running has succeeded"));
    Element global = parse(new File(dir, "global/global.xml"));
    assertEquals("ws-descriptor", global.getTagName());
    // The tailored class for shop.Item gets its name property with sourceType field.
    Element tailored = (Element) global.getElementsByTagName("tailored-class").item(0);
    assertEquals("shop.Item", tailored.getAttribute("class"));
    Element prop = (Element) tailored.getElementsByTagName("property").item(0);
    assertEquals("name", prop.getAttribute("name"));
    assertEquals("field", prop.getAttribute("sourceType"));

    // shop.Receipt, only returned, is never constructed: the global descriptor says so, and -generate takes it
    out = run("till", "-cp", classes, "-generate", "-r", dir + "/till.xml", "-wo", "-rep", "rep.txt", "-svv");
    // Same steps for Till, whose pay method only returns a Receipt. The constructor entry comes
    // out with forbidden="true".
    out = Launcher.run(new File(dir, "till"), "-cp", classes, "-makeglobaldesc", "-rep", "rep.txt", "-gr", "global.xml",
        "-r", dir + "/till.xml");
    Element ctor = (Element) parse(new File(dir, "till/global.xml")).getElementsByTagName("constructor").item(0);
    assertEquals("true", ctor.getAttribute("forbidden"));
    // -gr hands the global descriptor to -generate, which must then succeed for Till.
    out = Launcher.run(new File(dir, "till"), "-cp", classes, "-generate", "-r", dir + "/till.xml", "-gr", "global.xml",
        "-o", "Till.jar");
    assertTrue(out, out.contains("Running has succeeded"));
  }

  @Test
  public void formatreportPutsTheTitleFirstThenTheHighestSeverity() throws Exception {
    File wd = new File(dir, "format");
    wd.mkdirs();
    // Twelve tab-separated "-" columns fill each row after the severity column.
    String dash = "\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-";
    // Four data rows, unsorted, with b.One appearing twice.
    Samples.write(new File(wd, "rep.txt"), "#javaType\t#severity\n"
        + "b.Two\tinfo" + dash + "\n" + "b.One\tinfo" + dash + "\n" + "a.Zero\tfatal" + dash + "\n" + "b.One\tinfo" + dash + "\n");
    String out = Launcher.run(wd, "-formatreport", "rep.txt", "sorted.txt");
    assertTrue(out, out.contains("Running has succeeded"));
    List<String> lines = Files.readAllLines(new File(wd, "sorted.txt").toPath());
    // Four lines: the title plus three rows, because the duplicate b.One is merged.
    assertEquals(4, lines.size());
    assertEquals("#javaType\t#severity", lines.get(0));
    // The fatal row comes first, then the info rows ordered by type name.
    assertTrue(lines.get(1), lines.get(1).startsWith("a.Zero\tfatal"));
    assertTrue(lines.get(2), lines.get(2).startsWith("b.One\tinfo"));
    assertTrue(lines.get(3), lines.get(3).startsWith("b.Two\tinfo"));
  }

  @Test
  public void xsd2javaWritesTheBeansOfTheSchema() throws Exception {
    // -xsd2java takes the schema path positionally and writes the beans under -d out.
    String out = run("xsd", "-xsd2java", "-d", "out", xsd.getPath());
    assertTrue(out, out.contains("Running has succeeded"));
    File pkg = new File(dir, "xsd/out/org/example/people");
    assertTrue(out, read(new File(pkg, "Person.java")).contains("public class Person"));
    assertTrue(out, new File(pkg, "Address.java").isFile());
    // the dummy service that carried the schema is removed
    assertEquals(1, new File(dir, "xsd/out").list().length);
  }

  @Test
  public void splitWritesTheWsdlWithItsSchemaInAnXsd() throws Exception {
    // -t sets the target directory and -p prefixes the extracted schema file, here giving
    // calc_ws.calc.xsd.
    String out = run("split", "-split", "-w", wsdl.getPath(), "-t", "out", "-p", "calc_");
    assertTrue(out, out.contains("Running has succeeded"));
    Element split = parse(new File(dir, "split/out/Calc.wsdl"));
    Element imp = (Element) split.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "import").item(0);
    assertEquals("calc_ws.calc.xsd", imp.getAttribute("schemaLocation"));
    assertEquals("schema", parse(new File(dir, "split/out/calc_ws.calc.xsd")).getLocalName());
  }

  @Test
  public void javacCompilesAgainstTheWarLibrariesAndTellsWhy() throws Exception {
    File wd = new File(dir, "javac");
    // The source refers to an Axis class, so it compiles only if the launcher puts the war's
    // libraries on the compile class path.
    Samples.write(new File(wd, "p/Use.java"), "package p;\npublic class Use { org.apache.axis.client.Service s; }\n");
    String out = Launcher.run(wd, "-javac", "-d", "out", "p/Use.java");
    assertTrue(out, out.contains("compilation succeeded"));
    assertTrue(out, new File(wd, "out/p/Use.class").isFile());
    // For a missing source file the output must name it along with the failure.
    out = Launcher.run(wd, "-javac", "-d", "out", "p/Missing.java");
    assertTrue(out, out.contains("compilation failed"));
    assertTrue(out, out.contains("file not found: p/Missing.java"));
  }

  @Test
  public void wsClientEmitterWritesTheStubs() throws Exception {
    // -class runs the named generator with the remaining arguments, here an output directory and
    // the WSDL.
    String out = run("emitter", "-class", "mellano.awsi.generator.WSClientEmitter", "-o", "out", wsdl.getPath());
    assertTrue(out, new File(dir, "emitter/out/calc/ws/CalcSoapBindingStub.java").isFile());
  }

  @Test
  public void clientSideGeneratorPacksTheClientJar() throws Exception {
    // -o names the jar and -t adds the test client; the jar must hold the proxy and the service
    // locator.
    String out = run("clientside", "-class", "mellano.awsi.generator.toJava.ClientSideGenerator", "-o", "client.jar",
        "-t", wsdl.getPath());
    JarFile jar = new JarFile(new File(dir, "clientside/client.jar"));
    try {
      assertNotNull(out, jar.getEntry("calc/ws/Calc_WSProxy.class"));
      assertNotNull(out, jar.getEntry("calc/ws/CalcServiceLocator.class"));
    } finally {
      jar.close();
    }
  }

  @Test
  public void clientSideGeneratorTestClientPutsTheServiceUnderTheRoot() throws Exception {
    // the web application's name starts with the service's name
    File wd = new File(dir, "clientroot");
    // The WSDL copy's context path is changed to /Calculator, so the web application's name starts
    // with the service's name; the test client must still join the root and "/Calc".
    Samples.rm(wd);
    Samples.write(new File(wd, "Calc.wsdl"), read(wsdl).replace("/awsi/services/Calc", "/Calculator/services/Calc"));
    String out = Launcher.run(wd, "-class", "mellano.awsi.generator.toJava.ClientSideGenerator", "-d", "out", "-t",
        "Calc.wsdl");
    String client = read(new File(wd, "out/calc/ws/Calc_WSProxy_TestClient.java"));
    assertTrue(out, client.contains("svcLocation = svcRoot +\"/Calc\";"));
  }

  @Test
  public void testClientGeneratorWritesTheTestClient() throws Exception {
    // TestClientGenerator takes the WSDL and the output directory as positional arguments.
    String out = run("testclient", "-class", "mellano.awsi.generator.toJava.TestClientGenerator", wsdl.getPath(), "out");
    assertTrue(out, read(new File(dir, "testclient/out/calc/ws/Calc_TestClient.java")).contains("class Calc_TestClient"));
  }

  @Test
  public void simulatorGeneratorWritesTheSimulator() throws Exception {
    // SimulatorGenerator takes the same two positional arguments.
    String out = run("simulator", "-class", "mellano.awsi.generator.toJava.SimulatorGenerator", wsdl.getPath(), "out");
    assertTrue(out, read(new File(dir, "simulator/out/calc/ws/Calc_Simulator.java")).contains("class Calc_Simulator"));
  }

  @Test
  public void toJavaXsd2JavaWritesTheBeans() throws Exception {
    // The toJava Xsd2Java class, run through -class, must produce the same Person bean as the
    // -xsd2java command.
    String out = run("xsdtojava", "-class", "mellano.awsi.generator.toJava.Xsd2Java", "-d", "out", xsd.getPath());
    assertTrue(out, new File(dir, "xsdtojava/out/org/example/people/Person.java").isFile());
  }
}
