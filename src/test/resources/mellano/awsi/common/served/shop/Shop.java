package shop;
public interface Shop {
  Order echo(Order order);
  java.util.Map stock(java.util.Map counts);
  void reject(String reason) throws ShopException;
  int count();
  Assembly chain(Assembly assembly);
  int weigh(Item item);
  String whoAmI();
}
