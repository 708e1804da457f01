/*
 * Writes and compiles the sample sources that the generator tests feed to the launcher and to
 * WSBuilder, and writes one service descriptor each for Calc, Shop and Till. prepare must run
 * before any test that passes the returned classes directory on a class path or reads the
 * descriptors from dir.
 */
package mellano.awsi.generator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.tools.ToolProvider;

/**
 * The input a user brings to the generators: a small service interface with its implementation,
 * a service whose bean lacks a default constructor and a setter, one that only returns such a bean,
 * and their descriptors.
 */
public class Samples {

  /**
   * Creates missing parent directories, then writes text as UTF-8 and closes the writer even on
   * failure.
   */
  public static void write(File f, String text) throws IOException {
    f.getParentFile().mkdirs();
    Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
    try {
      w.write(text);
    } finally {
      w.close();
    }
  }

  /** Deletes dir, then writes and compiles the samples into dir/classes. */
  public static File prepare(File dir) throws IOException {
    // Everything under dir is removed first, so classes and descriptors from an earlier run never
    // mix with the new ones.
    rm(dir);
    File src = new File(dir, "src");
    write(new File(src, "calc/Calc.java"), "package calc;\npublic interface Calc {\n"
        + "  int add(int a, int b);\n  String greet(String name);\n}\n");
    write(new File(src, "calc/CalcImpl.java"), "package calc;\npublic class CalcImpl implements Calc {\n"
        + "  public int add(int a, int b) { return a + b; }\n"
        + "  public String greet(String name) { return \"Hello \" + name; }\n}\n");
    write(new File(src, "shop/Item.java"), "package shop;\npublic class Item {\n"
        + "  private String name;\n  public Item(String name) { this.name = name; }\n"
        + "  public String getName() { return name; }\n}\n");
    write(new File(src, "shop/Shop.java"), "package shop;\npublic interface Shop {\n"
        + "  Item find(String name);\n  void store(Item item);\n}\n");
    write(new File(src, "shop/ShopImpl.java"), "package shop;\npublic class ShopImpl implements Shop {\n"
        + "  public Item find(String name) { return new Item(name); }\n  public void store(Item item) { }\n}\n");
    write(new File(src, "shop/Receipt.java"), "package shop;\npublic class Receipt {\n"
        + "  private int total;\n  public Receipt(int total) { this.total = total; }\n"
        + "  public int getTotal() { return total; }\n}\n");
    write(new File(src, "shop/Till.java"), "package shop;\npublic class Till {\n"
        + "  public Receipt pay(int total) { return new Receipt(total); }\n}\n");
    File classes = new File(dir, "classes");
    classes.mkdirs();
    // The system compiler writes the classes with --release 8 into dir/classes; a non-zero return
    // code means at least one source failed.
    int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", classes.getPath(),
        new File(src, "calc/Calc.java").getPath(), new File(src, "calc/CalcImpl.java").getPath(),
        new File(src, "shop/Item.java").getPath(), new File(src, "shop/Shop.java").getPath(),
        new File(src, "shop/ShopImpl.java").getPath(), new File(src, "shop/Receipt.java").getPath(),
        new File(src, "shop/Till.java").getPath());
    if (rc != 0) {
      throw new IOException("samples do not compile");
    }
    // Till uses shop.Till as both interface and implementation class.
    write(new File(dir, "calc.xml"), descriptor("Calc", "calc.Calc", "calc.CalcImpl"));
    write(new File(dir, "shop.xml"), descriptor("Shop", "shop.Shop", "shop.ShopImpl"));
    write(new File(dir, "till.xml"), descriptor("Till", "shop.Till", "shop.Till"));
    return classes;
  }

  public static String descriptor(String service, String javaClass, String implClass) {
    return "<ws-descriptor><service-uri>http://localhost:7001/awsi/services/" + service + "</service-uri>"
        + "<java-class>" + javaClass + "</java-class><impl-class>" + implClass + "</impl-class></ws-descriptor>\n";
  }

  /**
   * Deletes depth-first. listFiles returns null for a plain file or a missing path, which ends the
   * recursion, and the result of delete is not checked.
   */
  public static void rm(File f) {
    File[] inner = f.listFiles();
    for (int i = 0; inner != null && i < inner.length; i++) {
      rm(inner[i]);
    }
    f.delete();
  }
}
