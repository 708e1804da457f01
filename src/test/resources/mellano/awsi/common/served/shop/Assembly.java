/*
 * Bean of a title and a Part array; ShopClient sends one whose parts refer to each other.
 */
package shop;
public class Assembly implements java.io.Serializable {
  private String title; private Part[] parts;
  public String getTitle() { return title; } public void setTitle(String title) { this.title = title; }
  public Part[] getParts() { return parts; } public void setParts(Part[] parts) { this.parts = parts; }
}
