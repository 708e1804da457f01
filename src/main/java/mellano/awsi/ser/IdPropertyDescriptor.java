/*
 * Makes a bean property behave as an XML ID field, backed by an optional wrapped property and by
 * IdManager's maps for the current message context. When the property is read, get returns the
 * wrapped property's value and records it as the container's ID; if that value is null or there is
 * no wrapped property, it returns the ID IdManager already holds or generates for the container.
 * When it is written, set converts the value to the wrapped property's type, stores it, and then
 * registers the container under the value's string form. That registration also fills any IDREF
 * fields already waiting for this ID. Indexed access is rejected.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.IdFieldDescriptor;

import java.lang.reflect.InvocationTargetException;

import org.apache.axis.utils.BeanPropertyDescriptor;

public class IdPropertyDescriptor extends BeanPropertyDescriptor {

  /**
   * Null when built with the single-argument constructor; the ID then exists only in IdManager's
   * maps.
   */
  protected BeanPropertyDescriptor delegate;
  protected IdFieldDescriptor fieldDescriptor;

  public IdPropertyDescriptor(BeanPropertyDescriptor delegate,
    IdFieldDescriptor fieldDescriptor) {

    this.delegate = delegate;
    this.fieldDescriptor = fieldDescriptor;
  }

  public IdPropertyDescriptor(IdFieldDescriptor fieldDescriptor) {
    this(null, fieldDescriptor);
  }

  public String getName() {
    return fieldDescriptor.getFieldName();
  }

  public Class getType() {
    return fieldDescriptor.getFieldType();
  }

  public Class getActualType() {
    return getType();
  }

  public Object get(Object container)
    throws InvocationTargetException, IllegalAccessException {

    Object res = null;
    if (delegate != null) {

      res = delegate.get(container);

    }

    // No stored ID: getObjectId returns the registered ID or creates one as "ID" plus the identity
    // hash code and registers it.
    if (res == null) {

      res = IdManager.getInstance().getObjectId(container);

    } else {

      //delegate all what we can...

      //if delegate existed, register previous external id for current object:
      IdManager.getInstance().registerId(container, String.valueOf(res));
    }

    return res;
  }

  public void set(Object container, Object newValue)
    throws InvocationTargetException, IllegalAccessException {

    // The string form is both the text parsed for numeric targets and the key passed to
    // registerObject, so Integer 42 registers the container under "42".
    String sValue = newValue == null ? null : String.valueOf(newValue);

    if (delegate != null) {

      //delegate everything we can

      Class srcType = null;
      if (newValue != null)
        srcType = newValue.getClass();

      Class targetType = (Class)delegate.getType();

      if (targetType == srcType) {
        delegate.set(container, newValue);
      } else {

        // For reference targets, String, Integer and Long are built from the string form (e.g.
        // "17" becomes Long 17), and any other type is passed unchanged; non-numeric text makes
        // valueOf throw NumberFormatException.
        if (!targetType.isPrimitive()) {

          if (newValue == null) {
            delegate.set(container, newValue);
          } else if (targetType == String.class) {
            delegate.set(container, sValue);
          } else if (targetType == Integer.class) {
            delegate.set(container, Integer.valueOf(sValue));
          } else if (targetType == Long.class) {
            delegate.set(container, Long.valueOf(sValue));
          } else {
            delegate.set(container, newValue);
          }

        } else { //primitive types

          // For int and long, null becomes 0 and other values are parsed; any other primitive
          // target is left unset.
          if (int.class == targetType) {
            int v = 0;
            if (newValue != null) {
              v =  Integer.parseInt(sValue);
            }
            delegate.set(container, Integer.valueOf(v));

          } else if (long.class == targetType) {
            long v = 0;
            if (newValue != null) {
              v =  Long.parseLong(sValue);
            }
            delegate.set(container, Long.valueOf(v));
          }
        }
      }

    }

    // Runs whether or not a wrapped property exists, so pending IDREFs for this ID are bound after
    // the field is set.
    IdManager.getInstance().registerObject(sValue, container);

  }

  public Object get(Object obj, int i)
    throws InvocationTargetException,IllegalAccessException {

    // An ID is single-valued, so indexed access has no meaning here.
    throw new IllegalArgumentException("Indexed version of get() method cannot "
      + "be called for " + getType().getName());
  }

  public void set(Object obj, int i, Object newValue)
    throws InvocationTargetException, IllegalAccessException {

    throw new IllegalArgumentException("Indexed version of set() method cannot "
      + "be called for " + getType().getName());
  }

  public boolean isWriteable() {
    return true;
  }

  public boolean isReadable() {
    return true;
  }

}
