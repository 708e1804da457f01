/*
 * Builds descriptions of web-service client classes and of the argument types that appear in their
 * method signatures. getFullDescription gets classes from a directory of compiled classes or from
 * a jar; for anything else it runs WSDL2Java on the WSDL into a temporary directory, compiles the
 * output and loads it. It then pairs each Axis Stub subclass with a Service subclass that has
 * methods returning the stub's first interface, and with a WSProxy class that wraps it, if one
 * exists. parseProxyClass walks public instance methods and hands each parameter type to
 * _parseArgumentClass. That method picks a description kind by recursion: simple values backed by
 * an instantiator, arrays, holders, abstract types, enumerations of static constants, or compound
 * beans. A per-thread map of the types being expanded turns recursive references into cycle links.
 */
package mellano.awsi.tools.wsdl;

import mellano.awsi.common.WSProxy;
import mellano.awsi.generator.toJava.Wsdl2Java;
import mellano.awsi.tools.wsdl.arguments.AbstractArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.ArrayArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.BaseArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.ComplexArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.CycleGraphArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.EnumerationArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.HolderArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.LinkedListArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.SelfDescribing;
import mellano.awsi.tools.wsdl.arguments.SimpleArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.ValueTypeArgumentDescription;
import mellano.awsi.util.DirUtils;
import mellano.awsi.util.ReverseSearchOrderLoader;
import mellano.awsi.util.memfs.FS;
import mellano.awsi.util.memfs.MemfsInstaller;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.rpc.holders.Holder;

import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.BeanUtils;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.utils.bytecode.ParamNameExtractor;

/**
 * A class used to extract proxy descriptions (including methods and arguments) from generated proxy files.
 * Also used to provide parsing for the arguments.
 * Each proxy or argument description contains a java.lang.reflect.Method reference for get/set pairs.
 * Several types used in proxies have the special insructions how to generate values for console generator, and
 * how to convert their string representations from text into java objects.
 * These special types are the instances of mellano.awsi.tools.wsdl.Instantiator
 * which are used by this class to create special description entries - see mellano.awsi.tools.wsdl.arguments
 */
public class ClassParser {
    /**
     * Name of a static final boolean field.  If this field is defined in some artifact class and its value is set to true,
     * then console generator will not generate a null values for this artifact
     */
    public static final String STATIC_NON_NILLABLE_CLASS_BOOLEAN_FIELD_NAME = "noNillableAllowed";
	/**
	 * Default for preferExistingClasses; since it is a mutable static, a change affects only
	 * parsers built afterwards through constructors that don't take the flag.
	 */
	public static boolean DEFAULT_PREFER_EXISTING_CLASSES = false;
	
	/**
	 * Temporary directory given to the constructor; the constructor rejects null.
	 */
	protected File basedir = null;
	/**
	 * Maps a Class to the Instantiator that turns console text into a value of that class; the
	 * constructor fills it with primitives, their wrappers, String, BigInteger and BigDecimal.
	 */
	protected Map instantiators = new HashMap();
	/**
	 * When true, loadClassesFromDir uses a plain URLClassLoader, which asks its parent first, so
	 * classes the parent can already load win over freshly generated ones; when false it uses
	 * ReverseSearchOrderLoader.
	 */
	protected boolean preferExistingClasses = DEFAULT_PREFER_EXISTING_CLASSES;
	/**
	 * Relative directory, ending in a slash, used as the target of copied files and as the path of
	 * the loader URL; its length drives the class-name arithmetic in loadClassesFromDir.
	 */
	protected String CP_VIRT_DIR = "classparser"+"/";
	/**
	 * Per-thread HashMap from ComplexKey to the description under construction; an entry exists
	 * only while that type's properties are being parsed, so finding a key again means a recursive
	 * reference.
	 */
	protected ThreadLocal typesStack = new ThreadLocal();
	/**
	 * Depth limit for _parseArgumentClass; zero or negative means no limit, while with a positive
	 * value deeper types yield null and are left out of their parent.
	 */
	protected int maxDepth = -1;
	
	/**
	 * Base for nullable types, whose descriptions become BaseArgumentDescription.
	 */
	protected abstract class NillableInstantiator implements Instantiator {
		public boolean isNullAllowed() {return true;}
	}
	
	/**
	 * Base for primitive types, which can't hold null; these map to ValueTypeArgumentDescription.
	 */
	protected abstract class MandatoryInstantiator implements Instantiator {
		public boolean isNullAllowed() {return false;}
	}
	
	/**
	 * Uses the JVM temporary directory given by the java.io.tmpdir property.
	 */
	public ClassParser() throws IllegalArgumentException {this(new File(System.getProperty("java.io.tmpdir")),DEFAULT_PREFER_EXISTING_CLASSES);}
	public ClassParser(File tmpdir) throws IllegalArgumentException {this(tmpdir,DEFAULT_PREFER_EXISTING_CLASSES);}
	public ClassParser(File tmpdir, boolean preferExistingClasses) throws IllegalArgumentException {this(tmpdir,preferExistingClasses,-1);}
	/**
	 * maxDepth and the flag are stored before the null check, but a null tmpdir still aborts
	 * construction with IllegalArgumentException.
	 */
	public ClassParser(File tmpdir, boolean preferExistingClasses, int maxDepth) throws IllegalArgumentException {
		this.maxDepth = maxDepth;
		this.preferExistingClasses = preferExistingClasses;
		if ( tmpdir == null ) throw new IllegalArgumentException("tmpdir can't be null");
		this.basedir = tmpdir;
		// Integer.decode accepts decimal, 0x or # hex and leading-zero octal; masking with 0xff
		// and casting keeps the low byte, so "255" becomes -1 and "256" becomes 0 instead of
		// failing.
		instantiators.put(byte.class, new MandatoryInstantiator(){public Object instantiate(String data) throws Exception {return new Byte((byte)(0xff & Integer.decode(data).intValue()));}});
		instantiators.put(Byte.class, new NillableInstantiator(){public Object instantiate(String data) throws Exception {return data==null?null:new Byte((byte)(0xff & Integer.decode(data).intValue()));}});
		// Same masking for shorts: "65535" becomes -1.
		instantiators.put(short.class, new MandatoryInstantiator(){public Object instantiate(String data) throws Exception {return new Short((short)(0xffff & Integer.decode(data).intValue()));}});
		instantiators.put(Short.class, new NillableInstantiator(){public Object instantiate(String data) throws Exception {return data==null?null:new Short((short)(0xffff & Integer.decode(data).intValue()));}});
		// Mandatory instantiators do no null check, so null text makes the decode call throw.
		instantiators.put(int.class, new MandatoryInstantiator(){public Object instantiate(String data) throws Exception {return Integer.decode(data);}});
		instantiators.put(Integer.class, new NillableInstantiator(){public Object instantiate(String data) throws Exception {return data==null?null:Integer.decode(data);}});
		instantiators.put(long.class, new MandatoryInstantiator(){public Object instantiate(String data) throws Exception {return Long.decode(data);}});
		instantiators.put(Long.class, new NillableInstantiator(){public Object instantiate(String data) throws Exception {return data==null?null:Long.decode(data);}});
		instantiators.put(float.class, new MandatoryInstantiator(){public Object instantiate(String data) throws Exception {return Float.valueOf(data);}});
		instantiators.put(Float.class, new NillableInstantiator(){public Object instantiate(String data) throws Exception {return data==null?null:Float.valueOf(data);}});
		instantiators.put(double.class, new MandatoryInstantiator(){public Object instantiate(String data) throws Exception {return Double.valueOf(data);}});
		instantiators.put(Double.class, new NillableInstantiator(){public Object instantiate(String data) throws Exception {return data==null?null:Double.valueOf(data);}});
		// Any text other than "true" in any letter case, null included, yields false, so this
		// never fails.
		instantiators.put(boolean.class, new MandatoryInstantiator(){public Object instantiate(String data) throws Exception {return Boolean.valueOf(data);}});
		instantiators.put(Boolean.class, new NillableInstantiator(){public Object instantiate(String data) throws Exception {return data==null?null:Boolean.valueOf(data);}});
		// Only the first character is kept, so "abc" gives 'a'.
		instantiators.put(char.class, new MandatoryInstantiator(){public Object instantiate(String data) throws Exception {return new Character(data.charAt(0));}});
		instantiators.put(Character.class, new NillableInstantiator(){public Object instantiate(String data) throws Exception {return data==null?null:new Character(data.charAt(0));}});
		// Text passes through unchanged, null included.
		instantiators.put(String.class, new NillableInstantiator(){public Object instantiate(String data) throws Exception {return data;}});
		// BigInteger is parsed through Long.parseLong, so only whole numbers within the long range are accepted;
		// a value such as "1.5" throws NumberFormatException.
		instantiators.put(BigInteger.class, new NillableInstantiator(){public Object instantiate(String data) throws Exception {return data==null?null:BigInteger.valueOf(Long.parseLong(data));}});
		// BigDecimal accepts fractions and exponents, for example "1.5E3".
		instantiators.put(BigDecimal.class, new NillableInstantiator(){public Object instantiate(String data) throws Exception {return data==null?null:new BigDecimal(data);}});
	}
	
	/**
	 * Uses the file part of the URL as a directory of classes, as a .jar, or else as a WSDL to
	 * generate and compile, and then builds one description per Stub subclass. Throws when no Stub
	 * is found, or when the locator search finds no method returning the stub's first interface.
	 */
	public ProxyClassDescription[] getFullDescription(URL wsdl) throws Exception {
		File wsdlF = new File(wsdl.getFile());
		Class[] generatedClasses = null;
		if ( wsdlF.isDirectory() ) {
			generatedClasses = loadClassesFromDir(wsdlF);
		} else if ( wsdlF.getName().toLowerCase().endsWith(".jar")) {
			generatedClasses = loadClassesFromJar(wsdlF);
		} else {
			generatedClasses = loadWSDLclasses(wsdl);
		}
		if ( generatedClasses == null ) return null;
		ArrayList proxysList = new ArrayList();
		boolean proxyFound = false;
		boolean wsProxyFound = false;
		boolean locatorFound = false;
		ArrayList wsproxyList = new ArrayList();
		ArrayList locatorsList = new ArrayList();
		for ( int i = 0; i < generatedClasses.length; i++ ) {
			Class generatedClass = generatedClasses[i];
			// The tests are exclusive and run in this order, so a class that is both a Stub and a
			// WSProxy counts only as a stub.
			if ( Stub.class.isAssignableFrom(generatedClass) ) {
				proxysList.add(generatedClass);
				proxyFound = true;
			} else if ( WSProxy.class.isAssignableFrom(generatedClass) ) {
				wsproxyList.add(generatedClass);
				wsProxyFound = true;
			} else if ( Service.class.isAssignableFrom(generatedClass) ) {
				locatorsList.add(generatedClass);
				locatorFound = true;
			}
		}
		if ( !proxyFound ) throw new Exception("no stub class found in "+wsdl);
		if ( !wsProxyFound ) wsproxyList.add(null);
		if ( !locatorFound ) locatorsList.add(null);
		ProxyClassDescription[] descrs = new ProxyClassDescription[proxysList.size()];
		int idx = 0;
		Iterator proxysIterator = proxysList.iterator();
		while ( proxysIterator.hasNext() ) {
			Class proxyClass = (Class)proxysIterator.next();
			Class locatorClass = null;
			Class wsProxyClass = null;
			// Only the first interface the stub implements is taken as the service interface that
			// locator accessors must return.
			Class serviceInferface = proxyClass.getInterfaces()[0];
			ArrayList accesors = new ArrayList();
			Method defAddressAccessor = null;
			// Locators are tried in order, and the search stops at the first one that declares at
			// least one accessor; locatorClass keeps that class. The default address getter is any
			// no-argument String method named get...Address; when several match, the later one in
			// getDeclaredMethods order wins.
			for ( int i = 0; i < locatorsList.size() && accesors.isEmpty(); i++ ) {
				locatorClass = (Class)locatorsList.get(i);
				Method[] methods = locatorClass.getDeclaredMethods();
				int methlen = methods == null ? 0 : methods.length;
				for ( int j = 0; j < methlen; j++ ) {
					Class retType = methods[j].getReturnType();
					if ( retType.equals(serviceInferface) ) {
						accesors.add(methods[j]);
					} else {
						String methname = methods[j].getName();
						Class[] args = methods[j].getParameterTypes();
						int argc = args == null ? 0 : args.length;
						if ( argc == 0 && String.class.equals(retType) && methname.startsWith("get") && methname.endsWith("Address") )
							defAddressAccessor = methods[j];
					}
				}
			}
			if ( accesors.isEmpty() ) throw new Exception("locator for "+proxyClass+" not found");
			// A WSProxy matches when its inner proxy class has the same name as the stub, so Class
			// objects from different loaders still pair up. The match is removed from the list so
			// that it can't pair with a later stub.
			for ( int i = 0; wsProxyClass == null && i < wsproxyList.size(); i++ ) {
				Class clazz = (Class)wsproxyList.get(i);
				Class proxyType = clazz != null ? WSProxy.getInnerProxy(clazz) : null;
				if ( proxyType != null && proxyType.getName().equals(proxyClass.getName()) ) {
					wsProxyClass = clazz;
					wsproxyList.remove(i);
				}
			}
			// The stub, and its WSProxy when one was found, are fully described; the locator keeps
			// only its accessor methods, with no argument parsing.
			ProxyClassDescription descr = parseProxyClass(proxyClass);
			descr.locator = new LocatorClassDescription();
			descr.locator.clazz = locatorClass;
			descr.locator.defaultAddressAccessor = defAddressAccessor;
			int methodscount = accesors.size();
			descr.locator.methods = new MethodDescription[methodscount];
			for ( int j = 0; j < methodscount; j++ ) {
				Method method = (Method)accesors.get(j);
				descr.locator.methods[j] = new MethodDescription();
				descr.locator.methods[j].method = method;
			}
			descr.wsProxy = wsProxyClass == null ? null : parseProxyClass(wsProxyClass);
			descrs[idx++] = descr;
		}
		return descrs;
	}
	
	/**
	 * Describes each public non-static method declared directly in the class; inherited methods
	 * aren't included. Parameter names come from debug info when it is present, and missing names
	 * become arg_1, arg_2 and so on, so (int, String) compiled without debug info gets arg_1 and
	 * arg_2.
	 */
	public ProxyClassDescription parseProxyClass(Class clazz) throws Exception {
		ProxyClassDescription cldescr = new ProxyClassDescription();
		cldescr.clazz = clazz;
		Method[] methods = clazz.getDeclaredMethods();
		int len = methods == null ? 0 : methods.length;
		List methodsList = new ArrayList();
		for ( int i = 0; i < len; i++ ) {
			Method method = methods[i];
			int modifyer = method.getModifiers();
			if ( Modifier.isStatic(modifyer) ) continue; //ignore static methods
			if ( !Modifier.isPublic(modifyer) ) continue; //ignore non public methods
			MethodDescription mdescr = new MethodDescription();
			mdescr.method = method;
			Class[] arguments = method.getParameterTypes();
			int argc = arguments == null ? 0 : arguments.length;
			mdescr.arguments = new ArgumentDescription[argc];
			String[] names = ParamNameExtractor.getParameterNamesFromDebugInfo(method);
			if ( names == null ) names = new String[argc];
			for ( int k = 0; k < argc; k++ ) if ( names[k] == null ) names[k] = "arg"+"_"+(k+1);
			for ( int j = 0; j < argc; j++ ) {
				Class argCL = arguments[j];
				mdescr.arguments[j] = parseArgumentClass(argCL, names[j]);
			}
			methodsList.add(mdescr);
		}
		cldescr.methods = new MethodDescription[methodsList.size()];
		methodsList.toArray(cldescr.methods);
		return cldescr;
	}

	/**
	 * Tells whether SelfDescribing logic is enabled.
	 * @return currently true
	 */
	protected boolean selfDescriptionEnabled() {
		return true;
	}

	/**
	 * forwards a parseArgumentClass(clazz, true, name) which means that for types which implements SelfDescribing interface their own getArgumentDescription() will be used
	 * @param clazz the examined class
	 * @param name the name of argument
	 * @return description for the examined class
	 * @throws Exception if some error appears during the parsing.
	 */
	public ArgumentDescription parseArgumentClass(Class clazz, String name) throws Exception {return parseArgumentClass(clazz,true,name);}

	/**
	 * Uses a reflection API to describe the component of proxy class - types and subtypes which appears in generated method signatures
	 * @param clazz the parsed class
	 * @param useSelfDescription if false, then for every SelfDescribing class its SelfDescription will not be used, and instead we will build generic descriptions on a base of runtime API (uses BeanInfo/PropertyDescriptors etc). So, our own special descriptions will be used only for the unknown or special classes (like Calendar and other known standard classes). If true then for SelfDescribing classes their own description also will be used.
	 * @param name the name of the argument
	 * @return description for the containing class
	 * @throws Exception if an error occurs
	 * @see mellano.awsi.tools.wsdl.arguments.SelfDescribing
	 */
	public ArgumentDescription parseArgumentClass(Class clazz, boolean useSelfDescription, String name) throws Exception {
		// Recursion starts at depth 0 with the parser's configured maxDepth.
		return _parseArgumentClass(clazz,useSelfDescription,name,maxDepth,0);
	}

	/*
	 * Uses the autodetection of cyclides elements - if the Description for the same class is parsed in parent context, then CycleGraphArgumentDescription is used
	 */
	private ArgumentDescription _parseArgumentClass(Class clazz, boolean useSelfDescription, String name, int maxDepth, int currentDepth) throws Exception {
		// With maxDepth 2, depths 0, 1 and 2 are described, and a property at depth 3 returns null
		// so its parent omits it.
		if ( maxDepth > 0 && currentDepth > maxDepth ) return null;

		// The map is created on first use in each thread; because it lives in a ThreadLocal,
		// recursion state never crosses threads.
		HashMap localTypesStack = (HashMap)typesStack.get();
		if ( localTypesStack == null ) {
			synchronized(this) {
				if ( localTypesStack == null ) typesStack.set(localTypesStack = new HashMap());
			}
		}

		// The key includes the self-description flag, so one class parsed with and without
		// self-description is tracked separately.
		ComplexKey key = new ComplexKey(clazz,useSelfDescription);
		ArgumentDescription cachedDescr = (ArgumentDescription)localTypesStack.get(key);
		// A hit means this type is an ancestor in the current parse, so a link to the ancestor's
		// description is returned instead of recursing forever. If A has a property of type B and
		// B has a property of type A, parsing A gives B an inner A that is such a link.
		if ( cachedDescr != null ) {
			ArgumentDescription refdesc = new CycleGraphArgumentDescription(cachedDescr); // in case of complex classes which are already was parsed on current stack use this artificial type with link to original
			refdesc.setName(name);
			refdesc.setMaidenName(name);
			return refdesc;
		}

		// base marks where bean introspection stops: Object, or the self-describing ancestor when
		// the description method is inherited.
		Class base = Object.class;
		ArgumentDescription basedescr = null;
		// Walks up from clazz itself to the nearest class that declares getArgumentDescription,
		// then invokes it statically with a null target.
		if ( SelfDescribing.class.isAssignableFrom(clazz) ) {
			Method getDescriptionM = null;
			Class selfD = clazz;
			while ( getDescriptionM == null && selfD != Object.class ) {
				try {
					getDescriptionM = selfD.getDeclaredMethod("getArgumentDescription");
				} catch ( Throwable th ) {
					getDescriptionM = null;
					selfD = selfD.getSuperclass();
				}
			}
			// The self description is used when self-description is enabled or when it comes from
			// a superclass; in the superclass case it becomes the container whose components are
			// merged in later.
			if ( useSelfDescription || selfD != clazz ) basedescr = (ArgumentDescription)getDescriptionM.invoke(null);
			if ( basedescr != null ) {
				basedescr.setName(name);
				basedescr.setMaidenName(name);
			}
			// Three outcomes. If clazz declares the method and self-description is off, it is
			// parsed generically down to Object. If it declares it and self-description is on,
			// that description is returned as is. If the method is inherited, introspection stops
			// at that ancestor.
			if ( !useSelfDescription && selfD == clazz ) base = Object.class; else if ( selfD == clazz ) return basedescr; else base = selfD;
		}
		ArgumentDescription descr = null;
		// Lookup is by exact class, so a subclass of a registered type does not match.
		Instantiator instantiator = (Instantiator)instantiators.get(clazz);
		if ( instantiator != null ) {
			// Both description kinds are handled as SimpleArgumentDescription so that they receive
			// the instantiator.
			if ( instantiator.isNullAllowed() ) descr = new BaseArgumentDescription();
			else descr = new ValueTypeArgumentDescription();
			((SimpleArgumentDescription)descr).setInstantiator(instantiator);
		} else if ( clazz.isArray() ) {
			ArrayArgumentDescription arrdescr = new ArrayArgumentDescription();
			descr = arrdescr;
			// All dimensions are unwrapped down to the innermost type, so int[][] gives dimension
			// 2 and type int. The entry is parsed at the same depth, so array nesting doesn't
			// count toward maxDepth, and an entry cut off by depth adds no element.
			int arrayDepth = 0;
			Class arrayType = null;
			arrayType = clazz;
			while ( arrayType.isArray() ) {
				arrayType = arrayType.getComponentType();
				arrayDepth++;
			}
			arrdescr.setArrayDimension(arrayDepth);
			arrdescr.setArrayType(arrayType);
			ArgumentDescription d = _parseArgumentClass(arrayType,true,name+"_"+"entry",maxDepth,currentDepth);
			if ( d != null ) {
				arrdescr.setEntryDescription(d);
				arrdescr.addArrayElement();
			}
		} else if ( clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers()) ) {
			// Interfaces and abstract classes get a description with no components; this test
			// comes before the Holder test, so a holder interface is treated as abstract.
			descr = new AbstractArgumentDescription();
		} else if ( Holder.class.isAssignableFrom(clazz) ) {
			HolderArgumentDescription had = new HolderArgumentDescription();
			descr = had;
			// The held value type comes from Axis's holder inspection and is parsed one level
			// deeper, with the suffix _value.
			Class valCL = JavaUtils.getHolderValueType(clazz);
			ArgumentDescription d = _parseArgumentClass(valCL,true,name+"_"+"value",maxDepth,currentDepth+1);
			if ( d != null ) had.setHeldType(d);
		} else if ( clazz == Calendar.class ) {
			EnumerationArgumentDescription calendescr = new EnumerationArgumentDescription();
			descr = calendescr;
			descr.setter= null;
			String fixedname = clazz.getName()+"."+"getInstance()";
			Object fixedval = Calendar.getInstance();
			calendescr.addFixedEntry(fixedname,fixedval);
		} else if ( clazz == base ) {
			// Only Object itself reaches this branch, because whenever base was set to an ancestor
			// it differs from clazz.
			descr = new AbstractArgumentDescription();
		} else {
			// A self description inherited from a superclass is reused as the container; otherwise
			// a compound description is made.
			descr = basedescr != null ? basedescr : (Modifier.isAbstract(clazz.getModifiers()) ? new AbstractArgumentDescription() : new CompoundArgumentDescription());
			// Decorated before recursion, so a cycle link made while parsing properties points at
			// a description that already carries its class and name.
			decorateAttributes(descr, clazz, name);

			// Registered as in progress before any property is parsed and removed in finally, so
			// the entry lasts exactly as long as this type is being expanded; two sibling
			// properties of the same type are therefore parsed separately, not linked.
			if (!localTypesStack.containsKey(key)) {
				localTypesStack.put(key,descr);
			}

			try {
			BeanInfo beanInfo_all = null;
			// Properties of the whole hierarchy, used to recognise inherited ones below.
			beanInfo_all = Introspector.getBeanInfo(clazz);
			PropertyDescriptor[] jbprops_all = beanInfo_all.getPropertyDescriptors();
			HashMap allJbpropsMap = new HashMap();
			int alljbpropslen = jbprops_all == null ? 0 : jbprops_all.length;
			for ( int i = 0; i < alljbpropslen; i++ ) {
				PropertyDescriptor jbprop = jbprops_all[i];
				allJbpropsMap.put(jbprop.getName(), jbprop);
			}

			BeanInfo beanInfo = null;
			// Introspector requires the stop class to be a supertype, so base is set to null when
			// it isn't one or when it differs in kind (class against interface); Introspector then
			// covers the full hierarchy.
			if ( base != null
				&& (
					!base.isAssignableFrom(clazz)
					||
					clazz.isInterface() != base.isInterface()
				)
			) {
				base = null;
			}
			beanInfo = Introspector.getBeanInfo(clazz,base);
			PropertyDescriptor[] jbprops = beanInfo.getPropertyDescriptors();
			HashMap jbpropsMap = new HashMap();
			int jbpropslen = jbprops == null ? 0 : jbprops.length;
			for ( int i = 0; i < jbpropslen; i++ ) {
				PropertyDescriptor jbprop = jbprops[i];
				jbpropsMap.put(jbprop.getName(), jbprop);
			}
			// Axis's BeanUtils supplies the candidate properties, and each one is matched by name
			// against the two Introspector maps.
			BeanPropertyDescriptor[] props = BeanUtils.getPd(clazz);
			List attrsList = new ArrayList();
			int setlen = props == null ? 0 : props.length;
			for ( int j = 0; j < setlen; j++ ) {
				// The getClass() property is skipped.
				if ( "class".equals(props[j].getName()) && props[j].getType() == Class.class ) continue;
				PropertyDescriptor pd = (PropertyDescriptor)jbpropsMap.get(props[j].getName());
				PropertyDescriptor basepd = (PropertyDescriptor)allJbpropsMap.get(props[j].getName());
				// skip properties inherited from the base class and those having only one of getter/setter
				if (
					pd == null && basepd != null
					||
					pd != null
					&&
					(pd.getReadMethod() == null) != (pd.getWriteMethod() == null)
				) {
					continue;
				}
				Class propClass = null;
				// For an indexed property the reported type is the element type, so a zero-length
				// array is made just to get the array class; an indexed int property becomes int[]
				// and is parsed as an array.
				if ( props[j].isIndexed() ) {
					Class entryCL = propClass = props[j].getType();
					Object o = Array.newInstance(entryCL,0);
					propClass =  o.getClass();
				} else propClass = props[j].getType();
				if ( clazz == Date.class && "time".equals(props[j].getName()) ) continue;
				ArgumentDescription attr = null;
				if ( propClass.equals(clazz) ) { // is it the case of property which have the same type as its container? If so then it should be a LinkedList form direct parsing
					attr = new LinkedListArgumentDescription();
					attr.setArgumentClass(propClass);
				} else attr = _parseArgumentClass(propClass,true,props[j].getName(),maxDepth,currentDepth+1);
				// Properties cut off by maxDepth come back null and are left out. Accessors come
				// from the Introspector descriptor, so a property known only to BeanUtils gets
				// none.
				if ( attr != null ) {
					if ( pd != null ) {
						attr.setSetter(pd.getWriteMethod());
						attr.setGetter(pd.getReadMethod());
						if ( attr instanceof ArrayArgumentDescription && pd instanceof IndexedPropertyDescriptor ) {
							((ArrayArgumentDescription)attr).setIndexedGetter(((IndexedPropertyDescriptor)pd).getIndexedReadMethod());
							((ArrayArgumentDescription)attr).setIndexedSetter(((IndexedPropertyDescriptor)pd).getIndexedWriteMethod());
						}
					}
					attrsList.add(attr);
				}
			}
			// When no own properties remain and there is no complex parent description, the public
			// static fields of the class's own type become fixed choices: a class Color with
			// constants RED and GREEN gives entries with full names such as com.x.Color.RED. With
			// no such field, the result is an empty compound.
			if ( attrsList.size() <= 0 && !(basedescr instanceof ComplexArgumentDescription) ) {// no attributes: describe as enumeration of public static constants
				descr = new EnumerationArgumentDescription();
				Field[] fields = clazz.getDeclaredFields();
				boolean constValuesFound = false;
				int len = fields == null ? 0 : fields.length;
				for ( int j = 0; j < len && descr instanceof EnumerationArgumentDescription; j++ ) {
					Field f = fields[j];
					int modifier = f.getModifiers();
					if ( !Modifier.isStatic(modifier) || !Modifier.isPublic(modifier) ) continue;
					if ( !clazz.equals(f.getType()) ) continue;
					// A failed read is treated as fatal and rethrown as an Error that carries only
					// the message.
					f.setAccessible(true);
					try {
						String fixedname = clazz.getName()+"."+f.getName();
						Object fixedval = f.get(null);
						((EnumerationArgumentDescription)descr).addFixedEntry(fixedname,fixedval);
						constValuesFound = true;
					} catch (Throwable th) {
						System.out.println("unexpected fail: ");
						th.printStackTrace();
						throw new Error(th.getMessage());
					}
				}
				if ( !constValuesFound ) descr = new CompoundArgumentDescription();
			} else {
				// Components of the self-described parent are inserted at the front in their
				// order, followed by this class's own properties.
				if ( basedescr != null ) {
					ComplexArgumentDescription parent = (ComplexArgumentDescription)basedescr;
					ArgumentDescription[] paretnArgs = parent.getComponents();
					int paretnArgslen = paretnArgs == null ? 0 : paretnArgs.length;
					for ( int i = 0; i < paretnArgslen; i++ ) {
						ArgumentDescription paretnArg = paretnArgs[i];
						attrsList.add(i, paretnArg);
					}
				}
				ArgumentDescription[] descrs = new ArgumentDescription[attrsList.size()];
				attrsList.toArray(descrs);
				((CompoundArgumentDescription)descr).setComponents(descrs);
			}

			} finally {
			// The key is removed even when parsing throws, so the next call from the same thread
			// doesn't see this type as still in progress.
			localTypesStack.remove(key);
			}
		}
		// Every path that reaches this point is decorated again, which also gives a description
		// replaced by the enumeration branch its class and name.
		decorateAttributes(descr, clazz, name);
	    return descr;
	}

	/**
	 * Sets the class and both names; nillable is forced off only when the class carries the
	 * noNillableAllowed flag, and is otherwise left as it was.
	 */
	protected void decorateAttributes(ArgumentDescription descr, Class clazz, String name) {
	    descr.setArgumentClass(clazz);
	    descr.setName(name);
	    descr.setMaidenName(name);

		boolean nillProhibited = isNillibilityProxibitedFor(clazz);
		if ( nillProhibited )
			descr.setNillable(false);
	}

	/**
	 * Map key that pairs a class with the self-description flag; equality and hash cover both
	 * fields, and a null class is allowed.
	 */
	protected static class ComplexKey {
		protected Class clazz;
		protected boolean selfDescr;

		public ComplexKey() {
		}
		
		public ComplexKey(Class clazz, boolean selfDescr) {
			this.clazz = clazz;
			this.selfDescr = selfDescr;
		}
		
		
		public boolean equals(Object o) {
			if ( this == o ) return true;
			if ( o == null || getClass() != o.getClass() ) return false;
			final ComplexKey that = (ComplexKey) o;
			if ( selfDescr != that.selfDescr ) return false;
			if ( clazz != null ? !clazz.equals(that.clazz) : that.clazz != null ) return false;
			return true;
		}
		
		public int hashCode() {
			int result = clazz != null ? clazz.hashCode() : 0;
			// Keys for one class with opposite flags always hash exactly one apart.
			result = 31 * result + (selfDescr ? 1 : 0);
			return result;
		}
	}
	
	protected static class ComplexEntry {
		protected int depth;
		protected ArgumentDescription description;
	}
	
	/**
	 * Creates the output directory if it is missing and throws IOException if the path still isn't
	 * a directory; the generation result is reported as a boolean instead of thrown.
	 */
	public boolean runWSDL2J(String wsdl, File to) throws Exception {
		if( !to.exists()) to.mkdirs();
		if ( !to.isDirectory() ) throw new IOException("defined output is not a directory: "+to);
		PrivilegedExceptionAction parsing = createParsingAction(wsdl, to);
		return runParsingAction(parsing);
	}
	
	protected PrivilegedExceptionAction createParsingAction(String wsdl, File to) throws Exception {
		final String wsdl_f = wsdl;
		// The canonical path is resolved now, so a relative output path resolves against the
		// current directory at this moment.
		final String to_f = to.getCanonicalPath();
		PrivilegedExceptionAction parsing = new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				Wsdl2Java.run(null,wsdl_f,to_f,new String[0],false);
				return null;
			}
		};
		return parsing;
	}
	
	/**
	 * Runs the action under a temporary security manager that permits everything except exit, with
	 * stdout and stderr both captured in one buffer. An exit attempt becomes a SecurityException
	 * and its first status is recorded, and any other throwable counts as status 1. A nonzero
	 * status prints the captured output and returns false; a normal return or exit(0) returns
	 * true.
	 */
	protected boolean runParsingAction(PrivilegedExceptionAction parsing) throws Exception {
		SecurityManager oldSecMng = System.getSecurityManager();
		class StatefullSecurityManager extends SecurityManager {
			protected boolean exitCalled = false;
			protected boolean firstExitAttempt = true;
			protected int exitStatus = 0;
			public void checkPermission(Permission perm) {
				//nothing required
			}
			/**
			 * Only the first status is kept, so a later exit during unwinding can't overwrite it.
			 */
			public void checkExit(int status) {
				exitCalled = true;
				if ( firstExitAttempt ) {
					exitStatus = status;
					firstExitAttempt = false;
				}
				// Throwing here stops the exit, so the JVM keeps running.
				throw new SecurityException();
			}
		};
		StatefullSecurityManager sm = new StatefullSecurityManager();
		// The manager and the redirected streams are JVM-wide until they are restored below.
		System.setSecurityManager(sm);
		PrintStream out = System.out;
		PrintStream err = System.err;
		java.io.ByteArrayOutputStream storedbuff = new java.io.ByteArrayOutputStream();
		PrintStream storedouts = new PrintStream(storedbuff);
		System.setOut(storedouts);
		System.setErr(storedouts);
		try {
			AccessController.doPrivileged(parsing);
		} catch (SecurityException se) {
			//thrown by checkExit when the tool tries to exit; the status is kept in sm
		} catch (Throwable ex) {
			sm.exitStatus = 1;
			System.out.println("WSDL2Java invocation failed: ");
			ex.printStackTrace();
		} finally {
			// Restoring works because the permissive checkPermission allows the setSecurityManager
			// permission check.
			System.setSecurityManager(oldSecMng);
		}
		// Flushed and restored after the manager; captured output is shown only when the run
		// failed.
		System.err.flush();
		System.out.flush();
		System.setErr(err);
		System.setOut(out);
		if ( sm.exitStatus != 0 ) {
			storedouts.flush();
			System.out.println("Exception fired: ");
			System.out.println(storedbuff.toString());
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Generates sources into a fresh temporary directory and compiles them in place; a generation
	 * or compilation failure removes the directory and throws.
	 */
	protected Class[] loadWSDLclasses(URL wsdl) throws Exception {
		File tmpDir = DirUtils.getTmpDir(null,"AwsiClassParser"+"_");
		String _wsdl = wsdl.toExternalForm();
		boolean isgenerated = runWSDL2J(_wsdl, tmpDir);
		if ( !isgenerated ) {
			DirUtils.rm(tmpDir);
			throw new Exception("Generation failed");
		}
		boolean iscompiled = DirUtils.compile(tmpDir,tmpDir);
		if ( !iscompiled ) {
			DirUtils.rm(tmpDir);
			throw new Exception("Compilation failed");
		}
		// The directory is deleted only after loading, because loading reads the generated files.
		Class[] classes = loadClassesFromDir(tmpDir);
		DirUtils.rm(tmpDir);
		return classes;
	}
	
	/**
	 * The keep call runs for each top-level entry of baseDir, once with a pattern for names ending
	 * in .class and once for .java; only the files returned for the .class pattern are turned into
	 * class names and loaded through a loader on the CP_VIRT_DIR URL.
	 */
	protected Class[] loadClassesFromDir(File baseDir) throws Exception {
		File tgt = new File((File)null,CP_VIRT_DIR);
		ArrayList copiedAL = new ArrayList();
		File[] newdirs = baseDir.listFiles();
		int newdirslen = newdirs == null ? 0 : newdirs.length;
		MemfsInstaller.install();
		for ( int i = 0; i < newdirslen; i++ ) {
			File newdir = newdirs[i];
			File[] files = FS.keep(newdir, tgt,".*"+"\\"+"."+"class");
			FS.keep(newdir, tgt,".*"+"\\"+"."+"java");
			int len = files == null ? 0 : files.length;
			for ( int j = 0; j < len; j++ )copiedAL.add(files[j]);
		}
		ClassLoader parent = ClassUtils.getDefaultClassLoader();
		URL[] generated = new URL[] {new URL(FS.protocol+":"+"/"+CP_VIRT_DIR)};
		URLClassLoader ucl = preferExistingClasses ? new URLClassLoader(generated,parent) : new ReverseSearchOrderLoader(generated,parent);
		// A set, so a class reached twice is listed once.
		Set allclasses = new HashSet();
		File[] copiedFiles = new File[copiedAL.size()];
		copiedAL.toArray(copiedFiles);
		int copiedFileslen = copiedFiles == null ? 0 : copiedFiles.length;
		for ( int i = 0; i < copiedFileslen; i++ ) {
			File clFile = copiedFiles[i];
			// The substring drops CP_VIRT_DIR's length plus one character and the six-character
			// .class suffix, so the path must have exactly one extra leading character:
			// /classparser/com/x/Foo.class becomes .classparser.com.x.Foo.class and then
			// com.x.Foo.
			String clN = clFile.getPath().replace(File.separatorChar,'.').replace('/','.');
			clN = clN.substring(CP_VIRT_DIR.length()+1,clN.length()-(".class").length());
			Class cl = ucl.loadClass(clN);
			allclasses.add(cl);
		}
		Class[] clArr = new Class[allclasses.size()];
		allclasses.toArray(clArr);
		return clArr;
	}
	
	/**
	 * The loader is built on the URL of the first file returned for the jar, and class names come
	 * from the jar's own entries, so com/x/Foo.class becomes com.x.Foo. Unlike loadClassesFromDir,
	 * this ignores preferExistingClasses.
	 */
	protected Class[] loadClassesFromJar(File jarFile) throws Exception {
		MemfsInstaller.install();
		File tgt = new File((File)null,CP_VIRT_DIR);
		File[] files = FS.keep(jarFile, tgt);
		URL url = new URL(FS.protocol+":"+"/"+CP_VIRT_DIR+"/"+files[0].getName());
		ClassLoader parent = ClassUtils.getDefaultClassLoader();
		URLClassLoader ucl = new ReverseSearchOrderLoader(new URL[]{url},parent);
		ArrayList classesList = new ArrayList();
		JarFile jar = new JarFile(jarFile);
		try {
		for ( Enumeration en = jar.entries(); en.hasMoreElements(); ) {
			JarEntry entry = (JarEntry)en.nextElement();
			String name = entry.getName();
			if ( name.endsWith(".class") ) {
				String className = name.substring(0,name.length()-(".class").length()).replace('/','.');
				Class clazz = ucl.loadClass(className);
				classesList.add(clazz);
			}
		}
		} finally {
		// The jar is closed even when a class fails to load.
		jar.close();
		}
		Class[] classes = new Class[classesList.size()];
		classesList.toArray(classes);
		return classes;
	}
	
	/**
	 * True only when the class itself declares a static final boolean or Boolean field
	 * noNillableAllowed set to true; getDeclaredField doesn't see inherited fields, another type
	 * is reported and ignored, and a missing field leaves false.
	 */
	protected boolean isNillibilityProxibitedFor(Class clazz) {
		boolean res = false;
		try {
			Field f = clazz.getDeclaredField(STATIC_NON_NILLABLE_CLASS_BOOLEAN_FIELD_NAME);
			int modifiers = f.getModifiers();
			if ( Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) ) {
				Class type = f.getType();
				if ( type != boolean.class && type != Boolean.class ) {
					System.out.println("awsi"+"."+"console"+"."+"ClassParser"+":>"+">"+" Ignored unexpected (not boolean) type "+type.getName()+" of special field "+"noNillableAllowed"+" in class "+clazz.getName());
				} else {
					f.setAccessible(true);
					Boolean val = (Boolean)f.get(null);
					// A null Boolean counts as false.
					if ( val != null ) res = val.booleanValue();
				}
			}
		} catch (Throwable th) {
			//missing or inaccessible field: nil values stay allowed
		}
		return res;
	}
}
