package mellano.awsi.ser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class isolates the code that looks for an "EnumStyleType"
 * implementation: a class whose values are its own public static final
 * fields, named by the field names.
 */
public class AWSIEnumStyleTypeSupport {

    protected static Map<Class, Boolean> isResultsCache = new ConcurrentHashMap<Class, Boolean>();
   
    protected static Map<Class, Map<String, Object>> namesResultsCache = new ConcurrentHashMap<Class, Map<String, Object>>();


    /**
     * Return true if this class is a Java enum or declares more than one
     * known name
     *
     * @param clazz 
     * @return 
     */
    public static boolean isEnumStyleType(Class clazz) {
        // Java enums return true at once, without touching the cache.
        boolean res = clazz.isEnum();
        Boolean bRes = null;
        if (!res) {
            bRes = isResultsCache.get(clazz);
            if (bRes != null) {
                res = bRes.booleanValue();
            } /* found it in the cache */
        } /* not a system enum */
        
        // Results are cached per class, whether true or false. A failure while reflecting is
        // printed and cached as false.
        if (!res && (bRes == null)) {
            try {
                // True if more than one known name
                Map<String, Object> names = getKnownNames(clazz);
                // A single known name, such as one constant instance, is not enough.
                res = names.size() > 1;
            } catch (Throwable th) {
                // ignore it
                System.out.println("---ignorring failure---");
                th.printStackTrace(System.out);
            }
            bRes = res;
            isResultsCache.put(clazz, bRes);
        } /* still haven't found it, and not in cache derived */
        
        return(res);
    }
    // isEnumStyleType()

    
    /**
     * Get a map of the known names, defined as "public static final"
     * fields of this class whose type is assignable from the class
     *
     * @param clazz 
     * @return 
     */
    public static Map<String, Object> getKnownNames(Class clazz) throws Exception {
        Map<String, Object> cachedRes = namesResultsCache.get(clazz);
        if (cachedRes == null) {
            // reflect on the static final names, get their values
            Field[] fields = clazz.getDeclaredFields();
            
            cachedRes = new HashMap<String, Object>();
            int fields_len = (fields == null) ? 0 : fields.length;
            for (int i = 0; i < fields_len; i++) {
                Field field = fields[i];
                
                // static, public final, of the same type as the clazz
                int mod = field.getModifiers();
                // The field type must be the class itself or one of its supertypes or interfaces,
                // so a public static final Object field also qualifies. Only fields declared on
                // the class itself count.
                if (Modifier.isPublic(mod) && Modifier.isStatic(mod) && Modifier.isFinal(mod) &&
                    field.getType().isAssignableFrom(clazz)) {
                    // Static fields are read with a null target. This may trigger the class's
                    // static initializer.
                    Object val = field.get(null);
                    cachedRes.put(field.getName(), val);
                } /* looks right */ 
            } /* for i over fields */
            // Two threads may build the map at once. Both read the same fields, and the later put
            // wins.
            namesResultsCache.put(clazz, cachedRes);
        } /* not cached yet */
        
        // Callers get a copy, so changing it never alters the cache.
        HashMap<String, Object> res = new HashMap<String, Object>(cachedRes.size());
        res.putAll(cachedRes);
        return(res);
        
    } /* getKnownNames() */
    // getKnownNames()

        
    /**
     * Get a map of the known values mapping to their String names, 
     * defined as "public static final" fields of this class.  
     *
     * @param clazz 
     * @return 
     */
    public static Map<Object, String> getKnownValues(Class clazz) throws Exception {
        Map<String, Object> namesMap = getKnownNames(clazz);
        Map<Object, String> valsMap = new HashMap<Object, String>(namesMap.size());
        Iterator<Map.Entry<String, Object>> itr = namesMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, Object> entry = itr.next();
            // If two names hold equal values, only one survives the inversion, and iteration order
            // decides which.
            valsMap.put(entry.getValue(), entry.getKey());
        } // while
        return(valsMap);
    } /* getKnownValues() */
    // getKnownValues()

} // class AWSIEnumStyleTypeSupport
