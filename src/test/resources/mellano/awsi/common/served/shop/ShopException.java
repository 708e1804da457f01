/*
 * Checked exception that reject throws, carrying the message ShopClient prints.
 */
package shop;
public class ShopException extends Exception {
  public ShopException() { }
  public ShopException(String message) { super(message); }
}
