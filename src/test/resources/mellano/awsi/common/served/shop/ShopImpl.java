package shop;
public class ShopImpl implements Shop {
  private int calls;
  public Order echo(Order order) { return order; }
  public java.util.Map stock(java.util.Map counts) { return counts; }
  public void reject(String reason) throws ShopException { throw new ShopException("rejected: " + reason); }
  public Assembly chain(Assembly assembly) { return assembly; }
  public int weigh(Item item) { return item.getCount() * 2; }
  public int count() { return ++calls; }
  public String whoAmI() { return mellano.awsi.common.DefaultController.getSecurityPrincipal(); }
}
