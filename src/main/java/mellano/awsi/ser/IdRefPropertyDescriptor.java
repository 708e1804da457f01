package mellano.awsi.ser;

import mellano.awsi.generator.IdRefFieldDescriptor;

import java.lang.reflect.InvocationTargetException;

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

    // Writes the referenced object's ID, generating and registering one if the object has none
    // yet.
    IDRef xmlIdRef = new IDRef(IdManager.getInstance().getObjectId(o));

    return xmlIdRef;
  }



  public void set(Object container, Object idref)
    throws InvocationTargetException, IllegalAccessException {

    // A null IDREF clears the field without any lookup.
    if (idref == null) {
      delegate.set(container, null);
      return;
    }
     
    String id = String.valueOf(idref);
    Object value = IdManager.getInstance().getObject(id);
    // The target ID has not appeared yet in this message, so the field is set later by
    // registerObject or reported by endRequest.
    if (value == null) {

      //backref not satisfied yet, save reference for the
      //moment when backref appears.
      IdManager.getInstance().registerPendingReference(id, delegate, 
                                                       container);

    } else {
      delegate.set(container, value);
    }
  }


  public Object get(Object container, int i)
    throws InvocationTargetException, IllegalAccessException {
    Object o = delegate.get(container, i);
    if (o == null)
      return null;
     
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

      // Same deferral as the non-indexed set, keeping the index for the later write.
      IdManager.getInstance().registerPendingReference(id, delegate, 
        container, i);

    } else {
        delegate.set(container, i, value );
    }
  }

}
