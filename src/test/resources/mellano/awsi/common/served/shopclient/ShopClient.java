/*
 * Command-line client that gets a Shop port for the URL in args[0] and runs the scenario named by
 * args[1]: values, faults, credentials, or any other word for a conversation. Every call passes a
 * CommonHeaderHolder as an extra argument and prints one-line results. values round-trips an
 * Order, a map and a cycle of parts. faults shows a declared exception and a server fault.
 * credentials and the conversation case show the effect of what the header carries.
 */
package shopclient;

import java.net.URL;
import java.util.*;

import com.mellano.awsi.CommonHeader.v1.*;
import com.mellano.awsi.CommonHeader.v1.holders.CommonHeaderHolder;
import example.vendor.ws.AwsiMapShop;
import example.vendor.ws.AwsiMapShopItem;
import shop.*;

/** Calls the Shop service through its generated client: ShopClient url values|faults|credentials|conversation. */
public class ShopClient {

  /**
   * Set once by main before any scenario runs; the static scenario methods share it.
   */
  static shop.ws.Shop port;

  public static void main(String[] args) throws Exception {
    port = new shop.ws.ShopServiceLocator().getShop(new URL(args[0]));
    if ("values".equals(args[1])) {
      values();
    } else if ("faults".equals(args[1])) {
      faults();
    } else if ("credentials".equals(args[1])) {
      // whoAmI runs once with bob's credentials in the header and once with an empty holder, so
      // the two lines compare a call with credentials against one without.
      CommonHeader h = new CommonHeader();
      h.setCredentials(new CHCredentials("bob", "secret", null));
      System.out.println("whoAmI=[" + port.whoAmI(new CommonHeaderHolder(h)) + "]");
      System.out.println("anonymous=[" + port.whoAmI(new CommonHeaderHolder()) + "]");
    } else {
      // Starts with no id, reads the id the response left in the holder, then continues, finishes
      // and continues again with it; the four counts show which calls shared one ShopImpl counter.
      CommonHeaderHolder start = holder(null, "start");
      int n1 = port.count(start);
      String id = start.value.getConversation().getConversationID();
      int n2 = port.count(holder(id, "continue"));
      int n3 = port.count(holder(id, "finish"));
      int n4 = port.count(holder(id, "continue"));
      System.out.println("id=" + id + " counts=" + n1 + "," + n2 + "," + n3 + "," + n4);
    }
  }

  /**
   * id is null for a new conversation; fromValue turns the state name into the generated state
   * value.
   */
  static CommonHeaderHolder holder(String id, String state) {
    CHConversation conv = new CHConversation();
    conv.setConversationID(id);
    conv.setConversationState(CHConversationState.fromValue(state));
    CommonHeader h = new CommonHeader();
    h.setConversation(conv);
    return new CommonHeaderHolder(h);
  }

  static void values() throws Exception {
    Order o = new Order();
    Customer c = new Customer();
    c.setName("Ann");
    c.setLocale(new Locale("fr", "CA"));
    c.setZone(TimeZone.getTimeZone("Europe/Paris"));
    o.setCustomer(c);
    Item i1 = new Item();
    i1.setSku("A-1");
    i1.setCount(2);
    Item i2 = new Item();
    i2.setSku("B-2");
    i2.setCount(5);
    o.setItems(new Item[] { i1, i2 });
    o.setMarks(new int[] { 3, 1, 4 });
    Map notes = new HashMap();
    notes.put("gift", "yes");
    notes.put("floor", Integer.valueOf(3));
    o.setNotes(notes);
    // Fixed millisecond instants let the printed times be compared exactly; the Timestamp also
    // carries nanos 123456789, finer than milliseconds.
    o.setCreated(new Date(1000000000000L));
    Calendar due = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    due.setTimeInMillis(1200000000000L);
    o.setDue(due);
    java.sql.Timestamp ts = new java.sql.Timestamp(1300000000000L);
    ts.setNanos(123456789);
    o.setStamp(ts);
    o.setGrade(Character.valueOf('Q'));
    o.setFlag('z');
    o.setMemo(new StringBuffer("fragile"));
    o.setColor(Color.GREEN);
    o.setSize(Size.LARGE);
    // echo returns its argument, so each printed field should match what was set above.
    Order r = port.echo(o, new CommonHeaderHolder());
    System.out.println("customer=" + r.getCustomer().getName() + " " + r.getCustomer().getLocale() + " " + r.getCustomer().getZone().getID());
    System.out.println("items=" + r.getItems()[0].getSku() + ":" + r.getItems()[0].getCount() + "," + r.getItems()[1].getSku() + ":"
        + r.getItems()[1].getCount() + " marks=" + Arrays.toString(r.getMarks()));
    // TreeMap sorts the notes by key so the print order is fixed; the class name of floor's value
    // shows whether the Integer kept its type.
    System.out.println("notes=" + new TreeMap(r.getNotes()) + " " + r.getNotes().get("floor").getClass().getName());
    System.out.println("created=" + r.getCreated().getTime() + " due=" + r.getDue().getTimeInMillis() + " stamp=" + r.getStamp().getTime() + "/"
        + r.getStamp().getNanos());
    System.out.println("grade=" + r.getGrade() + " flag=" + r.getFlag() + " memo=" + r.getMemo() + " green=" + (r.getColor() == Color.GREEN) + " size="
        + r.getSize());

    // In the generated client the HashMap parameter becomes AwsiMapShop, an array of key-value
    // items; the reply is rebuilt into a TreeMap for a sorted print, e.g. stock={A-1=7, B-2=0}.
    AwsiMapShop stock = new AwsiMapShop(new AwsiMapShopItem[] { new AwsiMapShopItem("A-1", Integer.valueOf(7)),
        new AwsiMapShopItem("B-2", Integer.valueOf(0)) });
    AwsiMapShop sr = port.stock(stock, new CommonHeaderHolder());
    TreeMap sm = new TreeMap();
    for (int k = 0; k < sr.getItem().length; k++) {
      sm.put(sr.getItem(k).getKey(), sr.getItem(k).getValue());
    }
    System.out.println("stock=" + sm);

    // wheel refers forward to axle, axle back to wheel
    Part p1 = new Part();
    p1.setId("p1");
    p1.setName("wheel");
    Part p2 = new Part();
    p2.setId("p2");
    p2.setName("axle");
    p1.setNext(p2);
    p2.setNext(p1);
    Assembly as = new Assembly();
    as.setTitle("cart");
    as.setParts(new Part[] { p1, p2 });
    // The identity checks show whether the returned parts still point at each other rather than at
    // copies.
    Part[] pr = port.chain(as, new CommonHeaderHolder()).getParts();
    System.out.println("parts=" + pr[0].getId() + ":" + pr[0].getName() + "->" + pr[0].getNext().getName() + " same="
        + (pr[0].getNext() == pr[1]) + "," + (pr[1].getNext() == pr[0]));
  }

  static void faults() throws Exception {
    try {
      // reject always throws on the server, so "reject returned" prints only if no exception comes
      // back.
      port.reject("too late", new CommonHeaderHolder());
      System.out.println("reject returned");
    } catch (ShopException ex) {
      System.out.println("ShopException: " + ex.getMessage());
    }
    try {
      // With null, ShopImpl.weigh calls getCount on null; the resulting server error is caught as
      // an AxisFault, and its code's local part and text are printed.
      System.out.println("weigh=" + port.weigh(null, new CommonHeaderHolder()));
    } catch (org.apache.axis.AxisFault ex) {
      System.out.println("fault " + ex.getFaultCode().getLocalPart() + ": " + ex.getFaultString());
    }
  }
}
