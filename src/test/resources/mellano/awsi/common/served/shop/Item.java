/*
 * Bean of a SKU and a count; ShopImpl.weigh returns twice the count.
 */
package shop;
public class Item implements java.io.Serializable {
  private String sku; private int count;
  public String getSku() { return sku; } public void setSku(String sku) { this.sku = sku; }
  public int getCount() { return count; } public void setCount(int count) { this.count = count; }
}
