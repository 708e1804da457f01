/*
 * Wraps a bean property so that writes are buffered instead of applied. set stores one value, and
 * indexed set inserts into a vector. get returns the buffered value, or the wrapped property's
 * value when nothing is buffered. A buffered value that is itself a LazyBeanPD is resolved through
 * its get on the same bean. Writes reach the bean only when commit runs, through
 * SmartWrappersBeanPropertyTarget.
 */
package mellano.awsi.ser;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.apache.axis.utils.BeanPropertyDescriptor;
import org.xml.sax.SAXException;

/**
 * Lazy set/get bean property adapter
 **/
public class LazyBeanPD extends ProxyPropertyDescriptor {
    private Object value;
    private Vector values = new Vector();
    public LazyBeanPD(BeanPropertyDescriptor pd) {
        super(pd);
    }
    /**
     * Always writeable because writes go to the buffer; the wrapped property's real writability is
     * given by isProxifiedDescriptorWriteable.
     */
    public boolean isWriteable() {
        return true;
    }
    public boolean isProxifiedDescriptorWriteable() {
        return super.isWriteable();
    }
    public void set(Object obj, Object newValue) 
          throws InvocationTargetException,IllegalAccessException {
        value = newValue;
    }
    public void set(Object obj, int i, Object newValue) 
          throws InvocationTargetException,IllegalAccessException {
        // Vector.add inserts and shifts later elements: set(0,a) then set(0,b) gives [b, a], and
        // an index beyond the size throws.
        values.add(i, newValue);
    }
    public Object get(Object obj) 
          throws InvocationTargetException,IllegalAccessException {
        // A null buffered value falls through to the wrapped property.
        Object res = value != null ? value : pd.get(obj);
        if (res instanceof LazyBeanPD)
            res = ((LazyBeanPD)res).get(obj);
        return res;
    }
    public Object get(Object obj, int i) 
          throws InvocationTargetException,IllegalAccessException {
	// Indexed reads bypass the buffer.
	return super.get(obj,i);
    }
    public void commit(Object obj) 
          throws InvocationTargetException,IllegalAccessException {
	// A SAXException from the target is rethrown as InvocationTargetException to fit the declared
	// exceptions.
	try {
        if (isIndexed()) {
            int sz = values.size();
            for (int i=0 ; i < sz ; i++) {
                    Object _value = values.elementAt(i);
                if (_value instanceof LazyBeanPD)
                    _value = ((LazyBeanPD)_value).get(obj);
		SmartWrappersBeanPropertyTarget target = new SmartWrappersBeanPropertyTarget(obj, pd, i); 
                target.set(_value);
            }
        } else {
                // In the non-indexed case the buffered value is written even when it is null.
                Object _value = value;
            if (_value instanceof LazyBeanPD)
                _value = ((LazyBeanPD)_value).get(obj);
		SmartWrappersBeanPropertyTarget target = new SmartWrappersBeanPropertyTarget(obj, pd); 
             target.set(_value);
        }
	} catch (SAXException saxex) { throw new InvocationTargetException(saxex); }
    }
}
