package mellano.awsi.ser;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import org.apache.axis.utils.BeanPropertyDescriptor;

/**
 * Property backed directly by a class field of any visibility. The field is made accessible once,
 * when the descriptor is built. Like a plain bean property, the type is the field's declared type;
 * an array field is a whole array property whose elements can also be reached by index.
 */
public class ClassFieldDescriptor extends BeanPropertyDescriptor {

    protected Field field;

    public ClassFieldDescriptor(Field field) {
        super();
        if (field == null) {
            throw new IllegalArgumentException("field can't be null");
        }
        this.field = field;
        // private and protected fields are read and written as well
        this.field.setAccessible(true);
    }

    /**
     * The field name, used as is for the property name.
     */
    public String getName() {
        return field.getName();
    }

    public boolean isReadable() {
        return true;
    }

    public boolean isWriteable() {
        return true;
    }

    /**
     * There are no indexed accessor methods for a field, so it is never indexed; arrays are
     * reported by isArray.
     */
    public boolean isIndexed() {
        return false;
    }

    public boolean isArray() {
        return field.getType().isArray();
    }

    public Object get(Object obj) throws InvocationTargetException, IllegalAccessException {
        return field.get(obj);
    }

    public void set(Object obj, Object newValue) throws InvocationTargetException, IllegalAccessException {
        field.set(obj, newValue);
    }

    /**
     * Reads one element of an array field. A field that is not an array throws
     * IllegalAccessException.
     */
    public Object get(Object obj, int i) throws InvocationTargetException, IllegalAccessException {
        if (!isArray()) {
            throw new IllegalAccessException("Field " + field.getName() + " is not an array");
        }
        return Array.get(field.get(obj), i);
    }

    /**
     * Writes one element of an array field. A missing or too short array is replaced by a longer
     * copy first, e.g. setting index 2 of a null String[] leaves {null, null, value} in the field.
     */
    public void set(Object obj, int i, Object newValue) throws InvocationTargetException, IllegalAccessException {
        if (!isArray()) {
            throw new IllegalAccessException("Field " + field.getName() + " is not an array");
        }
        growArrayToSize(obj, field.getType().getComponentType(), i);
        Array.set(field.get(obj), i, newValue);
    }

    public Class getType() {
        return field.getType();
    }

    public Class getActualType() {
        return field.getType();
    }
}
