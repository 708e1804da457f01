package mellano.awsi.ser;

import mellano.awsi.common.AWSIProperties;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.axis.MessageContext;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class maintains mapping between actual java type objects and 
 * corresponding external IDs. In addition to bookkeeping, ans lookup,
 * class maintains dangling references - IDREF fields for which target ID is
 * not yet met in the XML document.
 */
class IdManager {

  protected static Log log = LogFactory.getLog(IdManager.class.getName());
  
    
  public static final String PROP_IGNORE_UNBOUND_IDREFS = 
        "mellano.awsi.IgnoreUnboundIdRefs";
  /**
   * Read once when the class loads, so changing the property later has no effect.
   */
  static final boolean IGNORE_UNBOUND_IDREFS = AWSIProperties.getBoolean(
    PROP_IGNORE_UNBOUND_IDREFS);

  private static final IdManager instance = new IdManager();

  private static final String KEY_id2obj = "KEY_id2obj";
  private static final String KEY_id2ref = "KEY_id2ref";
  private static final String KEY_obj2id = "KEY_obj2id";

  /**
   * Per-thread context, used only when Axis reports no current message context.
   */
  private ThreadLocal<MessageContextCounter> mcLocal = new ThreadLocal<MessageContextCounter>();

  /**
   * default private constructor for singleton pattern
   */
  private IdManager() {
  }

  /**
   * singleton pattern accessor
   * @return the singleton instance of this class
   */
  public static IdManager getInstance() {
    return instance;
  }

  /**
   * Report handled ID/Object pair as 'seen' in current context. If there
   * are any dangling (unbound) IDREFs for the given ID, then these will be
   * bound now.
   *
   * @param id String                   the external ID for hte object to be
   *                                    registered
   * @param obj Object                  the object to bind for given ID
   * @throws IllegalAccessException     reported by implicitly inner
   *                                    unset operation during actual
   *                                    object binding
   * @throws InvocationTargetException  same as above
   */
  public void registerObject(String id, Object obj)
    throws IllegalAccessException, InvocationTargetException {
    // All maps live as properties on the message context, so IDs and pending references last for
    // one message only.
    MessageContext mc = getCurrentMessageContext();

    Map<String,Object> id2obj = (Map<String,Object>) mc.getProperty(KEY_id2obj);
    if (id2obj == null) {
      id2obj = new HashMap<String,Object>();
      mc.setProperty(KEY_id2obj, id2obj);
    }
    // Registering the same ID again replaces the earlier object; references already bound keep the
    // earlier one.
    id2obj.put(id, obj);

    Map<String,List<PendingReference>> id2ref =
          (Map<String,List<PendingReference>>) mc.getProperty(KEY_id2ref);
    if (id2ref != null) {
      // Removed rather than read, so each pending reference is set once and endRequest no longer
      // reports it.
      List<PendingReference> prefList = id2ref.remove(id);
      if (prefList != null) {
        for (Iterator<PendingReference> i=prefList.iterator(); i.hasNext(); ) {
          PendingReference pref = i.next();
          pref.set(obj);
        }
      }
    }
  }

  /**
   * Counterpart of registerObject method used in serialization case.
   *
   * @param obj Object         object instance being serialized.
   * @param id String          the ID to be asocoated with given object
   */
  public void registerId(Object obj, String id) {
    MessageContext mc = getCurrentMessageContext();

    Map<Object,String> obj2id = (Map<Object,String>) mc.getProperty(KEY_obj2id);
    if (obj2id == null) {
      obj2id = new HashMap<Object,String>();
      mc.setProperty(KEY_obj2id, obj2id);
    }
    // HashMap keys use equals/hashCode, so two equal objects share one ID.
    obj2id.put(obj, id);
  }

  /**
   * query object by given ID
   *
   * @param id String           external ID to lookup for
   * @return Object             the object referenced by given ID, null if 
   *                            none found
   */
  public Object getObject(String id) {
    Object res = null;
    MessageContext mc = getCurrentMessageContext();

    Map<String,Object> id2obj = (Map<String,Object>) mc.getProperty(KEY_id2obj);
 
    if (id2obj != null) {
      res = id2obj.get(id);
    }
    return res;
  }

  /**
   * query for ID of given object.
   * If object has not yet been registered then a new unique ID will be
   * assigned and returned. As such, absence of the ID is not possible -
   * this method never returns null !!!
   *
   * @param obj Object          object instance to query against
   * @return String             the assigned or already associated ID 
   */
  public String getObjectId(Object obj) {
    String res = null;
    MessageContext mc = getCurrentMessageContext();

    if (mc != null) {
    Map<Object,String> obj2id = (Map<Object,String>) mc.getProperty(KEY_obj2id);
    if (obj2id != null) {
      res = obj2id.get(obj);
    }
    }
    if (res == null) {
      // Derived from the identity hash, e.g. an identity hash of 305419896 gives "ID305419896". It
      // is registered so later calls for the same object return the same ID.
      res = "ID" + System.identityHashCode(obj);
      if (mc != null) {
        registerId(obj,res);
      }
    }
    return res;
  }

  /**
   * Save information on the dangling (unbound) IDREF field, so that
   * the field will be set later, when appropriate ID will be encountered
   * in current context
   *
   * @param id String                   the ID this reference refers to
   * @param propertyDescriptor BeanPropertyDescriptor
   * @param container Object
   */
  public void registerPendingReference(String id,
    BeanPropertyDescriptor propertyDescriptor, Object container) {

    MessageContext mc = getCurrentMessageContext();

    // Pending references are grouped by target ID in arrival order and bound in that order by
    // registerObject.
    List<PendingReference> prefList = null;
    Map<String,List<PendingReference>> id2ref =
      (Map<String,List<PendingReference>>) mc.getProperty(KEY_id2ref);

    if (id2ref == null) {
      id2ref = new HashMap<String,List<PendingReference>>();
      mc.setProperty(KEY_id2ref, id2ref);
    } else {
      prefList = id2ref.get(id);
    }

    if (prefList == null) {
      prefList = new ArrayList<PendingReference>();
      id2ref.put(id, prefList);
    }
    prefList.add(new PendingReference(propertyDescriptor, container));
  }

  /**
   * similar to registerPendingReference for indexed IDREFs.
   *
   * @param id String                   the ID this reference refers to
   * @param propertyDescriptor BeanPropertyDescriptor
   * @param container Object
   * @param index int                   the index of the target array or List 
   */
  public void registerPendingReference(String id,
    BeanPropertyDescriptor propertyDescriptor, Object container, int index) {

    MessageContext mc = getCurrentMessageContext();

    List<PendingReference> prefList = null;
    Map<String,List<PendingReference>> id2ref =
      (Map<String,List<PendingReference>>) mc.getProperty(KEY_id2ref);

    if (id2ref == null) {
      id2ref = new HashMap<String,List<PendingReference>>();
      mc.setProperty(KEY_id2ref, id2ref);
    } else {
      prefList = id2ref.get(id);
    }

    if (prefList == null) {
      prefList = new ArrayList<PendingReference>();
      id2ref.put(id, prefList);
    }
    prefList.add(new IndexedPendingReference(propertyDescriptor, container, index));
  }


  /**
   * Intended to be called at the end of the request; reports every IDREF
   * that is still unbound in the given context.
   *
   * @param mc MessageContext    active message context
   */
  void endRequest(MessageContext mc) {
    // The map is taken off the context, so the fault written in the same context does not report
    // it again. When unbound IDREFs are not ignored, the first one reported throws and the
    // remaining ones are not reported.
    Map<String,List<PendingReference>> id2ref =
          (Map<String,List<PendingReference>>) mc.getProperty(KEY_id2ref);
    mc.removeProperty(KEY_id2ref);
    if (id2ref != null) {
      Set<String> idSet = id2ref.keySet();
      for (Iterator<String> i=idSet.iterator(); i.hasNext(); ) {
        String id = i.next();
        List<PendingReference> pendingRefs = id2ref.get(id);
        if (pendingRefs != null) {
          for (Iterator<PendingReference> j = pendingRefs.iterator(); 
                                                           j.hasNext(); ) {
            PendingReference pref = j.next();
            if (pref != null) {
              reportUnboundReference(id, pref);
            }
          }
        }
      }
    }
  }

  void reportUnboundReference(String id, BeanPropertyDescriptor propertyDescriptor,
    Object container) {

    reportUnboundReference(id, new PendingReference(propertyDescriptor, container));
  }

  void reportUnboundReference(String id, BeanPropertyDescriptor propertyDescriptor,
    Object container, int index) {

    reportUnboundReference(id, new IndexedPendingReference(propertyDescriptor, 
      container, index));
  }

  private void reportUnboundReference(String id, PendingReference pref) {

    String msg = "Unbound IDREF value [" + id + "] " +
      " encountered for field: " + pref;

    // The property chooses between logging and failing the request with IllegalArgumentException.
    if (IGNORE_UNBOUND_IDREFS) {
      log.info(msg);
    } else {
      throw new IllegalArgumentException(msg);
    }
  }

  /**
   * Holds the descriptor and container of an IDREF field until the object with the target ID is
   * registered.
   */
  private class PendingReference {

    BeanPropertyDescriptor propertyDescriptor;
    Object container;

    PendingReference(BeanPropertyDescriptor propertyDescriptor,
      Object container) {
      this.propertyDescriptor = propertyDescriptor;
      this.container = container;
    }

    void set(Object value)
      throws IllegalAccessException, InvocationTargetException {
      propertyDescriptor.set(container, value);
    }

    /**
     * Produces text such as "Foo.bar of type class Baz" for messages about unbound references.
     */
    public String toString() {
      String msg = "";
      if (container != null) {
        msg += container.getClass().getName() + '.';
      }
      if (propertyDescriptor != null) {
        msg += propertyDescriptor.getName() + " of type " + 
          propertyDescriptor.getType();
      }
      return msg;
    } 

  }

  //Delayed setter for indexed IDREFs
  private class IndexedPendingReference extends PendingReference {

    int index;

    IndexedPendingReference(BeanPropertyDescriptor propertyDescriptor,
                             Object container, int index) {
      super(propertyDescriptor, container);
      this.index = index;
    }

    void set(Object value) throws IllegalAccessException, InvocationTargetException {
      propertyDescriptor.set(container, index, value);
    }

    public String toString() {
      String msg = super.toString() + " at index " + index;
      return msg;
    }
  }

  /*
   * Tracks the message context pushed on the current thread and how
   * many nested push calls are still open for it.
   */
  private class MessageContextCounter {
    MessageContext mc;
    int counter;
  }


  /*
   * Returns the current Axis message context, falling back to the one
   * pushed on this thread.
   */
  private MessageContext getCurrentMessageContext() {
    // A context set by Axis always takes precedence over one pushed on this thread.
    MessageContext mc = MessageContext.getCurrentContext();
    if (mc != null) {
      return mc;
    } else {
      MessageContextCounter currentMcCounter = mcLocal.get();
      if (currentMcCounter != null) {
        //once the counter has dropped to zero the pushed context
        //is no longer valid, so reset it
        if (currentMcCounter.counter <= 0)
          currentMcCounter.mc = null;
        return currentMcCounter.mc;
      }
      else {
        return null;
      }
    }
  }

  /*
   * Binds the given message context to the current thread, or increments
   * its counter if it is already bound.
   */
  void pushMessageContext(MessageContext mc) {
    // Only one context is tracked per thread. Nested pushes of the same context just raise the
    // count.
    MessageContextCounter currentMcCounter = mcLocal.get();
    if (currentMcCounter == null) {
      currentMcCounter = new MessageContextCounter();
      currentMcCounter.mc = mc;
      mcLocal.set(currentMcCounter);
    }
    else if (currentMcCounter.mc != mc){
      currentMcCounter.mc = mc;
      currentMcCounter.counter = 0;
    }
    currentMcCounter.counter++;
  }

  /*
   * Counterpart of pushMessageContext; when the counter reaches zero the
   * thread binding is dropped and the request is ended.
   */
  MessageContext popMessageContext(MessageContext mc) {
    MessageContextCounter currentMcCounter = mcLocal.get();
    if (currentMcCounter == null) {
      return null;
    }
    // A pop for a context that is not the tracked one changes nothing and returns null.
    if (currentMcCounter.mc != mc) {
      return null;
    }
    currentMcCounter.counter--;
    if (currentMcCounter.counter <= 0) {
      // The thread binding is removed before endRequest runs. If endRequest throws, the thread is
      // still left unbound. endRequest gets the context explicitly, so it does not depend on the
      // binding.
      mcLocal.remove();
      IdManager.getInstance().endRequest(mc);
    }
    return currentMcCounter.mc;
  }

}
