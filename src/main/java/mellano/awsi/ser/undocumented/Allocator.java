/*
 * Creates instances of a class, preferring its declared no-arg constructor and otherwise using JDK
 * serialization internals that build the object without running that class's own constructor.
 * getAllocatorFor tests the constructor path by making one throwaway instance. If that fails, or
 * constructors are not allowed, it picks a second-stage allocator based on the java.version
 * property. Each allocator resolves its reflective handle once in its constructor and reuses it on
 * every instantiate call.
 */
package mellano.awsi.ser.undocumented;

import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.MessageFormat;

/**
 * This class provides instantiation of JavaBeans:
 * 		1. Uses the default (no-arg) ctor when it exists and works; otherwise
 * 		   instantiates without calling the class's own ctor.
 * 		2. Via getAllocatorFor(Class, boolean) - it is possible to forbid instantiation
 * 		   via ctor
 */
public abstract class Allocator {

	abstract public Object instantiate() throws Exception;
	
	
	public static Allocator getAllocatorFor(Class clazz) throws Exception{
		// Constructors are allowed by default.
		return getAllocatorFor(clazz,true);
	}
	
	public static Allocator getAllocatorFor(Class clazz, boolean isCtorAllowed) throws Exception{
		Allocator allocator = null;
		try {
			allocator = new standardContsructorAllocator(clazz);
			try {
				// A throwaway instance proves the constructor works, so its side effects happen
				// once here, even when isCtorAllowed is false.
				allocator.instantiate();
			}catch(Throwable th) {
				allocator = null;
			}	
		}catch(NoSuchMethodException nsmex) {
			//*** no ctors - ok ***//
		}
		
		// Reached when there is no no-arg constructor, when it threw, or when the caller forbids
		// constructors; in the last case a working constructor allocator is discarded.
		if (allocator == null || !isCtorAllowed) {
		
			String jvmVers = System.getProperty("java.version");
			
			// Only a version string starting with "1.3" selects the ObjectInputStream path; every
			// other version, or a missing property, uses ObjectStreamClass.
			if (jvmVers !=null && jvmVers.startsWith("1.3")) {
				allocator = new jdk13_Allocator(clazz);
			}
			else {
				allocator = new merlin_Allocator(clazz);
			}
		}
		
		
		return allocator;
	}
	
	
	
/****************************** first-step allocators ****************************************/
	
	protected static class standardContsructorAllocator extends Allocator{
		protected Constructor ctor = null;
		
		protected standardContsructorAllocator(Class clazz) 
				throws  NoSuchMethodException,
						SecurityException {
	
			// getDeclaredConstructor also finds a private constructor, which setAccessible then
			// makes callable; NoSuchMethodException here tells getAllocatorFor there is none.
			ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
		}


		/**
		 * Uses the class's declared no-arg constructor
		 */
		public Object instantiate() throws Exception{
			// An exception thrown by the constructor arrives wrapped in InvocationTargetException.
			Object obj = ctor.newInstance();
			return obj;
		}
	}
/******************************** ******************************************************************/
	
	
/****************************** second-stage allocators ****************************************/
	
	
	protected static class jdk13_Allocator extends Allocator{
		protected Method
			allocator = null;
		protected Class
			clazz = null;

		protected jdk13_Allocator(Class clazz) throws Exception{
			this.clazz = clazz;
			Class ois = ObjectInputStream.class;
			// A non-public static method of ObjectInputStream, looked up reflectively by its
			// (Class, Class) parameter list.
			allocator = ois
					    .getDeclaredMethod("allocateNewObject",
					    					Class.class,
					    					Class.class);
			
			allocator.setAccessible(true);
			
		}
		
		/**
		 * Uses ObjectInputStream.allocateNewObject  
		 */
		public Object instantiate() throws Exception{
			// A Class[] is an Object[], so invoke takes it as the argument array itself: the two
			// arguments are clazz and Object.class.
			Object obj = allocator.invoke(null, new Class[] {clazz, Object.class});
			return obj;
		}
		
	}
	
	
	protected static class merlin_Allocator extends Allocator {
		protected Class
			clazz = null;
		protected Constructor
			ctor = null;
		protected String ERR_MSG_TEMPLATE = 
										"No default constructor found for class {0}\n"+
										 "Consider adding default Ctor or implementing java.io.Serializable"; 
		
		protected merlin_Allocator(Class clazz) throws Exception{
			this.clazz = clazz;
			Class osc = ObjectStreamClass.class;
			// A non-public static method of ObjectStreamClass that yields a constructor for
			// building clazz the way deserialization does, or null.
			Method ctorAccessor = osc.getDeclaredMethod("getSerializableConstructor", Class.class);
			ctorAccessor.setAccessible(true);
			ctor = (Constructor)ctorAccessor.invoke(null, clazz);
			// A null constructor only causes a warning here; the failure is deferred to
			// instantiate.
			if (ctor == null)
				System.out.println("Warning: "+ getErrMsg());
		}
		
		public Object instantiate() throws Exception{
			if (ctor  == null) throw new NoSuchMethodException(getErrMsg());
			Object obj = ctor.newInstance();
			return obj;
		}
		
		protected String getErrMsg() {
			// {0} becomes the class name, e.g. "No default constructor found for class com.x.Foo"
			// followed by the hint line.
			String msg = MessageFormat.format( ERR_MSG_TEMPLATE, clazz.getName());
			return msg;
		}
	}
	

}
