/*
 * Reaches non-public methods and fields of another object by reflection, turning every checked
 * failure into a RuntimeException that keeps the cause.
 */
package mellano.awsi.deployment.wsdd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionHelper {

	public static Object invokeByReflection(String methodName, Class[] signature, Object obj, Object[] args) {
		try {
			// getDeclaredMethod looks only at the runtime class itself, so a method declared only
			// in a superclass is not found and the call fails.
			Method mtd = obj.getClass().getDeclaredMethod(methodName, signature);
			mtd.setAccessible(true);
			return mtd.invoke(obj,args);
		}
		catch (Exception e) {
			throw new RuntimeException(e.toString(), e);
		}
	}
	
	public static Object getByReflection(String fldName, Object obj) {
	    
		try {
			Field fld = obj.getClass().getDeclaredField(fldName);
			fld.setAccessible(true);
			return fld.get(obj);
		}
		catch (Exception e) {
			throw new RuntimeException(e.toString(), e);
		}
		
	}
	
	public static boolean getBooleanFld(String name, Object inst) {
	    
	    return ((Boolean)getByReflection(name, inst)).booleanValue();
	    
	}
	
	public static int getIntFld(String name, Object inst) {
        
        return ((Integer)getByReflection(name, inst)).intValue();
        
    }

}
