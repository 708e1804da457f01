/*
 * Holds the WS-Addressing headers of a message in this package's wrapper types and converts
 * between them and Axis's AddressingHeaders. The protected constructor wraps each header of an
 * Axis object. getInternalRepresentation goes the other way by bean introspection, copying
 * same-named properties and leaving relatesTo to copyNonJBTypeProperties. The getter and setter
 * names therefore act as the mapping, so a new bean property here needs a matching property on the
 * Axis class.
 */
package mellano.awsi.common.enhancement.addressing;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class AddressingHeaders extends InternalableDataType {

  private Action action = null;
  private ReplyTo replyTo = null;
  private To to = null;
  private FaultTo faultTo = null;
  private From from = null;
  private MessageID messageID = null;
  /**
   * Never null: it starts empty, and setRelatesTo only clears and refills it.
   */
  private ArrayList relatesTo = new ArrayList();
  /**
   * Starts as an empty set; setReferenceProperties may replace it with null, which equals and
   * hashCode tolerate.
   */
  private ReferencePropertiesType referenceProperties = new ReferencePropertiesType();

  /**
   * Exposed as the bean property setMustUnderstand through isSetMustUnderstand and
   * setSetMustUnderstand, the same name used on the Axis object, which lets the introspective copy
   * match it.
   */
  private boolean setMustUnderstand = false;

  public AddressingHeaders() {
  }

  /**
   * Null single-valued headers stay null, reference properties are always wrapped, and each Axis
   * RelatesTo is wrapped in list order. The casts require Axis to return its ReplyTo, FaultTo and
   * From subtypes, otherwise ClassCastException.
   */
  protected AddressingHeaders (org.apache.axis.message.addressing.AddressingHeaders that) throws Exception {
    this.action = (that.getAction() == null) ? null : new Action(that.getAction());
    this.replyTo = (that.getReplyTo() == null) ? null : new ReplyTo((org.apache.axis.message.addressing.ReplyTo)that.getReplyTo());
    this.to = (that.getTo() == null) ? null : new To(that.getTo());
    this.faultTo = (that.getFaultTo() == null) ? null : new FaultTo((org.apache.axis.message.addressing.FaultTo)that.getFaultTo());
    this.from = (that.getFrom() == null) ? null : new From((org.apache.axis.message.addressing.From)that.getFrom());
    this.messageID = (that.getMessageID() == null) ? null : new MessageID(that.getMessageID());

    this.referenceProperties = new ReferencePropertiesType(that.getReferenceProperties());
    this.setMustUnderstand = that.isSetMustUnderstand();
                      
    List relates = that.getRelatesTo();
    for (int i=0; i<relates.size(); i++) {
      Object o = relates.get(i);
      this.relatesTo.add(new RelatesTo((org.apache.axis.message.addressing.RelatesTo)o));
    }
  }

  public boolean isSetMustUnderstand() {
    return this.setMustUnderstand;
  }

  public void setSetMustUnderstand(boolean setMustUnderstand) {
    this.setMustUnderstand = setMustUnderstand;
  }

  public Action getAction() {
    return action;
  }

  public void setAction(Action action) {
    this.action = action;
  }

  /**
   * Null clears the action; a malformed URI throws URISyntaxException.
   */
  public void setAction(String uri) throws Exception {
    this.action = (uri == null) ? null : new Action(uri);
  }

  public To getTo() {
    return this.to;
  }

  public void setTo(To to) {
    this.to = to;
  }

  public void setTo(String uri) throws URISyntaxException {
    this.to = new To(uri);
  }

  public RelatesTo[] getRelatesTo() {
    // Returns a fresh array, so changing it leaves the stored list untouched.
    return (RelatesTo[])this.relatesTo.toArray(new RelatesTo[0]);
  }

  /**
   * Replaces the whole list; null leaves it empty.
   */
  public void setRelatesTo(RelatesTo[] related) {
    this.relatesTo.clear();
    if (related != null) {
      this.relatesTo.addAll(Arrays.asList(related));
    }
  }

  public void addRelatesTo(String uri, QName type) throws URISyntaxException {
    this.relatesTo.add(new RelatesTo(uri, type));
  }

  public MessageID getMessageID() {
    return this.messageID;
  }

  public void setMessageID(MessageID messageID) {
    this.messageID = messageID;
  }

  public From getFrom() {
    return this.from;
  }

  /**
   * Any endpoint reference is wrapped into a new From, and null clears the field; setReplyTo and
   * setFaultTo follow the same pattern.
   */
  public void setFrom(EndpointReferenceType from) {
    this.from = (from == null) ? null : new From(from);
  }

  public ReplyTo getReplyTo() {
    return this.replyTo;
  }

  public void setReplyTo(EndpointReferenceType replyTo) {
    this.replyTo = (replyTo == null) ? null : new ReplyTo(replyTo);
  }
  
  public FaultTo getFaultTo() {
    return this.faultTo;
  }

  public void setFaultTo(EndpointReferenceType faultTo) {
    this.faultTo = (faultTo == null) ? null : new FaultTo(faultTo);
  }

  public void setReferenceProperties(ReferencePropertiesType refProps) {
    this.referenceProperties = refProps;
  }

  public ReferencePropertiesType getReferenceProperties() {
    return this.referenceProperties;
  }

  /**
   * Requires exactly the same class, so a subclass instance never equals a base instance;
   * relatesTo is compared element by element, in order.
   */
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    final AddressingHeaders that = (AddressingHeaders) o;
    if (setMustUnderstand != that.setMustUnderstand)
      return false;
    if (action != null ? !action.equals(that.action) : that.action != null)
      return false;
    if (faultTo != null ? !faultTo.equals(that.faultTo) : that.faultTo != null)
      return false;
    if (from != null ? !from.equals(that.from) : that.from != null)
      return false;
    if (messageID != null ? !messageID.equals(that.messageID) : that.messageID != null)
      return false;
    if (referenceProperties != null ? !referenceProperties.equals(that.referenceProperties) : that.referenceProperties != null)
      return false;
    if (relatesTo != null ? !relatesTo.equals(that.relatesTo) : that.relatesTo != null)
      return false;
    if (replyTo != null ? !replyTo.equals(that.replyTo) : that.replyTo != null)
      return false;
    if (to != null ? !to.equals(that.to) : that.to != null)
      return false;

    return true;
  }

  /**
   * Combines the same nine fields as equals using a multiplier of 29, so equal objects get equal
   * hashes.
   */
  public int hashCode() {
    int result;
    result = (action != null ? action.hashCode() : 0);
    result = 29 * result + (replyTo != null ? replyTo.hashCode() : 0);
    result = 29 * result + (to != null ? to.hashCode() : 0);
    result = 29 * result + (faultTo != null ? faultTo.hashCode() : 0);
    result = 29 * result + (from != null ? from.hashCode() : 0);
    result = 29 * result + (messageID != null ? messageID.hashCode() : 0);
    result = 29 * result + (relatesTo != null ? relatesTo.hashCode() : 0);
    result = 29 * result + (referenceProperties != null ? referenceProperties.hashCode() : 0);
    result = 29 * result + (setMustUnderstand ? 1 : 0);
    return result;
  }

  
  /**
   * Names the properties left out of the introspective copy; each one must be handled in
   * copyNonJBTypeProperties, so the two methods change together.
   */
  protected boolean isNonJBTypeProperty(String propertyName) {
    return "relatesTo".equals(propertyName);
  }
  
  /**
   * Converts each RelatesTo to its Axis form and installs them all as one List in the same order;
   * a null element stays null.
   */
  protected void copyNonJBTypeProperties(org.apache.axis.message.addressing.AddressingHeaders target) throws Exception {
    List relatesList = new ArrayList();
    RelatesTo[] relates = this.getRelatesTo();
    int relatesLen = relates == null ? 0 : relates.length;
    for (int i=0; i<relatesLen; i++) {
      RelatesTo relate = relates[i];
      relatesList.add(relate == null ? (Object)null : relate.getInternalRepresentation());
    }
    target.setRelatesTo(relatesList);
  }
  /**
   * Builds a new Axis AddressingHeaders and fills it property by property. Both classes are
   * introspected with Object as the stop class, so getClass never appears as a property. Axis
   * descriptors are indexed by name, and then every property of this class except relatesTo is
   * read and written to its namesake.
   */
  protected Object getInternalRepresentation() throws Exception {
    org.apache.axis.message.addressing.AddressingHeaders that =
                new org.apache.axis.message.addressing.AddressingHeaders();
                
    Map innerPDsMap = new HashMap();
    
    BeanInfo innerBeanInfo = Introspector.getBeanInfo(that.getClass(), Object.class);
    PropertyDescriptor[] innerPDs = innerBeanInfo.getPropertyDescriptors();
    int innerPDsLen = innerPDs == null ? 0 : innerPDs.length;
    for (int i=0; i<innerPDsLen; i++) {
      PropertyDescriptor pd = innerPDs[i];
      innerPDsMap.put(pd.getName(), pd);
    }
    BeanInfo thisBeanInfo = Introspector.getBeanInfo(this.getClass(), Object.class);
    PropertyDescriptor[] thisPDs = thisBeanInfo.getPropertyDescriptors();
    int thisPDsLen = thisPDs == null ? 0 : thisPDs.length;
    for (int i=0; i<thisPDsLen; i++) {
      PropertyDescriptor thisPD = thisPDs[i];
      String propName = thisPD.getName();
      // Example: with setMustUnderstand true, the getter returns Boolean.TRUE; its property type
      // boolean is not an InternalableDataType, so the value goes unchanged to the Axis setter. A
      // null messageID is skipped.
      if (!this.isNonJBTypeProperty(propName)) {
        PropertyDescriptor thatPD = (PropertyDescriptor)innerPDsMap.get(propName);
        if (thatPD == null) { // although *this* has such a property
          // A single property here without an Axis counterpart makes the whole conversion fail.
          throw new Exception("Target property not found: " + propName);
        }
        Object thisVal = thisPD.getReadMethod().invoke(this);
        // Null values are skipped, so the Axis object keeps whatever its own constructor set.
        if (thisVal != null) {
          // Converts based on the declared property type, not the runtime value.
          Object thatVal = InternalableDataType.class.isAssignableFrom(thisPD.getPropertyType()) 
                           ? ((InternalableDataType)thisVal).getInternalRepresentation()
                           : thisVal;

          thatPD.getWriteMethod().invoke(that, new Object [] {thatVal});

        }
      }
    }
    // Runs after the loop so relatesTo, which the loop leaves out, is still set.
    this.copyNonJBTypeProperties(that);
    return that;
  }
  
}
