/*
 * Maps an object-valued bean property, plain or indexed, to an XML IDREF. When the property is
 * read, the referenced object is replaced by an IDRef carrying its ID, preferring the object's own
 * @XmlID value. When it is written, the ID is looked up through IdManager. If the target object
 * has not been registered yet, a pending reference is stored, and IdManager.registerObject sets
 * the field once that ID is met.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.IdRefFieldDescriptor;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.bind.annotation.XmlID;

import org.apache.axis.types.IDRef;
import org.apache.axis.utils.BeanPropertyDescriptor;

public class IdRefPropertyDescriptor extends TypeDefPropertyDescriptor {

  private static final boolean deferIdRefs = true;

  public IdRefPropertyDescriptor(BeanPropertyDescriptor delegate, 
    IdRefFieldDescriptor fieldDescriptor) {

    super(delegate, fieldDescriptor);
  }

  public Object get(Object container)
    throws InvocationTargetException, IllegalAccessException {

    Object o = delegate.get(container);
    if (o == null) {
      return null;
    }

    // Registering the object's @XmlID value first makes getObjectId return it instead of a
    // generated "ID..." string, so the IDREF matches the ID the referenced element carries.
    registerOwnId(o);
    IDRef xmlIdRef = new IDRef(IdManager.getInstance().getObjectId(o));

    return xmlIdRef;
  }

  /**
   * An object referenced before it is written is registered under its own @XmlID value, the one
   * its element will carry.
   */
  static void registerOwnId(Object o) throws InvocationTargetException, IllegalAccessException {
    // Uses the first property whose getter or same-named field carries @XmlID. If introspection
    // fails or no such property exists, nothing is registered and the caller falls back to a
    // generated ID.
    PropertyDescriptor[] pds;
    try {
      pds = Introspector.getBeanInfo(o.getClass()).getPropertyDescriptors();
    } catch (IntrospectionException ex) {
      return;
    }
    for (int i = 0; i < pds.length; i++) {
      Method getter = pds[i].getReadMethod();
      Field field = null;
      // Searches the superclasses too, because the backing field may be declared higher up; a
      // missing field just leaves field null.
      for (Class<?> c = o.getClass(); field == null && c != null; c = c.getSuperclass()) {
        try {
          field = c.getDeclaredField(pds[i].getName());
        } catch (NoSuchFieldException ex) {
        }
      }
      if (getter != null && (getter.isAnnotationPresent(XmlID.class)
          || field != null && field.isAnnotationPresent(XmlID.class))) {
        Object id = getter.invoke(o, null);
        if (id != null) {
          IdManager.getInstance().registerId(o, String.valueOf(id));
        }
        // Stops at the first @XmlID property even when its value is null.
        return;
      }
    }
  }



  public void set(Object container, Object idref)
    throws InvocationTargetException, IllegalAccessException {

    // A null reference clears the field directly, without any lookup.
    if (idref == null) {
      delegate.set(container, null);
      return;
    }
     
    // The string form must equal the key that IdPropertyDescriptor.set registered for the target.
    String id = String.valueOf(idref);
    Object value = IdManager.getInstance().getObject(id);
    // The target is not known yet, so the write is deferred; if the ID never appears,
    // IdManager.endRequest reports it.
    if (value == null) {

      //backref not satisfied yet, save reference for the
      //moment when backref appears.
      IdManager.getInstance().registerPendingReference(id, delegate, 
                                                       container);

    } else {
      delegate.set(container, value);
    }
  }


  /**
   * Indexed counterpart of get, working on element i.
   */
  public Object get(Object container, int i)
    throws InvocationTargetException, IllegalAccessException {
    Object o = delegate.get(container, i);
    if (o == null)
      return null;
     
    registerOwnId(o);
    IDRef xmlIdRef = new IDRef(IdManager.getInstance().getObjectId(o));
    return xmlIdRef;
  }

  public void set(Object container, int i, Object idref) 
    throws InvocationTargetException, IllegalAccessException {

    if (idref == null) {
      delegate.set(container, i, null);
      return;
    }

    String id = String.valueOf(idref);
    Object value = IdManager.getInstance().getObject(id);
    if (value == null) {

      // The pending reference keeps index i, so the later bind sets that element.
      IdManager.getInstance().registerPendingReference(id, delegate, 
        container, i);

    } else {
        delegate.set(container, i, value );
    }
  }

}
