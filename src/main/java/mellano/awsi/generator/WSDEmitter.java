/*
 * Turns an EJB deployment descriptor, or a single plain Java class, into Web-service descriptor
 * XML by filling a MessageFormat template. In EJB mode it reads the enterprise-beans section,
 * taken from a JAR's META-INF entry or from a plain file. For each session or entity bean with a
 * remote interface it formats one descriptor, taking the JNDI name from an explicit setting, from
 * a WebLogic descriptor, or from the EJB name. emits returns the formatted texts, emit writes each
 * one to outdir as a file named after the service, and the static generateFrom methods parse the
 * texts into WSDescriptor objects while a different default Axis class loader is in place. The
 * setters must run before emits or emit, because both read the fields the setters fill.
 */
package mellano.awsi.generator;

import mellano.awsi.util.DirUtils;
import mellano.awsi.util.MultiparentClassLoader;
import mellano.awsi.util.XMLHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.axis.utils.ClassUtils;
import org.apache.commons.io.IOUtils;
import org.apache.axis.utils.XMLUtils;
import org.apache.axis.wsdl.toJava.Utils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSDEmitter {
  /**
   * These two are the template names getTemplateFile falls back to in EJB mode and in plain mode.
   */
  public static final String EJB_TEMPLATE           = "default.template";
  public static final String PLAIN_TEMPLATE         = "plain.template";
  public static final String DEF_TEMPLATE           = EJB_TEMPLATE;
  /**
   * DD_DIR plus a file name forms a JAR entry path, for example META-INF/ejb-jar.xml.
   */
  public static final String DD_DIR                 = "META-INF/";
  public static final String DEF_DD_FILE            = "ejb-jar.xml";
  /**
   * generateFromEJB uses this suffix to pick the list entries that go on its class loader.
   */
  public static final String JAR_FILE_EXTENTION     = ".jar";
  public static final String DEF_WL_DD_FILE         = "weblogic-ejb-jar.xml";

  private static void usage(PrintWriter pw) {
    pw.println("WSDEmitter usage:");
    pw.println("java "
        + WSDEmitter.class.getName()
        + "{-jc Java_class} | {[-dd DD_file | -dd EJB_jar] [-jn JNDI_name]} [-d outdir] [-ul url] [-tl template_file] [-h]");
    pw.println();
    pw.println("where:");
    pw.println("Java_class - input Java class;");
    pw.println("JNDI_name - EJB JNDI name;");
    pw.println("DD_file - EJB deployment descriptor file name (default - " + DEF_DD_FILE + ");");
    pw.println("EJB_jar - EJB JAR file name;");
    pw.println("outdir - destination directory;");
    pw.println("url - default Web service URL;");
    pw.println("template_file - template file for output file;");
    pw.println("-h - print this message.");
  }

  /**
   * Options are read left to right, and each option except -h takes the next argument as its
   * value. -dd and -jc both set the mode, so whichever comes last wins, and -jc loads the class at
   * once through the Axis ClassUtils.
   */
  public static void main(String[] args) {
    try {
      String jndiName = null;
      boolean ejb = true;
      String ejbddFile = null;
      Class javaClass = null;
      String templateFile = null;
      String outdir = null;
      String url = null;

      for (int i = 0; i < args.length; i++) {
        if ("-h".equals(args[i])) {
          usage(new PrintWriter(System.out, true));
          System.exit(0);
        } else if ("-jn".equals(args[i])) {
          i++;
          jndiName = args[i];
        } else if ("-dd".equals(args[i])) {
          i++;
          ejbddFile = args[i];
          ejb = true;
        } else if ("-jc".equals(args[i])) {
          i++;
          javaClass = ClassUtils.forName(args[i]);
          ejb = false;
        } else if ("-tl".equals(args[i])) {
          i++;
          templateFile = args[i];
        } else if ("-ul".equals(args[i])) {
          i++;
          url = args[i];
        } else if ("-d".equals(args[i])) {
          i++;
          outdir = args[i];
        } else {
          // An unknown option prints the usage text to stderr and exits with -1.
          System.err.println("Invalid argument: " + args[i]);
          usage(new PrintWriter(System.err, true));
          System.exit(-1);
        }
      }

      WSDEmitter emitter = new WSDEmitter();
      // Without -dd, setEjbddFile(null) still runs in EJB mode and picks ejb-jar.xml and
      // weblogic-ejb-jar.xml relative to the working directory.
      if (ejb) {
        emitter.setJndiName(jndiName);
        emitter.setEjbddFile(ejbddFile);
      } else {
        emitter.setJavaClass(javaClass);
      }
      emitter.setEjb(ejb);
      emitter.setTemplateFile(templateFile);
      // setOutdir creates the directory here, before anything is emitted.
      emitter.setOutdir(outdir);
      emitter.setUrl(url);

      emitter.emit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * True means the deployment descriptor is parsed; false means the template is filled for
   * javaClass.
   */
  private boolean                  ejb           = true;
  private Class                    javaClass;
  private String                   ejbddFile;
  private String                   wlEjbddFile;
  /**
   * Set only by setEjbddFile when it opens a JAR; when present these streams are used instead of
   * the file names above, and wlEjbddIs is an in-memory copy so it can be rewound.
   */
  private InputStream              ejbddIs;
  private InputStream              wlEjbddIs;
  /**
   * When non-null, this one name is used for every bean and the WebLogic lookup is skipped.
   */
  private String                   jndiName;
  private String                   templateFile;
  private String                   url;
  private String                   outdir;

  /**
   * Produces the descriptor texts without touching disk, and generateFromPOJO and generateFromEJB
   * rely on it. In EJB mode the template gets {0} url, {1} service, {2} JNDI name, {3} home, {4}
   * remote and {5} EJB class; in plain mode it gets {0} url, {1} service and {2} class name. A
   * descriptor with no enterprise-beans element yields an empty array.
   */
  public String[] emits() throws Exception {
    ArrayList results = new ArrayList();
    if (ejb) {
      InputStream is = ejbddIs == null ? new FileInputStream(ejbddFile) : ejbddIs;
      Document doc = XMLUtils.newDocument(is);
      Element root = doc.getDocumentElement();
      // getElementsByTagName searches all descendants, and only the first match is used.
      NodeList nl = root.getElementsByTagName("enterprise-beans");
      if (nl == null || nl.getLength() < 1) {
        return new String[0];
      }
      Node n = nl.item(0);
      if (!(n instanceof Element)) {
        return new String[0];
      }
      Element elem = (Element) n;
      nl = elem.getChildNodes();
      int sz = nl.getLength();
      // Only direct children are examined; text and comment nodes are skipped.
      for (int i = 0; i < sz; i++) {
        n = nl.item(i);
        if (!(n instanceof Element)) {
          continue;
        }
        elem = (Element) n;
        String tn = elem.getNodeName();
        // Only session and entity beans are handled, so any other bean element, such as
        // message-driven, is skipped.
        if (!"session".equals(tn) && !"entity".equals(tn)) {
          continue;
        }
        // each bean its own name; getJndiName keeps an explicitly set jndiName first
        String beanJndiName = getJndiName(getEjbName(elem));
        String home = getHome(elem);
        String remote = getRemote(elem);
        // A bean with only local interfaces has no remote home for the descriptor; it is skipped.
        if (remote == null) {
          continue;
        }
        String ejbClass = getEjbClass(elem);
        // The template is read again for each bean, once per descriptor produced.
        String template = getTemplate();
        // The service name is the remote interface's simple name, so com.acme.Account gives
        // Account.
        String service = getServiceName(remote);
        // MessageFormat treats single quotes as escapes, so a template needs doubled apostrophes
        // for literal ones.
        String s = MessageFormat.format(template, new String[] { url, service, beanJndiName, home, remote, ejbClass });
        results.add(s);
      }
    } else {
      String template = getTemplate();
      // Plain mode needs javaClass to be set, and its full name is also the source of the service
      // name.
      String clsName = javaClass.getName();
      String service = getServiceName(clsName);
      String s = MessageFormat.format(template, new String[] { url, service, clsName });
      results.add(s);
    }
    String[] sresults = new String[results.size()];
    results.toArray(sresults);
    return sresults;
  }

  /**
   * Parses and formats exactly as emits does, but writes each text to outdir + service + ".xml"
   * and returns the file paths instead of the texts. outdir must have come from setOutdir, which
   * supplies the trailing separator that this concatenation relies on.
   */
  public String[] emit() throws Exception {
    ArrayList results = new ArrayList();
    if (ejb) {
      InputStream is = ejbddIs == null ? new FileInputStream(ejbddFile) : ejbddIs;
      Document doc = XMLUtils.newDocument(is);
      Element root = doc.getDocumentElement();
      NodeList nl = root.getElementsByTagName("enterprise-beans");
      if (nl == null || nl.getLength() < 1) {
        return new String[0];
      }
      Node n = nl.item(0);
      if (!(n instanceof Element)) {
        return new String[0];
      }
      Element elem = (Element) n;
      nl = elem.getChildNodes();
      int sz = nl.getLength();
      for (int i = 0; i < sz; i++) {
        n = nl.item(i);
        if (!(n instanceof Element)) {
          continue;
        }
        elem = (Element) n;
        String tn = elem.getNodeName();
        if (!"session".equals(tn) && !"entity".equals(tn)) {
          continue;
        }
        // each bean its own name; getJndiName keeps an explicitly set jndiName first
        String beanJndiName = getJndiName(getEjbName(elem));
        String home = getHome(elem);
        String remote = getRemote(elem);
        // A bean with only local interfaces has no remote home for the descriptor; it is skipped.
        if (remote == null) {
          continue;
        }
        String ejbClass = getEjbClass(elem);
        String template = getTemplate();
        String service = getServiceName(remote);
        String s = MessageFormat.format(template, new String[] { url, service, beanJndiName, home, remote, ejbClass });
        String outfile = outdir + service + ".xml";
        FileOutputStream fos = new FileOutputStream(outfile);
        try {
          // Closing pw flushes the text and also closes fos, so in the normal path the outer close
          // has nothing left to do.
          PrintWriter pw = new PrintWriter(fos);
          try {
            pw.print(s);
          } finally {
            pw.close();
          }
        } finally {
          fos.close();
        }
        results.add(outfile);
      }
    } else {
      String template = getTemplate();
      String clsName = javaClass.getName();
      String service = getServiceName(clsName);
      String s = MessageFormat.format(template, new String[] { url, service, clsName });
      String outfile = outdir + service + ".xml";
      FileOutputStream fos = new FileOutputStream(outfile);
      try {
        PrintWriter pw = new PrintWriter(fos);
        try {
          pw.print(s);
        } finally {
          pw.close();
        }
      } finally {
        fos.close();
      }
      results.add(outfile);
    }
    String[] sresults = new String[results.size()];
    results.toArray(sresults);
    return sresults;
  }

  /*
   * Generates a WSDescriptor for each of the given classes.
   * 
   * @param classes - java classes for which the WSDescriptors should be generated
   * @param targetDirName if specified then all output descriptors will be saved on disk
   * @return List - of WSDescriptors
   */
  public static ArrayList generateFromPOJO(Class[] classes, File targetDirName) throws Exception {
    ArrayList descList = new ArrayList();
    // Each class gets its own plain-mode emitter with the default URL, and only the first text is
    // parsed, since plain mode yields exactly one.
    for (int i = 0; i < classes.length; i++) {
      Class cls = classes[i];
      WSDEmitter wsdEmitter = new WSDEmitter();
      wsdEmitter.setEjb(false);
      wsdEmitter.setJavaClass(cls);
      wsdEmitter.setUrl(null);
      String[] descs = wsdEmitter.emits();
      WSDescriptor descriptor = null;
      if (descs.length > 0) {
        ClassLoader currDef = ClassUtils.getDefaultClassLoader();
        try {
          ClassLoader clzCL = cls.getClassLoader();
          // When the class came from a different loader, the Axis default is widened to a
          // MultiparentClassLoader over both loaders so that loadDesc can resolve that class's
          // types; the finally block puts the previous default back even if loading fails.
          if (clzCL != currDef) {
            ClassUtils.setDefaultClassLoader(new MultiparentClassLoader(new ClassLoader[] { currDef, clzCL }));
          }
          // StringBufferInputStream keeps the whole text, so saveOnDisk can rewind the stream and
          // copy it after loadDesc has read it.
          InputStream is = new StringBufferInputStream(descs[0]);
          descriptor = WSDescriptor.loadDesc(is, null);
          descList.add(descriptor);
          if (targetDirName != null) {
            saveOnDisk(targetDirName, descriptor, is);
          }
        } finally {
          ClassUtils.setDefaultClassLoader(currDef);
        }
      }
    }

    return descList;
  }

  /**
   * Writes the descriptor text to the target's short class name plus .xml inside targetDirName.
   * reset rewinds the already parsed stream to its start so the full text is copied, and a target
   * with a null name writes nothing.
   */
  private static void saveOnDisk(File targetDirName, WSDescriptor descriptor, InputStream is) throws IOException {
    String targetFullName = descriptor.getTarget().getName();
    if (targetFullName != null) {
      String targetName = Utils.getJavaLocalName(targetFullName);
      File targetFile = new File(targetDirName, targetName + ".xml");
      is.reset();
      DirUtils.copyFile(is, targetFile);
    } 
  }

  /**
   * Generates WSDescriptors out of EJB deployment descriptors.
   * 
   * @param ejbddList
   *          fully qualified file or directory names.
   *<br>
   *          A directory is searched for ejb-jar.xml files.
   *<br>
   *          Jar files are also added to the class loader used while loading the descriptors.
   * @param targetDirName
   *          if specified, the directory where the resultant *.xml descriptors are saved
   * @return List of WSDescriptor objects corresponding to each ejb
   * @throws Exception
   */
  public static ArrayList generateFromEJB(String[] ejbddList, File targetDirName) throws Exception {
    ArrayList descFiles = new ArrayList();
    ArrayList arrURL = new ArrayList();
    // First pass: every entry ending in .jar becomes a URL for a single URLClassLoader whose
    // parent is the current Axis default, so classes named in any descriptor can be loaded from
    // any listed JAR.
    for (int i = 0; i < ejbddList.length; i++) {
      String fileName = ejbddList[i];
      if (fileName.endsWith(JAR_FILE_EXTENTION)) {
        File f = new File(fileName);
        arrURL.add(f.toURL());
      }
    }
    ClassLoader currDef = ClassUtils.getDefaultClassLoader();
    try {
      URL[] urls = (URL[]) (URL[]) arrURL.toArray(new URL[arrURL.size()]);
      URLClassLoader urlClassLoader = new URLClassLoader(urls, currDef);
      // The new loader becomes the Axis default before any descriptor is parsed.
      ClassUtils.setDefaultClassLoader(urlClassLoader);

      for (int i = 0; i < ejbddList.length; i++) {
        String ejbdd = ejbddList[i];
        // Each entry, whether a file, a directory or a JAR, goes to the private overload.
        descFiles.addAll(generateFromEJB(ejbdd, targetDirName));
      }

      return descFiles;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * For a directory, only its direct entries are listed, and each matching one is handled by a
   * recursive call. Any other path goes to an EJB-mode emitter, which opens it as a JAR or as a
   * plain descriptor. Each returned text becomes a WSDescriptor and is also saved when
   * targetDirName is given.
   */
  private static ArrayList generateFromEJB(String ejbdd, File targetDirName) throws Exception {
    ArrayList descFiles = new ArrayList();

    File f = new File(ejbdd);
    if (f.isDirectory()) {
      File[] files = f.listFiles(new FilenameFilter() {
        public boolean accept(File outDir, String name) {
          if (name == null) {
            return false;
          }
          if (!name.endsWith(DEF_DD_FILE)) {
            return false;
          }
          // weblogic-ejb-jar.xml also ends in ejb-jar.xml, so this second check keeps it out:
          // app-ejb-jar.xml passes the first test and is accepted, while weblogic-ejb-jar.xml
          // passes the first test and is rejected here.
          if (name.endsWith(DEF_WL_DD_FILE)) {
            return false;
          }
          return true;
        }
      });

      for (int i = 0; i < files.length; i++) {
        descFiles.addAll(generateFromEJB(files[i].getPath(), targetDirName));
      }
    } else {
      WSDEmitter wsdEmitter = new WSDEmitter();
      wsdEmitter.setEjb(true);
      wsdEmitter.setEjbddFile(ejbdd);
      wsdEmitter.setUrl(null);
      String[] descs = wsdEmitter.emits();
      for (int i = 0; i < descs.length; i++) {
        InputStream is = new StringBufferInputStream(descs[i]);
        WSDescriptor descriptor = WSDescriptor.loadDesc(is, null);
        if (targetDirName != null) {
          saveOnDisk(targetDirName, descriptor, is);
        }
        descFiles.add(descriptor);
      }
    }

    return descFiles;
  }

  /**
   * Looks for the template first as a file path and, if opening that fails, as a classpath
   * resource beside WSDEmitter; a relative name is resolved inside this class's package. Each byte
   * is appended as one char, with no charset decoding.
   */
  protected String getTemplate() throws IOException {
    InputStream is = null;
    String tf = getTemplateFile();
    StringWriter sw = new StringWriter();

    try {
      is = new BufferedInputStream(new FileInputStream(tf));
    } catch (Exception ex) {
      is = WSDEmitter.class.getResourceAsStream(tf);
    }

    // Reached only when the name is neither a readable file nor a resource.
    if (is == null) {
      throw new IOException("Cannot load template file " + tf);
    }

    for (int ch = is.read(); ch != -1; ch = is.read()) {
      sw.write(ch);
    }

    return sw.toString();
  }

  public String getEjbName(Element elem) {
    return XMLHelper.getNodeValue(elem, "ejb-name");
  }

  protected String getHome(Element elem) {
    return XMLHelper.getNodeValue(elem, "home");
  }

  protected String getRemote(Element elem) {
    return XMLHelper.getNodeValue(elem, "remote");
  }

  protected String getEjbClass(Element elem) {
    return XMLHelper.getNodeValue(elem, "ejb-class");
  }

  public String getJndiName() {
    return jndiName;
  }

  /**
   * Resolution order: an explicit jndiName for every bean; otherwise the jndi-name of the
   * weblogic-enterprise-bean whose ejb-name matches, read from the in-memory JAR copy or from the
   * derived file; otherwise ejbName itself. If several entries match, the last one wins, and an
   * IOException while reading leaves the ejbName default.
   */
  public String getJndiName(String ejbName) throws Exception {
    if (jndiName != null) {
      return jndiName;
    }
    String res = ejbName; // set default value. it will be used if
                          // weblogic-ejb-jar.xml cannot be found
    // try to read it
    try {
      InputStream is = null;
      if (wlEjbddIs != null) {
        // Rewinding the in-memory copy to its start lets each bean scan the whole WebLogic
        // descriptor again.
        wlEjbddIs.reset();
        is = wlEjbddIs;
      } else if (wlEjbddFile != null) {
        File f = new File(wlEjbddFile);
        // A missing WebLogic file is not an error; res simply stays ejbName.
        if (f.exists()) {
          is = new FileInputStream(f);
        }
      }
      if (is != null) {
        Document doc = XMLUtils.newDocument(is);
        Element root = doc.getDocumentElement();
        List list = XMLHelper.getNodes(root, new String[] { "weblogic-ejb-jar", "weblogic-enterprise-bean" });
        int sz = list.size();
        for (int i = 0; i < sz; i++) {
          Node n = (Node) list.get(i);
          if (!(n instanceof Element)) {
            continue;
          }
          Element elem = (Element) n;
          String nv = XMLHelper.getNodeValue(elem, "ejb-name");
          if (nv != null && nv.equals(ejbName)) {
            res = XMLHelper.getNodeValue(elem, "jndi-name");
          }
        }
      }
    } catch (IOException e) {
      // do nothing here because it is OK
    }
    return res;
  }

  /**
   * Keeps the text after the last dot: a.b.Foo gives Foo, and Foo with no dot stays Foo. A dot at
   * index 0 fails the x > 0 test, so .Foo is returned unchanged.
   */
  protected String getServiceName(String remote) {
    String service = remote;
    int x = remote.lastIndexOf('.');
    if (x > 0) {
      service = service.substring(x + 1);
    }
    return service;
  }

  public String getEjbddFile() {
    return ejbddFile;
  }

  public String getUrl() {
    return url;
  }

  public String getTemplateFile() {
    // The default depends on the mode at call time, so setEjb may be called before or after
    // setTemplateFile.
    if (templateFile == null) {
      return ejb ? EJB_TEMPLATE : PLAIN_TEMPLATE;
    }
    return templateFile;
  }

  public String getOutdir() {
    return outdir;
  }

  public boolean isEjb() {
    return ejb;
  }

  public Class getJavaClass() {
    return javaClass;
  }

  public void setJndiName(String jndiName) {
    this.jndiName = jndiName;
  }

  /**
   * A null name selects ejb-jar.xml and weblogic-ejb-jar.xml in the working directory. Otherwise
   * the path is first tried as a JAR, and if it holds META-INF/ejb-jar.xml both descriptors are
   * read from the JAR. Only when that entry is absent is the path treated as a plain descriptor
   * file.
   */
  public void setEjbddFile(String ejbddFile) {
    if (ejbddFile == null) {
      this.ejbddFile = DEF_DD_FILE;
      this.wlEjbddFile = DEF_WL_DD_FILE;
    } else {
      try {
        // Opening a path that is not a JAR throws IOException, which is ignored so the path falls
        // through to plain-file handling below.
        JarFile jf = new JarFile(ejbddFile);
        JarEntry ejbJarEntry = jf.getJarEntry(DD_DIR + DEF_DD_FILE);
        if (ejbJarEntry != null) {
          ejbddIs = jf.getInputStream(ejbJarEntry);
        }
        JarEntry wlEjbJarEntry = jf.getJarEntry(DD_DIR + DEF_WL_DD_FILE);
        if (wlEjbJarEntry != null) {
          // held in memory, so getJndiName can read it again for each bean
          wlEjbddIs = new ByteArrayInputStream(IOUtils.toByteArray(jf.getInputStream(wlEjbJarEntry)));
        }
      } catch (IOException e) {
        // do nothing here. error will be catched below
      }
      // The WebLogic file is derived by swapping the ejb-jar.xml suffix, so conf/ejb-jar.xml gives
      // conf/weblogic-ejb-jar.xml; any other name leaves wlEjbddFile null and getJndiName falls
      // back to the EJB name.
      if (ejbddIs == null) {
        this.ejbddFile = ejbddFile;
        this.wlEjbddFile = null;
        String s = ejbddFile;
        if (s != null) {
          if (s.endsWith(DEF_DD_FILE)) {
            s = s.substring(0, s.length() - DEF_DD_FILE.length());
            this.wlEjbddFile = s + DEF_WL_DD_FILE;
          }
        }
      }
    }
  }

  public void setUrl(String url) {
    // Null selects a built-in localhost default. Exactly one trailing slash is then removed, so
    // base/ becomes base and a// becomes a/.
    if (url == null) {
      url = "http://localhost:7001/awsi/services/";
    }
    if (url.endsWith("/")) {
      url = url.substring(0, url.length() - 1);
    }
    this.url = url;
  }

  public void setTemplateFile(String templateFile) {
    this.templateFile = templateFile;
  }

  public void setOutdir(String outdir) {
    // Null means the working directory. A separator is appended unless the path already ends in /
    // or \, so out becomes out plus File.separatorChar, which emit needs when it concatenates file
    // names.
    if (outdir == null) {
      outdir = System.getProperty("user.dir");
    }
    if (!outdir.endsWith("/") && !outdir.endsWith("\\")) {
      outdir = outdir + File.separatorChar;
    }
    File f = new File(outdir);
    // mkdirs creates any missing parents, and its result is ignored, so a directory that already
    // exists is accepted.
    f.mkdirs();
    this.outdir = outdir;
  }

  public void setEjb(boolean ejb) {
    this.ejb = ejb;
  }

  public void setJavaClass(Class javaClass) {
    this.javaClass = javaClass;
  }

}
