package mellano.awsi.ser;

import java.lang.reflect.InvocationTargetException;

import org.apache.axis.utils.BeanPropertyDescriptor;

/**
 * Delegates all calls to a wrapped property descriptor
 */
public class ProxyPropertyDescriptor extends BeanPropertyDescriptor {
    
    /**
     * Every call is forwarded to this delegate. Null is accepted here and only fails on the first
     * forwarded call.
     */
    protected BeanPropertyDescriptor pd;

    public ProxyPropertyDescriptor(BeanPropertyDescriptor pd) {
        this.pd = pd;
    }

    /** Get the name of the property.
     *
     * @return the Property name
     */
    public String getName() {
        return pd.getName();
    }

    /** Get the type of the property.
     *
     * @return the type of the property (or the component type, for indexed properties)
     */
    public Class getType() {
        return pd.getType();
    }
    
    /**
     * Forwarded separately, so the result is the delegate's own actual type, not derived from
     * getType.
     */
    public Class getActualType(){
        return pd.getActualType();
    }
    
    /** Can get?
     *
     */
    public boolean isReadable() {
        return pd.isReadable();
    }

    /** Can set?
     */

    public boolean isWriteable() {
        return pd.isWriteable();
    }

    /** Does it have an indexed type
     *
     * @return true if the property is indexed
     */

    public boolean isIndexed() {
        return pd.isIndexed();
    }

    /**
     *
     * @param bean
     * @return
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */

    public Object get(Object bean) throws InvocationTargetException, IllegalAccessException {
        return pd.get(bean);
    }

    /**
     * @param bean
     * @param position
     * @return
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */

    public Object get(Object bean, int position) throws InvocationTargetException, IllegalAccessException {
        // Indexed reads and writes are passed through unchanged, including the position.
        return pd.get(bean, position);
    }

    /** Set value by invoking the property's setter
     *
     * @param bean The bean
     * @param value The new value
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */

    public void set(Object bean, Object value) throws InvocationTargetException, IllegalAccessException {
       pd.set(bean, value);
    }

    /** Set indexed value by invoking the property's setter
     *
     * @param bean The bean
     * @param position The indexed position
     * @param value The new value
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */

    public void set(Object bean, int position, Object value) throws InvocationTargetException, IllegalAccessException {
        pd.set(bean, position, value);
    }

}
