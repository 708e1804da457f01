/*
 * Fills one bean property during Axis deserialization and tolerates two kinds of mismatch. A null
 * aimed at a primitive property is ignored, so the field keeps its current value. If the normal
 * set fails for an array-typed property and the value is a wrapper bean with a single array
 * property, that array is read and converted to the property's array type. Every other failure
 * rethrows the original exception.
 */
package mellano.awsi.ser;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import org.apache.axis.encoding.ser.BeanPropertyTarget;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.JavaUtils;
import org.xml.sax.SAXException;

public class SmartWrappersBeanPropertyTarget extends BeanPropertyTarget {
    /**
     * Kept here so the property type can be inspected after the parent's set fails.
     */
    protected BeanPropertyDescriptor pd = null;

    public SmartWrappersBeanPropertyTarget(Object object, BeanPropertyDescriptor pd) {
        super(object, pd);
        this.pd = pd;
    }

    public SmartWrappersBeanPropertyTarget(Object object, BeanPropertyDescriptor pd, int i) {
        super(object, pd, i);
        this.pd = pd;
    }

    /**
     * Set the property value; null is ignored for primitive properties, and
     * array wrapper beans are unwrapped and converted when a plain set fails.
     */
    @Override
    public void set(Object value) throws SAXException {
        try {
            // For example, a nil element for an int property leaves the field unchanged instead of
            // failing on null.
            if(pd!=null&&pd.getType()!=null&&pd.getType().isPrimitive()&&value==null) {
                return;
            }
            super.set(value);
        } catch(SAXException saxex) {
            boolean succeeded=false;
            Class propertyClass = pd.getType();
            convert: {
            if(propertyClass.isArray()) {
                Class arrayClass = value==null?null:value.getClass();
                if(arrayClass!=null) {

                    PropertyDescriptor[] props=null;
                    try {
                        props = Introspector.getBeanInfo(arrayClass).getPropertyDescriptors();
                    } catch (Throwable th) {
                    }
                    // Without a stop class, introspection always reports "class". Exactly two
                    // properties therefore means one other property. A wrapper exposing only
                    // getItems() returning String[] qualifies; one with both items and count does
                    // not.
                    if((props!=null)&&(props.length==2)) {

                            PropertyDescriptor itemsPropDesc = null;
                            for (int i=0;i<props.length&&itemsPropDesc==null;i++) {
                                PropertyDescriptor prop = props[i];
                                if(!"class".equals(prop.getName())) {
                                    itemsPropDesc = prop;
                                }
                            }

                            Class itemsClass = itemsPropDesc.getPropertyType();
                            if(itemsClass.isArray()) {
                                Object items=null;
                                try {
                                    // A missing read method or a failing getter is caught here and
                                    // ends the attempt, which leads to the original exception.
                                    items = itemsPropDesc.getReadMethod().invoke(value);
                                } catch (Throwable th) {
                                break convert;
                                }
                                if(JavaUtils.isConvertable(items, propertyClass)) {
                                    Object converted = JavaUtils.convert(items, propertyClass);
                                    // A null items array is set as null. A non-null array that
                                    // converts to null is not set, so the original exception is
                                    // rethrown.
                                    if(items==null||converted!=null) {
                                        super.set(converted);
                                        succeeded=true;
                                    }
                                }
                            }
                    }
                }
            }
            }
            // Every path that did not set a value rethrows the parent's exception rather than any
            // error from the conversion attempt.
            if(!succeeded) {
                throw saxex;
            }
        }
    }

}
