/*
 * Provides an Axis type mapping that uses reflection to take the place of Axis's process-wide
 * default type mapping, and layers its own serializer and deserializer choices over it.
 * getInstance caches one instance per web service descriptor in a static map, using a null key for
 * the global one. Each instance keeps the delegate that was the Axis default before the swap and
 * falls back to it. Each lookup runs a priority chain: a fixed table of JDK types, then the
 * descriptor's custom serializers and customized types, then special handling for dates, maps,
 * characters and similar types, then the superclass tables, then the original default, and finally
 * field or bean serialization. Many results are registered back, so later lookups hit the tables
 * directly. A side table maps the names of classes that cannot be loaded to factory classes
 * registered for generated code.
 */
package mellano.awsi.generator;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.generator.fromJava.AWSITypes;
import mellano.awsi.generator.toJava.InnerClassNamesUtil;
import mellano.awsi.ser.AWSIBeanDeserializerFactory;
import mellano.awsi.ser.AWSIBeanSerializerFactory;
import mellano.awsi.ser.AWSICharacterDeserializerFactory;
import mellano.awsi.ser.AWSICharacterSerializer;
import mellano.awsi.ser.AWSICharacterSerializerFactory;
import mellano.awsi.ser.AWSIComplexCharacterDeserializerFactory;
import mellano.awsi.ser.AWSIComplexCharacterSerializerFactory;
import mellano.awsi.ser.AWSICustomizedTypeDeserializerFactory;
import mellano.awsi.ser.AWSICustomizedTypeSerializerFactory;
import mellano.awsi.ser.AWSIDateArrayDeserializerFactory;
import mellano.awsi.ser.AWSIDateTimeDeserializerFactory;
import mellano.awsi.ser.AWSIDateTimeSerializerFactory;
import mellano.awsi.ser.AWSIDefMapDeserializerFactory;
import mellano.awsi.ser.AWSIDefMapSerializer;
import mellano.awsi.ser.AWSIDefMapSerializerFactory;
import mellano.awsi.ser.AWSIEnumerationDeserializerFactory;
import mellano.awsi.ser.AWSIEnumerationSerializer;
import mellano.awsi.ser.AWSIEnumerationSerializerFactory;
import mellano.awsi.ser.AWSIExceptionSerializerFactory;
import mellano.awsi.ser.AWSIFieldDeserializerFactory;
import mellano.awsi.ser.AWSIFieldSerializerFactory;
import mellano.awsi.ser.AWSILocaleDeserializerFactory;
import mellano.awsi.ser.AWSILocaleSerializer;
import mellano.awsi.ser.AWSILocaleSerializerFactory;
import mellano.awsi.ser.AWSIMapSerializerFactory;
import mellano.awsi.ser.AWSISerializationVerifier;
import mellano.awsi.ser.AWSIStringBufferDeserializerFactory;
import mellano.awsi.ser.AWSIStringBufferSerializer;
import mellano.awsi.ser.AWSIStringBufferSerializerFactory;
import mellano.awsi.ser.AWSITimeZoneDeserializerFactory;
import mellano.awsi.ser.AWSITimeZoneSerializer;
import mellano.awsi.ser.AWSITimeZoneSerializerFactory;
import mellano.awsi.ser.AWSITimestampDeserializerFactory;
import mellano.awsi.ser.AWSITimestampSerializer;
import mellano.awsi.ser.AWSITimestampSerializerFactory;
import mellano.awsi.ser.SerFieldUtil;
import mellano.awsi.ser.WSDescriptorOwner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

import org.apache.axis.Constants;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.DefaultTypeMappingImpl;
import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingDelegate;
import org.apache.axis.encoding.TypeMappingImpl;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;
import org.apache.axis.encoding.ser.BaseSerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.DateDeserializerFactory;
import org.apache.axis.encoding.ser.DateSerializerFactory;
import org.apache.axis.encoding.ser.TimeDeserializerFactory;
import org.apache.axis.encoding.ser.TimeSerializerFactory;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.utils.cache.MethodCache;
import org.apache.axis.wsdl.fromJava.Namespaces;
import org.apache.axis.wsdl.fromJava.Types;
import org.apache.axis.wsdl.toJava.Utils;

/**
 * Extends DefaultTypeMappingImpl so that an instance can be stored in Axis's static
 * default-mapping field. The lookup methods below apply AWSI rules first and then fall back to the
 * inherited tables and to defaultTMD.
 */
public class AWSITypeMapping extends DefaultTypeMappingImpl implements TypeMapping {

    /**
     * Fixed class-to-QName table checked before any other lookup. Order matters for QName-to-class
     * lookups: char and Character share CHAR_QNAME, and the first match wins, so CHAR_QNAME
     * resolves to char.class.
     */
    private final static TypeMappingImpl.Pair[] awsiMappings = new TypeMappingImpl.Pair[] {
        new TypeMappingImpl.Pair(char.class     , AWSICharacterSerializer.CHAR_QNAME),
        new TypeMappingImpl.Pair(Character.class, AWSICharacterSerializer.CHAR_QNAME),
        new TypeMappingImpl.Pair(java.util.Vector.class   , Constants.SOAP_VECTOR),
        new TypeMappingImpl.Pair(Timestamp.class, AWSITimestampSerializer.TIMESTAMP_QNAME),
        new TypeMappingImpl.Pair(TimeZone.class , AWSITimeZoneSerializer.TIMEZONE_QNAME),
        new TypeMappingImpl.Pair(Locale.class   , AWSILocaleSerializer.LOCALE_QNAME),

        new TypeMappingImpl.Pair(Enumeration.class, AWSIEnumerationSerializer.ENUM_QNAME),
        new TypeMappingImpl.Pair(StringBuffer.class, AWSIStringBufferSerializer.SB_QNAME),
    };

    private final static Class[] CREATE_SER_PARAMS = new Class[]{Class.class, QName.class};

    /**
     * Name of the boolean property read through AWSIProperties that turns on the bean-serializer
     * fallback at the end of getSerializer.
     */
    public final static String NO_NULL_SER_FACTORY = "mellano.awsi.NoNullSerFactory";
    /**
     * Read once, when the class is initialized, so changing the property afterwards has no effect
     * on this JVM.
     */
    private final static boolean noNullSerFactory = AWSIProperties.getBoolean(NO_NULL_SER_FACTORY);

    static {
        Class stringBufferFactoryClass = AWSIStringBufferSerializerFactory.class;
        Class enumerationFactoryClass = AWSIEnumerationSerializerFactory.class;
    }

    /**
     * Keys are ordered by System.identityHashCode, so descriptors are matched by identity rather
     * than by equals. A null key compares with identity hash 0, which is why the global instance
     * can be stored under null.
     */
    protected static Map typeMaps = new TreeMap(new Comparator<Object>() { // allows null key
    public int compare(Object o1, Object o2) {
            return ((System.identityHashCode(o2) - System.identityHashCode(o1)));
    }
  });

    /**
     * Creates or fetches the global, descriptor-less instance, which as a side effect installs
     * AWSI as the Axis default mapping.
     */
    public static void init() {
        getInstance(null);
    }

    /**
     * Returns the cached mapping for this descriptor, or builds one. Building first installs the
     * AWSI default mapping, so the new instance gets the original Axis delegate as its fallback.
     */
    public static AWSITypeMapping getInstance(WSDescriptor descriptor) {
        AWSITypeMapping mapping;
        // Fast path: a short locked read, so callers whose mapping is already cached do not run
        // the installation step.
        synchronized (typeMaps) {
            mapping = (AWSITypeMapping) typeMaps.get(descriptor);
        }
        if ( mapping != null ) {
            return mapping;
        }
        // Second locked section. Another thread may have created the mapping between the two
        // blocks, so the map is checked again before a new instance is stored.
        synchronized (typeMaps) {
            TypeMappingDelegate defaultTMD = null;
            try {
                // Reflection failures from the installation are rethrown unchecked, with the stack
                // trace turned into the message.
                defaultTMD = installAsDefaultTypeMapping();
            } catch (Exception ex) {
                throw new RuntimeException(JavaUtils.stackToString(ex));
            }

            mapping = (AWSITypeMapping) typeMaps.get( descriptor );
            if ( mapping == null ) {
                mapping = new AWSITypeMapping(descriptor, defaultTMD);
                typeMaps.put( descriptor, mapping );
            }
        }
        return mapping;
    }

    /**
     * Cached reflective handle to the static field where Axis keeps its default mapping. It is
     * volatile so the double-checked read in getDefaultTMField sees a fully set value.
     */
    static volatile Field defaultTM_F;

    /**
     * Finds the static field holding Axis's default mapping. It tries a static field named "tm"
     * first, then any static field whose type is exactly DefaultTypeMappingImpl. The result is
     * made accessible and cached. A null result is also stored, so the next call searches again.
     */
    protected static Field getDefaultTMField() {
        if (defaultTM_F != null) {
            return defaultTM_F;
        }
        synchronized (AWSITypeMapping.class) {
            if (defaultTM_F != null) {
                return defaultTM_F;
            }
            Class defTMclazz = DefaultTypeMappingImpl.class;
            Field f = null;


            try {
                // A field named tm that is not static is rejected, which lets the type-based scan
                // below run.
                f = defTMclazz.getDeclaredField("tm");
                if (!Modifier.isStatic(f.getModifiers())) {
                    f = null;
                }
            } catch (NoSuchFieldException ignored) {
            }

            Field[] allFields = defTMclazz.getDeclaredFields();
            int allFieldslen = allFields == null ? 0 : allFields.length;
            // The loop stops as soon as a candidate is found, so the first matching static field
            // in declaration order is used.
            for (int i = 0; i < allFieldslen && f == null; i++) {
                Field allField = allFields[i];
                if (allField.getType() == defTMclazz &&
                        Modifier.isStatic(allField.getModifiers())) {
                    f = allField;
                }
            }
            if (f != null) {
                f.setAccessible(true);
            }
            defaultTM_F = f;
        }
        return defaultTM_F;
    }

    /**
     * Replaces the object in Axis's static default field with a new AWSITypeMapping, unless it
     * already is one. It returns the singleton delegate obtained before the swap, which the caller
     * keeps as defaultTMD.
     */
    public static TypeMappingDelegate installAsDefaultTypeMapping() throws Exception {
        DefaultTypeMappingImpl defaultTM;
        // Fetched before the field is overwritten, so the delegate refers to what Axis had
        // installed up to now.
        TypeMappingDelegate tmd = DefaultTypeMappingImpl.getSingletonDelegate();

        Field defaultTM_F = getDefaultTMField();
        defaultTM = (DefaultTypeMappingImpl) defaultTM_F.get(null);
        // If an AWSI mapping is already installed, nothing is replaced, which keeps repeated
        // getInstance calls from stacking new instances.
        if ( defaultTM == null || !(defaultTM instanceof AWSITypeMapping)) {
            AWSITypeMapping atm = new AWSITypeMapping(tmd);
            defaultTM_F.set(null, atm);
            defaultTM = atm;
        }
        return tmd;
    }

    /**
     * Clears every registration and reloads the Axis defaults. When AWSI is installed it resets
     * both the underlying Axis mapping, reached through the private delegate field of defaultTMD,
     * and the AWSI mapping itself, then turns off automatic typing on the AWSI mapping.
     */
    public static void resetTypeMappingRegistrations() throws Exception{
        Field defaultTM_F = getDefaultTMField();
        DefaultTypeMappingImpl dtmi = (DefaultTypeMappingImpl) defaultTM_F.get(null);
        AWSITypeMapping atm = null;
        if (dtmi instanceof AWSITypeMapping) {
            atm = (AWSITypeMapping)dtmi;
            // TypeMappingDelegate exposes no accessor for its wrapped mapping, so the private
            // field "delegate" is read reflectively.
            Field delegateField = TypeMappingDelegate.class.getDeclaredField("delegate");
            delegateField.setAccessible(true);
            dtmi = (DefaultTypeMappingImpl) delegateField.get(atm.defaultTMD);
        }
        if (dtmi != null) {
            resetTypeMappingRegistrations(dtmi);
        }

        // The AWSI instance is reset after the underlying mapping. Its doAutoTypes flag, set to
        // TRUE by the constructor, is then forced to FALSE.
        if (atm != null) {
            resetTypeMappingRegistrations(atm);
            Field doAutoTypesField  = TypeMappingImpl.class.getDeclaredField("doAutoTypes");
            doAutoTypesField.setAccessible(true);
            doAutoTypesField.set(atm, Boolean.FALSE);
        }
    }
    /**
     * Replaces the four lookup maps and the namespace list inherited from TypeMappingImpl with
     * empty ones, then calls DefaultTypeMappingImpl.initMappings so the standard Axis mappings are
     * registered again on the cleared instance.
     */
    private static void resetTypeMappingRegistrations(DefaultTypeMappingImpl dtmi) throws Exception{
        Field qName2PairField  = TypeMappingImpl.class.getDeclaredField("qName2Pair");
        qName2PairField.setAccessible(true);
        qName2PairField.set(dtmi, new HashMap());

        Field class2PairField  = TypeMappingImpl.class.getDeclaredField("class2Pair");
        class2PairField.setAccessible(true);
        class2PairField.set(dtmi, new HashMap());

        Field pair2SFField  = TypeMappingImpl.class.getDeclaredField("pair2SF");
        pair2SFField.setAccessible(true);
        pair2SFField.set(dtmi, new HashMap());

        Field pair2DFField  = TypeMappingImpl.class.getDeclaredField("pair2DF");
        pair2DFField.setAccessible(true);
        pair2DFField.set(dtmi, new HashMap());


        // Namespaces are cleared together with the pair maps, so initMappings starts from the same
        // empty state as a newly built mapping.
        Field namespacesField  = TypeMappingImpl.class.getDeclaredField("namespaces");
        namespacesField.setAccessible(true);
        namespacesField.set(dtmi, new ArrayList());

        Method initMappingsMethod= DefaultTypeMappingImpl.class.getDeclaredMethod("initMappings", null);
        initMappingsMethod.setAccessible(true);
        initMappingsMethod.invoke(dtmi, null);


    }

    /**
     * Reports whether Axis's static default field currently holds an AWSI mapping. Any reflection
     * failure, including a missing field, is reported as false instead of being thrown.
     */
    public static boolean isInstalledAsDefault(){
        boolean res = false;
        try {
            Field defaultTM_F = getDefaultTMField();
            DefaultTypeMappingImpl defaultTM = (DefaultTypeMappingImpl) defaultTM_F.get(null);
            res = defaultTM != null && defaultTM instanceof AWSITypeMapping;
        }
        catch (Throwable th) {
            res = false;
        }
        return res;
    }

    /**
     * Axis default delegate captured at installation. Most lookups fall back to it when AWSI rules
     * and the inherited tables give no answer.
     */
    protected TypeMappingDelegate defaultTMD = null;
    /**
     * Cache for useComplex when there is no descriptor: null means not yet computed, TRUE or FALSE
     * is the computed answer.
     */
    protected Boolean complexCharSerializerUsed = null;
    /**
     * Service descriptor that drives custom serializers, namespace maps and field serialization.
     * It is null for the global instance.
     */
    private WSDescriptor descriptor;
    /**
     * Optional bean-compatibility checker used by the bean fallback in getSerializer. When it is
     * null, every type is treated as compatible.
     */
    private AWSITypes types;
    /**
     * Factory classes for generated classes, keyed by class name and QName, used when the class
     * cannot be loaded.
     */
    private  Map<GeneratedClassKey, GeneratedClassEntry> generatedTypesMapping = new HashMap<GeneratedClassKey, GeneratedClassEntry>();

    /**
     * Base constructor for every instance. It turns on automatic typing and adds "char" to the
     * static TYPES map of Axis's toJava Utils, mapped to java.lang.Character. If that reflective
     * step fails, a warning is printed and construction continues without char support there.
     */
    protected AWSITypeMapping() {
        doAutoTypes = Boolean.TRUE;
        try {
            Class utilsCLZ = Utils.class;
            Field TYPES_f = utilsCLZ.getDeclaredField("TYPES");
            TYPES_f.setAccessible(true);
            Map m = (Map) TYPES_f.get(null);
            m.put("char", "java.lang.Character");
            // The same map object is written back into the static field after being changed in
            // place.
            TYPES_f.set(null, m);
        } catch (Throwable ex) {
            System.err.println("+-------------------------------------------------------------------------+");
            System.err.println("| AWSI WARNING: failed to register char primitive. No char type supported |");
            System.err.println("+-------------------------------------------------------------------------+");
            System.err.println("Failure description: ");
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Descriptor-bound constructor. updateCustimizedTypes runs after descriptor is set, because it
     * reads and extends the descriptor's custom serializer list.
     */
    protected AWSITypeMapping(WSDescriptor descriptor, TypeMappingDelegate defaultTMD) {
        this(defaultTMD);
        this.descriptor = descriptor;
        updateCustimizedTypes();
    }

    /**
     * Fallback-only constructor, used for the instance placed in Axis's static default field. Its
     * descriptor stays null.
     */
    protected AWSITypeMapping(TypeMappingDelegate defaultTMD) {
        this();
        this.defaultTMD = defaultTMD;
    }

    public void setTypes(AWSITypes types) {
        this.types = types;
    }

    /**
     * For each customized type in the descriptor that has no explicit custom serializer, adds a
     * custom serializer entry using the customized-type factories and the descriptor's customized
     * QName, and records the class name as an extra class. Explicit custom serializers for the
     * same class take precedence and are left alone.
     */
    protected void updateCustimizedTypes() {
        if (descriptor == null) {
            return;
        }
        // Collects the classes that already have custom serializers, so the loop below can skip
        // them.
        CustomSerDescriptor[] custSers = descriptor.getCustomSerializers();
        Set<Class> registeredToCustSerialization = new HashSet<Class>();
        int custSersLen = custSers == null ? 0 : custSers.length;
        for (int i = 0; i < custSersLen; i++) {
            CustomSerDescriptor custSer = custSers[i];
            registeredToCustSerialization.add(custSer.getJavaType());
        }

        Map customizedTypes = descriptor.getCustomizedTypesM();
        Iterator<Map.Entry> iterator = customizedTypes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            Class customizedType = (Class)entry.getKey();
            CustomizedTypeDescriptor custDescr = (CustomizedTypeDescriptor)entry.getValue();
            if (registeredToCustSerialization.contains(customizedType) ) {
                continue;
            }

            CustomSerDescriptor custSerD = new CustomSerDescriptor();
            custSerD.setJavaType(customizedType);
            custSerD.setXmlType(custDescr.getCustomizedQName());

            custSerD.setSerializerFactory(AWSICustomizedTypeSerializerFactory.class);
            custSerD.setDeserializerFactory(AWSICustomizedTypeDeserializerFactory.class);

            // Changes the descriptor itself, so the new entries appear in later
            // getCustomSerializers calls from getSerializer and getDeserializer.
            descriptor.addCustomSerializer(custSerD);
            descriptor.addExtraClass(customizedType.getName());
        }
    }

    public QName getTypeQName(Class javaType) {
        return getTypeQName(javaType, null);
    }

    /**
     * Resolves a class to a QName. The fixed AWSI table is tried first. Otherwise a matching
     * custom serializer is registered under its QName before the inherited lookup runs, so the
     * superclass can find it. The default delegate is the last resort.
     */
    public QName getTypeQName(Class javaType, TypeMappingDelegate next) {
        QName qn = getAWSIhandledTypeQName(javaType);
            
        if (qn == null) {
            // Check whether there is a serializer
            Class registeredCL = null;
            Class custSerF = null;
            Class custDeserF = null;
            QName custXmlType = null;
            // Without a descriptor there are no custom serializers, so both loops are skipped and
            // only the inherited and default lookups run.
            CustomSerDescriptor[] customCls = descriptor == null ? null : descriptor.getCustomSerializers();
            int customCls_len = customCls == null ? 0 : customCls.length;
            // First pass: only an exact class match counts. Entries whose factory class is
            // ArraySerializerFactory or one of its supertypes are ignored.
            for ( int i = 0; i < customCls_len && custSerF == null; i++ ) {
                CustomSerDescriptor customClDesc = customCls[i];
                Class _custCL = customClDesc.getJavaType();
                // getCreateCustomSerializedType also stores a derived QName into any descriptor
                // entry that has none, so this pass fills in missing QNames along the way.
                QName _custXmlType = getCreateCustomSerializedType(customClDesc);
                Class _custSerF = customClDesc.getSerializerFactory();
                Class _custDeserF = customClDesc.getDeserializerFactory();
                if ( _custCL == javaType && _custSerF != null && !_custSerF.isAssignableFrom(ArraySerializerFactory.class)) {
                    custSerF = _custSerF;
                    custDeserF = _custDeserF;
                    registeredCL = _custCL;
                    custXmlType = _custXmlType;
                }
            }
            // Second pass, run only if the exact pass found nothing: the first entry whose class
            // is a supertype of javaType wins. Its QName is derived from javaType itself rather
            // than taken from the descriptor entry.
            for ( int i = 0; i < customCls_len && custSerF == null; i++ ) {
                CustomSerDescriptor customClDesc = customCls[i];
                Class _custCL = customClDesc.getJavaType();
                QName _custXmlType = createCustomSerializedType(javaType);
                Class _custSerF = customClDesc.getSerializerFactory();
                Class _custDeserF = customClDesc.getDeserializerFactory();
                if ( _custCL.isAssignableFrom(javaType) && _custSerF != null && !_custSerF.isAssignableFrom(ArraySerializerFactory.class)) {
                    custSerF = _custSerF;
                    custDeserF = _custDeserF;
                    registeredCL = javaType;
                    custXmlType = _custXmlType;
                }
            }
            if (custSerF != null) {
                // The factories are built for the requested javaType rather than for the
                // descriptor's registered class, and they receive the descriptor when they accept
                // one.
                SerializerFactory sf = (SerializerFactory) BaseSerializerFactory.createFactory(custSerF, javaType, qn);
                if (sf instanceof WSDescriptorOwner) {
                    ((WSDescriptorOwner)sf).setWSDescriptor(descriptor);
                }
                DeserializerFactory df = (DeserializerFactory) BaseDeserializerFactory.createFactory(custDeserF, javaType, qn);
                if (df instanceof WSDescriptorOwner) {
                    ((WSDescriptorOwner)df).setWSDescriptor(descriptor);
                }
                // internalRegister puts the pair into this mapping's tables only, so the
                // super.getTypeQName call just below can return custXmlType.
                internalRegister(javaType, custXmlType, sf, df);
            }
            qn = super.getTypeQName(javaType, null);
        }

        // The default delegate is asked only when neither the AWSI table nor the inherited tables
        // produced a QName.
        if (qn == null && defaultTMD != null) {
            qn = defaultTMD.getTypeQName(javaType);
        }
        return qn;
    }

    
    public javax.xml.rpc.encoding.SerializerFactory getSerializer(Class javaType) throws JAXRPCException {
        javax.xml.rpc.encoding.SerializerFactory sf = getSerializer(javaType, null);
        return sf;
    }

    /**
     * Picks a serializer factory by running a fixed chain of checks, one at a time, until one of
     * them sets o. Custom serializers return at once. Special JDK types come before the inherited
     * and default lookups. Field or bean serialization is used last. Some branches also register
     * the factory pair they create.
     */
    public javax.xml.rpc.encoding.SerializerFactory getSerializer(Class javaType, QName xmlType) throws JAXRPCException {
        Object o = null;

        // Runs the verifier's helper check for javaType before any lookup.
        AWSISerializationVerifier.checkHelperExistance(javaType);

        // Return a custom serializer matched by java type, or by xml type when no java type is given
        if (descriptor != null) {
            CustomSerDescriptor[] customSerializers = descriptor.getCustomSerializers();
            for (int i = 0; i < customSerializers.length; i++) {
                Class dJavaType = customSerializers[i].getJavaType();
                QName dXmlType = getCreateCustomSerializedType(customSerializers[i]);

                // A custom entry matches when javaType is a subclass of its class or equal to it,
                // or, if javaType is null, when its QName equals xmlType. For example, a request
                // for (null, Q) matches an entry with QName Q whatever its class is.
                if ( javaType != null && dJavaType.isAssignableFrom(javaType) ||  javaType == null && dXmlType.equals(xmlType) ) {
                    Class factoryClass = customSerializers[i].getSerializerFactory();
                    o = BaseSerializerFactory.createFactory(factoryClass, javaType, xmlType);
                    if ( o instanceof WSDescriptorOwner ) {
                        ((WSDescriptorOwner)o).setWSDescriptor(descriptor);
                    }
                    // A null factory from createFactory does not stop the search: a warning is
                    // printed and later custom entries are still tried.
                    if (o != null) {
                        return (javax.xml.rpc.encoding.SerializerFactory) o;
                    }
                    System.err.println("Warning! Cannot create custom serializer factory " + factoryClass.getName());
                }
            }
        }

        if (descriptor != null) {
            // A customized type gets freshly built customized factories. The pair is registered
            // only when xmlType is known, because registering needs a QName.
            CustomizedTypeDescriptor custDesc = CustomizedTypeUtil.findDescriptor(javaType, descriptor);
            if (custDesc != null) {
                AWSICustomizedTypeSerializerFactory csf = new AWSICustomizedTypeSerializerFactory(javaType, xmlType);
                csf.setWSDescriptor(descriptor);
                o = csf;
                AWSICustomizedTypeDeserializerFactory dsf = new AWSICustomizedTypeDeserializerFactory(javaType, xmlType);
                dsf.setWSDescriptor(descriptor);
                if (xmlType != null) {
                    register(javaType, xmlType, csf, dsf);
                }
            }
        }

        // Check for char
        if (o == null &&
            (javaType == Character.class || javaType == char.class ||
             (javaType == null && AWSICharacterSerializer.CHAR_QNAME.equals(xmlType)))) {
            // With no xmlType, the QName comes from getTypeQName. For char or Character that is
            // CHAR_QNAME, from the fixed table.
            if (xmlType == null) {
                xmlType = getTypeQName(javaType);
            }
            // The descriptor's simple-char setting decides the factory. Without a descriptor, the
            // cached or probed result of useComplex decides.
            boolean useSimpleChar;
            if (descriptor != null) {
                useSimpleChar = descriptor.isUseSimpleChar();
            } else {
                useSimpleChar = !useComplex();
            }
            o = useSimpleChar ?
                (SerializerFactory) new AWSICharacterSerializerFactory(javaType, xmlType) :
                (SerializerFactory) new AWSIComplexCharacterSerializerFactory(javaType, xmlType);
        }
        // Check for java.sql.Timestamp much before Date
        if (o == null &&
            (javaType == null || Timestamp.class.isAssignableFrom(javaType)) ) {
            // Checked before the Date branch because Timestamp is a subclass of Date and would
            // otherwise get a date-time serializer.
            boolean xmlTypeIsTimestamp = AWSITimestampSerializer.TIMESTAMP_QNAME.equals(xmlType);
            // For a null javaType this branch applies only to TIMESTAMP_QNAME. For a Timestamp
            // class it applies when xmlType is TIMESTAMP_QNAME or absent.
            if (xmlTypeIsTimestamp || (javaType != null && xmlType == null)) {
                o = (SerializerFactory) new AWSITimestampSerializerFactory(javaType, xmlType);
            }
        }
        // Check for Date/Time/Calendar
        if (o == null &&
            (javaType == null || Date.class.isAssignableFrom(javaType) ||
             Calendar.class.isAssignableFrom(javaType) )) {
            // An explicit XSD time or date QName selects the matching Axis factory. Any other
            // request with a Date or Calendar class, or with javaType null and xsd:dateTime, gets
            // the AWSI date-time factory. For example, (null, xsd:time) gives
            // TimeSerializerFactory, and (Calendar.class, null) gives
            // AWSIDateTimeSerializerFactory.
            if (Constants.XSD_TIME.equals(xmlType)) {
                o = (SerializerFactory) new TimeSerializerFactory(javaType, xmlType);
            } else if (Constants.XSD_DATE.equals(xmlType)) {
                o = (SerializerFactory) new DateSerializerFactory(javaType, xmlType);
            } else if (javaType != null || Constants.XSD_DATETIME.equals(xmlType)) {
                o = (SerializerFactory) new AWSIDateTimeSerializerFactory(javaType, xmlType);
            }
        }
        // Check for TimeZone
        if (o == null &&
            (javaType != null && TimeZone.class.isAssignableFrom(javaType) ||
             (javaType == null && AWSITimeZoneSerializer.TIMEZONE_QNAME.equals(xmlType))) ) {
            o = new AWSITimeZoneSerializerFactory(javaType, xmlType);
        }
        // Check for Locale
        if (o == null &&
            (javaType != null && Locale.class.isAssignableFrom(javaType) ||
             (javaType == null && AWSILocaleSerializer.LOCALE_QNAME.equals(xmlType))) ) {
            o = new AWSILocaleSerializerFactory(javaType, xmlType);
        }
        // Check for Map
        if (o == null && (
            (javaType != null && Map.class.isAssignableFrom(javaType) && javaType.getName().startsWith("java.util.")) ||
            (javaType == null && Constants.SOAP_MAP.equals(xmlType)))) {
            // Only Map classes whose names start with "java.util." come here, or javaType null
            // with SOAP_MAP. A custom Map implementation in another package goes on to the later
            // lookups.
            WSDescriptorContext dctx = null;
            if (descriptor != null) {
                dctx = descriptor.getEmitterContext();
            }
            if (dctx == null) {
                // Without an emitter context only default maps get the AWSI def map serializer
                if (AWSIDefMapSerializer.isDefMap(xmlType)) {
                    o = (SerializerFactory) new AWSIDefMapSerializerFactory(xmlType, null, null);
                }
            } else {
                // With an emitter context, the context alone decides about default maps and may
                // return null, in which case the generic map factory below is used.
                o = dctx.getDefMapSerializer(xmlType);
            }

            if (o == null) {
                o = (SerializerFactory) new AWSIMapSerializerFactory(javaType, xmlType);
            }
        }
        // Check for StringBuffer
        if (o == null && (
                (javaType != null && StringBuffer.class.isAssignableFrom(javaType)) ||
                (javaType == null && AWSIStringBufferSerializer.SB_QNAME.equals(xmlType)))) {

            // The factory always receives SB_QNAME, even when the caller passed another xmlType.
            o = new AWSIStringBufferSerializerFactory(javaType, AWSIStringBufferSerializer.SB_QNAME);
        }

        // Check for Enumeration
        if (o == null &&
                (javaType != null && Enumeration.class.isAssignableFrom(javaType) ||
                (javaType == null && AWSIEnumerationSerializer.ENUM_QNAME.equals(xmlType)))) {

            o = new AWSIEnumerationSerializerFactory(javaType, xmlType);
        }

        // Check for Throwable if Server side
        if (o == null && javaType != null && Throwable.class.isAssignableFrom(javaType) && descriptor != null &&
                (descriptor.getEmitterContext() == null || !descriptor.getEmitterContext().isServerSideSimulation()) &&
                (javaType == null || xmlType == null || !isRegistered(javaType, xmlType))) {
            // Used only with a descriptor, outside server-side simulation, and when the pair is
            // not already registered. isRegistered also returns true for any class or QName in the
            // fixed AWSI table.
            o = new AWSIExceptionSerializerFactory(javaType, xmlType, descriptor);
        }

        if (o == null) {
            // The inherited Axis tables are asked only after every AWSI-specific rule has failed.
            o = super.getSerializer(javaType, xmlType);
        }

        // Check DefTM if current is unsuccessful
        if (o == null && defaultTMD != null) {
            o = defaultTMD.getSerializer(javaType, xmlType);
        }

        // Reached when neither the AWSI rules nor either fallback found a factory. It chooses
        // between field serialization and the optional bean serialization.
        if (o == null) {
            boolean isNonPublicDefaultCtor = false;
            try {
                // A class with no declared no-arg constructor is not treated as non-public. A null
                // javaType makes this call throw, and that is reported as JAXRPCException.
                Constructor ctor = javaType.getDeclaredConstructor();
                isNonPublicDefaultCtor = !Modifier.isPublic(ctor.getModifiers());
            } catch (NoSuchMethodException nsmex) {
                isNonPublicDefaultCtor = false;
            } catch (Throwable th) {
                throw new JAXRPCException(th);
            }

            // Field serialization is required when the java type has a non-public default constructor,
            // or when a field serialization descriptor exists for a type that is not an interface
            if (isNonPublicDefaultCtor || (descriptor != null && SerFieldUtil.findDescriptor(javaType, descriptor) != null && !javaType.isInterface())) {

                // Field serialization is registered in this mapping and in defaultTMD, so later
                // lookups find it without coming back here.
                o = new AWSIFieldSerializerFactory( javaType, xmlType, descriptor );
                register(javaType, xmlType, (javax.xml.rpc.encoding.SerializerFactory) o, new AWSIFieldDeserializerFactory( javaType, xmlType ));
            } else {

                // Bean serialization, only when enabled by the NoNullSerFactory property
                if ( noNullSerFactory ) {
                    // The bean fallback runs only when the property is on and the types checker,
                    // if set, reports the class as bean-compatible. Otherwise o stays null and
                    // null is returned.
                    if ( types == null || types.isBeanCompatible(javaType, true) ) {
                        o = new AWSIBeanSerializerFactory( javaType, xmlType, descriptor );
                        register(javaType, xmlType, (javax.xml.rpc.encoding.SerializerFactory) o, new AWSIBeanDeserializerFactory( javaType, xmlType ));
                    }
                }

            }

        } else if ( (descriptor != null) && (descriptor.getFieldSerDescriptor(javaType) != null) ) {
            // A factory was found, but the descriptor asks for field serialization of this class,
            // so it is replaced by field factories.
            o = new AWSIFieldSerializerFactory( javaType, xmlType, descriptor );
            register(javaType, xmlType, (javax.xml.rpc.encoding.SerializerFactory) o, new AWSIFieldDeserializerFactory( javaType, xmlType ));
        } else if (o.getClass() == BeanSerializerFactory.class) {
            // Replace the obtained BeanSerializerFactory with the AWSI one
            BeanSerializerFactory bsf = (BeanSerializerFactory)o;
            // Only an exact BeanSerializerFactory is swapped. Subclasses of it are returned as
            // they are.
            o = new AWSIBeanSerializerFactory( bsf.getJavaType(), bsf.getXMLType(), descriptor );
            register(javaType, xmlType, (javax.xml.rpc.encoding.SerializerFactory) o, new AWSIBeanDeserializerFactory( javaType, xmlType ));
        }

        // Hands the descriptor to the result when it accepts one, including factories found
        // through the inherited or default lookups.
        if (o instanceof WSDescriptorOwner) {
            ((WSDescriptorOwner)o).setWSDescriptor(descriptor);
        }

        return (javax.xml.rpc.encoding.SerializerFactory) o;
    }

    public javax.xml.rpc.encoding.DeserializerFactory getDeserializer(QName xmlType) throws JAXRPCException {
        return getDeserializer((Class)null, xmlType);
    }

    public javax.xml.rpc.encoding.DeserializerFactory getDeserializer(Class javaType, QName xmlType)
            throws JAXRPCException {
        return getDeserializer(javaType, xmlType, null);
    }

    /**
     * Counterpart of getSerializer. Most rules match through mapType, which accepts the exact
     * supported class or an array of it paired with the supported QName, but not subclasses. start
     * is passed down so char probing and array element lookups use the caller's delegate chain.
     */
    public javax.xml.rpc.encoding.DeserializerFactory getDeserializer(Class javaType,
                                       QName xmlType, TypeMappingDelegate start) throws JAXRPCException {
        Object o = null;


        if (descriptor != null) {
            CustomSerDescriptor[] customSerializers = descriptor.getCustomSerializers();
            // Unlike the serializer side, a custom entry matches only through mapType. A subclass
            // of the entry's class, or a null javaType, does not match here.
            for (int i = 0; i < customSerializers.length; i++) {
                Class dJavaType = customSerializers[i].getJavaType();
                QName dXmlType = getCreateCustomSerializedType(customSerializers[i]);
                // For an array such as Foo[] with the entry's QName, type0 is Foo.class, so the
                // factory is built for the element type.
                Class type0 = mapType(javaType, xmlType, dJavaType, dXmlType);
                if (type0 != null) {
                    Class factoryClass = customSerializers[i].getDeserializerFactory();
                    o = BaseDeserializerFactory.createFactory(factoryClass, type0, xmlType);
                    if ( o instanceof WSDescriptorOwner ) {
                        ((WSDescriptorOwner)o).setWSDescriptor(descriptor);
                    }
                    // A failed custom factory only prints a warning and lets later entries be
                    // tried.
                    if (o != null) {
                        return (javax.xml.rpc.encoding.DeserializerFactory) o;
                    }
                    System.err.println("Warning! Cannot create custom deserializer factory " + factoryClass.getName());
                }
            }
        }
       if (descriptor != null) {
           CustomizedTypeDescriptor custDesc = CustomizedTypeUtil.findDescriptor(javaType, descriptor);
           if (custDesc != null) {
               AWSICustomizedTypeDeserializerFactory dsf = new AWSICustomizedTypeDeserializerFactory(javaType, xmlType);
               dsf.setWSDescriptor(descriptor);
               o = dsf;
               AWSICustomizedTypeSerializerFactory csf = new AWSICustomizedTypeSerializerFactory(javaType, xmlType);
               csf.setWSDescriptor(descriptor);
               // Registration needs an xmlType. Without one, the customized deserializer is still
               // used but nothing is recorded.
               if (xmlType != null) {
                   register(javaType, xmlType, csf, dsf);
               }
           }
       }


       // Both char and Character, or arrays of them with CHAR_QNAME, select a character
       // deserializer built for the matched element class.
       Class type0 = mapType(javaType, xmlType, char.class       , AWSICharacterSerializer.CHAR_QNAME);
       if (type0 == null) {
           type0 = mapType(javaType, xmlType, Character.class, AWSICharacterSerializer.CHAR_QNAME);
       }
       if (type0 != null) {
            boolean useSimpleChar;
            if (descriptor != null) {
                useSimpleChar = descriptor.isUseSimpleChar();
            } else {
                // Without a descriptor the start delegate is passed to useComplex, so the probe
                // searches the same chain as this request.
                useSimpleChar = !useComplex(start);
            }
            o = useSimpleChar ?
                (DeserializerFactory) new AWSICharacterDeserializerFactory(type0, xmlType) :
                (DeserializerFactory) new AWSIComplexCharacterDeserializerFactory(type0, xmlType);
        }
        // Check for java.sql.Timestamp much before Date
        if (o == null) {
            // An explicit TIMESTAMP_QNAME is enough on its own: whatever javaType is, the factory
            // is built for Timestamp.class.
            if (AWSITimestampSerializer.TIMESTAMP_QNAME.equals(xmlType)) {
                o = new AWSITimestampDeserializerFactory(Timestamp.class, xmlType);
            } else {
                Class type = mapType(javaType, xmlType, Timestamp.class, AWSITimestampSerializer.TIMESTAMP_QNAME);
                if (type != null) {
                    o = (DeserializerFactory) new AWSITimestampDeserializerFactory(type, xmlType);
                }
            }
        }
        // Check for Date/Time/Calendar before general Bean
        if (o == null) {
            // The date checks require Date or Calendar exactly, or arrays of them with
            // xsd:dateTime. For example, (Date.class, xsd:date) gives DateDeserializerFactory,
            // while a subclass of Date does not match.
            Class type = mapType(javaType, xmlType, Date.class, Constants.XSD_DATETIME);
            if (type == null) type = mapType(javaType, xmlType, Calendar.class, Constants.XSD_DATETIME);
            if (type != null) {
                if (Constants.XSD_TIME.equals(xmlType)) {
                    o = (DeserializerFactory) new TimeDeserializerFactory(type, xmlType);
                } else if (Constants.XSD_DATE.equals(xmlType)) {
                    o = (DeserializerFactory) new DateDeserializerFactory(type, xmlType);
                } else {
                    o = (DeserializerFactory) new AWSIDateTimeDeserializerFactory(type, xmlType);
                }
            }
        }
        // Check for TimeZone
        if (o == null) {
            Class type = mapType(javaType, xmlType, TimeZone.class, AWSITimeZoneSerializer.TIMEZONE_QNAME);
            if (type != null) {
                o = (DeserializerFactory) new AWSITimeZoneDeserializerFactory(type, xmlType);
            }
        }
        // Check for Locale
        if (o == null) {
            Class type = mapType(javaType, xmlType, Locale.class, AWSILocaleSerializer.LOCALE_QNAME);
            if (type != null) {
                o = (DeserializerFactory) new AWSILocaleDeserializerFactory(type, xmlType);
            }
        }
        // Check for StringBuffer
        if (o == null) {
            Class type = mapType(javaType, xmlType, StringBuffer.class, AWSIStringBufferSerializer.SB_QNAME);
            if (type != null) {
                o = (DeserializerFactory) new AWSIStringBufferDeserializerFactory(type, xmlType);
            }
        }

        // Check for Enumeration
        if (o == null) {
            Class type = mapType(javaType, xmlType, Enumeration.class, AWSIEnumerationSerializer.ENUM_QNAME);
            if (type != null) {
                o = (DeserializerFactory) new AWSIEnumerationDeserializerFactory(type, xmlType);
            }
        }
        // A map deserializer is chosen by first asking getSerializer for the same pair. Only a
        // default-map serializer leads to the matching default-map deserializer. Other maps fall
        // through to the later lookups.
        if (o == null && javaType != null && Map.class.isAssignableFrom(javaType)) {
            javax.xml.rpc.encoding.SerializerFactory sf = getSerializer(javaType, xmlType);
            if (sf instanceof AWSIDefMapSerializerFactory) {
                o = (DeserializerFactory) new AWSIDefMapDeserializerFactory(xmlType);
            }
        }


        // Checked regardless of o, so for Date[] with a SOAP array QName this factory replaces
        // anything chosen earlier in the method.
        if (javaType == java.util.Date[].class &&
        (Constants.SOAP_ARRAY.equals(xmlType) || Constants.SOAP_ARRAY12.equals(xmlType))) {
            o = (DeserializerFactory) new AWSIDateArrayDeserializerFactory(javaType, xmlType);
        }

        if (o == null) {
            // For arrays, this tries the element deserializer when xmlType names an element type
            // that fits the array.
            o = getUnboundedDeserializer(javaType, xmlType, start);
        }

        if (o == null && defaultTMD != null) {
            // When the caller gave no start delegate, defaultTMD is passed as its own start.
            o = defaultTMD.getDeserializer(javaType, xmlType, start == null ? defaultTMD : start);
        }

        return (javax.xml.rpc.encoding.DeserializerFactory) o;
    }

    /**
     * Returns the class a factory should be built for, or null. With javaType equal to
     * supportedJavaType it returns javaType. With an array of supportedJavaType and xmlType equal
     * to supportedXmlType it returns the component type. For example, (Character[].class,
     * CHAR_QNAME, Character.class, CHAR_QNAME) gives Character.class, and (Character[].class,
     * null, ...) gives null.
     */
    private Class mapType(Class javaType, QName xmlType,
            Class supportedJavaType, QName supportedXmlType){
        Class type = null;
        boolean isType = javaType == supportedJavaType;
        boolean isTypes = false;
        Class componentType = null;
        if (!isType) {
            componentType = javaType == null ? null :javaType.getComponentType();
            // The QName must match only in the array case. An exact class match is accepted
            // whatever xmlType is.
            isTypes = supportedJavaType == componentType &&  supportedXmlType.equals(xmlType);
        }
        if (isType || isTypes) {
            type = isTypes ? componentType : javaType;
        }
        return type;
    }

    /**
     * Handles an array request whose xmlType names the element rather than the array. It asks
     * start which class xmlType maps to, and returns the default delegate's deserializer for
     * xmlType when that class is the component type, a subclass of it, or its primitive or wrapper
     * counterpart.
     */
    private javax.xml.rpc.encoding.DeserializerFactory getUnboundedDeserializer(Class javaType, QName xmlType, TypeMappingDelegate start) {
        // All three inputs and an array type are needed. Any other request gets null here so the
        // caller can move on.
        if (start != null && xmlType != null && javaType != null && javaType.isArray()) {
            javax.xml.rpc.encoding.DeserializerFactory df = null;
            Class componentType = javaType.getComponentType();
            Class actualClass = start.getClassForQName(xmlType);
            if (actualClass != null && componentType != null) {
                if (actualClass == componentType) {
                    return defaultTMD.getDeserializer(xmlType);
                } else if (componentType.isAssignableFrom(actualClass)) {
                    return defaultTMD.getDeserializer(xmlType);
                } else {
                    // Covers primitive and wrapper mismatches. For example, an Integer[] request
                    // whose xmlType maps to int matches, because getPrimitiveClass(Integer) is
                    // int.
                    if (actualClass.isPrimitive() && !componentType.isPrimitive()) {
                        Class primitiveClass = JavaUtils.getPrimitiveClass(componentType);
                        if (actualClass == primitiveClass) {
                            return defaultTMD.getDeserializer(xmlType);
                        }
                    } else if (componentType.isPrimitive() && !actualClass.isPrimitive()) {
                        Class primitiveClass = JavaUtils.getPrimitiveClass(actualClass);
                        if (componentType == primitiveClass) {
                            return defaultTMD.getDeserializer(xmlType);
                        }
                    }
                }
            }
            // No compatible element type was found, so null is returned.
            return df;
        } else {
            return null;
        }
    }

    /**
     * Uses the inherited lookup and asks defaultTMD only when it returns null.
     */
    public QName getXMLType(Class javaType, QName xmlType, boolean encoded)
            throws JAXRPCException {
        QName qn = super.getXMLType(javaType, xmlType, encoded);
        if (qn == null && defaultTMD != null) {
            qn = defaultTMD.getXMLType(javaType, xmlType, encoded);
        }
        return qn;
    }

    public Class getClassForQName(QName xmlType) {
        return getClassForQName(xmlType, null, null);
    }

    public Class getClassForQName(QName xmlType, Class javaType) {
        return getClassForQName(xmlType, javaType, null);
    }

    /**
     * Resolves a QName to a class: the fixed AWSI table first, then, without a descriptor, a
     * class-name guess that refines javaType. The default delegate then gives the main answer. For
     * exceptions, the descriptor's exception class may replace the found class, and the inherited
     * lookup is the last step.
     */
    public Class getClassForQName(QName xmlType, Class javaType,
            TypeMappingDelegate next) {


        Class clazz = getAWSIhandledTypeClass(xmlType);
        if ( clazz != null ) {
            return clazz;
        }

        // The guess runs only without a descriptor and only when a javaType hint was given. Its
        // result is used as the javaType hint for defaultTMD, not returned directly.
        if ( descriptor == null && javaType != null ) {
            // if there is no descriptor then check if the fully qualified class is on classpath
            String pkgName = Utils.makePackageName(xmlType.getNamespaceURI());
            String simpleName = Utils.xmlNameToJavaClass(xmlType.getLocalPart());
            String clsName = simpleName;
            if ((pkgName != null) && (pkgName.length()>0) ) {
                clsName = pkgName + '.' + clsName;
            }
            try {
                // A loaded class is accepted only if its static getTypeDesc reports exactly this
                // xmlType. Any loading or invocation failure is ignored.
                Class xmlBasedClazz = ClassUtils.forName(clsName);
                // now check if xmltype of xmlBasedClazz='clsName' is the same with xmlType presented in the method args
                Method method = MethodCache.getInstance().getMethod(xmlBasedClazz, "getTypeDesc", new Class[0]);

                if (method != null) {
                    TypeDesc desc = (TypeDesc)method.invoke(null);
                    if (desc != null) {
                        QName qname = desc.getXmlType();
                        if (xmlType.equals(qname)) {
                            clazz = xmlBasedClazz;
                        }
                    }
                }
            } catch (Throwable t) {
                // skip
            }
            if (clazz == null) {
                 // try load correspondent inner class qName as the correspondent inner class name
                clazz = InnerClassNamesUtil.findAsInnerClass(xmlType);
            }
            if (clazz != null) {
                javaType = clazz;
            }
        }

        // When a default delegate exists, its answer replaces whatever clazz held, even null.
        if (defaultTMD != null) {
            clazz = defaultTMD.getClassForQName(xmlType, javaType);
        }

        // If the resolved class is a Throwable that is not a subclass of the descriptor's
        // exception class, that exception class is returned instead.
        if ( (clazz != null) && Throwable.class.isAssignableFrom(clazz) && (descriptor != null) ) {
            ClassMapDescriptor cmd = descriptor.getException();
            if (cmd != null) {
                Class xcls = cmd.getCls();
                if ( (xcls != null) && (!xcls.isAssignableFrom(clazz)) ) {
                    clazz = xcls;
                }
            }
        }

        if ( clazz == null ) {
            clazz = super.getClassForQName(xmlType, javaType, next);
        }

        return clazz;
    }

    public QName getTypeQNameExact(Class javaType) {
        return getTypeQNameExact(javaType, null);
    }

    /**
     * Computes a QName for an exact class. Fixed table and inherited lookup come first. The
     * descriptor's rules follow in order: helper type description, class-specific namespace,
     * package namespace map, types target namespace, then an encoded name for nested classes. A
     * QName derived by one of these rules is registered, and the default delegate is the last
     * resort.
     */
    public QName getTypeQNameExact(Class javaType, TypeMappingDelegate next) {
        // Set by each rule that derives a QName, so the result is registered under javaType with
        // no factories and later exact lookups hit the tables.
        boolean registerWhenFound = false;
        QName qn = getAWSIhandledTypeQName(javaType);

        if (qn == null) {
            qn = super.getTypeQNameExact(javaType, next);
        }

        // Classes described by helpers take their QName from the type description
        if ( qn == null && descriptor != null) {
            // Applies only when the class's canonical name is listed among the helper-described
            // classes and Axis has a type description for it.
            List helpersMetadataList = descriptor.getHelperDescribedClassesA();
            if (helpersMetadataList.contains(javaType.getCanonicalName())) {
                TypeDesc typedesc = TypeDesc.getTypeDescForClass(javaType);
                if (typedesc != null) {
                    qn = typedesc.getXmlType();
                    registerWhenFound = true;
                }
            }
        }

        // A class-specific namespace gives a QName made of that namespace and the simple class
        // name.
        if (qn == null && descriptor != null  && descriptor.getNamespaceMapClassSpecific(javaType) != null) {
            PackageMapDescriptor pmd = descriptor.getNamespaceMapClassSpecific(javaType);
            qn = new QName(pmd.getNamespace(), javaType.getSimpleName());
            registerWhenFound = true;
        }

        // Package mapping, skipped for arrays: for a class whose package is mapped to namespace N,
        // the QName is N with the class's simple name.
        if (qn == null && descriptor != null && descriptor.getNamespaceMapsH() != null && !(javaType.isArray())) {
            Map mappings = descriptor.getNamespaceMapsH();
            String clazzname = javaType.getCanonicalName();
            String pkgname = Utils.getJavaPackageName(clazzname);
            String mappedNS  = (String)mappings.get(pkgname);
            if (mappedNS != null) {
                qn = new QName(mappedNS, javaType.getSimpleName());
                registerWhenFound = true;
            }
        }

        // Arrays, basic types and wrappers of primitives never get a name from the types target
        // namespace.
        boolean avoid =  javaType.isArray() || JavaUtils.isBasic(javaType) ||  JavaUtils.getPrimitiveClass(javaType) != null;
        if (!avoid && qn == null &&  descriptor != null && descriptor.getTypesTargetNS() != null) {
            qn = new QName(descriptor.getTypesTargetNS(), javaType.getSimpleName());
            // будем проверять только на совпадения
            Class clazz = getClassForQName(qn);
            // If the simple name under the target namespace already resolves to another class,
            // that name is dropped, a warning is printed, and the later rules are tried.
            if (clazz != null && !clazz.equals(javaType)) {
                System.err.println("Warning: Q-naming collision between types " + javaType.getCanonicalName()
                + " and already registered to this QName class " + clazz.getCanonicalName()
                + ". For " + javaType.getCanonicalName() + " the typesTargetNS definition is ignored.");
                qn = null;
            } else {
                registerWhenFound = true;
            }
        }

        // Nested classes still without a name get a namespace derived from their binary name, with
        // a local part taken from the encoded canonical name.
        if (qn == null && javaType.getEnclosingClass() != null) {
            String name = javaType.getName();
            name = InnerClassNamesUtil.getAsEncodedCanonicName(name);
            name = Types.getLocalNameFromFullName(name);
            qn = new QName(Namespaces.makeNamespace(javaType.getName()), name);
            registerWhenFound = true;
        }

        if (qn != null && registerWhenFound) {
            internalRegister(javaType, qn, null, null);
        }
        
        // The default delegate is not asked when any earlier rule produced a QName.
        if (qn == null && defaultTMD != null) {
            qn = defaultTMD.getTypeQNameExact(javaType);
        }
        return qn;
    }

    /**
     * Returns an empty array, so this mapping reports no classes of its own to callers that list
     * all classes.
     */
    public Class[] getAllClasses() {
        return new Class[0];
    }

    public Class[] getAllClasses(TypeMappingDelegate next) {
        return getAllClasses();
    }

    /**
     * Delegates to defaultTMD with no null check, so it relies on an instance built with a
     * delegate.
     */
    public String[] getSupportedEncodings() {
        return defaultTMD.getSupportedEncodings();
    }

    /**
     * True when either the class or the QName belongs to the fixed AWSI table, checked separately.
     * Otherwise the answer comes from defaultTMD, not from this instance's own tables.
     */
    public boolean isRegistered(Class javaType, QName xmlType) {
        for (int i = 0; i < awsiMappings.length; ++i) {
            if (javaType == awsiMappings[i].javaType) {
                return true;
            }
        }
        for (int i = 0; i < awsiMappings.length; ++i) {
            if (awsiMappings[i].xmlType.equals(xmlType)) {
                return true;
            }
        }
        return defaultTMD.isRegistered(javaType, xmlType);
    }

    /**
     * Applies the setting to defaultTMD only. This instance's own doAutoTypes field is not changed
     * here.
     */
    public void setDoAutoTypes(boolean doAutoTypes) {
        defaultTMD.setDoAutoTypes(doAutoTypes);
    }

    /**
     * Records factory classes for a class known only by name, such as generated code not yet on
     * the classpath. A later call with the same name and QName replaces the entry.
     */
    public void registerGeneratedClassTypeMapping(
        String className, QName xmlType,
        Class<? extends javax.xml.rpc.encoding.SerializerFactory> sf,
        Class<? extends javax.xml.rpc.encoding.DeserializerFactory> df) {
        GeneratedClassKey key = new GeneratedClassKey(className, xmlType);
        GeneratedClassEntry entry = new GeneratedClassEntry(sf, df);
        generatedTypesMapping.put(key, entry);
    }

    /**
     * Returns the serializer factory class for a class given by name. A loadable class goes
     * through the normal lookup and the class of the resulting factory is returned. A class that
     * cannot be loaded is looked up in the generated-class table.
     */
    public Class<javax.xml.rpc.encoding.SerializerFactory> getSerializer(
        String javaType, QName xmlType) throws JAXRPCException {
        Class clazz = null;

        try {
            // Any loading failure is swallowed and simply means the name is not loadable.
            clazz = ClassUtils.forName(javaType);
        } catch (Throwable inoring) {}

        // Loadable classes never use the generated table, even if an entry was registered for
        // them.
        if (clazz != null) {
            javax.xml.rpc.encoding.SerializerFactory sf = getSerializer(clazz, xmlType);
            clazz = sf == null ? null : sf.getClass();

        } else {
            GeneratedClassKey key = new GeneratedClassKey(javaType, xmlType);
            GeneratedClassEntry entry = generatedTypesMapping.get(key);
            clazz = entry == null ? null : entry.getSerializerFactory();
        }
        return clazz;
    }

    /**
     * Deserializer counterpart of the name-based serializer lookup, with the same load-then-table
     * order.
     */
    public Class<javax.xml.rpc.encoding.DeserializerFactory> getDeserializer(
        String javaType, QName xmlType) throws JAXRPCException {
        Class clazz = null;

        try {
            clazz = ClassUtils.forName(javaType);
        } catch (Throwable inoring) {}

        if (clazz != null) {
            javax.xml.rpc.encoding.DeserializerFactory sf = getDeserializer(clazz, xmlType);
            clazz = sf == null ? null : sf.getClass();
        } else {
            GeneratedClassKey key = new GeneratedClassKey(javaType, xmlType);
            GeneratedClassEntry entry = generatedTypesMapping.get(key);
            clazz = entry == null ? null : entry.getDeserializerFactory();
        }
        return clazz;
    }

    /**
     * Linear scan of the fixed table, returning the class of the first entry with this QName. A
     * null xmlType matches nothing.
     */
    protected Class getAWSIhandledTypeClass(QName xmlType) {
        for (int i = 0; i < awsiMappings.length; ++i) {
           if (awsiMappings[i].xmlType.equals(xmlType)) {
                return awsiMappings[i].javaType;
            }
        }
        return null;
    }

    /**
     * Linear scan comparing classes by identity. Subclasses of table entries, for example a
     * subclass of TimeZone, do not match here.
     */
    protected QName getAWSIhandledTypeQName(Class javaType) {
        for (int i = 0; i < awsiMappings.length; ++i) {
            if (javaType == awsiMappings[i].javaType) {
                return awsiMappings[i].xmlType;
            }
        }
        return null;
    }

    /**
     * Same as useComplex with no start delegate.
     */
    protected boolean useComplex() {
        return useComplex(null);
    }

    /**
     * Per-thread marker set while useComplex is probing deserializers, since that probe can lead
     * back into useComplex on the same thread.
     */
    protected ThreadLocal local = new ThreadLocal();

    /**
     * Decides whether complex character factories are used. A descriptor answers directly.
     * Otherwise it probes for the registered Character deserializer once and caches whether it is
     * the complex one. When no deserializer is found, complex is chosen.
     */
    protected boolean useComplex(TypeMappingDelegate start) {
        if (descriptor != null) {
            return !descriptor.isUseSimpleChar();
        }
        if (complexCharSerializerUsed == null) {
            // guards against re-entrant lookups on the same thread
            if (local.get() != null) {
                // A nested call during the probe answers true without caching, which ends the
                // recursion.
                return true;
            }
            local.set(new Object());
            javax.xml.rpc.encoding.DeserializerFactory df = null;
            // The probe tries the caller's start delegate, then defaultTMD, then the inherited
            // tables, and stops at the first factory found.
            if (start != null) {
                df = start.getDeserializer(Character.class, AWSICharacterSerializer.CHAR_QNAME);
            }
            if (df == null && defaultTMD != null) {
                df = defaultTMD.getDeserializer(Character.class, AWSICharacterSerializer.CHAR_QNAME);
            }
            if (df == null) {
                df = super.getDeserializer(Character.class, AWSICharacterSerializer.CHAR_QNAME, null);
            }
            if (df != null) {
                complexCharSerializerUsed = df instanceof AWSIComplexCharacterDeserializerFactory ?
                    Boolean.TRUE : Boolean.FALSE;
            } else {
                complexCharSerializerUsed = Boolean.TRUE;
            }
            // The marker is cleared only after the cache is filled, so later calls return the
            // cached value and do not probe again.
            local.set(null);
        }
        return complexCharSerializerUsed == Boolean.TRUE;
    }

    /**
     * Public registration writes the pair both here and into defaultTMD, so lookups through either
     * mapping see it.
     */
    public void register(Class javaType, QName xmlType,
                             javax.xml.rpc.encoding.SerializerFactory sf,
                             javax.xml.rpc.encoding.DeserializerFactory dsf) {
        super.register(javaType, xmlType, sf, dsf);
        if (defaultTMD != null) {
            defaultTMD.register(javaType, xmlType, sf, dsf);
        }
    }


    /**
     * Internal registration writes only to this instance. Plain Axis bean factories, matched by
     * exact class, are swapped for the AWSI bean factories first, and null factories are passed
     * through unchanged.
     */
    protected void internalRegister(Class javaType, QName xmlType,
                                    javax.xml.rpc.encoding.SerializerFactory sf,
                                    javax.xml.rpc.encoding.DeserializerFactory dsf) {
        if (sf != null && sf.getClass() == BeanSerializerFactory.class) {
            sf = new AWSIBeanSerializerFactory(javaType, xmlType, descriptor);
        }
        if (dsf != null && dsf.getClass() == BeanDeserializerFactory.class) {
            dsf = new AWSIBeanDeserializerFactory(javaType, xmlType);
        }
        super.internalRegister(javaType, xmlType, sf, dsf);
    }

    /**
     * Returns the custom entry's QName. If it has none, one is derived from the class name: a
     * namespace from Namespaces.makeNamespace and the local name from
     * Types.getLocalNameFromFullName. That QName is stored in the entry, so later calls reuse it.
     */
    protected QName getCreateCustomSerializedType(CustomSerDescriptor customSerDescriptor) {
        Class javaType = customSerDescriptor.getJavaType();
        QName xmlType = customSerDescriptor.getXmlType();
        if (xmlType == null) {

            xmlType  = new QName(Namespaces.makeNamespace(javaType.getName()),
                Types.getLocalNameFromFullName(javaType.getName()));
            customSerDescriptor.setXmlType(xmlType);
        }
        return xmlType;
    }


    /**
     * Derives the same kind of QName as above directly from a class, without storing it anywhere.
     */
    protected QName createCustomSerializedType(Class javaType) {
        QName xmlType  = new QName(Namespaces.makeNamespace(javaType.getName()),
            Types.getLocalNameFromFullName(javaType.getName()));

        return xmlType;
    }

    /**
     * Key pairing a class name with a QName. Either part may be null, and two keys match only when
     * both parts match.
     */
    protected static class GeneratedClassKey {
        protected String className;
        protected QName typeName;

        public GeneratedClassKey(String className, QName typeName) {
            this.className = className;
            this.typeName = typeName;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            GeneratedClassKey that = (GeneratedClassKey) o;
            if (className != null ? !className.equals(that.className) :
                that.className != null) return false;
            if (typeName != null ? !typeName.equals(that.typeName) : that.typeName != null)
                return false;
            return true;
        }

        /**
         * Combines both parts as 29 × hash(className) + hash(typeName), with 0 used for a null
         * part.
         */
        public int hashCode() {
            int result = className != null ? className.hashCode() : 0;
            result = 29 * result + (typeName != null ? typeName.hashCode() : 0);
            return result;
        }
    }

    /**
     * Holds the serializer and deserializer factory classes registered for one generated class.
     * Either may be null.
     */
    protected static class GeneratedClassEntry {
        protected  Class<? extends javax.xml.rpc.encoding.SerializerFactory> serializerFactory;
        protected Class<? extends javax.xml.rpc.encoding.DeserializerFactory> deserializerFactory;

        public GeneratedClassEntry(
            Class<? extends javax.xml.rpc.encoding.SerializerFactory> serializerFactory,
            Class<? extends javax.xml.rpc.encoding.DeserializerFactory> deserializerFactory) {
            this.serializerFactory = serializerFactory;
            this.deserializerFactory = deserializerFactory;
        }

        public Class<? extends javax.xml.rpc.encoding.SerializerFactory> getSerializerFactory() {
            return serializerFactory;
        }

        public void setSerializerFactory(
            Class<? extends javax.xml.rpc.encoding.SerializerFactory> serializerFactory) {
            this.serializerFactory = serializerFactory;
        }

        public Class<? extends javax.xml.rpc.encoding.DeserializerFactory> getDeserializerFactory() {
            return deserializerFactory;
        }

        public void setDeserializerFactory(
            Class<? extends javax.xml.rpc.encoding.DeserializerFactory> deserializerFactory) {
            this.deserializerFactory = deserializerFactory;
        }

        /**
         * Two entries are equal when both factory classes are equal, with null matching null.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            GeneratedClassEntry that = (GeneratedClassEntry) o;
            if (deserializerFactory != null ? !deserializerFactory.equals(that.deserializerFactory) :
                that.deserializerFactory != null) return false;
            if (serializerFactory != null ? !serializerFactory.equals(that.serializerFactory) :
                that.serializerFactory != null) return false;
            return true;
        }

        /**
         * Hash is 29 × hash(serializerFactory) + hash(deserializerFactory), with 0 used for a null
         * part, matching equals.
         */
        public int hashCode() {
            int result = serializerFactory != null ? serializerFactory.hashCode() : 0;
            result = 29 * result + (deserializerFactory != null ? deserializerFactory.hashCode() : 0);
            return result;
        }
    }
}
