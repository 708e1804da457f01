package mellano.awsi.ser.performance;

import mellano.awsi.ser.ProxyPropertyDescriptor;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.axis.AxisFault;
import org.apache.axis.InternalException;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.BeanUtils;

/**
 * Caching replacement of BeanUtils.getPd(): the processed property descriptors
 * are cached per class and type description.
 */
public class CachingBeanUtil {

	/** Map from class and type description to their processed property descriptors */
	protected static Map<CacheKey, BeanPropertyDescriptor[]> cache = new ConcurrentHashMap<CacheKey, BeanPropertyDescriptor[]>(); 

	/** Whether the in-use registration has been done */
	protected static boolean msgShown = false;
	/**
	 * Reflected BeanUtils.getPropertyDescriptors method
	 */
	protected static Method BeanUtils_getPropertyDescriptors_Method = null;
    	
	public static BeanPropertyDescriptor[] getPd(Class javaType, TypeDesc typeDesc) {
		// Static flag, so registration happens on the first call in the JVM.
		if (!msgShown) {
			Util.registerInUse(CachingBeanUtil.class);
			msgShown = true;
		}
		BeanPropertyDescriptor[] pd;
		try {
			Class secJavaType = javaType; 
			pd = getCached(javaType, typeDesc);
			if (pd == null) {
				PropertyDescriptor[] rawPd = getPropertyDescriptors(javaType);
				// Uses Axis's own processing, so results match those of BeanUtils.getPd.
				pd = BeanUtils.processPropertyDescriptors(rawPd, javaType, typeDesc);
				int pdLen = pd == null ? 0 : pd.length; 
				for(int i = 0; i < pdLen; i++) {
					BeanPropertyDescriptor bpd = pd[i];
					// Only array and indexed descriptors are wrapped. Others are cached as they
					// are.
					if (bpd.isIndexedOrArray()) { 
						// wrap array/indexed descriptors with one throwing a stackless bounds exception 
						pd[i] = new CheapBoundsExceptionBeanPropertyDescriptor(bpd);
					}
				}
				setCached(javaType, typeDesc, pd);
			}
		} catch (Exception e) {
			// Every failure surfaces unchecked as InternalException.
			throw new InternalException(e);
		}
		// don't share
		return pd == null ? null : pd.clone(); 
	}
	
    protected static PropertyDescriptor[] getPropertyDescriptors(Class javaType)
    	throws Exception 
    {
        // stop introspection at AxisFault or Throwable
        Class endType = AxisFault.class.isAssignableFrom(javaType) ?
                          AxisFault.class :
                          (Throwable.class.isAssignableFrom(javaType) ?
                          Throwable.class : null);

		PropertyDescriptor[] pds = Introspector.getBeanInfo(javaType, endType).getPropertyDescriptors();
		
		return pds;
    }   
	
    public static BeanPropertyDescriptor[] getCached(Class javaType, TypeDesc typeDesc) {
    	CacheKey key = new CacheKey(javaType, typeDesc);
    	BeanPropertyDescriptor[] cached = cache.get(key);
    	// Returns a copy, so callers replacing elements cannot alter the cached array.
    	return cached == null ? null : cached.clone(); 
    }

    public static void setCached(Class javaType, TypeDesc typeDesc, BeanPropertyDescriptor[] descriptors) {
    	CacheKey key = new CacheKey(javaType, typeDesc);
    	// store a copy
    	BeanPropertyDescriptor[] val = descriptors == null ? null : descriptors.clone();
    	cache.put(key, val);
    }
    
    /**
     * Just key for the cache
     */
    protected static class CacheKey {
    	protected Class clazz;
    	protected TypeDesc typedesc;
    	public CacheKey(Class clazz, TypeDesc typedesc) { 
    		this.clazz = clazz;
    		this.typedesc = typedesc;
    	}
		/**
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			CacheKey cacheKey = (CacheKey)o;
			// Class and TypeDesc are compared by identity, so an equal but distinct TypeDesc gives
			// a separate entry.
			if (clazz != cacheKey.clazz) return false;
			if (typedesc != cacheKey.typedesc) return false;
			return true;
		}
		public int hashCode() {
			int result = clazz == null ? 17 : clazz.hashCode();
			result = 31 * result + (typedesc == null ? 0 : typedesc.hashCode());
			return result;
		}
    }
	/**
	 * Array property descriptor whose indexed get throws CheapBoundsException
	 * (an ArrayIndexOutOfBoundsException without stack trace) past the end of the array
	 */
	protected static class CheapBoundsExceptionBeanPropertyDescriptor extends ProxyPropertyDescriptor {
		/** 
		 * 
		 * Constructor
		 * 
		 * @param pd the descriptor to be wrapped,
		 *           expected to be an indexed or array one  
		 */
		public CheapBoundsExceptionBeanPropertyDescriptor(BeanPropertyDescriptor pd){
			super(pd);
		}
		/**
		 * @see org.apache.axis.utils.BeanPropertyDescriptor#get(java.lang.Object, int)
		 */
		public Object get(Object obj, int i)
				throws InvocationTargetException, IllegalAccessException {
			Object arr = super.get(obj);
			int len = arr == null ? 0 : Array.getLength(arr);
			// With length 3, index 3 throws here. A null array counts as length 0. A negative
			// index reaches Array.get and throws the ordinary exception.
			if (i >= len) throw new CheapBoundsException(i);
			return Array.get(arr, i);
		}
	}
	/**
	 * ArrayIndexOutOfBoundsException without stack trace
	 */
	public static class CheapBoundsException extends ArrayIndexOutOfBoundsException {
		public CheapBoundsException()  { super(); }
		public CheapBoundsException(String s)  { super(s); }
	    public CheapBoundsException(int index) { super(index); }
	    /**
	     * Skipping the stack trace keeps construction cheap. A thrown instance carries no trace.
	     */
	    public synchronized Throwable fillInStackTrace() { return this; }
    }
}
