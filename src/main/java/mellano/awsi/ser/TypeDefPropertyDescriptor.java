/*
 * Wraps an Axis BeanPropertyDescriptor and changes its type, array and access behaviour according
 * to the generator field descriptor paired with it. Reads go through the delegate; when the
 * descriptor is a CollectionFieldDescriptor and the bean holds a Collection, get copies it into an
 * array of the element type. Writes go the other way: set turns an incoming array, or a wrapper
 * exposing an item array through getItem(), into a Collection or Map of the delegate's property
 * type before handing it on. Map entries travel as item objects with key/value accessors found by
 * reflection, and fromMap builds such items from a Map. The static converters swallow failures and
 * return null, and set then passes the raw value on unchanged.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.ArrayFieldDescriptor;
import mellano.awsi.generator.BaseFieldDescriptor;
import mellano.awsi.generator.CollectionFieldDescriptor;
import mellano.awsi.generator.FieldDescriptor;
import mellano.awsi.generator.MapFieldDescriptor;
import mellano.awsi.util.StringUtils;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.utils.cache.MethodCache;

/**
 * Each non-trivial method first tests the runtime subtype of fieldDescriptor and falls back to the
 * delegate when no branch applies.
 */
public class TypeDefPropertyDescriptor extends BeanPropertyDescriptor {

    /** Field delegate */
    protected BeanPropertyDescriptor delegate;

    /** Field fieldDescriptor */
    protected BaseFieldDescriptor fieldDescriptor;

    /**
     * Constructor TypeDefPropertyDescriptor
     * @param delegateIn
     * @param fieldDescriptorIn
     */
    public TypeDefPropertyDescriptor(BeanPropertyDescriptor delegateIn, BaseFieldDescriptor fieldDescriptorIn) {
        // A null fieldDescriptor makes every instanceof test fail, so the wrapper then behaves
        // exactly like the delegate.
        delegate = delegateIn;
        fieldDescriptor = fieldDescriptorIn;
    }

    /**
     * Method getType
     * @return
     * @see org.apache.axis.utils.BeanPropertyDescriptor#getType()
     */
    public Class getType() {
        // A FieldDescriptor with a null field type falls through to the delegate's type. For an
        // ArrayFieldDescriptor the array class is built by name, e.g. element java.lang.String
        // gives "[Ljava.lang.String;", i.e. String[]. If that lookup fails, the element type
        // itself is returned.
        if (fieldDescriptor instanceof FieldDescriptor) {
            Class fieldType = ((FieldDescriptor) fieldDescriptor).getFieldType();
            if (fieldType != null) {
                return fieldType;
            }
        } else if (fieldDescriptor instanceof ArrayFieldDescriptor) {
            Class elementType = ((ArrayFieldDescriptor) fieldDescriptor).getElementType();
            try {
                Class arrayType = ClassUtils.forName("[L" + elementType.getName() + ";");
                return arrayType;
            } catch (ClassNotFoundException cnf) {
                return elementType;
            }
        }
        return delegate.getType();
    }

    /**
     * get actual property type (array vs. collection)
     * @return
     */
    public Class getActualType() {
        // Same resolution as getType; only the final fallback differs, asking the delegate for its
        // actual type instead.
        if (fieldDescriptor instanceof FieldDescriptor) {
            Class fieldType = ((FieldDescriptor) fieldDescriptor).getFieldType();
            if (fieldType != null) {
                return fieldType;
            }
        } else if (fieldDescriptor instanceof ArrayFieldDescriptor) {
            Class elementType = ((ArrayFieldDescriptor) fieldDescriptor).getElementType();
            try {
                Class arrayType = ClassUtils.forName("[L" + elementType.getName() + ";");
                return arrayType;
            } catch (ClassNotFoundException cnf) {
                return elementType;
            }
        }
        return delegate.getActualType();
    }

    /**
     * Method getName
     * @return
     * @see org.apache.axis.utils.BeanPropertyDescriptor#getName()
     */
    public String getName() {
        return delegate.getName();
    }

    /**
     * Method isReadable
     * @return
     * @see org.apache.axis.utils.BeanPropertyDescriptor#isReadable()
     */
    public boolean isReadable() {
        return delegate.isReadable();
    }

    /**
     * Method isWriteable
     * @return
     * @see org.apache.axis.utils.BeanPropertyDescriptor#isWriteable()
     */
    public boolean isWriteable() {
        return delegate.isWriteable();
    }

    /**
     * Method isIndexed
     * @return
     * @see org.apache.axis.utils.BeanPropertyDescriptor#isIndexed()
     */
    public boolean isIndexed() {
        return delegate.isIndexed();
    }

    /**
     * Method isIndexedOrArray
     * @return
     * @see org.apache.axis.utils.BeanPropertyDescriptor#isIndexedOrArray()
     */
    public boolean isIndexedOrArray() {
        return delegate.isIndexedOrArray();
    }

    /**
     * Method isArray
     * @return
     */
    public boolean isArray() {
        // Any ArrayFieldDescriptor reports true even when the bean's real property is a Collection
        // rather than an array.
        if (fieldDescriptor instanceof ArrayFieldDescriptor) {
            return true;
        }
        return delegate.isArray();
    }

    /**
     * Method get
     * @param obj
     * @return
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @see org.apache.axis.utils.BeanPropertyDescriptor#get(Object)
     */
    public Object get(Object obj) throws InvocationTargetException, IllegalAccessException {
        // The bean's Collection is copied into a new array of the descriptor's element type, in
        // iteration order. For example, a List holding "a","b","c" with element type String yields
        // String[3]. The cast requires every CollectionFieldDescriptor to also be an
        // ArrayFieldDescriptor, and Array.set throws IllegalArgumentException for an item not
        // assignable to the element type.
        Object value = delegate.get(obj);
        if ((fieldDescriptor instanceof CollectionFieldDescriptor) && (value instanceof Collection)) {
            ArrayFieldDescriptor afd = (ArrayFieldDescriptor) fieldDescriptor;
            Collection c = (Collection) value;
            // Size is read before iterating so the array length matches the element count.
            int sz = c.size();
            Class type = afd.getElementType();
            Object array = Array.newInstance(type, sz);
            Iterator iter = c.iterator();
            int p = 0;
            while (iter.hasNext()) {
                Object item = iter.next();
                Array.set(array, p++, item);
            }
            value = array;
        }
        return value;
    }

    /**
     * Method get
     * @param obj
     * @param i
     * @return
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @see org.apache.axis.utils.BeanPropertyDescriptor#get(Object, int)
     */
    public Object get(Object obj, int i) throws InvocationTargetException, IllegalAccessException {
        // Here obj is the collection itself, not the owning bean. A non-List Collection is copied
        // by toArray on every call, so index i follows its iteration order. An index out of range
        // throws.
        if (fieldDescriptor instanceof CollectionFieldDescriptor) {
            if (obj instanceof List) {
                List l = (List) obj;
                return l.get(i);
            } else if (obj instanceof Collection) {
                Collection c = (Collection) obj;
                Object[] a = c.toArray();
                return a[i];
            }
        }
        return delegate.get(obj, i);
    }

    /**
     * Method set
     * @param obj
     * @param newValue
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @see org.apache.axis.utils.BeanPropertyDescriptor#set(Object, Object)
     */
    public void set(Object obj, Object newValue) throws InvocationTargetException, IllegalAccessException {
        // The delegate's declared type picks the container: a Collection-typed property gets
        // toCollection, a Map-typed one gets toMap. When conversion returns null, the original
        // newValue reaches the delegate untouched.
        if (fieldDescriptor instanceof CollectionFieldDescriptor) {
            Class targetClass = delegate.getType();
            if (Collection.class.isAssignableFrom(targetClass)) {
                Collection c = toCollection(newValue, targetClass);
                if (c != null) {
                    newValue = c;
                }
            }
        } else if (fieldDescriptor instanceof MapFieldDescriptor) {
            Class targetClass = delegate.getType();
            if (Map.class.isAssignableFrom(targetClass)) {
                Map m = toMap(newValue, targetClass);
                if (m != null) {
                    newValue = m;
                }
            }
        }
        delegate.set(obj, newValue);
    }

    /**
     * Method set
     * @param obj
     * @param i
     * @param newValue
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @see org.apache.axis.utils.BeanPropertyDescriptor#set(Object, int, Object)
     */
    public void set(Object obj, int i, Object newValue) throws InvocationTargetException, IllegalAccessException {
        // In the collection case a List gets add(i, ...), which inserts and shifts later elements
        // rather than replacing, so i must not exceed the current size. A non-List Collection
        // ignores i. If obj fits none of the branches for its descriptor, nothing is stored and
        // the delegate is not called.
        if (fieldDescriptor instanceof CollectionFieldDescriptor) {
            if (obj instanceof List) {
                List l = (List) obj;
                l.add(i, newValue);
            } else if (obj instanceof Collection) {
                Collection c = (Collection) obj;
                c.add(newValue);
            }
        } else if (fieldDescriptor instanceof MapFieldDescriptor) {
            if (obj instanceof Map) {
                try {
                    Map m = (Map) obj;

                    // newValue must be a non-null item exposing public getKey() and getValue(); a
                    // missing accessor is rethrown as InvocationTargetException.
                    Class itemClass = newValue.getClass();
                    Method getKey = getGetMethod(itemClass, "key");
                    Method getValue = getGetMethod(itemClass, "value");

                    addToMap(m, newValue, getKey, getValue);
                } catch (NoSuchMethodException nsme) {
                    throw new InvocationTargetException(nsme, "Cannot set indexed map property");
                }
            }
        } else {
            delegate.set(obj, i, newValue);
        }
    }

    /**
     * value must be non-null. Arrays are used directly; other objects count only when their class
     * name, with the package stripped, starts with "ArrayOf" or "MyArrayOf", e.g.
     * a.b.ArrayOfString, and a public no-argument getItem() returns an array.
     */
    public static Collection toCollection(Object value, Class targetClass) {
        Object array = null;
        Class valueClass = value.getClass();
        if (valueClass.isArray()) {
            array = value;
        } else {
            String valueClassName = valueClass.getName();
            int x = valueClassName.lastIndexOf('.');
            if (x >= 0) {
                valueClassName = valueClassName.substring(x + 1);
            }
            if (valueClassName.startsWith("ArrayOf") || valueClassName.startsWith("MyArrayOf")) {
                try {
                    // Any failure while finding or calling getItem leaves array null, so the
                    // method returns null.
                    Method m = valueClass.getMethod("getItem", null);
                    if (null != m) {
                        Object o = m.invoke(value, null);
                        if ((o != null) && o.getClass().isArray()) {
                            array = o;
                        }
                    }
                } catch (Throwable t) {
                    // no usable item array; value is left unconverted
                }
            }
        }

        if (array != null) {
            try {
                Class instClass = targetClass;
                // Interfaces and abstract classes cannot be instantiated, so an abstract target
                // such as List gets an ArrayList; a concrete target needs an accessible
                // no-argument constructor.
                if (Modifier.isAbstract(instClass.getModifiers())) {
                    instClass = ArrayList.class; // default
                }
                Collection c = (Collection) instClass.newInstance();

                // Elements are added in array order; any exception during creation or adding makes
                // the method return null.
                int sz = Array.getLength(array);
                for (int i = 0; i < sz; i++) {
                    Object o = Array.get(array, i);
                    c.add(o);
                }
                return c;
            } catch (Throwable t) {
                // nothing to do
            }
        }
        return null;
    }

    /**
     * Unlike toCollection, no class-name prefix is required here: any non-null value whose
     * getItem() returns an array is accepted, with the getter looked up through Axis's
     * MethodCache.
     */
    public static Map toMap(Object value, Class targetClass) {
        Class valueClass = value.getClass();
        Object array = null;
        if (valueClass.isArray()) {
            array = value;
        } else {
            try {
                String mname = "get" + StringUtils.firstUpper("item");
                Method m = MethodCache.getInstance().getMethod(valueClass, mname, new Class[0]);
                if (null != m) {
                    Object o = m.invoke(value, null);
                    if ((o != null) && o.getClass().isArray()) {
                        array = o;
                    }
                }
            } catch (Throwable t) {
                // just catching in case the methodcache throws some sort of idiotic error
            }
        }

        if (array != null) {
            try {
                // The key and value getters are resolved once from the array's component type, so
                // every element must be of a class offering them. Duplicate keys leave the last
                // item's value, as Map.put overwrites. An abstract target becomes a HashMap.
                Class itemClass = array.getClass().getComponentType();
                Method getKey = getGetMethod(itemClass, "key");
                Method getValue = getGetMethod(itemClass, "value");
                Class instClass = targetClass;
                if (Modifier.isAbstract(instClass.getModifiers())) {
                    instClass = HashMap.class;
                }
                Map m = (Map) instClass.newInstance();
                int sz = Array.getLength(array);
                for (int i = 0; i < sz; i++) {
                    Object o = Array.get(array, i);
                    addToMap(m, o, getKey, getValue);
                }
                return m;
            } catch (Throwable t) {
                // nothing to do
            }
        }
        return null;
    }

    /**
     * Reverses toMap. An array target takes its component type as the item class and the filled
     * array becomes the result. Any other target is instantiated and its item class is found by
     * appending "Item" to its name, e.g. x.MapType needs x.MapTypeItem, whose array is passed to
     * setItem. Any exception leaves dest as it stands: null for an array target, or a possibly
     * unfilled target instance.
     */
    public static Object fromMap(Map map, Class keyCls, Class valueCls, Class targetCls) {
        Object dest = null;

        try {
            Object array = null;
            Class itemClass = null;
            boolean isarray = false;
            if (targetCls.isArray()) {
                isarray = true;
                itemClass = targetCls.getComponentType();
            } else {
                dest = targetCls.newInstance();
                if (dest == null) {
                    return null;
                }
                String targetClassName = targetCls.getName();
                itemClass = ClassUtils.forName(targetClassName + "Item");
            }

            if (itemClass == null) {
                return null;
            }

            Set keySet = map.keySet();
            int sz = keySet.size();
            // An empty map yields a zero-length array; no setters are resolved, and a non-array
            // target still receives it through setItem.
            array = Array.newInstance(itemClass, sz);
            Iterator iter = keySet.iterator();

            Method setKey = null;
            Method setValue = null;

            // Setters are resolved once, from the first entry. A null keyCls or valueCls is taken
            // from that entry's runtime class. Every key and value is converted to those classes.
            for (int i = 0; (i < sz) && iter.hasNext(); i++) {
                Object item;
                Object key = iter.next();
                Object value = map.get(key);
                // A null first key or value with no explicit class throws, which the outer catch
                // turns into the current dest.
                if (setKey == null) {
                    if (keyCls == null) {
                        keyCls = key.getClass();
                    }
                    setKey = getSetMethod(itemClass, "key", keyCls);
                }
                // Every key and value is converted with JavaUtils.convert to the resolved class so
                // it matches the setter's parameter type.
                key = JavaUtils.convert(key, keyCls);
                if (setValue == null) {
                    if (valueCls == null) {
                        valueCls = value.getClass();
                    }
                    setValue = getSetMethod(itemClass, "value", valueCls);
                }
                value = JavaUtils.convert(value, valueCls);

                // Each item class needs a public no-argument constructor.
                item = itemClass.newInstance();
                setKey.invoke(item, key);
                setValue.invoke(item, value);
                Array.set(array, i, item);
            }

            if (isarray) {
                dest = array;
            } else {
                // Builds the item array's class by name, as getType does, to match setItem's exact
                // parameter type.
                Class itemArrayClass = ClassUtils.forName("[L" + itemClass.getName() + ";");
                Method setItem = getSetMethod(targetCls, "item", itemArrayClass);
                setItem.invoke(dest, array);
            }
        } catch (Exception ex) {
            // do nothing
        }
        return dest;
    }

    private static Method getGetMethod(Class cls, String name) throws NoSuchMethodException {
        String getMethodName = "get" + StringUtils.firstUpper(name);
        // Only public methods, including inherited ones, are found; absence throws
        // NoSuchMethodException.
        Method getMethod = cls.getMethod(getMethodName, null);
        return getMethod;
    }

    private static Method getSetMethod(Class cls, String name, Class ptype) throws NoSuchMethodException {
        String setMethodName = "set" + StringUtils.firstUpper(name);
        // getMethod matches parameter types exactly, so a setter declared with a wider type such
        // as Object is not found for a narrower ptype.
        Method setMethod = cls.getMethod(setMethodName, ptype);
        return setMethod;
    }

    private static void addToMap(Map m, Object source, Method getKey, Method getValue)
            throws IllegalAccessException, InvocationTargetException {
        // Both accessors are invoked on source, so source must be an instance of the class they
        // were resolved from.
        Object key = getKey.invoke(source, null);
        Object val = getValue.invoke(source, null);
        m.put(key, val);
    }
}
