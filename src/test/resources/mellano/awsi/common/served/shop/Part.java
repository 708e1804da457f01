/*
 * @XmlID on getId and @XmlIDREF on getNext make JAXB write next as the target part's id, so cycles
 * such as ShopClient's can be sent.
 */
package shop;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
public class Part implements java.io.Serializable {
  private String id; private String name; private Part next;
  @XmlID public String getId() { return id; } public void setId(String id) { this.id = id; }
  public String getName() { return name; } public void setName(String name) { this.name = name; }
  @XmlIDREF public Part getNext() { return next; } public void setNext(Part next) { this.next = next; }
}
