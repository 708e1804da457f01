/*
 * Runs one embedded awsi.war, shared by every test, and drives it over HTTP through Http. The
 * static setup starts the server, then compiles two small classes and packs them into the jars
 * that tests upload. Most tests log in first, and the session cookie from login() goes with each
 * later call. Some tests change the unpacked web application, such as its
 * WEB-INF/server-config.wsdd. These changes stay for the later tests of the class. form(), find()
 * and attr() rebuild a form from a page's HTML as a browser would post it.
 */
package mellano.awsi.tools.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import mellano.awsi.ber.BERConstructed;
import mellano.awsi.ber.BERMessage;
import mellano.awsi.ber.BERString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * awsi.war in Jetty as a user runs it: the services list and SOAP calls, the console login,
 * server control with an uploaded service jar, the configurator, the XSD filter and BER posts
 * (the lifecycle servlet: lifecycle/LifecycleServletTest).
 */
public class WebApplicationTest {

  static WarServer server;
  /**
   * Built once in start(); echoJar deploys a SOAP service, berJar holds only a BER skeleton class.
   */
  static File echoJar, berJar;

  @BeforeClass
  public static void start() throws Exception {
    // Set before the server starts; login() and the login tests expect admin to get in with
    // "secret".
    System.setProperty("j_password.admin", "secret");
    server = new WarServer().start();
    // a service jar as deployment hands it on: the class, Echo.wsdl and Echo_deploy.wsdd; and a BER skeleton
    File dir = Files.createTempDirectory(new File("target/tmp").toPath(), "svc").toFile();
    write(new File(dir, "t/Echo.java"), "package t; public class Echo { public String echo(String a) { return \"echo:\" + a; } }");
    // The skeleton answers with one string: "ber:" followed by the first string of the request's
    // arguments.
    write(new File(dir, "t/EchoSkel.java"), "package t; import mellano.awsi.ber.*; public class EchoSkel implements BERSkel {"
        + " public BERConstructed exchange(BERConstructed r) { BERConstructed c = new BERConstructed();"
        + " c.addChild(new BERString(\"ber:\" + ((BERString) r.getChild(0)).getValue())); return c; } }");
    // Compiled against target/classes, where the BER types come from; a result of 0 means both
    // sources compiled.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-cp",
        new File("target/classes").getPath(), new File(dir, "t/Echo.java").getPath(), new File(dir, "t/EchoSkel.java").getPath()));
    // Each .class name is read from dir, and each other name is followed by its text, so the wsdl
    // and the wsdd each take two arguments.
    echoJar = jar(new File(dir, "echo.jar"), dir, "t/Echo.class", "Echo.wsdl", "<definitions/>", "Echo_deploy.wsdd",
        "<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\" xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">"
        + "<service name=\"Echo\" provider=\"java:RPC\"><parameter name=\"className\" value=\"t.Echo\"/>"
        + "<parameter name=\"allowedMethods\" value=\"echo\"/></service></deployment>");
    berJar = jar(new File(dir, "echoskel.jar"), dir, "t/EchoSkel.class");
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  @Test
  public void listsServicesAndAnswersSoap() throws Exception {
    Http http = new Http();
    String list = http.get(server.url("/services"));
    assertEquals(200, http.status);
    assertTrue(list, list.contains("<h2>Deployed services</h2>") && list.contains("<b>Version</b>") && list.contains("<li>getVersion</li>"));
    // A null argument sends getVersion with an empty body element.
    String answer = http.soap(server.url("/services/Version"), "getVersion", null);
    assertTrue(answer, answer.contains("Apache Axis version: 1.4"));
  }

  @Test
  public void loginRefusesWrongPasswordAndLetsRightOneIn() throws Exception {
    Http http = new Http();
    String control = server.url("/console/control");
    assertTrue(http.get(control).contains("name=\"j_password\""));
    // A wrong password gives the login form again and sets no cookie.
    assertTrue(http.post(control, "j_username=admin&j_password=wrong").contains("name=\"j_password\""));
    assertNull(http.setCookie);
    // a cookie not made by the filter is no way in
    http.cookie = "awsi.console.cookie=admin/12345";
    assertTrue(http.get(control).contains("name=\"j_password\""));
    http.cookie = null;
    http.post(control, "j_username=admin&j_password=secret");
    // A correct login answers with a redirect (302); split(";") keeps only name=value from
    // Set-Cookie and drops its attributes.
    assertEquals(302, http.status);
    http.cookie = http.setCookie.split(";")[0];
    assertTrue(http.get(control).contains("AWSI server control"));
  }

  /** A user name holding the cookie's "/" gets in; the login's other parameters reach the redirect URL-encoded. */
  @Test
  public void loginKeepsSlashInUserAndEncodesRedirectParameters() throws Exception {
    System.setProperty("j_password.ops/admin", "secret");
    Http http = new Http();
    String control = server.url("/console/control");
    // The redirect must end with exactly "q=a%26b+c&": q is decoded as "a&b c" and encoded again,
    // and the credentials posted in the body do not appear in it.
    http.post(control + "?q=a%26b+c", "j_username=ops/admin&j_password=secret");
    assertEquals(302, http.status);
    assertTrue(http.location, http.location.endsWith("/console/control?q=a%26b+c&"));
    http.cookie = http.setCookie.split(";")[0];
    assertTrue(http.get(control).contains("AWSI server control"));
  }

  @Test
  public void controlsServerAndUploadedService() throws Exception {
    Http http = login(server);
    String control = server.url("/console/control");
    // upload() answers with the control page, which is expected to link the new service.
    String page = upload(http, echoJar);
    assertTrue(page, page.contains(">Echo</a>"));
    assertTrue(http.soap(server.url("/services/Echo"), "echo", "hi").contains("echo:hi"));

    // Once Echo is suspended, the page offers resume in its place (the & is escaped as &amp; in
    // the HTML), and a call to Echo gives a SOAP fault.
    assertTrue(http.get(control + "?__command=suspend&__service=Echo").contains("__command=resume&amp;__service=Echo"));
    assertTrue(http.soap(server.url("/services/Echo"), "echo", "hi").contains("soapenv:Fault"));
    assertTrue(http.get(control + "?__command=resume&__service=Echo").contains("__command=suspend&amp;__service=Echo"));
    assertTrue(http.soap(server.url("/services/Echo"), "echo", "hi").contains("echo:hi"));

    // Stopping the whole server makes even the built-in Version service answer with a fault until
    // start.
    assertTrue(http.get(control + "?__command=stop").contains("Server is stopped"));
    assertTrue(http.soap(server.url("/services/Version"), "getVersion", null).contains("soapenv:Fault"));
    assertTrue(http.get(control + "?__command=start").contains("Server is running"));
    assertTrue(http.soap(server.url("/services/Version"), "getVersion", null).contains("Apache Axis version"));

    // Removal must also reach the saved server-config.wsdd, not only the pages.
    assertFalse(http.get(control + "?__command=remove&__service=Echo").contains(">Echo</a>"));
    assertFalse(http.get(server.url("/services")).contains("<b>Echo</b>"));
    assertFalse(new String(Files.readAllBytes(new File(server.webappDir(), "WEB-INF/server-config.wsdd").toPath())).contains("Echo"));
  }

  @Test
  public void configuratorSavesChangedParameter() throws Exception {
    Http http = login(server);
    String url = server.url("/console/configurator");
    String page = http.get(url);
    assertTrue(page, page.contains("value=\"adminPassword\"") && page.contains("value=\"enableRemoteAdmin\""));
    // the form as a browser sends it, with adminPassword's value "admin" changed
    page = http.post(url, form(page, find(page, "name=\"(pf_\\w+)_name\" size=\"40\" value=\"adminPassword\"") + "_value", "s3cret"));
    assertTrue(page, page.contains("value=\"s3cret\""));
    String saved = new String(Files.readAllBytes(new File(server.webappDir(), "WEB-INF/server-config.wsdd").toPath()));
    assertTrue(saved, saved.contains("<parameter name=\"adminPassword\" value=\"s3cret\"/>"));
    // a boolean shown as a choice keeps its value
    assertTrue(saved, saved.contains("<parameter name=\"enableRemoteAdmin\" value=\"false\"/>"));
  }

  /** A value that fails to convert comes back in the error page as text, not as markup. */
  @Test
  public void configuratorEscapesConversionError() throws Exception {
    Http http = login(server);
    String url = server.url("/console/configurator");
    String page = http.get(url);
    // The new size of a handler list is set to markup that cannot parse as a number.
    page = http.post(url, form(page, find(page, "name=\"(pf_\\w+_handlers)\\.newsize\"") + ".newsize", "<b>2</b>"));
    // The error must show the value HTML-escaped, so the literal "<b>2" must not appear.
    assertTrue(page, page.contains("NumberFormatException") && page.contains("&lt;b&gt;2&lt;/b&gt;") && !page.contains("<b>2"));
  }

  @Test
  public void servesXsdFromClassPath() throws Exception {
    Http http = new Http();
    // Schemas are looked up on the class path; a name not found must give 404.
    assertTrue(http.get(server.url("/services/schema/sstc-saml-delegation.xsd")).contains("schema"));
    assertEquals(200, http.status);
    http.get(server.url("/services/none.xsd"));
    assertEquals(404, http.status);
  }

  @Test
  public void answersBerPost() throws Exception {
    Http http = login(server);
    upload(http, berJar);
    BERConstructed args = new BERConstructed();
    args.addChild(new BERString("hi"));
    BERConstructed request = new BERConstructed();
    request.addChild(new BERString("t.EchoSkel"));
    request.addChild(args);
    http.call(server.url("/services/Echo"), "application/ber", request.serialize());
    // The answer is decoded as a BER message from offset 0 of the raw body.
    BERConstructed reply = (BERConstructed) new BERMessage(http.body, 0).getValue();
    assertEquals("ber:hi", ((BERString) reply.getChild(0)).getValue());
    // a class that is no skeleton is refused before it is made
    request.getChildren().set(0, new BERString("java.lang.Integer"));
    http.call(server.url("/services/Echo"), "application/ber", request.serialize());
    reply = (BERConstructed) new BERMessage(http.body, 0).getValue();
    // The test expects the error reply to carry the exception's class name as its second child.
    assertEquals("java.lang.ClassCastException", ((BERString) reply.getChild(1)).getValue());
  }

  /** A session of the console's admin (password "secret") on server. */
  public static Http login(WarServer server) throws Exception {
    Http http = new Http();
    http.post(server.url("/console/control"), "j_username=admin&j_password=secret");
    http.cookie = http.setCookie.split(";")[0];
    return http;
  }

  static String upload(Http http, File jar) throws Exception {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // A hand-built multipart body with one part named "jar". The CRLF line ends and the closing
    // "--b0undary--" follow the multipart format, and the boundary matches the one in the content
    // type.
    body.write(("--b0undary\r\nContent-Disposition: form-data; name=\"jar\"; filename=\"" + jar.getName()
        + "\"\r\nContent-Type: application/java-archive\r\n\r\n").getBytes());
    body.write(Files.readAllBytes(jar.toPath()));
    body.write("\r\n--b0undary--\r\n".getBytes());
    return http.call(server.url("/console/control"), "multipart/form-data; boundary=b0undary", body.toByteArray());
  }

  /**
   * The form on page as a browser sends it (the chosen option first in each select), with changes:
   * pairs of a field's name and its new value, null to untick a checkbox; a name not on the page is added.
   */
  public static String form(String page, String... changes) throws Exception {
    // changes come in name/value pairs; an odd count makes changes[i + 1] throw
    // ArrayIndexOutOfBoundsException.
    Map<String, String> changed = new HashMap<String, String>();
    for (int i = 0; i < changes.length; i += 2) {
      changed.put(changes[i], changes[i + 1]);
    }
    StringBuilder form = new StringBuilder();
    // Group 1 holds the attributes of an input tag; groups 2 and 3 hold a select's name and the
    // value of its first option, which is taken as the chosen one.
    Matcher m = Pattern.compile("<input ([^>]*)>|<select name=\"([^\"]*)\"><option value=\"([^\"]*)\"").matcher(page);
    while (m.find()) {
      String name = m.group(2), value = m.group(3);
      if (m.group(1) != null) {
        // A browser sends no unticked checkbox. Such a field's change is not used here, so the
        // loop at the end adds it.
        if (m.group(1).contains("checkbox") && !m.group(1).contains("checked")) {
          continue;
        }
        // attr gives "" for a missing attribute, so an input without a value is sent as name= with
        // an empty value.
        name = attr(m.group(1), "name");
        value = attr(m.group(1), "value");
      }
      if (changed.containsKey(name)) {
        // remove() marks the change as used, so that only names not on the page are left to
        // append; a null change drops the field.
        value = changed.remove(name);
      }
      if (value != null) {
        form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
      }
    }
    // The result ends with '&' after its last pair.
    for (Map.Entry<String, String> added : changed.entrySet()) {
      form.append(URLEncoder.encode(added.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(added.getValue(), "UTF-8")).append('&');
    }
    return form.toString();
  }

  /** The first group of the first match of regex in page. */
  public static String find(String page, String regex) {
    Matcher m = Pattern.compile(regex).matcher(page);
    // A missing match fails the test, with the regex as the message.
    assertTrue(regex, m.find());
    return m.group(1);
  }

  static String attr(String tag, String name) throws Exception {
    Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(tag);
    // &amp; is replaced last, so "&amp;lt;" becomes the text "&lt;" and is not unescaped a second
    // time to "<".
    return m.find() ? m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
  }

  public static void write(File f, String text) throws Exception {
    // Creates missing folders such as t/ before writing; the text is encoded in the platform's
    // default charset.
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes());
  }

  /** A jar of the compiled classes under dir and of the named texts. */
  public static File jar(File jar, File dir, String... entries) throws Exception {
    JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
    for (int i = 0; i < entries.length; i++) {
      out.putNextEntry(new JarEntry(entries[i]));
      // For a non-class entry, ++i moves to its content, so ("Echo.wsdl", "<definitions/>") makes
      // one entry; the jar has no manifest.
      out.write(entries[i].endsWith(".class") ? Files.readAllBytes(new File(dir, entries[i]).toPath()) : entries[++i].getBytes());
    }
    out.close();
    return jar;
  }
}
