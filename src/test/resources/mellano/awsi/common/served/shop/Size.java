/*
 * Enum sent inside Order; ShopClient sends LARGE and prints what comes back.
 */
package shop;
public enum Size { SMALL, LARGE }
