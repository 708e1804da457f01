/*
 * Bean that gathers many property kinds in one type: nested beans, arrays of beans and ints, and a
 * raw Map. It also holds Date, Calendar and Timestamp values, boxed and primitive characters, a
 * StringBuffer, the Color class and the Size enum. ShopClient sets each property and ShopImpl.echo
 * returns the same object, so the client's printed values show how each kind survives the round
 * trip.
 */
package shop;
import java.util.*;
public class Order implements java.io.Serializable {
  private Customer customer; private Item[] items; private int[] marks; private Map notes;
  private Date created; private Calendar due; private java.sql.Timestamp stamp;
  private Character grade; private char flag; private StringBuffer memo; private Color color; private Size size;
  public Customer getCustomer() { return customer; } public void setCustomer(Customer v) { customer = v; }
  public Item[] getItems() { return items; } public void setItems(Item[] v) { items = v; }
  public int[] getMarks() { return marks; } public void setMarks(int[] v) { marks = v; }
  public Map getNotes() { return notes; } public void setNotes(Map v) { notes = v; }
  public Date getCreated() { return created; } public void setCreated(Date v) { created = v; }
  public Calendar getDue() { return due; } public void setDue(Calendar v) { due = v; }
  public java.sql.Timestamp getStamp() { return stamp; } public void setStamp(java.sql.Timestamp v) { stamp = v; }
  public Character getGrade() { return grade; } public void setGrade(Character v) { grade = v; }
  public char getFlag() { return flag; } public void setFlag(char v) { flag = v; }
  public StringBuffer getMemo() { return memo; } public void setMemo(StringBuffer v) { memo = v; }
  public Size getSize() { return size; } public void setSize(Size v) { size = v; }
  public Color getColor() { return color; } public void setColor(Color v) { color = v; }
}
