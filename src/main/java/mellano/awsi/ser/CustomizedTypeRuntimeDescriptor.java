/*
 * Builds a runtime view of a customizable bean class by merging JavaBean introspection of the
 * class, the properties of its nearest customized ancestor (or its plain superclass chain), and a
 * CustomizedTypeDescriptor taken from a WSDescriptor or from a "<class>_Helper" owner.
 * Construction loads properties first, then a constructor invoker, then an optional post-load
 * invoker, each stored in its own field. Callers then use getBeanPropertyDescriptors for
 * name-keyed accessors, newInstance to build an object through a resolved constructor or factory
 * method, and postLoad to run a hook that may replace the built object. Every internal map is a
 * LinkedHashMap when the descriptor asks to keep sequence, otherwise a HashMap.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.ConstructorDescriptor;
import mellano.awsi.generator.CustomizedFieldDescriptor;
import mellano.awsi.generator.CustomizedTypeDescriptor;
import mellano.awsi.generator.CustomizedTypeUtil;
import mellano.awsi.generator.SignatureDescriptor;
import mellano.awsi.generator.WSDescriptor;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.BeanUtils;
import org.apache.axis.utils.ClassUtils;

/**
 * In-time customized type descriptor Compiles information from runtime and
 * <code>CustomizedTypeDescriptor</code>. Can access properties only
 */
public class CustomizedTypeRuntimeDescriptor {

	/**
	 * Reference name given to the extra leading constructor argument that carries the enclosing
	 * instance of a non-static inner class.
	 */
	public static final String ENCOSER_REFNAME = "ref:encloser";

	/**
	 * Javabean property descriptor combined from user-defined and inherited
	 * entities
	 */
	protected static class BeanPropEntry {
		/**
		 * Null for a property that was not customized; such an entry is exposed exactly as its
		 * JavaBean accessor.
		 */
		protected CustomizedFieldDescriptor fieldDescriptor = null;
		/**
		 * The accessor actually used to read or write the value: a JavaBean, field-based or
		 * method-accessed descriptor.
		 */
		protected BeanPropertyDescriptor beanPropertyDescriptor = null;
	}

	/** customized class */
	protected Class customizedClass = null;
	/** customization descriptor */
	protected CustomizedTypeDescriptor customizedTypeGenerationDescriptor = null;
	/** private copy of generation time information */
	protected BeanPropEntry[] beansProps = new BeanPropEntry[0];
	/** pre-compiled constructor descriptor */
	protected ConstructorRuntimeDescriptor constructorRuntimeDescriptor = null;
	/** pre-compiled post-load method */
	protected MethodAccessedPropertyDescriptor postLoadRuntimeDescriptor = null;
	/** parent descriptor - not the generic wsdescriptor but wsdescriptor for specific WS */
	protected WSDescriptor wsDescriptor = null;

	/**
	 * Main factory method
	 * 
	 * @param customizedClass
	 *            class in bean mapping
	 * @param wsDescriptor
	 *            customization information
	 * @return build object descriptor
	 * @throws Exception
	 *             if runtime information made it not possible to use
	 */
	public static CustomizedTypeRuntimeDescriptor create(Class customizedClass,
			WSDescriptor wsDescriptor) throws Exception {
		if (customizedClass == null) {
			throw new IllegalArgumentException("customizedClass shouldn't be null");
		}
		CustomizedTypeDescriptor custDescr = null;
		// With a WSDescriptor the customization must exist there; without one it comes from the
		// helper class, and any failure to load, instantiate or cast the helper propagates as an
		// exception.
		if (wsDescriptor != null) {
			custDescr = CustomizedTypeUtil.findDescriptor(customizedClass, wsDescriptor);
			if (custDescr == null) {
				throw new IllegalArgumentException(
						"Can't find customization descriptor for: "
								+ customizedClass.getName());
			}
		} else {
			// For a class com.x.Order the helper looked up is com.x.Order_Helper.
			String helperClassName = customizedClass.getName() + "_Helper";
			Class helperclazz = ClassUtils.forName(helperClassName);
			CustomizedTypeDescriptorOwner descowner = (CustomizedTypeDescriptorOwner)helperclazz.newInstance();
			custDescr = descowner.getDescriptor();
		}
		CustomizedTypeRuntimeDescriptor runtimeDesc = new CustomizedTypeRuntimeDescriptor(
				customizedClass, custDescr, wsDescriptor);
		return runtimeDesc;
	}

	/**
	 * The class comes from the descriptor itself and no WSDescriptor is kept, so ancestors are
	 * resolved through their "_Helper" classes.
	 */
	public static CustomizedTypeRuntimeDescriptor create(CustomizedTypeDescriptor custDescr) throws Exception {

			CustomizedTypeRuntimeDescriptor  runtimeDesc = new CustomizedTypeRuntimeDescriptor(custDescr);
		
		return runtimeDesc;
	}
	
	/**
	 * Constructor for alternate generation and runtime mode
	 * 
	 * @param genDescriptor
	 *            provides customization information
	 * @throws Excpetion
	 *             when runtime type does not allow for an automapping
	 */
	protected CustomizedTypeRuntimeDescriptor(CustomizedTypeDescriptor genDescriptor) throws Exception {
		
		// genDescriptor is dereferenced here, so a null argument fails with NullPointerException
		// before the other constructor's null check runs.
		this(genDescriptor.getCustomizedClass(),genDescriptor,null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param customizedClass
	 *            base static mapping
	 * @param genDescriptor
	 *            provides customization information
	 * @throws Excpetion
	 *             when runtime type does not allow for an automapping
	 */
	protected CustomizedTypeRuntimeDescriptor(Class customizedClass,
			CustomizedTypeDescriptor genDescriptor, WSDescriptor wsDescriptor)
			throws Exception {
		if (genDescriptor == null) {
			throw new IllegalArgumentException("CustomizedTypeDescriptor can't be null");
		}
		this.customizedClass = customizedClass;
		if (customizedClass == null) {
			customizedClass = genDescriptor.getCustomizedClass();
		}
		if (customizedClass == null) {
			throw new IllegalArgumentException("Customized class can't be null");
		}
		customizedTypeGenerationDescriptor = genDescriptor;
		this.wsDescriptor = wsDescriptor;

		// Properties are loaded first, then the constructor and post-load invokers; a failure in
		// any step aborts construction with its exception.
		loadProperties(customizedTypeGenerationDescriptor, wsDescriptor);
		loadConstructor(customizedTypeGenerationDescriptor);
		loadPostLoad(customizedTypeGenerationDescriptor);
	}

	/**
	 * Returns a shallow copy: callers may reorder or replace slots of the array, but the
	 * BeanPropEntry objects are shared with this descriptor.
	 */
	protected BeanPropEntry[] getBeanPropEntries() {
		BeanPropEntry[] res = beansProps == null ? new BeanPropEntry[0] : (BeanPropEntry[])beansProps.clone();
		return res;
	}
	
	/**
	 * bean descriptors
	 * 
	 * @return descriptors
	 */
	public Map<String, BeanPropertyDescriptor> getBeanPropertyDescriptors() {
		int customizedBeansLen = beansProps == null ? 0 : beansProps.length;
		Map<String, BeanPropertyDescriptor> descriptors = getMapImplBeanProperty(customizedBeansLen);
		for (int i = 0; i < customizedBeansLen; i++) {
			BeanPropEntry entry = beansProps[i];

			BeanPropertyDescriptor descr = null;
			// Customized entries are wrapped under the customized name; their read and write flags
			// are overridden only when the customization sets them, a null flag keeps the
			// wrapper's own default.
			if (entry.fieldDescriptor != null) {
				// customized field descriptor
				CustomizedPropertyDescriptor custDesc = new CustomizedPropertyDescriptor(
						entry.fieldDescriptor.getFieldName(),
						entry.beanPropertyDescriptor);
				// Each wrapper gets the map still being filled, so once the loop ends every
				// wrapper can look up any property of this type by name.
				custDesc.setPropertyDescriptors(descriptors);
				if (entry.fieldDescriptor.isReadAllowed() != null) {
					custDesc.setCanRead(entry.fieldDescriptor.isReadAllowed());
				}
				if (entry.fieldDescriptor.isWriteAllowed() != null) {
					custDesc.setCanWrite(entry.fieldDescriptor.isWriteAllowed());
				}

				descr = custDesc;
			} else {
				// do not customize this field descriptor
				descr = entry.beanPropertyDescriptor;
			}
			// Keys come from the exposed descriptor's name; a later entry with the same name
			// replaces an earlier one.
			descriptors.put(descr.getName(), descr);
		}
		// Returns a detached copy, so a caller removing entries, as
		// getLocalBeanPropertyDescriptors does, leaves the map held by the wrappers intact.
		return getMapImplBeanProperty(descriptors);
	}

	/**
	 * Local properties are all properties minus the inherited ones; the inherited set is rebuilt
	 * here, which constructs the ancestor descriptors again, and both the inherited key and any
	 * customized field name of the entry are removed.
	 */
	public BeanPropertyDescriptor[] getLocalBeanPropertyDescriptors() throws Exception {
		Map<String, BeanPropertyDescriptor> all = getBeanPropertyDescriptors();
		Map<String, BeanPropEntry> inherited = loadInheritedJavaBeanProperties(
				customizedClass, wsDescriptor);
		Iterator<Map.Entry<String, BeanPropEntry>> iterator = inherited.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, BeanPropEntry> entry = iterator.next();
			String name = entry.getKey();
			all.remove(name);
			BeanPropEntry bpEntry = entry.getValue();
			if(bpEntry!=null && bpEntry.fieldDescriptor!=null && bpEntry.fieldDescriptor.getFieldName() != null){
				all.remove(bpEntry.fieldDescriptor.getFieldName());
			}
		}
		BeanPropertyDescriptor[] res = all.values().toArray(new BeanPropertyDescriptor[0]);
		return res;
	}
	
	/**
	 * Instantiator, involves all accessors, modifiers and logic
	 * 
	 * @param values
	 *            descriptor to use
	 * @return instnaciated object, built with no deserialization in
	 *         consideration
	 * @throws Exception
	 *             if invocations failed
	 */
	public Object newInstance(Map<String, BeanPropertyDescriptor> values)
			throws Exception {

		// A forbidden constructor leaves the invoker null, so instantiation is refused with
		// IllegalAccessException.
		if (constructorRuntimeDescriptor == null) {
			throw new IllegalAccessException("Instantiation of class "
					+ customizedTypeGenerationDescriptor.getCustomizedClass()
							.getName() + " is forbidden.");
		}

		// Works on a clone so the values map attached below belongs to this call's copy and not to
		// the stored invoker.
		ConstructorRuntimeDescriptor desc = (ConstructorRuntimeDescriptor) constructorRuntimeDescriptor
				.clone();

		desc.setPropertyDescriptors(values);

		// No target object exists yet; the invoker resolves its arguments from values and calls
		// the constructor or factory method.
		Object newinst = desc.get(null);

		// A factory returning an object that is not an instance of the customized class fails here
		// with ClassCastException.
		return customizedClass.cast(newinst); // may never responsible for third
		// party mocking

	}

	/**
	 * Manubulation of fully loaded object
	 * 
	 * @param object
	 *            deserialized object
	 * @param values
	 *            absent in the context of ART serialization gateway, not
	 *            relevant in the invocation. may be used for debugging for now.
	 * @return processed object
	 * @throws Exception
	 *             if invocation fails
	 */
	public Object postLoad(Object object,
			Map<String, BeanPropertyDescriptor> values) throws Exception {
		Object result = object;
		if (postLoadRuntimeDescriptor != null) {
			// A non-null values map is used directly, so the caller's map gains the "ref:this"
			// entry; a null map is replaced by an empty one.
			Map<String, BeanPropertyDescriptor> propPDs = (values != null ? values : getMapImplBeanProperty());

			// Exposes the loaded object as a read-only pseudo property named "ref:this" so
			// post-load method arguments can reference it.
			LazyBeanPD thisPD = new LazyBeanPD(null) {
				@Override
				public boolean isProxifiedDescriptorWriteable() {
					return false;
				}
			};
			thisPD.set(null, object);
			propPDs.put("ref:this", thisPD);

			MethodAccessedPropertyDescriptor desc = (MethodAccessedPropertyDescriptor) postLoadRuntimeDescriptor
					.clone();

			desc.setPropertyDescriptors(propPDs);

			Object postLoadValue = desc.get(object);

			// A null result, as reflection yields for a void method, or the same instance keeps
			// the original object; any other returned object replaces it.
			if (postLoadValue != null && postLoadValue != object) {
				result = postLoadValue;
			}
		}

		return result;
	}

	/**
	 * Deserialized type accessor
	 * 
	 * @return customized type
	 */
	public Class getCustomizedClass() {
		return customizedClass;
	}

	/**
	 * Instantiation accessor
	 * 
	 * @return true if class uses default constructor during
	 *         deserialization
	 */
	public boolean isConstructionDelayed() {
		// Throws NullPointerException when construction is forbidden, so check
		// isConstructionAllowed first.
		return constructorRuntimeDescriptor.isDefault();
	}

	/**
	 * Instantiation accessor
	 * 
	 * @return false if class can't be properly instantiated
	 */
	public boolean isConstructionAllowed() {
		return constructorRuntimeDescriptor != null;
	}
	
	/**
	 * Constructor accessor
	 * 
	 * @return true if class if non-default constructor is used in serialization
	 */
	public boolean isConstructionCustomized() {
		// False for a subclass described through an ancestor's descriptor, since loadConstructor
		// ignores the ancestor's constructor signature in that case.
		return customizedClass == customizedTypeGenerationDescriptor.getCustomizedClass()
				&& customizedTypeGenerationDescriptor.getCtorDescriptor() != null;
	}

	/**
	 * Loads all accessors
	 * 
	 * @param genDescriptor
	 *            customization descriptor
	 * @param wsDescriptor
	 *            web service descriptor
	 * @throws Exception
	 *             on invocations to Class loader
	 */
	protected void loadProperties(CustomizedTypeDescriptor genDescriptor,
			WSDescriptor wsDescriptor) throws Exception {
		// 1 javabean properties
		Map<String, BeanPropertyDescriptor> localJBPropsMap = loadJavaBeanProperties(
				customizedClass, customizedClass.getSuperclass());
		// The introspection stops at the direct superclass, so only properties the Introspector
		// reports for this class itself are in this array.
		BeanPropertyDescriptor[] localJBProps = localJBPropsMap.values().toArray(new BeanPropertyDescriptor[0]);
		// 2 collect from super-types
		Map<String, BeanPropEntry> superProps = loadInheritedJavaBeanProperties(
				customizedClass, wsDescriptor);

		// 3 local propeties customization or creation
		Map<String, BeanPropEntry> customizedLocal = upplyCustomizations(localJBProps,
				superProps, customizedTypeGenerationDescriptor);
		
		// Local entries override inherited entries of the same name; with a LinkedHashMap a
		// replaced key keeps its inherited position and new keys go to the end.
		superProps.putAll(customizedLocal);
		
		beansProps = superProps.values().toArray(new BeanPropEntry[0]);

	}

	/**
	 * Introspector.getBeanInfo(upper, stop) reports only properties from upperBound down to, but
	 * not including, bottomBound; Axis BeanUtils then turns them into BeanPropertyDescriptors for
	 * upperBound.
	 */
	protected Map<String, BeanPropertyDescriptor> loadJavaBeanProperties( Class upperBound, Class bottomBound) throws Exception {

		// 1 javabean properties
		Map<String, BeanPropertyDescriptor> propsMap = getMapImplBeanProperty();
		// process only local customization - start from customized class
		PropertyDescriptor[] pds = Introspector.getBeanInfo( upperBound, bottomBound).getPropertyDescriptors();

		// 1.1 decorated javabean properties
		BeanPropertyDescriptor[] beanDs = BeanUtils.processPropertyDescriptors(pds, upperBound);

		// A null result from processPropertyDescriptors is treated as no properties.
		int beanDsLen = beanDs == null ? 0 : beanDs.length;

		for (int i = 0; i < beanDsLen; i++) {

			BeanPropertyDescriptor beanD = beanDs[i];
			
			// eliminate 'class' property - no way to customize
			if ("class".equals(beanD.getName()) && Class.class == beanD.getType()) {
				//ok to skip - no one is interested
			} else {
				// Keyed by JavaBean name; every property except getClass() is kept.
				propsMap.put(beanD.getName(), beanD);
			}
		}
		return propsMap;
	}

	/**
	 * Collects inherited properties: the nearest superclass with a customization contributes its
	 * fully resolved entries, otherwise the superclass chain up to Object is introspected as plain
	 * JavaBeans.
	 */
	protected Map<String, BeanPropEntry> loadInheritedJavaBeanProperties( Class customizedClass, WSDescriptor wsDescriptor) throws Exception {
		CustomizedTypeRuntimeDescriptor customizedAncestor = null;
		Class superClass = customizedClass.getSuperclass();
		// Recursive, since building the ancestor descriptor loads its own ancestors in turn. A
		// missing helper, a missing descriptor or a null superclass is treated as having no
		// customized ancestor; an invalid ancestor descriptor is reported.
		CustomizedTypeDescriptor ancestorDescr = null;
		try {
			if (wsDescriptor != null) {
				ancestorDescr = CustomizedTypeUtil.findDescriptor(superClass, wsDescriptor);
			} else {
				Class helperclazz = ClassUtils.forName(superClass.getName() + "_Helper");
				ancestorDescr = ((CustomizedTypeDescriptorOwner) helperclazz.newInstance()).getDescriptor();
			}
		} catch (Throwable th) {
		}
		// Building the ancestor runs its own loadProperties, which calls this method for its
		// superclass, so the recursion ends at the first superclass without a customization.
		if (superClass != null && ancestorDescr != null) {
			customizedAncestor = new CustomizedTypeRuntimeDescriptor(superClass, ancestorDescr, wsDescriptor);
		}

		// 2.1 system definitions
		Class stopClass = customizedAncestor == null ? Object.class : customizedAncestor.getCustomizedClass();
			
		// inherited properties
		Map<String, BeanPropEntry> result = getMapImplPropEntry();

		// For C extends B extends A with B customized, the result holds B's entries, which already
		// include what B inherited from A.
		if (customizedAncestor != null) {
			// ensure self consistency
			customizedAncestor.getBeanPropertyDescriptors();
			// 2.2 inherited customized properties
			BeanPropEntry[] superBeansProps = customizedAncestor.getBeanPropEntries();
			int superBeansPropsLen = superBeansProps==null ? 0 : superBeansProps.length;
			
			for (int i = 0; i < superBeansPropsLen; i++) {
				BeanPropEntry superBeanProp = superBeansProps[i];
				// Customized entries are keyed by their customized name, uncustomized ones by
				// their JavaBean name.
				String name = superBeanProp.fieldDescriptor != null
						&& superBeanProp.fieldDescriptor.getFieldName() != null
								? superBeanProp.fieldDescriptor.getFieldName()
								: superBeanProp.beanPropertyDescriptor.getName();
				result.put(name, superBeanProp);
			}
		}

		// When a customized ancestor exists stopClass equals superClass and this block is skipped,
		// because the ancestor's entries already cover the superclass.
		if (stopClass != superClass) {
			// 2.4 immediate superclass' javabean properties
			Map<String, BeanPropertyDescriptor> map = loadJavaBeanProperties( superClass, stopClass);
			Iterator<Map.Entry<String, BeanPropertyDescriptor>> iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, BeanPropertyDescriptor> entry = iterator.next();
				String name = entry.getKey();
				BeanPropertyDescriptor desc = entry.getValue();
				// Plain superclass properties carry no customization and are exposed unchanged.
				BeanPropEntry propEntry = new BeanPropEntry();
				propEntry.beanPropertyDescriptor = desc;
				propEntry.fieldDescriptor = null;
				result.put(name, propEntry);
			}
		}

		return result;
	}

	/**
	 * Returns the entries for properties declared by this class: uncustomized JavaBean properties
	 * where allowed, plus one entry per customization, resolved against local and inherited
	 * properties. With keep-sequence on, customized properties come first in declaration order and
	 * the remaining uncustomized ones follow.
	 */
	protected Map<String, BeanPropEntry> upplyCustomizations(
			BeanPropertyDescriptor[] localJbProps,
			Map<String, BeanPropEntry> superProps,
			CustomizedTypeDescriptor genDescriptor) throws Exception {
		Map<String, BeanPropertyDescriptor> localJbPropsMap = getMapImplBeanProperty();
		// resulting array
		Map<String, BeanPropEntry> props = getMapImplPropEntry();
		Map<String, BeanPropEntry> orderedPropsMap = null;
		if (getKeepSequence()) {
			orderedPropsMap = getMapImplPropEntry();
		}

		// 1 put local non-customized to the output
		int thisJbPropsLen = localJbProps == null ? 0 : localJbProps.length;
		for (int i = 0; i < thisJbPropsLen; i++) {
			BeanPropertyDescriptor thisJbProp = localJbProps[i];
			String name = thisJbProp.getName();
			localJbPropsMap.put(name, thisJbProp);

			// Plain local properties are included when there is no descriptor, the descriptor
			// includes all by default, or the descriptor belongs to another class; otherwise only
			// properties named by customizations appear.
			if (genDescriptor == null
					|| genDescriptor.isDefaultIncludeAll()
					|| genDescriptor.getCustomizedClass() != customizedClass) {
				// this descriptor was not formerly customized
				BeanPropEntry beanPropEntry = new BeanPropEntry();
				beanPropEntry.beanPropertyDescriptor = thisJbProp;
				beanPropEntry.fieldDescriptor = null;

				// register this property
				props.put(name, beanPropEntry);
			}
		}

		// 1 iterate over customizations
		CustomizedFieldDescriptor[] custFields = genDescriptor == null
				|| genDescriptor.getCustomizedClass() != customizedClass
						? new CustomizedFieldDescriptor[0]
						: genDescriptor.getCustomizedFieldDescriptors();
		// Customizations apply only when the descriptor belongs to this exact class; an ancestor's
		// descriptor contributes no customized fields here.
		int custFieldsLen = (custFields == null ? 0 : custFields.length);

		ArrayList<MethodAccessedPropertyDescriptor> methodPropsToVerify = new ArrayList<MethodAccessedPropertyDescriptor>();

		for (int i = 0; i < custFieldsLen; i++) {
			CustomizedFieldDescriptor custField = custFields[i];
			String name = custField.getFieldName();

			// Every customization must carry a non-empty property name.
			if (name == null || "".equals(name)) {
				throw new IllegalArgumentException("customized property name is missing in : "
								+ genDescriptor.getCustomizedClass().getName());

			}

			// Hiding removes only local properties; an inherited property cannot be hidden here
			// and only produces a warning.
			if (custField.isHide()) {
				Object desc = props.remove(name);
				if (desc == null) {
					if (!superProps.containsKey(name)) {
						logWarning("non-existing property " + name + " was marked as hidden");
					} else {
						logWarning("can not hide property " + name
								+ " since it was inherited from super");
					}
				}

				continue;
			}

			// A name already in props that is not a local JavaBean property was put there by an
			// earlier customization, e.g. two customizations both named total with no getTotal;
			// redefining a local JavaBean property replaces it instead.
			if (!localJbPropsMap.containsKey(name) && props.containsKey(name)) {
				throw new IllegalArgumentException("Duplicated property definition: " + name + " for class "
								+ genDescriptor.getCustomizedClass().getName());
			}

			String sourceName = custField.getSourceName();

			Boolean isReadeable = custField.isReadAllowed();
			Boolean isWriteable = custField.isWriteAllowed();
			// Only when both flags are explicitly false is the customization skipped; a null flag
			// counts as not restricted.
			if (isReadeable != null && !isReadeable && isWriteable != null
					&& !isWriteable) {
				logWarning("omitting property " + name + " of class "
						+ genDescriptor.getCustomizedClass().getName()
						+ " which selected as non-readable and non-writeable");
				continue;
			}

			CustomizedFieldDescriptor.SourceType sourceType = custField.getSourceType();
			if (sourceType == null) {
				// using default value
				sourceType = CustomizedFieldDescriptor.SourceType.javabean;
			}

			BeanPropertyDescriptor property;
			switch (sourceType) {
			case javabean:
				// Example: property id with sourceName identifier uses the identifier accessors of
				// this class, or else of an inherited entry; an empty sourceName means the
				// property's own name.
				if (sourceName == null || "".equals(sourceName)) {
					sourceName = name; // use same name
				}
				property = localJbPropsMap.get(sourceName);

				if (property == null) {
					BeanPropEntry entry = superProps.get(sourceName);
					property = entry == null ? null : entry.beanPropertyDescriptor;
				}

				if (property == null) {
					throw new IllegalArgumentException("Cannot find javabean property specified by sourceName: " + sourceName
									+ " in customized class "
									+ genDescriptor.getCustomizedClass().getName());
				}
				break;

			// Walks from the customized class up through its superclasses using getDeclaredField,
			// so fields of any visibility are found and the nearest declaration wins.
			case field:
				if (sourceName == null || "".equals(sourceName)) {
					throw new IllegalArgumentException("Underlying field name is not specified for property " + name + " in customized class "
									+ genDescriptor.getCustomizedClass().getName());
				}
				Field fieldMember = null;
				for (Class clazz = genDescriptor.getCustomizedClass(); fieldMember == null
						&& clazz != null; clazz = clazz.getSuperclass()) {
					try {
						fieldMember = clazz.getDeclaredField(sourceName);
					} catch (NoSuchFieldException nsfex) {
					}
				}
				if (fieldMember == null) {
					throw new IllegalArgumentException("Underlying field " + sourceName
							+ " is not found in customized class "
							+ genDescriptor.getCustomizedClass().getName() + " or its parents");
				}
				property = new ClassFieldDescriptor(fieldMember);
				break;

			// Method-accessed properties need at least one of getter or setter signatures; the
			// sourceName has no role.
			case method:
				if (sourceName != null && !"".equals(sourceName)) {
					logWarning("ignorring sourceName " + sourceName
							+ " specified for method-accessed property " + name
							+ " in class "
							+ genDescriptor.getCustomizedClass().getName());
				}
				SignatureDescriptor getterDesc = custField.getGetterDesc();
				SignatureDescriptor setterDesc = custField.getSetterDesc();

				if (getterDesc == null && setterDesc == null) {
					throw new IllegalArgumentException("Property " + name + " in customized class "
									+ genDescriptor.getCustomizedClass().getName()
									+ " was specified to be method-accessed but none of " + "getter/setter were specified");
				}

				// methods may be verified only when all other properties will
				// be effective
				MethodAccessedPropertyDescriptor desc = new MethodAccessedPropertyDescriptor(
						genDescriptor.getCustomizedClass(), custField);

				methodPropsToVerify.add(desc);
				property = desc;
				break;

			default:
				throw new IllegalArgumentException(
						"Unexpected sourceType: " + sourceType + " for property "
								+ name + " in customized class "
								+ genDescriptor.getCustomizedClass().getName());
			}

			// 4.2 check types , type instrospection have to success - no autoboxing
			BeanPropEntry superProp = superProps.get(name);
			// A property overriding an inherited one must have the same type or a subtype;
			// isAssignableFrom does no boxing, so inherited Number accepts Integer but inherited
			// int rejects Integer.
			if (superProp != null && !superProp.beanPropertyDescriptor.getType()
					.isAssignableFrom(property.getType())) {
					throw new IllegalArgumentException(
							"Property: " + name + " of class "
									+ genDescriptor.getCustomizedClass().getName()
									+ " overrides existing property of different type : "
									+ property.getType().getName() + " instead of "
									+ superProp.beanPropertyDescriptor.getType().getName());
			}

			// The entry pairs the customization with its resolved accessor and is keyed by the
			// customized name.
			BeanPropEntry beanPropEntry = new BeanPropEntry();
			beanPropEntry.fieldDescriptor = custField;
			beanPropEntry.beanPropertyDescriptor = property;
			props.put(name, beanPropEntry);
			if (orderedPropsMap != null) {
				orderedPropsMap.put(name, beanPropEntry);
			}

		} // customizations iteration

		// append the remaining non-customized properties
		if (getKeepSequence() && orderedPropsMap != null) {
			// Uncustomized local properties not already placed are appended after the customized
			// ones, in the order props holds them.
			Set<String> propsSet = props.keySet();
			for (String propKey : propsSet) {
				if (!orderedPropsMap.containsKey(propKey)) {
					orderedPropsMap.put(propKey, props.get(propKey));
				}
			}
		}

		if (getKeepSequence() && orderedPropsMap != null) {
			return orderedPropsMap;
		}else{
			return props;
		}
	}

	protected void loadConstructor( CustomizedTypeDescriptor genDescriptor) throws Exception {

		ConstructorDescriptor ctorSignature = null;
		// The descriptor's constructor signature is used only when the descriptor belongs to this
		// exact class; a subclass described through an ancestor falls back to the default below.
		if (customizedClass == genDescriptor.getCustomizedClass()) {
			ctorSignature = genDescriptor.getCtorDescriptor();
		}
		if (ctorSignature == null) {
			// use default
			ctorSignature = new ConstructorDescriptor(); // default constructor
		}

		boolean constructionForbidden = ctorSignature.isForbidden();

		// A forbidden constructor leaves the invoker null, which isConstructionAllowed and
		// newInstance check.
		if (constructionForbidden) {
			constructorRuntimeDescriptor = null;
			return;
		}

		// The constructor is modelled as a method-accessed pseudo property named "<init>" whose
		// getter signature is the constructor signature, so the method-accessed machinery resolves
		// and invokes it.
		CustomizedFieldDescriptor ctorDescriptor = new CustomizedFieldDescriptor();
		ctorDescriptor.setFieldName("<init>");
		ctorDescriptor.setSourceType(CustomizedFieldDescriptor.SourceType.method);
		ctorDescriptor.setGetterDesc(ctorSignature);

		constructorRuntimeDescriptor = new ConstructorRuntimeDescriptor(
				customizedClass, ctorDescriptor);

	}

	protected void loadPostLoad(CustomizedTypeDescriptor genDescriptor) throws Exception {

		SignatureDescriptor postLoadSignature = genDescriptor.getPostLoad();

		// Without a post-load signature the invoker stays null and postLoad returns its input
		// unchanged.
		if (postLoadSignature == null) {
			return; // constructed original
		}

		// Same pseudo-property modelling as the constructor, under the name "<post.init>",
		// targeting the customized class.
		CustomizedFieldDescriptor postLoadDescriptor = new CustomizedFieldDescriptor();
		postLoadDescriptor.setFieldName("<post.init>");
		postLoadDescriptor.setSourceType(CustomizedFieldDescriptor.SourceType.method);
		postLoadDescriptor.setGetterDesc(postLoadSignature);

		postLoadRuntimeDescriptor = new MethodAccessedPropertyDescriptor(
				customizedClass, postLoadDescriptor);

	}

	/** property descriptor class used for a constructor */
	protected static class ConstructorRuntimeDescriptor
			extends
				MethodAccessedPropertyDescriptor {
		/** constructor static instantiator method */
		static Method invokeCtorMethod = null;
		static {
			// invokeCtor is looked up once per class load; if it cannot be found, class
			// initialization fails with RuntimeException.
			try {
				invokeCtorMethod = ConstructorRuntimeDescriptor.class
						.getDeclaredMethod("invokeCtor", new Class[]{Object[].class});
			} catch (NoSuchMethodException nsex) {
				System.err.println("Unexpected failure:");
				nsex.printStackTrace();
				throw new RuntimeException(nsex);
			}
		}

		
		/**
		 * Constructor
		 * 
		 * @param customizedClass
		 *            type descirptor
		 * @param fieldDescriptor
		 *            property descriptor
		 * @throws Exception
		 *             on reflection failures
		 */
		public ConstructorRuntimeDescriptor(Class customizedClass,
				CustomizedFieldDescriptor fieldDescriptor) throws Exception {
			super(customizedClass, fieldDescriptor);
		}

		/**
		 * True for a no-argument constructor signature, null or empty argument list alike.
		 */
		public boolean isDefault() {
			SignatureDescriptor.ArgumentDesc[] args = getterInvocationDescriptor.getArgs();
			return args == null || args.length == 0;
		}

		@Override
		protected InvocationDescriptor loadMethod(
				SignatureDescriptor signatureDescriptor,
				CustomizedFieldDescriptor fieldDescriptor) throws Exception {
			if (signatureDescriptor == null) {
				throw new IllegalArgumentException("No constructor desc found");
			}
			// Only ConstructorDescriptor signatures are accepted for constructor resolution.
			if (!(signatureDescriptor instanceof ConstructorDescriptor)) {
				throw new IllegalArgumentException("Unexpected descriptor type: "
								+ signatureDescriptor.getClass().getName());
			}
			ConstructorDescriptor ctorDescr = (ConstructorDescriptor) signatureDescriptor;
			// The parent resolves the method through findMethodBySigDescr below, so it returns
			// either a factory method or the invokeCtor fallback.
			InvocationDescriptor descr = super.loadMethod(ctorDescr, fieldDescriptor);

			// True only when the fallback invokeCtor was chosen; the signature is then matched
			// against a real constructor, while a factory method found elsewhere is used as is.
			if (descr.getMethod().getDeclaringClass().isAssignableFrom(getClass())) {
				// this is default invocation
				SignatureDescriptor.ArgumentDesc[] argDescrs = descr.getArgs();

				// Reflection sees a non-static inner class constructor with the enclosing instance
				// as first parameter, e.g. Outer.Inner(String) appears as (Outer, String), so a
				// reference argument is prepended.
				if (customizedClass.getEnclosingClass() != null
						&& !Modifier.isStatic(customizedClass.getModifiers())) {
					// non-static inner class: enclosing instance goes first
					SignatureDescriptor.ArgumentDesc[] fixed = new SignatureDescriptor.ArgumentDesc[argDescrs.length + 1];
					SignatureDescriptor.ArgumentDesc encloserRef = new SignatureDescriptor.ArgumentDesc();
					encloserRef.setType(SignatureDescriptor.ArgumentType.reference);
					encloserRef.setJavaType(customizedClass.getEnclosingClass());
					encloserRef.setName(ENCOSER_REFNAME);
					fixed[0] = encloserRef;
					System.arraycopy(argDescrs, 0, fixed, 1, argDescrs.length);
					argDescrs = fixed;
				}

				Constructor[] allCtors = customizedClass.getDeclaredConstructors();
				Constructor foundCtor = null;
				int allCtorsLen = allCtors == null ? 0 : allCtors.length;
				// The first declared constructor whose parameter types checkArgMatch accepts is
				// taken.
				for (int i = 0; i < allCtorsLen && foundCtor == null; i++) {
					Constructor ctor = allCtors[i];
					Class[] ctorArgs = ctor.getParameterTypes();
					if (checkArgMatch( ctorArgs, argDescrs)) {
						foundCtor = ctor;
					}
				}

				if (foundCtor == null) {
					// The error message shows the configured signature, without the prepended
					// enclosing-instance argument.
					String sign = buildSignature(descr.getArgs());
					throw new IllegalArgumentException("Can't find constructor "
							+ customizedClass.getName() + sign);
				}
				// Allows private and package-private constructors to be invoked.
				foundCtor.setAccessible(true);
				// re-create as special constructor descriptor
				ConstructorInvocationDescriptor ctorDesc = new ConstructorInvocationDescriptor();
				ctorDesc.setArgs(argDescrs);
				ctorDesc.setExternal(descr.isExternal());
				ctorDesc.setStatic(descr.isStatic());
				ctorDesc.setMethod(descr.getMethod());
				// special part
				ctorDesc.setTargetType(descr.getTargetType());
				ctorDesc.setConstructor(foundCtor);

				descr = ctorDesc;
			}
			return descr;
		}

		/**
		 * Ensures consistent self reference links, constructor can't use 'this'
		 * reference since it's dead while construction process
		 */
		@Override
		public void verifyReferenceLinks(Map<String, BeanPropertyDescriptor> propDescriptors)
				throws IllegalStateException, IllegalArgumentException {
			// A constructor runs before any instance exists, so its arguments may not reference
			// "ref:this" or "ref:value".
			super.verifyReferenceLinks(propDescriptors); // use parent impl
			SignatureDescriptor.ArgumentDesc args[] = getterInvocationDescriptor.getArgs();
			int argsLen = args == null ? 0 : args.length;
			for (int i = 0; i < argsLen; i++) {
				SignatureDescriptor.ArgumentDesc arg = args[i];
				if (arg.getType() == SignatureDescriptor.ArgumentType.reference
						&& ("ref:this".equals(arg.getName())
								|| "ref:value".equals(arg.getName()))) {
					throw new IllegalArgumentException("Invalid reference arfument : "
							+ arg.getName() + " used in constructor definition of "
							+ customizedClass.getName());
				}
			}
		}

		/**
		 * Properties may not be specified for otherwise static method
		 */
		@Override
		protected Object[] makeDefaultSignatureCorrection(InvocationDescriptor descr,
				Object[] args, Object value) {
			// Arguments are passed unchanged; constructor arguments come only from the signature.
			return args;
		}

		/** static under certain conditions */
		@Override
		protected Object invoke(InvocationDescriptor descr, Object target, Object[] args) throws Exception {
			// invokeCtor takes one Object[] parameter, so the constructor and its arguments are
			// packed as [ctor, args]; e.g. args {"a", 5} becomes a single argument {ctor, {"a",
			// 5}}.
			if (descr instanceof ConstructorInvocationDescriptor) {
				ConstructorInvocationDescriptor consDesc = (ConstructorInvocationDescriptor) descr;
				Constructor ctor = consDesc.getConstructor();
				Object fixed[] = new Object[2];
				fixed[0] = ctor;
				fixed[1] = args;
				args = new Object[]{fixed};
			}
			return super.invoke(descr, target, args);
		}

		/** special replacement of the method by static constructor invocator */
		@Override
		protected Method findMethodBySigDescr(Class clazz, SignatureDescriptor descriptor) throws Exception {
			// extended instantiation logic
			Method instantiator = null;
			// Factory lookup order: the signature's owner class, then the customized class when a
			// method name is given, then the generic invokeCtor.
			if (descriptor.getOwnerClass() != null) {
				instantiator = super.findMethodBySigDescr(descriptor.getOwnerClass(), descriptor);
			}
			if (instantiator == null && descriptor.getName() != null) {
				instantiator = super.findMethodBySigDescr(clazz, descriptor);
			}

			if (instantiator == null) {
				// default strategy
				instantiator = invokeCtorMethod;
			}
			return instantiator;
		}

		/**
		 * Default instantiator: wrapper-level method that used as an invocation
		 * replacement for 'new' opcode
		 */
		protected static Object invokeCtor(Object[] args) throws Exception {
			// Expects exactly the [constructor, argument array] pair built in invoke.
			Constructor ctor = (Constructor) args[0]; // first argument
			Object[] ctorArgs = (Object[]) ((Object[]) args[1]);
			Object newobj = ctor.newInstance(ctorArgs);
			return newobj;
		}

		protected static class ConstructorInvocationDescriptor
				extends
					InvocationDescriptor {
			/** special instantiation constructor */
			protected Constructor constructor = null;

			public Constructor getConstructor() {
				return constructor;
			}

			/**
			 * Constructor accessor
			 * 
			 * @param constructor
			 *            to set up
			 */
			public void setConstructor(Constructor constructor) {
				this.constructor = constructor;
			}
		}

	} // ConstructorRuntimeDescriptor

	// //////////////////////////////////////////////////////////
	protected boolean getKeepSequence() {
		// False when there is no descriptor, so all maps are then HashMaps without defined order.
		return customizedTypeGenerationDescriptor != null
				&& customizedTypeGenerationDescriptor.isKeepSequence();
	}

	protected void logWarning(String message) {
		System.err.println(getClass().getSimpleName() + ":warning:>" + message);
	}

	/**
	 * All maps of this class are created through these helpers so that insertion order is kept
	 * consistently whenever the descriptor asks for it.
	 */
	private Map<String, BeanPropertyDescriptor> getMapImplBeanProperty(int len) {
		if (getKeepSequence()) {
			return new LinkedHashMap<String, BeanPropertyDescriptor>(len);
		} else {
			return new HashMap<String, BeanPropertyDescriptor>(len);
		}
	}
	
	private Map<String, BeanPropertyDescriptor> getMapImplBeanProperty() {
		if (getKeepSequence()) {
			return new LinkedHashMap<String, BeanPropertyDescriptor>();
		} else {
			return new HashMap<String, BeanPropertyDescriptor>();
		}
	}
	
	/**
	 * Copies baseMap into a new map of the matching kind; a LinkedHashMap copy keeps baseMap's
	 * iteration order.
	 */
	private Map<String, BeanPropertyDescriptor> getMapImplBeanProperty(Map baseMap) {
		if (getKeepSequence()) {
			return new LinkedHashMap<String, BeanPropertyDescriptor>(baseMap);
		} else {
			return new HashMap<String, BeanPropertyDescriptor>(baseMap);
		}
	}

	private Map<String, BeanPropEntry> getMapImplPropEntry() {
		if (getKeepSequence()) {
			return new LinkedHashMap<String, BeanPropEntry>();
		} else {
			return new HashMap<String, BeanPropEntry>();
		}
	}

}
