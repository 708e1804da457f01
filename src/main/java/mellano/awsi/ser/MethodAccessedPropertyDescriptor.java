/*
 * Exposes a bean property to the Axis bean machinery whose value is read and written by calling
 * configured methods instead of a field or plain accessor. The constructor resolves the getter and
 * setter signatures of a CustomizedFieldDescriptor into InvocationDescriptors by reflective lookup
 * through the owner class and its superclasses, records references to other properties as
 * dependencies, and settles the property type. At call time get and set fill an argument array
 * from literal values, the bean itself, the value being set, or other properties read through the
 * map given to setPropertyDescriptors, then invoke the method on the bean, statically, or on a
 * fresh instance of an external owner class. verifyReferenceLinks checks that every named
 * reference resolves, and setPropertyDescriptors must precede any get or set whose arguments name
 * another property, because invoke reads the map directly.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.CustomizedFieldDescriptor;
import mellano.awsi.generator.SignatureDescriptor;
import mellano.awsi.generator.SignatureDescriptor.ArgumentDesc;
import mellano.awsi.generator.SignatureDescriptor.ArgumentType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.BeanUtils;

/**
 * property gated with GetterName and/or SetterName
 */
public class MethodAccessedPropertyDescriptor extends BeanPropertyDescriptor implements PropertiesContextAware, Cloneable {

    /**
     * Reference-argument names with fixed meanings: "ref:this" resolves to the bean being read or
     * written and "ref:value" to the value handed to set (null when reading). Any other reference
     * name is looked up in propDescriptors, and for a getter then among the plain bean properties
     * of customizedClass. These two names are never recorded as dependencies.
     */
    public final static String THIS_REFNAME= "ref:this";
    public final static String VAL_REFNAME= "ref:value";

    /**
     * Taken from the field descriptor; returned by getName and compared against reference names so
     * a method cannot refer to its own property.
     */
    protected String propName= null;

    /**
     * Chosen by loadPropertyType with precedence field type, then getter return type, then the
     * setter's value parameter; non-null once the constructor returns, since the all-null case
     * throws.
     */
    protected Class propType= null;

    /**
     * The bean class: default owner for methods without an owner class, the yardstick for deciding
     * whether a method is external, and the source of plain bean properties that a getter may
     * reference.
     */
    protected Class customizedClass= null;

    /**
     * Sibling descriptors keyed by property name; null until setPropertyDescriptors is called, and
     * dereferenced by invoke for every named reference.
     */
    protected Map<String, BeanPropertyDescriptor> propDescriptors= null;

    /**
     * Deduplicated union of reference names from getter and setter, excluding ref:this and
     * ref:value; order is whatever the HashSet in addDependencies yields.
     */
    protected String[] dependencies= new String[0];

    /**
     * Null when no getter signature was configured, which is what makes isReadable false.
     */
    protected InvocationDescriptor getterInvocationDescriptor= null;
    /**
     * Null when no setter signature was configured, which is what makes isWriteable false.
     */
    protected InvocationDescriptor setterInvocationDescriptor= null;

    /**
     * @param customizedClass
     * @param fieldDescriptor
     * @throws Exception
     */
    public MethodAccessedPropertyDescriptor(Class customizedClass, CustomizedFieldDescriptor fieldDescriptor) throws Exception {
        super();
        if (fieldDescriptor == null) {
            throw new IllegalArgumentException("fieldDescriptor can't be null");
        }
        // Only method-sourced fields can be served by this descriptor; other source types are
        // rejected before any reflection happens.
        if (fieldDescriptor.getSourceType() != CustomizedFieldDescriptor.SourceType.method) {
            throw new IllegalArgumentException("field " + fieldDescriptor.getFieldName() + " of type "
                    + fieldDescriptor.getSourceType() + " but must be a " + CustomizedFieldDescriptor.SourceType.method); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        this.propName= fieldDescriptor.getFieldName();

        if (customizedClass == null) {
            throw new IllegalArgumentException("customizedClass can't be null");
        }
        this.customizedClass= customizedClass;

        // Order matters: loadPropertyType inspects the getter and setter descriptors, so the
        // methods must be resolved first.
        loadMethods(fieldDescriptor);
        loadPropertyType(fieldDescriptor);

    }

    /**
     * clone
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow clone: invocation descriptors and the dependencies array are shared, which is
        // harmless because addDependencies replaces the array rather than editing it and
        // getReferencedProps hands out copies.
        MethodAccessedPropertyDescriptor that= (MethodAccessedPropertyDescriptor) super.clone();
        // Copying the map means later puts on the original's map are not seen by the clone, and
        // the reverse.
        that.propDescriptors= this.propDescriptors == null ? null : new HashMap<>(this.propDescriptors);
        return that;
    }

    /**
     * @param descriptors
     * @see mellano.awsi.ser.PropertiesContextAware#setPropertyDescriptors(java.util.Map)
     */
    @Override
    public void setPropertyDescriptors(Map<String, BeanPropertyDescriptor> descriptors) {
        // The map is stored as given, not copied, so later changes to the caller's map are visible
        // to invoke.
        this.propDescriptors= descriptors;
    }

    /**
     * @return
     * @see mellano.awsi.ser.PropertiesContextAware#getReferencedProps()
     */
    @Override
    public String[] getReferencedProps() {
        // A copy is returned so callers cannot alter the internal dependency list.
        return this.dependencies == null ? new String[0] : (String[]) this.dependencies.clone();
    }

    /**
     * @return
     * @see org.apache.axis.utils.BeanPropertyDescriptor#getName()
     */
    @Override
    public String getName() {
        return this.propName;
    }

    /**
     * @return
     * @see org.apache.axis.utils.BeanPropertyDescriptor#isReadable()
     */
    @Override
    public boolean isReadable() {
        return this.getterInvocationDescriptor != null;
    }

    /**
     * @return
     * @see org.apache.axis.utils.BeanPropertyDescriptor#isWriteable()
     */
    @Override
    public boolean isWriteable() {
        return this.setterInvocationDescriptor != null;
    }

    /**
     * @return
     * @see org.apache.axis.utils.BeanPropertyDescriptor#isIndexed()
     */
    @Override
    public boolean isIndexed() {
        // Never indexed, so the indexed get and set of the base class are not served by this
        // descriptor.
        return false;
    }

    /**
     * @return
     * @see org.apache.axis.utils.BeanPropertyDescriptor#getType()
     */
    @Override
    public Class getType() {
        return this.propType;
    }

    /**
     * @return
     * @see org.apache.axis.utils.BeanPropertyDescriptor#getActualType()
     */
    @Override
    public Class getActualType() {
        // No component type is distinguished; actual and declared type are the same class.
        return getType();
    }

    /**
     * @return
     * @see org.apache.axis.utils.BeanPropertyDescriptor#isArray()
     */
    @Override
    public boolean isArray() {
        // Relies on propType being non-null, which the constructor guarantees.
        return getActualType().isArray();
    }

    /**
     * @param obj
     * @return
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @see org.apache.axis.utils.BeanPropertyDescriptor#get(java.lang.Object)
     */
    @Override
    public Object get(Object obj) throws InvocationTargetException, IllegalAccessException {
        try {
            // The cast selects the Object overload, so the getter runs with ref:value resolving to
            // null; an uncast null would bind to the more specific Object[] overload and skip
            // argument building entirely.
            Object val= invoke(getterInvocationDescriptor, obj, (Object) null);
            return val;
        }catch (Exception ex) {
            // Every failure, including an IllegalAccessException from the reflective call,
            // surfaces as InvocationTargetException, so neither get nor set throws
            // IllegalAccessException itself.
            throw new InvocationTargetException(ex);
        }
    }

    /**
     * @param obj
     * @param newValue
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @see org.apache.axis.utils.BeanPropertyDescriptor#set(java.lang.Object, java.lang.Object)
     */
    @Override
    public void set(Object obj, Object newValue) throws InvocationTargetException, IllegalAccessException {
        try {
            // newValue is what ref:value arguments resolve to, and the sole argument when
            // makeDefaultSignatureCorrection applies.
            invoke(setterInvocationDescriptor, obj, newValue);
        }catch (Exception ex) {
            throw new InvocationTargetException(ex);
        }
    }

    /**
     * Check resolving of intraproperty dependencies
     *
     * @param propDescriptors
     */
    public void verifyReferenceLinks(Map<String, BeanPropertyDescriptor> propDescriptors) throws IllegalStateException, IllegalArgumentException{

        if (this.setterInvocationDescriptor != null) {
            // Setter references must resolve among the supplied descriptors alone, matching
            // invoke, which consults bean-class properties only for the getter.
            verifyInvocationDescriptor(this.setterInvocationDescriptor, propDescriptors);
        }

        if (this.getterInvocationDescriptor != null) {
            Map<String, BeanPropertyDescriptor> extendedDescriptors= new HashMap<>();
            // Plain bean properties of customizedClass are added first and the supplied map
            // afterwards, so a supplied entry wins over a bean property of the same name, the same
            // precedence invoke applies.
            BeanPropertyDescriptor provided[]= BeanUtils.getPd(this.customizedClass);
            int providedLen= provided == null ? 0 : provided.length;
            for (int i= 0; i < providedLen; i++) {
                BeanPropertyDescriptor prop= provided[i];
                extendedDescriptors.put(prop.getName(), prop);
            }
            extendedDescriptors.putAll(propDescriptors);
            verifyInvocationDescriptor(this.getterInvocationDescriptor, extendedDescriptors);
        }

    }

    // ! ============================================ helpers ===============================================

    protected void loadPropertyType(CustomizedFieldDescriptor fieldDescriptor) throws Exception {
        Class fieldclazz= fieldDescriptor.getFieldType();
        Class getterClass= this.getterInvocationDescriptor != null ? this.getterInvocationDescriptor.getMethod().getReturnType() : null;
        Class setterClass= null;
        if (this.setterInvocationDescriptor != null) {
            Class methodArgs[]= this.setterInvocationDescriptor.getMethod().getParameterTypes();
            // A one-parameter setter takes the value in that parameter whatever its argument
            // descriptors say.
            if (methodArgs.length == 1) {
                setterClass= this.setterInvocationDescriptor.getMethod().getParameterTypes()[0];
            }else {
                // presumption: only one 'ref:value' argument per set method
                ArgumentDesc argDescs[]= this.setterInvocationDescriptor.getArgs();
                int argDescsLen= argDescs == null ? 0 : argDescs.length;
                int foundInx= -1;
                // The loop does not stop at a match, so if several arguments are ref:value the
                // last one decides; for setX(String key, Integer v) with args [value "k",
                // ref:value], foundInx is 1 and setterClass is Integer.
                for (int i= 0; i < argDescsLen; i++) {
                    ArgumentDesc argDesc= argDescs[i];
                    if (argDesc.getType() == ArgumentType.reference && VAL_REFNAME.equals(argDesc.getName())) {
                        foundInx= i;
                    }
                }
                // A multi-parameter setter without a ref:value argument, or a zero-parameter
                // setter, leaves setterClass null.
                if (foundInx > -1) {
                    setterClass= methodArgs[foundInx];
                }
            }
        }

        // Fails only when no source gives a type; mismatches between sources below merely log a
        // warning.
        if (fieldclazz == null && getterClass == null && setterClass == null) {
            throw new IllegalArgumentException(
                    "Can't conclude regarding property type: " + fieldDescriptor.getFieldName() + " of class : " + this.customizedClass); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        if (fieldclazz != null && getterClass != null && getterClass != fieldclazz) {
            logWarning("Different fieldType and getter types:" + fieldclazz.getName() + "<-->" + getterClass.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        if (fieldclazz != null && setterClass != null && setterClass != fieldclazz) {
            logWarning("Different fieldType and getter types:" + fieldclazz.getName() + "<-->" + setterClass.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        if (getterClass != null && setterClass != null && getterClass != setterClass) {
            logWarning("Property " + fieldDescriptor.getFieldName() + " of class " + this.customizedClass.getName() + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    " : different getter and setter types:" + getterClass.getName() + "<-->" + setterClass.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        // assign property type
        if (fieldclazz != null) {
            this.propType= fieldclazz;
        }
        if (this.propType == null && getterClass != null) {
            this.propType= getterClass;
        }
        if (this.propType == null && setterClass != null) {
            this.propType= setterClass;
        }
    }

    /**
     * @param descr
     * @param knownProps
     * @throws IllegalStateException
     * @throws IllegalArgumentException
     */
    protected void verifyInvocationDescriptor(InvocationDescriptor descr, Map<String, BeanPropertyDescriptor> knownProps) throws IllegalStateException, IllegalArgumentException{
        if (knownProps == null) {
            throw new IllegalArgumentException("knownProps can't be null");
        }

        ArgumentDesc argDescs[]= descr.getArgs();
        int argDescsLen= argDescs == null ? 0 : argDescs.length;

        for (int i= 0; i < argDescsLen; i++) {
            ArgumentDesc argDesc= argDescs[i];
            // Literal arguments need no resolution.
            if (argDesc.getType() == ArgumentType.value) {
                continue; // no any references etc
            }
            String name= argDesc.getName();
            // These two are bound at call time to the bean and the set value, so they never need a
            // map entry.
            if (THIS_REFNAME.equals(name) || VAL_REFNAME.equals(name)) {
                continue; // fixed meanings, resolved in invoke
            }
            // Resolving the property through itself would make get call back into this same
            // descriptor.
            if (this.propName.equals(name)) {
                throw new IllegalArgumentException("Illegal recursive reference to property: " + name + " for method " + descr.getMethod());
            }
            // Rejecting unknown names here is what lets invoke use the looked-up descriptor
            // without a null check.
            if (knownProps.get(name) == null) {
                throw new IllegalArgumentException("Unresolved property reference: " + name + " for method " + descr.getMethod());
            }
        }
    }

    /**
     * @param signature
     * @return
     */
    protected String[] getDependencies(SignatureDescriptor signature) {
        // Collects reference names in argument order and keeps duplicates; addDependencies removes
        // them when merging.
        ArrayList depsL= new ArrayList();
        ArgumentDesc args[]= signature.getArguments();
        int argsLen= args == null ? 0 : args.length;
        for (int i= 0; i < argsLen; i++) {
            ArgumentDesc arg= args[i];
            if (arg.getType() == ArgumentType.reference && !THIS_REFNAME.equals(arg.getName()) && !VAL_REFNAME.equals(arg.getName())) {
                depsL.add(arg.getName());
            }
        }
        return (String[]) depsL.toArray(new String[0]);
    }

    /**
     * @param descr
     * @param target
     * @param value
     * @return
     * @throws Exception
     */
    protected Object invoke(InvocationDescriptor descr, Object target, Object value) throws Exception {
        Object invocationTarget= null;
        // A method declared by the bean class is called on the bean itself; Method.invoke ignores
        // that target if the method is static.
        if (!descr.isExternal()) {
            invocationTarget= target;
        }else {
            if (descr.isStatic()) {
                invocationTarget= null; // for static method
            }else {
                // method from external class (instance of this external class to be made as target for invocation)
                invocationTarget= descr.getTargetType().newInstance();
            }
        }

        ArgumentDesc argDescs[]= descr.getArgs();
        int argDescsLen= argDescs == null ? 0 : argDescs.length;

        // One slot per argument descriptor, filled in the same order as the method's parameters.
        Object[] args= new Object[argDescsLen];

        for (int i= 0; i < argDescsLen; i++) {
            ArgumentDesc argDesc= argDescs[i];
            Object val= null;

            switch (argDesc.getType()) {
            case value:
                val= argDesc.getValue();
                break;
            case reference:
                if (THIS_REFNAME.equals(argDesc.getName())) {
                    val= target;
                }else if (VAL_REFNAME.equals(argDesc.getName())) {
                    val= value;
                }else {
                    // Reads the named property through its own descriptor from the same target.
                    // As in verifyReferenceLinks, a getter may also name a plain bean property of
                    // customizedClass, and an entry of propDescriptors wins over it.
                    BeanPropertyDescriptor refDescr= this.propDescriptors.get(argDesc.getName());
                    // Bean-class properties are fetched only when the map has no entry and this is
                    // the getter; for a setter provided stays null, so the name must be in
                    // propDescriptors.
                    BeanPropertyDescriptor provided[]= refDescr == null && descr == this.getterInvocationDescriptor ? BeanUtils.getPd(this.customizedClass) : null;
                    int providedLen= provided == null ? 0 : provided.length;
                    for (int k= 0; k < providedLen; k++) {
                        if (provided[k].getName().equals(argDesc.getName())) {
                            refDescr= provided[k];
                        }
                    }
                    // The referenced descriptor may itself be method-based, so references chain
                    // through further invocations on the same target.
                    val= refDescr.get(target);
                }
                break;
            default:
                // unexpected
                throw new IllegalArgumentException(
                        "Unexpected argType " + argDesc.getType() + " for " + argDesc.getName() + " of " + target.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }

            args[i]= val;
        }

        // Applied after building, so a described signature always takes precedence over the
        // fallback.
        args= makeDefaultSignatureCorrection(descr, args, value);

        // args is statically Object[], so this binds to the array overload that performs the
        // reflective call rather than back to this method.
        Object res= invoke(descr, invocationTarget, args);
        return res;
    }

    /**
     * ## kind of a hook
     *
     * If no args are described in des-file, "ref:value" is supposed as the only arg of the calling method
     *
     * @param descr
     * @param args
     * @param value
     * @return
     */
    protected Object[] makeDefaultSignatureCorrection(InvocationDescriptor descr, Object[] args, Object value) {
        int argsLen= args == null ? 0 : args.length;
        // Decided by the method's real parameter count: a setter setName(String) with no described
        // args receives {newValue}, while a one-parameter getter with none receives {null}.
        if (argsLen == 0 && descr.getMethod().getParameterTypes().length == 1) {
            args= new Object[] { value };
        }
        return args;
    }

    /**
     * @param descr
     * @param target
     * @param args
     * @return
     * @throws Exception
     */
    protected Object invoke(InvocationDescriptor descr, Object target, Object args[]) throws Exception {
        try {
            // For a static method the target is ignored, so the null invocationTarget of external
            // static methods is accepted.
            Object res= descr.getMethod().invoke(target, args);
            return res;
        }catch (InvocationTargetException inex) {
            Throwable th= inex.getCause();
            // An Exception cause is rethrown unwrapped so get and set wrap it only once; an Error
            // cause stays inside the original InvocationTargetException.
            Exception ex= (th instanceof Exception) ? (Exception) th : inex;
            // rethrow the underlying cause when it is an Exception
            throw ex;
        }

    }

    /**
     * @param fieldDescriptor
     * @throws Exception
     */
    protected void loadMethods(CustomizedFieldDescriptor fieldDescriptor) throws Exception {
        // Getter first, then setter; both feed the same dependency set, so a name referenced by
        // either appears once.
        SignatureDescriptor sigDescriptor= fieldDescriptor.getGetterDesc();
        if (sigDescriptor != null) {
            this.getterInvocationDescriptor= loadMethod(sigDescriptor, fieldDescriptor);
            String getterDeps[]= getDependencies(sigDescriptor);
            if (getterDeps != null && getterDeps.length > 0) {
                addDependencies(getterDeps);
            }
        }
        sigDescriptor= fieldDescriptor.getSetterDesc();
        if (sigDescriptor != null) {
            this.setterInvocationDescriptor= loadMethod(sigDescriptor, fieldDescriptor);
            String setterDeps[]= getDependencies(sigDescriptor);
            if (setterDeps != null && setterDeps.length > 0) {
                addDependencies(setterDeps);
            }
        }
    }

    /**
     * @param addDeps
     */
    protected void addDependencies(String addDeps[]) {
        // Merges through a set to drop duplicates: getter references [a, b] and setter references
        // [b, c] give {a, b, c} in no fixed order.
        HashSet depsSet= new HashSet();
        // add old
        int oldDepsLen= this.dependencies == null ? 0 : this.dependencies.length;
        for (int i= 0; i < oldDepsLen; i++) {
            depsSet.add(this.dependencies[i]);
        }
        // add new
        int addDepsLen= addDeps == null ? 0 : addDeps.length;
        for (int i= 0; i < addDepsLen; i++) {
            depsSet.add(addDeps[i]);
        }
        this.dependencies= (String[]) depsSet.toArray(new String[0]);
    }

    /**
     * @param signatureDescriptor
     * @param fieldDescriptor
     * @return
     * @throws Exception
     */
    protected InvocationDescriptor loadMethod(SignatureDescriptor signatureDescriptor, CustomizedFieldDescriptor fieldDescriptor)
            throws Exception {
        InvocationDescriptor invDesr= new InvocationDescriptor();

        // targetType
        Class targetClass= signatureDescriptor.getOwnerClass();
        // With no owner class the method belongs to the bean class, so it is not external.
        if (targetClass == null) {
            targetClass= this.customizedClass; // class of descriptor itself as default
        }
        if (targetClass == null) {
            // hardly possible, but ... ;)
            throw new IllegalArgumentException("No targetType is found for method " + //$NON-NLS-1$
                    signatureDescriptor.getName() + " of field " + this.customizedClass.getName() + "." + fieldDescriptor.getFieldName()); // ! only reason to use fieldDescriptor //$NON-NLS-1$ //$NON-NLS-2$
        }
        invDesr.setTargetType(targetClass);

        // validate property args to avoid nullpointers
        ArgumentDesc args[]= signatureDescriptor.getArguments();
        int argsLen= args == null ? 0 : args.length;

        for (int i= 0; i < argsLen; i++) {
            ArgumentDesc arg= args[i];

            if (arg.getType() == ArgumentType.reference) {
                // Reference arguments are resolved by name in invoke and
                // verifyInvocationDescriptor, so a missing name is rejected at load time; value
                // arguments are not checked.
                if (arg.getName() == null || "".equals(arg.getName())) { //$NON-NLS-1$
                    throw new IllegalArgumentException(
                            "Reference arg name is missing for method " + signatureDescriptor.getName() + //$NON-NLS-1$
                                    " of customized type " + this.customizedClass.getName()); //$NON-NLS-1$
                }
            }
        }

        // method lookup
        Method method= findMethodBySigDescr(targetClass, signatureDescriptor);
        invDesr.setMethod(method);

        // isStatic

        boolean isStatic= Modifier.isStatic(method.getModifiers());
        invDesr.setStatic(isStatic);

        // external

        boolean isXternal= targetClass != this.customizedClass;
        invDesr.setExternal(isXternal);

        // Stored as a copy of the argument array; the ArgumentDesc elements themselves are shared
        // with the signature.
        invDesr.setArgs(signatureDescriptor.getArguments());

        return invDesr;
    }

    /**
     * @param descriptor
     * @return
     * @throws Exception
     */
    protected Method findMethodBySigDescr(Class clazz, SignatureDescriptor descriptor) throws Exception {
        String name= descriptor.getName();
        ArgumentDesc argsDescs[]= descriptor.getArguments();

        int argsLen= argsDescs == null ? 0 : argsDescs.length;

        // 1. find all
        Method[] homonyms= findMethodByName(clazz, name); // deep into supers
        int homonymsLen= homonyms == null ? 0 : homonyms.length;
        if (homonymsLen == 0) {
            throw new IllegalArgumentException("No method " + name + " with " + argsLen + " parameters found in " + clazz.getName() + " or its supers");
        }
        // 2. find by signature

        Method found= null;
        // only one with name and signature is the '0-length'
        if (homonymsLen == 1 && argsLen == 0) {
            found= homonyms[0];
        }

        // First match wins; within one class the order comes from getDeclaredMethods, which is
        // unspecified.
        for (int i= 0; i < homonymsLen && found == null; i++) {
            Method homonym= homonyms[i];
            Class[] homonymArgs= homonym.getParameterTypes();

            boolean matching= checkArgMatch(homonymArgs, argsDescs);

            if (matching) {
                found= homonym;
            }
        }

        if (found == null) {
            String signature= buildSignature(argsDescs);
            throw new IllegalArgumentException("No method " + signature + " found in " + clazz.getName() + " or its supers");
        }

        return found;
    }

    /**
     * @param realTypes
     * @param argDescs
     * @return
     */
    protected boolean checkArgMatch(Class[] realTypes, ArgumentDesc[] argDescs) {
        int realTypesLen= realTypes == null ? 0 : realTypes.length;
        int argsLen= argDescs == null ? 0 : argDescs.length;

        // Parameter counts must be equal before any type is compared.
        boolean match= realTypesLen == argsLen;

        for (int i= 0; i < realTypesLen && match; i++) {
            Class realType= realTypes[i];

            // args without a java type are assumed to match
            if (argDescs[i].getJavaType() != null && !realType.isAssignableFrom(argDescs[i].getJavaType())) {
                match= false;
                break; // miss has happened
            }
        }

        return match;
    }

    /**
     * Look up all methods with a given name
     *
     * @param clazz
     * @param name
     * @return
     */
    protected Method[] findMethodByName(Class clazz, String name) {
        ArrayList<Method> found= new ArrayList<>();

        findMethodRecursive(clazz, name, found);

        Method[] methods= found.toArray(new Method[0]);

        return methods;
    }

    /**
     * @param clazz
     * @param name
     * @param found
     */
    protected void findMethodRecursive(Class clazz, String name, ArrayList<Method> found) {
        // Declared methods of any visibility are gathered; interfaces are not searched.
        Method allMets[]= clazz.getDeclaredMethods();
        int allMetsLen= allMets == null ? 0 : allMets.length;

        for (int i= 0; i < allMetsLen; i++) {
            Method met= allMets[i];
            if (met.getName().equals(name)) {
                found.add(met);
            }
        }

        // Recursion ends when getSuperclass returns null, which happens after Object or when
        // starting from an interface.
        Class base= clazz.getSuperclass();
        if (base != null) {
            findMethodRecursive(base, name, found);
        }
    }

    /**
     * @param args
     * @return
     */
    protected String buildSignature(ArgumentDesc[] args) {
        // Renders described types and reference names for error messages: a value argument of
        // Integer and a reference foo give "(Integer,ref:foo)".
        int argsLen= args == null ? 0 : args.length;
        StringBuilder sb= new StringBuilder("("); //$NON-NLS-1$
        for (int k= 0; k < argsLen; k++) {
            if (args[k].getJavaType() != null) {
                sb.append(args[k].getJavaType().getSimpleName());
            }else {
                sb.append("ref:").append(args[k].getName()); //$NON-NLS-1$
            }
            if (k < argsLen - 1) {
                sb.append(","); //$NON-NLS-1$
            }
        }
        sb.append(")"); //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * @param message
     */
    protected void logWarning(String message) {
        // Warnings go straight to standard error.
        System.err.println(this.getClass().getSimpleName() + ":warning:>" + message); //$NON-NLS-1$
    }

    // ! ============================================ innerclass ===============================================

    protected static class InvocationDescriptor {

        /**
         * The resolved reflective method; its return and parameter types also feed
         * loadPropertyType.
         */
        protected Method method= null;
        /**
         * Owner class of the method; instantiated by invoke for external non-static calls.
         */
        protected Class targetType= null;

        protected boolean isStatic= false;

        /**
         * True when the owner class differs from the bean class, which stops invoke from using the
         * bean as the call target.
         */
        protected boolean isExternal= false;

        /**
         * Argument descriptors in parameter order, read by invoke, loadPropertyType and
         * verifyInvocationDescriptor.
         */
        protected SignatureDescriptor.ArgumentDesc[] args= null;

        /**
         * @return the method
         */
        public Method getMethod() {
            return this.method;
        }

        /**
         * @param method
         *            the method to set
         */
        public void setMethod(Method method) {
            this.method= method;
        }

        /**
         * targetType
         *
         * @return the targetType
         */
        public Class getTargetType() {
            return this.targetType;
        }

        /**
         * @param targetType
         *            the targetType to set
         */
        public void setTargetType(Class targetType) {
            this.targetType= targetType;
        }

        /**
         * @return the isStatic
         */
        public boolean isStatic() {
            return this.isStatic;
        }

        /**
         * @param isStatic
         *            the isStatic to set
         */
        public void setStatic(boolean isStatic) {
            this.isStatic= isStatic;
        }

        /**
         * external class this method belongs to
         *
         * @return the isExternal
         */
        public boolean isExternal() {
            return this.isExternal;
        }

        /**
         * @param isExternal
         *            the isExternal to set
         */
        public void setExternal(boolean isExternal) {
            this.isExternal= isExternal;
        }

        /**
         * @return the args
         */
        public SignatureDescriptor.ArgumentDesc[] getArgs() {
            // Returns a copy, and an empty array instead of null, so callers may iterate without a
            // null check.
            return (this.args == null) ? new SignatureDescriptor.ArgumentDesc[0] : (SignatureDescriptor.ArgumentDesc[]) this.args.clone();
        }

        /**
         * @param args
         *            the args to set
         */
        public void setArgs(SignatureDescriptor.ArgumentDesc[] args) {
            // Stores a copy, so later changes to the caller's array do not alter the resolved
            // signature.
            this.args= (args == null) ? new SignatureDescriptor.ArgumentDesc[0] : (SignatureDescriptor.ArgumentDesc[]) args.clone();
        }
    }

}
