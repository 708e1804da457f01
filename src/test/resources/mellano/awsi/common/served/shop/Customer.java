/*
 * Bean with a name, a Locale and a TimeZone; ShopClient sends fr_CA and Europe/Paris and prints
 * what comes back.
 */
package shop;
public class Customer implements java.io.Serializable {
  private String name; private java.util.Locale locale; private java.util.TimeZone zone;
  public String getName() { return name; } public void setName(String name) { this.name = name; }
  public java.util.Locale getLocale() { return locale; } public void setLocale(java.util.Locale locale) { this.locale = locale; }
  public java.util.TimeZone getZone() { return zone; } public void setZone(java.util.TimeZone zone) { this.zone = zone; }
}
