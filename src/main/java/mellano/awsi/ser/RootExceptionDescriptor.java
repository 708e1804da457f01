/*
 * Builds Axis type descriptions for exceptions so that properties of one configured root exception
 * class can be read through a separate mapper class. The constructor resolves the root exception's
 * TypeDesc, then scans the mapper's public methods and turns each valid accessor into a read-only
 * descriptor keyed by property name. getWrappedDesc then combines the root TypeDesc and those
 * descriptors with a concrete exception type's own TypeDesc. In the merged result, mapped
 * accessors replace root properties of the same name. A thread-local lets code on the same thread
 * share one instance through setCurrent and getCurrent.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.ExceptionDescriptor;
import mellano.awsi.generator.annotations.ExceptionMapper;
import mellano.awsi.generator.annotations.PropertyAccessor;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.axis.description.FieldDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.cache.MethodCache;

/**
 *  This class is responsible for creating and holding Exception Type Description [TypeDesc];
 * this type description accounts and uses information from user specified Exception and
 * ExceptionMapper JB [or annotated] classes. The getWrappedDesc method creates type
 * descriptions for concrete exception types on base of the root one.
 */

public class RootExceptionDescriptor {
  /**
   * Holds one descriptor per thread; getCurrent returns null on a thread where setCurrent was
   * never called or was given null.
   */
  protected static ThreadLocal<RootExceptionDescriptor> descrs=new ThreadLocal<RootExceptionDescriptor>();

  public static RootExceptionDescriptor getCurrent() {
    RootExceptionDescriptor descr=(RootExceptionDescriptor)descrs.get();
    return descr;
  }

  public static void setCurrent(RootExceptionDescriptor rootExceptionDescriptor) {
    descrs.set(rootExceptionDescriptor);
  }

  protected ExceptionDescriptor exceptionDescriptor=null;
  protected TypeDesc rootExTypeDesc=null;
  /**
   * Filled once while the constructor runs and then handed by reference to every wrapper built by
   * getWrappedDesc, so all wrappers see the same mappings.
   */
  protected Map<String,BeanPropertyDescriptor> mappedDescriptors=new HashMap<String,BeanPropertyDescriptor>();
  /**
   * When null, logMessage prints nothing, so every warning from the mapping scan is dropped.
   */
  protected PrintStream problemsLog=null;

  /**
   *  Creates new RootException descriptor for supplied ExceptionDescriptor,
   * without logging of problems.
   */
  public RootExceptionDescriptor(ExceptionDescriptor exceptionDescriptor) throws Exception {
    this(exceptionDescriptor,null);
	}

  /**
   *  Creates new RootException descriptor for supplied ExceptionDescriptor and
   * writes some information messages, warnings and even problems into supplied [and
   * not null] print stream.
   */
  public RootExceptionDescriptor(ExceptionDescriptor exceptionDescriptor,PrintStream problemsLog) throws Exception {
    super();
    this.problemsLog=problemsLog;

    this.exceptionDescriptor=exceptionDescriptor;

    // Loading runs inside the constructor, so a mapper without a public no-arg constructor or a
    // failing introspection surfaces here as the declared Exception, before any wrapper exists.
    rootExTypeDesc=loadRootTypeDesc(exceptionDescriptor);

	  this.exceptionDescriptor=exceptionDescriptor;
  }

  /**
   *  Creates new type description for supplied type on base of already constructed
   * root type descriptor.
   */
  public TypeDesc getWrappedDesc(Class wrappedType) {
    // Each call builds a new wrapper, but the root descriptor and the mapping map inside it are
    // the shared instance fields.
    return  new RootedExceptionTypeDesc(wrappedType,rootExTypeDesc,mappedDescriptors);
  }

  protected TypeDesc loadRootTypeDesc(ExceptionDescriptor exceptionDescriptor) throws Exception {
    if (exceptionDescriptor==null) {
      throw new IllegalArgumentException("exceptionDescriptor can't be null");
    }

    Class rootException=exceptionDescriptor.getRootExceptionCls();

    // The root descriptor is resolved even when no mapper is configured; then the mapping map
    // simply stays empty.
    TypeDesc rootDesc=findTypeDescFor(rootException);
    Class mapper=exceptionDescriptor.getRootMapperCls();

    if (mapper!=null) {
      BeanPropertyDescriptor[] mappings=loadMapper(exceptionDescriptor);

      // A null array is treated as empty; put by name overwrites, although loadMapper already
      // returns at most one descriptor per name.
      int len=(mappings==null)?0:mappings.length;
      for (int i=0;i<len;i++) {
        BeanPropertyDescriptor mapping=mappings[i];

        mappedDescriptors.put(mapping.getName(),mapping);
      }
    }
    return rootDesc;
  }

  /**
   * Looks up a static no-arg getTypeDesc method on the type through Axis's MethodCache and invokes
   * it with a null receiver. Any throwable is swallowed, and a null result is handled the same
   * way. In both cases a fresh AWSITypeDesc for the type is used instead, so this method never
   * fails and never returns null.
   */
  protected static TypeDesc findTypeDescFor(Class type) {
    TypeDesc desc=null;

    MethodCache cache=MethodCache.getInstance();
    try {
      Method getTypeDescM=cache.getMethod(type,"getTypeDesc",new Class[0]);

      desc=(TypeDesc)getTypeDescM.invoke(null);
    } catch (Throwable th) {
		}
    if (desc==null) {
			desc=new AWSITypeDesc(type);
		}
    return desc;
  }

/** investigates supplied Mapper class and all properties of supplied ExceptionClass,
      attempts to map these properties against either JB methods of the former, or 
    annotated class has annotated methods accessing properties of the latter,
      returns the list of BeanProperty descriptors accessing target exception as directly
    as possible
    */
  protected BeanPropertyDescriptor[] loadMapper(ExceptionDescriptor exceptionDescriptor) throws Exception {
    Class rootExceptionClass=exceptionDescriptor.getRootExceptionCls();
    Class mapperClass=exceptionDescriptor.getRootMapperCls();

    // This returns an empty array when either class is absent. loadRootTypeDesc only calls this
    // method when the mapper class is non-null.
    if ((rootExceptionClass==null)||(mapperClass==null)) {
      return new BeanPropertyDescriptor[0];
    }
    // verify we can create mapper instance:
    mapperClass.getConstructor();// this code will throw an exception if there is no default public mapper constructor

    // The presence of the ExceptionMapper annotation selects the scan mode. Annotated mappers
    // contribute only methods marked with PropertyAccessor; plain mappers contribute get/is
    // methods. A targetException that differs from the root class is only logged, and mapping
    // continues.
    ExceptionMapper mapper=(ExceptionMapper)mapperClass.getAnnotation(ExceptionMapper.class);
    {// confirm mapper target [in case mapper is annotated]:
      if (mapper!=null) {
        Class targetException=mapper.targetException();

        if ((targetException!=null)&&(!targetException.equals(rootExceptionClass))) {
          // log!!! target exception does not match the one we work with now:
          logMessage("Mapper target exception: "+targetException.getName()+" is not equal to specified root Exception: "+rootExceptionClass);
        }
      }
    }
    // prepare list of properties to map, introspect root
    // exception class to get it:
    List standardFields=Arrays.asList(new String[]{"cause","localizedMessage","message","stackTrace"});

    // Object is the stop class, so "class" is not listed. Throwable's standard properties are then
    // dropped. Each remaining name acts as a checklist entry: it is removed when a mapper method
    // claims it, and whatever is left is logged as unmapped.
    PropertyDescriptor[] exPDs=Introspector.getBeanInfo(rootExceptionClass,Object.class).getPropertyDescriptors();

    Map<String,PropertyDescriptor> exPDsMap=new HashMap<String,PropertyDescriptor>();
    for (int i=0;i<exPDs.length;i++) {
      PropertyDescriptor exPD=exPDs[i];
      String name=exPD.getName();

      if (!standardFields.contains(name)) {
        exPDsMap.put(name,exPD);
      }
    }
    // A single mapper instance is created and shared as the invocation target of every descriptor
    // built in this scan.
    Object mapperInstance=mapperClass.newInstance();
    Map<String,BeanPropertyDescriptor> mapperBPDs=new HashMap<String,BeanPropertyDescriptor>();
    // getMethods also returns inherited public methods, including Object's. Those are rejected
    // later by verifySignature rather than here.
    Method[] methods=mapperClass.getMethods();

    int len=(methods==null)?0:methods.length;
    for (int i=0;i<len;i++) {
      Method method=methods[i];
      BeanPropertyDescriptor bpd=(mapper!=null)?loadAnnotatedMapperBeanPropertyDescriptor(method,mapperInstance): loadJBMapperBeanPropertyDescriptor(method,mapperInstance);

      if (bpd!=null) {
        String name=bpd.getName();
        // A duplicate name is only logged. The later put replaces the earlier descriptor, so the
        // winner depends on the order getMethods returns, which is unspecified.
        if (mapperBPDs.containsKey(name)) {
          // log: one property is already mapped!
          logMessage("Method "+method.getName()+" registered as a accessor of property "+name+" which already handled");
        }
        // A name the exception does not have is logged but still registered. Such a mapping only
        // shows up if the root TypeDesc exposes a property of that name.
        Object val=exPDsMap.remove(name);
        if (val==null) {
          // log: trying to map to property not present on class under mapping!
          logMessage("Method "+method.getName()+" registered as a accessor of property "+name+" which does not appear on target Exception class "+rootExceptionClass.getName());
        }
        mapperBPDs.put(name,bpd);
      }
    }
    Iterator iterator=exPDsMap.keySet().iterator();

    while (iterator.hasNext()) {
      String s=(String)iterator.next();
      logMessage("JB property "+s+" of root exception "+rootExceptionClass.getName()+" is left unmapped");
    }
    // The order follows HashMap iteration, so callers must not rely on it.
    BeanPropertyDescriptor[] bpds=(BeanPropertyDescriptor[])mapperBPDs.values().toArray(new BeanPropertyDescriptor[0]);
    return bpds;
  }

  /**
   *  Tries to extract target property name from supplied method annotation;
   * returns null if annotation is missing property name or method has illegal signature.
   */
  protected BeanPropertyDescriptor loadAnnotatedMapperBeanPropertyDescriptor(Method method, Object target) throws Exception {
    // A null, non-public or unannotated method is skipped silently; only a blank propertyName
    // produces a log line.
    if (method==null) {
      return null;
    }
    int modifier=method.getModifiers();
    if (!Modifier.isPublic(modifier)) {
      return null;
    }
    PropertyAccessor accessor=method.getAnnotation(PropertyAccessor.class);
    if (accessor==null) {
      return null;
    }
    String propName=accessor.propertyName();
    if ((propName==null)||(propName.trim().equals(""))) {
      logMessage("Property name is missing for method: "+method.getName());
      return null;
    }

    //verify signature:
    BeanPropertyDescriptor bpd=(verifySignature(method,propName))? new MapperAccessedBeanPropertyDescriptor(propName,method,target):null;
    return bpd;
  }

  /**
   * Tries to extract target property name from supplied method as per available
   * Java Beans get/is convention;
   * returns null if method has illegal signature.
   */
  protected BeanPropertyDescriptor loadJBMapperBeanPropertyDescriptor(Method method, Object target) throws Exception {

    if (method==null) {
      return null;
    }
    int modifier=method.getModifiers();
    if (!Modifier.isPublic(modifier)) {
      return null;
    }
    String methodName=method.getName();

    // Only the bare prefix is rejected; the character after it is not checked for case. For
    // example, getErrorCode gives errorCode and isFatal gives fatal.
    if (((!methodName.startsWith("is"))&&(!methodName.startsWith("get")))||methodName.equals("is")||methodName.equals("get")) {
      return null;
    }
    String propName=(methodName.startsWith("is"))? methodName.substring(2,3).toLowerCase()+methodName.substring(3): methodName.substring(3,4).toLowerCase()+methodName.substring(4);
    // The name is derived before the signature is checked. So an ordinary no-arg getter on the
    // mapper, such as getName(), is logged as having the wrong argument count and rejected. In
    // this mode every accessor must take the exception as its single argument, as in
    // getCode(MyException ex).
    BeanPropertyDescriptor bpd=(verifySignature(method,propName))? new MapperAccessedBeanPropertyDescriptor(propName,method,target):null;

    return bpd;
  }

  /**
   *  Checks that supplied method is a proper accessor for supplied
   * mapped property name.
   */
  protected boolean verifySignature(Method method,String propertyName) {
    // A method is accepted only if all of these hold: it is not declared by Object, it has a
    // non-void return type, and it has exactly one parameter whose type is Throwable or a subclass
    // of it.
    if (method==null) {
      return false;
    }
    if (method.getDeclaringClass().equals(Object.class)) {
      return false;
    }
    Class retType=method.getReturnType();
    if (void.class.equals(retType)||Void.class.equals(retType)) {
      // log:
      logMessage("Unexpected void return type for "+method.getName()+", accessed property: "+propertyName);
      return false;
    }
    Class[] args=method.getParameterTypes();
    if (args.length!=1) {
      // log:
      logMessage("Unexpected arguments number for method "+method.getName()+", accessed property: "+propertyName);
      return false;
    }
    if (!Throwable.class.isAssignableFrom(args[0])) {
      // log:
      logMessage("Unexpected argument type: "+args[0].getCanonicalName()+" for method "+method.getName()+", accessed property: "+propertyName);
      return false;
    }
    return true;
  }

  protected void logMessage(String s) {
    if (problemsLog!=null) {
      // Messages are prefixed with two spaces and the runtime simple class name, so output from a
      // subclass names that subclass.
      problemsLog.println("  "+this.getClass().getSimpleName()+" : "+s);
    }
  }

/**
 *  This simplified TypeDesc implementation delegates most of
 * its functionality to the main member and redefines getPropertyDescriptors so
 * it returns descriptors from both members merging them in due order.
 */
  static protected class RootedExceptionTypeDesc extends TypeDesc {
    /**
     * main_type is the concrete exception's own descriptor, found the same way as the root one.
     * Most calls delegate to it alone, while field and name lookups fall back to root_type when
     * main_type returns null.
     */
    protected TypeDesc main_type=null;
    protected TypeDesc   root_type=null;
    protected Map<String,BeanPropertyDescriptor> mappedDescriptors=null;

    public RootedExceptionTypeDesc(Class excType,TypeDesc root_type,Map<String,BeanPropertyDescriptor> mappedDescriptors) {
      super(excType);

      main_type=findTypeDescFor(excType);
      this.root_type=root_type;
      this.mappedDescriptors=mappedDescriptors;
    }

    public org.apache.axis.utils.BeanPropertyDescriptor getAnyDesc() {
      return main_type.getAnyDesc();
    }

    public FieldDesc[] getFields() {
      return main_type.getFields();
    }

    public FieldDesc[] getFields(boolean searchParents) {
      return main_type.getFields(searchParents);
    }

    /**
     * Field changes go to main_type rather than to this wrapper's inherited state, so they are
     * visible to anyone else holding that descriptor.
     */
    public void setFields(FieldDesc[] ff) {
      main_type.setFields(ff);
    }

    public void addFieldDesc(FieldDesc field) {
      main_type.addFieldDesc(field);
    }

    public javax.xml.namespace.QName getXmlType() {
      return main_type.getXmlType();
    }

    public void setXmlType(javax.xml.namespace.QName givenXmlType) {
      main_type.setXmlType(givenXmlType);
    }

    public org.apache.axis.utils.BeanPropertyDescriptor getAnyContentDescriptor() {
      return main_type.getAnyContentDescriptor();
    }

    @Override
    public javax.xml.namespace.QName getElementNameForField(String fieldName) {
      // The concrete type answers first; root_type is consulted only when that lookup returns
      // null.
      javax.xml.namespace.QName name=main_type.getElementNameForField(fieldName);

      if ((name==null)&&(root_type!=null)) {
        name=root_type.getElementNameForField(fieldName);
      }
      return name;
    }

    @Override
    public javax.xml.namespace.QName getAttributeNameForField(String fieldName) {
      javax.xml.namespace.QName name=main_type.getAttributeNameForField(fieldName);

      if ((name==null)&&(root_type!=null)) {
        name=root_type.getAttributeNameForField(fieldName);
      }
      return name;
    }

    @Override
    public String getFieldNameForElement(javax.xml.namespace.QName qname,boolean ignoreNS) {
      String name=main_type.getFieldNameForElement(qname,ignoreNS);

      if ((name==null)&&(root_type!=null)) {
        name=root_type.getFieldNameForElement(qname,ignoreNS);
      }
      return name;
    }

    @Override
    public String getFieldNameForAttribute(javax.xml.namespace.QName qname) {
      String name=main_type.getFieldNameForAttribute(qname);

      if ((name==null)&&(root_type!=null)) {
        name=root_type.getFieldNameForAttribute(qname);
      }
      return name;
    }

    @Override
    public FieldDesc getFieldByName(String name) {
      FieldDesc desc=main_type.getFieldByName(name);

      if ((desc==null)&&(root_type!=null)) {
        desc=root_type.getFieldByName(name);
      }
      return desc;
    }

    @Override
    public boolean hasAttributes() {
      // Attributes exist if either descriptor reports any.
      return main_type.hasAttributes()||((root_type!=null)&&(root_type.hasAttributes()));
    }

    @Override
    public org.apache.axis.utils.BeanPropertyDescriptor[] getPropertyDescriptors() {
      // Root properties come first, each swapped for the mapper descriptor of the same name if one
      // exists. Then come main properties whose names were not seen yet. For example, root {code,
      // message}, mapped {code} and main {code, detail} give [mapped code, message, detail]. A
      // mapped name that root_type does not list is never emitted.
      org.apache.axis.utils.BeanPropertyDescriptor[] roots=(root_type==null)? new BeanPropertyDescriptor[0]:root_type.getPropertyDescriptors();
      org.apache.axis.utils.BeanPropertyDescriptor[] mains=(main_type==null)?new BeanPropertyDescriptor[0]:main_type.getPropertyDescriptors();
      ArrayList list=new ArrayList();
      Set addednames=new HashSet();

      for (int i=0;i<roots.length;i++) {
        BeanPropertyDescriptor rootPD=roots[i];
        String name=rootPD.getName();

        if ((mappedDescriptors!=null)&&(mappedDescriptors.containsKey(name))) {
          rootPD=(BeanPropertyDescriptor)mappedDescriptors.get(name);
        }
        list.add(rootPD);
        addednames.add(name);
      }
      for (int i=0;i<mains.length;i++) {
        BeanPropertyDescriptor mainPD=mains[i];

        if (!addednames.contains(mainPD.getName())) {
          list.add(mainPD);

          addednames.add(mainPD.getName());
        }
      }
      BeanPropertyDescriptor[] result=new BeanPropertyDescriptor[list.size()];

      list.toArray(result);
      return result;
    }

    @Override
    public Map getPropertyDescriptorMap() {
      // The map is rebuilt on every call from the merged array, so it always matches
      // getPropertyDescriptors; a repeated name keeps its last descriptor.
      Map res=new HashMap();
      org.apache.axis.utils.BeanPropertyDescriptor[] resultArr=getPropertyDescriptors();

      for (int i=0;i<resultArr.length;i++) {
        BeanPropertyDescriptor beanPropertyDescriptor=resultArr[i];

        res.put(beanPropertyDescriptor.getName(),beanPropertyDescriptor);
      }
      return res;
    }
  }

/** 
  *  Implementation of the BeanPropertyDescriptor that accesses property of
    * root exception using mapper class.
    */
  static protected class MapperAccessedBeanPropertyDescriptor extends BeanPropertyDescriptor {
    protected String name;
    /**
     * target is the object the accessor is invoked on, normally the shared mapper instance.
     * accessor takes the exception being serialized as its single argument.
     */
    protected Object target=null;
    protected Method accessor=null;

    public MapperAccessedBeanPropertyDescriptor(String name,Method accessor) throws Exception {
      // The target is created from the accessor's declaring class, which may be a superclass of
      // the mapper rather than the mapper itself.
      this(name,accessor,accessor.getDeclaringClass());
    }

    public MapperAccessedBeanPropertyDescriptor(String name,Method accessor,Class targetClass) throws Exception {
      super();
      if (name==null) {
        throw new IllegalArgumentException("name can't be null");
      }
      if (accessor==null) {
        throw new IllegalArgumentException("accessor can't be null");
      }
      this.name=name;
      this.accessor=accessor;
      // newInstance needs an accessible no-arg constructor; its failure propagates out of the
      // constructor.
      target=targetClass.newInstance();
    }

    public MapperAccessedBeanPropertyDescriptor(String name,Method accessor,Object target) throws Exception {
      super();
      if (name==null) {
        throw new IllegalArgumentException("name can't be null");
      }
      if (accessor==null) {
        throw new IllegalArgumentException("accessor can't be null");
      }
      this.name=name;
      this.accessor=accessor;
      // target is not checked for null. A null target only works when the accessor is static,
      // because Method.invoke needs a receiver for instance methods.
      this.target=target;
    }

    public java.lang.String getName() {
      return name;
    }

    public java.lang.Class getType() {
      // The reported type is the mapper method's return type, not the type of the exception's own
      // property.
      return accessor.getReturnType();
    }

    public java.lang.Class getActualType() {
      return getType();
    }

    /**
     * These descriptors are read-only and non-indexed. Write and indexed calls throw
     * UnsupportedOperationException, so they only serve serialization.
     */
    public boolean isReadable() {
      return true;
    }

    public boolean isWriteable() {
      return false;
    }

    public boolean isIndexed() {
      return false;
    }

    public Object get(Object obj) throws InvocationTargetException, IllegalAccessException {
      // obj is the exception instance and is passed as the accessor's argument. Anything the
      // mapper throws comes back wrapped in InvocationTargetException.
      return accessor.invoke(target,obj);
    }

    public Object get(Object obj,int i) throws InvocationTargetException, IllegalAccessException {
      throw new UnsupportedOperationException("indexed access to: "+accessor.getName());
    }

    public void set(Object obj,Object newValue) throws InvocationTargetException, IllegalAccessException {
      throw new UnsupportedOperationException("write access to: "+accessor.getName());
    }

    public void set(Object obj,int i,Object newValue) throws InvocationTargetException, IllegalAccessException {
      throw new UnsupportedOperationException("write indexed access to: "+accessor.getName());
    }

  }
}
