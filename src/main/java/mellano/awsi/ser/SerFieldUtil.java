package mellano.awsi.ser;

import mellano.awsi.generator.FieldSerDescriptor;
import mellano.awsi.generator.WSDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.apache.axis.utils.BeanPropertyDescriptor;

/**
 * Utilities for working with fields, bean properties, and serialization descriptors
 *
 */
public class SerFieldUtil {

    private SerFieldUtil() {
    }

    /**
     * Returns array of BeanPropertyDescriptors from the given class
     * This method differs from FieldUtil.parseClass(Class) in that it handles array indexing (*Array) property names
     * @param clazz
     * @return array of property descriptors
     */
    public static BeanPropertyDescriptor[] getPropertyDescriptors(Class clazz) {
        return getPropertyDescriptors(clazz, false);
    }

    /**
     * Returns array of BeanPropertyDescriptors from the class and parent (optional)
     * This method differs from FieldUtil.parseClass(Class, boolean) in that it handles array indexing (*Array) property names
     * @param clazz
     * @param recursive, walk the chain of parents (stopping at java.* classes)
     * @return array of property descriptors
     */
    public static BeanPropertyDescriptor[] getPropertyDescriptors(Class clazz, boolean recursive) {
        Map allRecursive = getPropertyMap(clazz, recursive);

        // The order follows HashMap iteration and is therefore unspecified.
        BeanPropertyDescriptor[] bpds =
                (BeanPropertyDescriptor[])allRecursive.values().toArray(new BeanPropertyDescriptor[0]);

        return bpds;
    }

    /**
     * Returns map of BeanPropertyDescriptors from the given class
     * This method differs from FieldUtil.parseClass(Class) in that it handles array indexing (*Array) property names
     * @param clazz
     * @return Map
     */
    public static Map getPropertyMap(Class clazz) {
        return getPropertyMap(clazz, false);
    }

    /**
     * Returns map of BeanPropertyDescriptors from the class and parent (optional)
     * This method differs from FieldUtil.parseClass(Class, boolean) in that it handles array indexing (*Array) property names
     * @param clazz
     * @param recursive, walk the chain of parents (stopping at java.* classes)
     * @return Map
     */
    @SuppressWarnings("unchecked")
    public static Map getPropertyMap(Class clazz, boolean recursive) {
        // "pmap" holds property descriptors keyed by their (possibly "Array"-suffixed) names
        Map pmap = new HashMap();

        do {
            BeanPropertyDescriptor[] ds = FieldUtil.parseClass(clazz);
            int len = ds == null ? 0 : ds.length;

            for(int i = 0; i < len; i++) {
                BeanPropertyDescriptor bpd = ds[i];
                final String name = bpd.getName();
                Class type = bpd.getType();
                String newName = type.isArray() ? name + "Array" : name;
                BeanPropertyDescriptor target;

                if(!newName.equals(name)) {
                    // The proxy changes only the reported name and delegates everything else to
                    // the original descriptor.
                    BeanPropertyDescriptor proxy = new ProxyPropertyDescriptor(bpd) {
                        @Override
                        public String getName() {
                            return newName;
                        }
                    };
                    target = proxy;
                } else {
                    target = bpd;
                }
                // Superclasses are visited after subclasses, so on a key clash the parent's
                // descriptor replaces the child's, with a warning.
                if(pmap.containsKey(newName)) {
                    System.err.println("+-----------------------------+");
                    System.err.println("  WARNING : overwriding property " + newName
                            + " for " + clazz.getCanonicalName());
                    System.err.println("+-----------------------------+");
                }
                pmap.put(newName, target);
            }
            clazz = clazz.getSuperclass();
        } while(recursive && ! clazz.getName().startsWith("java."));

        return pmap;
    }

    private static void addNonExistent(Map map, Object key,
                                       Object value) {
        if(map.get(key) == null) {
            map.put(key, value);
        }
    }

    /**
     * Returns null for a null type or descriptor. Otherwise it returns the first matching
     * descriptor in array order, or null if none match.
     */
    public static FieldSerDescriptor findDescriptor(Class type, WSDescriptor wsDescriptor) {
        if(type == null) {
            return null;
        }
        if(wsDescriptor == null) {
            return null;
        }

        // Recursive descriptors may also match by assignability, others need the exact class.
        FieldSerDescriptor serDesc = null;
        FieldSerDescriptor[] descs = wsDescriptor.getFieldSerDescriptors();
        int len = descs != null ? descs.length : 0;
        for(int i = 0; i < len && serDesc == null; i++) {
            Class otherType = descs[i].getClass();
            if(descs[i].isRecursive() && type.isAssignableFrom(otherType) || type.equals(descs[i].getJavaClass())) {
                serDesc = descs[i];
            }
        }

        return serDesc;
    }

}
