/*
 * Two fixed instances and a private constructor; ShopClient checks whether GREEN returns as that
 * same instance.
 */
package shop;
public class Color implements java.io.Serializable {
  public static final Color RED = new Color("RED");
  public static final Color GREEN = new Color("GREEN");
  private final String name;
  private Color(String name) { this.name = name; }
  public String toString() { return name; }
}
