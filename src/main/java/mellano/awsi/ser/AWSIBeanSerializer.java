package mellano.awsi.ser;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.generator.AWSITypeMapping;
import mellano.awsi.generator.ArrayFieldDescriptor;
import mellano.awsi.generator.BaseFieldDescriptor;
import mellano.awsi.generator.CollectionFieldDescriptor;
import mellano.awsi.generator.ExceptionDescriptor;
import mellano.awsi.generator.FieldDescriptor;
import mellano.awsi.generator.IdFieldDescriptor;
import mellano.awsi.generator.IdRefFieldDescriptor;
import mellano.awsi.generator.MapFieldDescriptor;
import mellano.awsi.generator.TypeDefDescriptor;
import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.generator.WSDescriptorContext;
import mellano.awsi.generator.WSGenerationParamDescriptor;
import mellano.awsi.generator.fromJava.WSDLEmitter;
import mellano.awsi.ser.performance.AwsiNsPrefixOptimizedSerializationContext;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.SerializerFactory;

import org.apache.axis.Constants;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.components.encoding.XMLEncoder;
import org.apache.axis.constants.Style;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.encoding.ser.BeanSerializer;
import org.apache.axis.types.IDRef;
import org.apache.axis.types.Id;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.BeanUtils;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.IdentityHashMap;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;

/**
 * Extends classic BeanSerializer for advanced WSDL generation from meta definition file.
 *   - field serialization control
 *   - field serialization customization
 */
public class AWSIBeanSerializer extends BeanSerializer {

    /**
     * Property key read by keepSilentAnalyze; when it is true, printCheckResults sends its console
     * report to a stream that discards every byte, while the report file is still written.
     */
    public static final String SILENT_ANALYZE = "awsi.beananalyze.silent";
    /**
     * Property key read by printCheckResults; unless it is true, entries of severity info are
     * removed from the list before anything is printed or logged.
     */
    public static final String SHOWALL_ANALYZE = "awsi.beananalyze.showall";
    /**
     * Property key naming the prefix that checkPropertiesCompliance strips from a field name when
     * no property matches it directly; "m_" is used when the property is absent, and surrounding
     * spaces are trimmed.
     */
    public static final String JFIELD_PREFIX = "awsi.beananalyze.fieldPrefix";

    public final static String USE_SER_OPTIMIZATIONS = "awsi.serialization.optimizations";
    /**
     * Read once when the class loads; checkForOptimization sets it to false after the first
     * failure to build the optimized context, which turns the optimization off for every instance
     * in the JVM.
     */
    public static boolean SER_OPTIMIZATION_ENABLED = AWSIProperties.getBoolean(USE_SER_OPTIMIZATIONS);

    public final static String DISABLE_DOC_FIX = "awsi.beanser.docfix.disabled";
    // enables printing a warning when a cyclic object graph is found
    public final static String ENABLE_CYCLES_WARNING = "awsi.beanser.cycles.warning";

    /**
     * When true, serialize never wraps the context in ItemNamelessSerContext, even for
     * document-style operations.
     */
    protected static boolean docfix_disabled = AWSIProperties.getBoolean(DISABLE_DOC_FIX);

    /**
     * The declaration order is the severity order: printCheckResults sorts entries by descending
     * ordinal so fatal comes first, and only fatal can stop schema generation.
     */
    public static enum Severity {
        info,
        warning,
        important,
        severe,
        fatal
    };

    /**
     * One row of the compliance analysis, describing a problem with the class itself, with one of
     * its bean properties, or with one of its Java fields; a null Boolean or reference means the
     * column was not checked and is logged as "-".
     */
    public static class CheckResEntry {
        Class jbClass = null;
        Severity severity = Severity.warning;
        String formattedText = "";

        // class
        Boolean supportedType = null;
        Boolean pubDefCtorFound = null;
        Boolean defCtorFound = null;
        Boolean seemsEnumType = null;
        Boolean innerType = null;
        // property
        String propName = null;
        Class propClass = null;
        Boolean supportedPropType = null;
        Method propGetter = null;
        Method propSetter = null;
        // field
        String fieldName = null;
        Class fieldClass = null;

        public CheckResEntry(Class jbClass) {
            this.jbClass = jbClass;
        }

        protected CheckResEntry() {
        }

        /**
         * Header row for the report file; its 14 columns follow the same order that toString
         * writes and loadFromString reads.
         */
        public String getTitlesString() {
            String s = "#javaType\t#severity\t#supportedType\t#pubDefCtor\t#defCtor\t#innerType\t#propName\t#propClass\t#propClassSupported\t#propGetter\t#propSetter\t#fieldName\t#fieldClass\t#message";
            return s;
        }

        public Class getJbClass() {
            return jbClass;
        }

        public Severity getSeverity() {
            return severity;
        }

        public String getFormattedText() {
            return formattedText;
        }

        public Boolean getSupportedType() {
            return supportedType;
        }

        public Boolean getPubDefCtorFound() {
            return pubDefCtorFound;
        }

        public Boolean getDefCtorFound() {
            return defCtorFound;
        }

        /**
         * Computed afresh from jbClass on each call rather than taken from the seemsEnumType
         * field, which checkEnumStyleType sets and printCheckResults reads directly.
         */
        public Boolean getSeemsEnumType() {
            return AWSIEnumStyleTypeSupport.isEnumStyleType(jbClass);
        }

        public Boolean getInnerType() {
            return innerType;
        }

        public String getPropName() {
            return propName;
        }

        public Class getPropClass() {
            return propClass;
        }

        public Boolean getSupportedPropType() {
            return supportedPropType;
        }

        public Method getPropGetter() {
            return propGetter;
        }

        public Method getPropSetter() {
            return propSetter;
        }

        public String getFieldName() {
            return fieldName;
        }

        public Class getFieldClass() {
            return fieldClass;
        }

        /**
         * Writes the 14 columns separated by tabs; asLoggedString turns nulls into "-", classes
         * into their text names, methods into bare names and multi-line text into one line, so
         * that each entry fits on one report line.
         */
        public String toString() {
            String s = asLoggedString(jbClass) +
                    "\t" + severity +
                    "\t" + asLoggedString(supportedType) +
                    "\t" + asLoggedString(pubDefCtorFound) +
                    "\t" + asLoggedString(defCtorFound) +
                    "\t" + asLoggedString(innerType) +

                    "\t" + asLoggedString(propName) +
                    "\t" + asLoggedString(propClass) +
                    "\t" + asLoggedString(supportedPropType) +
                    "\t" + asLoggedString(propGetter) +
                    "\t" + asLoggedString(propSetter) +

                    "\t" + asLoggedString(fieldName) +
                    "\t" + asLoggedString(fieldClass) +
                    "\t" + asLoggedString(formattedText);
            return s;
        }

        /**
         * Parses one report row back into an entry, reading the 14 columns in the same order
         * toString wrote them.
         */
        public static CheckResEntry loadFromString(String s) throws Exception {
            // A null or empty line yields null rather than an exception, so blank lines in a
            // report can be passed straight in.
            if (s == null || "".equals(s)) return null;

            // The default tokenizer splits on any whitespace, not only tabs, so columns are taken
            // as the first 14 tokens and any later tokens are not read; a message column "Default
            // Ctor is not found" therefore comes back as "Default".
            StringTokenizer tokenizer = new StringTokenizer(s);
            int count = tokenizer.countTokens();
            // Fewer than 14 tokens cannot fill every column and is rejected; more tokens are
            // accepted.
            if (count < 14) {
                throw new IllegalArgumentException("unexpected tokens count: " + count);
            }

            // The entry is created first so its loggedAs helpers can be used, but its fields are
            // assigned only after every column has parsed, so a failure partway throws before
            // anything is returned.
            CheckResEntry entry = new CheckResEntry();

            String clazzS = tokenizer.nextToken();
            // The bean class is resolved before the other columns because the getter and setter
            // names at the columns further on are looked up on it.
            Class clazz = entry.loggedAsClass(clazzS);
            String severityS = tokenizer.nextToken();
            // Enum.valueOf throws IllegalArgumentException when the column is not exactly one of
            // the Severity constant names.
            Severity severity = Enum.valueOf(Severity.class, severityS);
            String supportedTypeS = tokenizer.nextToken();
            Boolean supportedType = entry.loggedAsBoolean(supportedTypeS);
            String pubDefCtorFoundS = tokenizer.nextToken();
            Boolean pubDefCtorFound = entry.loggedAsBoolean(pubDefCtorFoundS);
            String defCtorFoundS = tokenizer.nextToken();
            Boolean defCtorFound = entry.loggedAsBoolean(defCtorFoundS);
            String innerTypeS = tokenizer.nextToken();
            Boolean innerType = entry.loggedAsBoolean(innerTypeS);

            String propNameS = tokenizer.nextToken();
            String propName = entry.loggedAsString(propNameS);
            String propClazzS = tokenizer.nextToken();
            Class propClazz = entry.loggedAsClass(propClazzS);
            String supportedProptypeS = tokenizer.nextToken();
            Boolean supportedProptype = entry.loggedAsBoolean(supportedProptypeS);
            String propGetterS = tokenizer.nextToken();
            Method propGetter = entry.loggedAsMethod(propGetterS, clazz);
            String propSetterS = tokenizer.nextToken();
            Method propSetter = entry.loggedAsMethod(propSetterS, clazz);

            String fieldnameS = tokenizer.nextToken();
            String fieldname = entry.loggedAsString(fieldnameS);
            String fieldclassS = tokenizer.nextToken();
            Class fieldclass = entry.loggedAsClass(fieldclassS);

            String formattedtextS = tokenizer.nextToken();
            String formattedtext = entry.loggedAsString(formattedtextS);

            // set all
            entry.jbClass = clazz;
            entry.severity = severity;

            entry.supportedType = supportedType;
            entry.pubDefCtorFound = pubDefCtorFound;
            entry.defCtorFound = defCtorFound;
            entry.innerType = innerType;

            entry.propName = propName;
            entry.propClass = propClazz;
            entry.supportedPropType = supportedProptype;
            entry.propGetter = propGetter;
            entry.propSetter = propSetter;

            entry.fieldName = fieldname;
            entry.fieldClass = fieldclass;
            entry.formattedText = formattedtext;

            return entry;
        }

        protected Boolean loggedAsBoolean(String s) {
            // "-" marks an unchecked value and becomes null; any other text goes through
            // parseBoolean, so only "true", in any letter case, gives TRUE and everything else
            // gives FALSE.
            return "-".equals(s) ? null : Boolean.valueOf(Boolean.parseBoolean(s));
        }

        protected String loggedAsString(String s) {
            return "-".equals(s) ? null : s;
        }

        /**
         * Only the method name was logged, so the method is found by name among the public methods
         * of the class, inherited ones included; with overloads, the first match in getMethods
         * order is taken, and that order is not specified.
         */
        protected Method loggedAsMethod(String s, Class clazz) {
            s = loggedAsString(s);
            if (s == null) return null;
            Method m = null;
            // The loop stops as soon as m is set, and an absent name leaves the result null.
            Method[] methods = clazz.getMethods();
            int methodsLen = methods == null ? 0 : methods.length;
            for (int i = 0; i < methodsLen && m == null; i++) {
                Method method = methods[i];
                if (method.getName().equals(s)) {
                    m = method;
                }
            }
            return m;
        }

        protected Class loggedAsClass(String s) throws Exception {
            s = loggedAsString(s);
            Class clazz = null;
            // Primitive names such as "int" are resolved through JavaUtils first, because class
            // loading cannot find primitive types by name.
            if (s != null) {
                // first of all try to get primitive class
                clazz = JavaUtils.getPrimitiveClassFromName(s);
            }
            if (clazz == null && s != null) {
                // Array text names such as "java.lang.String[]" are turned into a loadable class
                // name before loading; a class that cannot be found makes ClassUtils.forName
                // throw, which loadFromString passes on.
                clazz = ClassUtils.forName(JavaUtils.getLoadableClassName(s));
            }
            return clazz;
        }

        protected static String asLoggedString(Object obj) {
            // Converts one column value to its logged text so that loadFromString can read it
            // back; a null becomes "-".
            String s = "";
            if (obj == null) {
                s = "-";
            } else if (obj instanceof Class) {
                // Class names are written in text form, so an array class is logged as "Foo[]" and
                // not in its JVM notation.
                s = JavaUtils.getTextClassName(((Class) obj).getName());
            } else if (obj instanceof Method) {
                s = ((Method) obj).getName();
            } else if (obj instanceof String) {
                // compact two line string(s) to one just space separated line.
                StringReader sr = new StringReader((String) obj);
                // Each line is trimmed and the lines are joined with single spaces, for example
                // "a\n  b" becomes "a b", so a multi-line message never breaks the
                // one-row-per-entry layout.
                BufferedReader br = new BufferedReader(sr);
                try {
                    for (String _s = br.readLine(); _s != null; _s = br.readLine()) {
                        _s = _s.trim();
                        if (s.length() > 0) {
                            s += " ";
                        }
                        s += _s;
                    }
                    // to keep tokenizing it
                    if ("".equals(s)) {
                        // An empty column would make the tokenizer skip it and shift every later
                        // column, so "-" is written instead; it reads back as null, not as an
                        // empty string.
                        s = "-";
                    }
                } catch (Throwable th) {
                    System.err.println("ignorring string compactiong problem: " + th);
                }
            } else {
                // Other values, notably Severity and Boolean, use toString, which for an enum
                // constant is its name and therefore matches Enum.valueOf on reading.
                s = obj.toString();
            }
            return s;
        }
    }


    /**
     * Sentinel stored in beanAnalyzeLog once report-file setup has been tried and no stream is
     * open, so printCheckResults does not try to open the file again on later calls.
     */
    protected static final String NULL_STRING = "~!@#$%^&*(//\\";
    /**
     * Static, so one report file is shared by every serializer instance in the JVM: it is opened
     * by the first analysis that prints and then receives the rows of every class analysed
     * afterwards.
     */
    protected static String beanAnalyzeLog = null;
    protected static PrintStream beanAnalyzeLogPS = null;

    /**
     * Name given to the id attribute added for classes that have no id property; addIdField and
     * getFieldDescriptor use the same literal text.
     */
    public static final String ID_FIELD_NAME = "_oid";

    /**
     * Consulted at the start of serialize; a QName it reports as omitted produces no output at
     * all.
     */
    protected OmitHelper omh = OmitHelper.getInstance();

    /**
     * Null means no customization: updatePDs and getFieldDescriptor return at once, and writeField
     * uses the caller's arguments except for the omittable flag.
     */
    protected WSDescriptor descriptor = null;
    /**
     * Holds, for the current thread, an identity map of the objects this serializer is currently
     * writing, so that serialize can detect an object that contains itself.
     */
    protected ThreadLocal stackObjects = new ThreadLocal();

    protected Class javaType;
    protected QName xmlType;

    protected HashMap typeDefs = new HashMap();


    /**
     * Constructor
     */
    public AWSIBeanSerializer(Class javaType, QName xmlType) {
        // This descriptor field is still null at this point, so the updatePDs call below changes
        // nothing and the inherited property descriptors are kept as they are.
        super(javaType, xmlType);
        this.javaType = javaType;
        this.xmlType = xmlType;
        updatePDs(javaType);
    }

    /**
     * Constructor
     */
    public AWSIBeanSerializer(Class javaType, QName xmlType, TypeDesc typeDesc) {
        super(javaType, xmlType, typeDesc);
        this.javaType = javaType;
        this.xmlType = xmlType;
        updatePDs(javaType);
    }

    /**
     * Constructor
     */
    public AWSIBeanSerializer(Class javaType, QName xmlType, TypeDesc typeDesc, BeanPropertyDescriptor[] propertyDescriptor) {
        super(javaType, xmlType, typeDesc, propertyDescriptor);
        this.javaType = javaType;
        this.xmlType = xmlType;
        updatePDs(javaType);
    }

    /**
     * Constructor
     */
    public AWSIBeanSerializer(Class javaType, QName xmlType, TypeDesc typeDesc, BeanPropertyDescriptor[] propertyDescriptor, WSDescriptor descriptor) {
        // Only this constructor can wrap properties at creation time, and it needs the descriptor
        // to be assigned before updatePDs runs.
        super(javaType, xmlType, typeDesc, propertyDescriptor);
        this.javaType = javaType;
        this.xmlType = xmlType;
        this.descriptor = descriptor;
        updatePDs(javaType);
    }


    /**
     * Without a descriptor there is nothing to apply, so the property descriptors keep their
     * inherited form.
     */
    protected void updatePDs(Class javaType) {
        if (descriptor != null) {
            updatePDs(javaType, descriptor);
        }
    }

    /**
     * The method updates IDREF type definitions in WS descriptor.
     */
    protected void updatePDs(Class javaType, WSDescriptor descriptor) {
        // The emitter context is null when no WSDL is being generated; properties are then still
        // wrapped, but nothing is registered and no schema types are added.
        WSDescriptorContext ctx = descriptor.getEmitterContext();
        // Build a new array where properties that have a field descriptor are wrapped.
        BeanPropertyDescriptor[] pds = new BeanPropertyDescriptor[propertyDescriptor.length];
        // Each property keeps its index: the wrapped descriptor goes into the same slot of the new
        // array, and slots left empty receive the original descriptor at the end of the loop.
        for (int i = 0; i < propertyDescriptor.length; i++) {
            // The field descriptor comes from the type definition in the WS descriptor first and,
            // failing that, from an @XmlIDREF annotation.
            BaseFieldDescriptor bfd = getFieldDescriptor(javaType, propertyDescriptor[i]);
            if (bfd instanceof IdRefFieldDescriptor) {
                // use IDREF type definition
                IdRefFieldDescriptor idRefFd = (IdRefFieldDescriptor) bfd;
                Class origType = null;
                try {
                    // Resolving the referenced class can fail; origType then stays null and the
                    // property keeps its plain descriptor.
                    origType = idRefFd.getReferencedType();
                } catch (ClassNotFoundException ex) {
                    System.err.println("Warning! Cannot find class " + idRefFd.getReferencedTypeName()
                            + " referenced by IDREF field "
                            + javaType.getName() + "." + bfd.getFieldName()
                            + ". Ignoring @XmlIDREF annotation on the field.");
                    ex.printStackTrace();
                }
                if (origType != null) {
                    // An IDREF cannot point at a primitive value, so bfd is cleared; as a result
                    // the property is neither wrapped nor registered.
                    if (origType.isPrimitive()) {
                        System.err.println("Warning! Cannot apply IDREF type to field "
                                + javaType.getName() + "." + bfd.getFieldName()
                                + " because the referenced type is primitive."
                                + " Ignoring @XmlIDREF annotation on the field.");
                        bfd = null;
                    }
                    if (bfd != null) {
                        pds[i] = new IdRefPropertyDescriptor(propertyDescriptor[i], idRefFd);
                        if (ctx != null) {
                            // Need to generate XML schema for the reference type because
                            // it may appear only in IDREF field.
                            WSDLEmitter wsdlEmitter = ctx.getCurrentWsdlEmitter();
                            if (wsdlEmitter != null) {
                                try {
                                    // The schema type is added here because a class referred to
                                    // only through an IDREF field would otherwise never be written
                                    // into the WSDL; a failure only prints a warning.
                                    wsdlEmitter.addType(propertyDescriptor[i].getType());
                                } catch (Throwable t) {
                                    System.err.println("Warning! Cannot generate XML type for Java type " + propertyDescriptor[i].getType()
                                            + ". The type might be missing in the resulting WSDL schema");
                                }
                            }
                        }
                    }
                }
            } else {
                if (bfd instanceof FieldDescriptor) {
                    // if type defined in descriptor - make sure that it can be assigned to original type
                    Class realType = ((FieldDescriptor) bfd).getFieldType();
                    // The descriptor's real type must be convertible to the declared property
                    // type, otherwise the descriptor is dropped for this property and the original
                    // is kept.
                    if (realType != null) {
                        Class origType = propertyDescriptor[i].getType();
                        if (!JavaUtils.isConvertable(realType, origType)) {
                            System.err.println("Warning! Cannot apply real type " + realType.getName()
                                    + " to field "
                                    + javaType.getName() + "." + bfd.getFieldName()
                                    + ". Please fix WS descriptor.");
                            bfd = null;
                        }
                    }
                } else if (bfd instanceof CollectionFieldDescriptor) {
                    // make sure that the original type is a collection
                    Class realType = ((CollectionFieldDescriptor) bfd).getElementType();
                    Class origType = propertyDescriptor[i].getActualType();
                    // The element type is not compared here; it is only required that the declared
                    // property type is some Collection.
                    boolean isCompatible = Collection.class.isAssignableFrom(origType);
                    if (!isCompatible) {
                        System.err.println("Warning! Cannot apply real element type " + realType.getName()
                                + " to field "
                                + javaType.getName() + "." + bfd.getFieldName()
                                + ". Please fix WS descriptor.");
                        bfd = null;
                    }
                } else if (bfd instanceof ArrayFieldDescriptor) {
                    // if type defined in descriptor - make sure that it can be assigned to original type
                    Class realType = ((ArrayFieldDescriptor) bfd).getElementType();
                    Class origType = propertyDescriptor[i].getActualType();
                    // The declared type must be an array whose component type converts from the
                    // element type; for example, element type String on a String[] property
                    // passes, while the same descriptor on a List property fails at isArray.
                    boolean isCompatible = origType.isArray();
                    if (isCompatible) {
                        origType = origType.getComponentType();
                        isCompatible = JavaUtils.isConvertable(realType, origType);
                    }
                    if (!isCompatible) {
                        System.err.println("Warning! Cannot apply real element type " + realType.getName()
                                + " to field "
                                + javaType.getName() + "." + bfd.getFieldName()
                                + ". Please fix WS descriptor.");
                        bfd = null;
                    }
                } else if (bfd instanceof MapFieldDescriptor) {
                    // make sure that the original type is a map
                    Class origType = propertyDescriptor[i].getType();
                    // Map descriptors apply only to properties declared as some Map type.
                    if (!Map.class.isAssignableFrom(origType)) {
                        System.err.println("Warning! Cannot apply map type definition to field " + bfd.getFieldName() + ". Please fix WS descriptor.");
                        bfd = null;
                    }
                } else {
                    // Any other kind of descriptor, including an IdFieldDescriptor, is not applied
                    // in this method.
                    bfd = null;
                }

                if (bfd != null) {
                    pds[i] = new TypeDefPropertyDescriptor(propertyDescriptor[i], bfd);
                }
            }
            // Only descriptors that survived the checks above are registered, keyed by bean class
            // and field name; writeField and writeFieldAnnotation look them up there during schema
            // generation.
            if (bfd != null && ctx != null) {
                ctx.registerFieldDescriptor(javaType, bfd);
            }
            if (pds[i] == null) {
                pds[i] = propertyDescriptor[i];
            }

        }

        // Replaces the inherited array, which the base class then uses for both message
        // serialization and schema writing.
        propertyDescriptor = pds;
    }


    protected BaseFieldDescriptor getFieldDescriptor(Class javaType, BeanPropertyDescriptor bpd) {
        if (descriptor == null) {
            return null;
        }
        BaseFieldDescriptor res = null;
        
        String fieldName = bpd.getName();

        TypeDefDescriptor typeDef = descriptor.getTypeDef(javaType);
        if (typeDef != null) {
            res = typeDef.getFieldDescriptor(fieldName);
        }
        
        // The annotation fallback applies only when the descriptor has no entry for the property,
        // the service is not RPC-encoded, and the bean is a class rather than an interface.
        if (res == null && WSDescriptor.WSstyle.RPC_ENCODED != descriptor.getWSstyle() && !javaType.isInterface()) {
            // Look for @XmlIDREF annotation
            Annotation fieldAnnotation = getFieldAnnotation(javaType, bpd.getName(), XmlIDREF.class);

            if (fieldAnnotation != null) {
                // Field is marked by IDREF annotation.
                IdFieldDescriptor idFieldDescriptor = null;
                // When the referenced class has its own id property (Id-typed or marked @XmlID),
                // that name is recorded as an existing field; otherwise "_oid" is recorded as
                // missing, so that addIdField later adds it to the referenced type's schema.
                PropertyDescriptor idPd = getIdFieldPD(bpd.getType());
                if (idPd != null) {
                    idFieldDescriptor = new IdFieldDescriptor(idPd.getName(), true);
                } else {
                    idFieldDescriptor = new IdFieldDescriptor("_oid", false);
                }

                Class bpdType = bpd.getType();
                int dims = 0;
                // Strips the array dimensions to reach the referenced class: Foo gives dims 0,
                // Foo[] gives dims 1, and Foo[][] gives dims 2, which is rejected below.
                while (bpdType.isArray()) {
                    bpdType = bpdType.getComponentType();
                    dims++;
                }
                if (dims > 1) {
                    throw new UnsupportedOperationException("Cannot apply IDREF type to field "
                            + javaType.getName() + "." + bpd.getName()
                            + " because the referenced type is array."
                            + " Please fix @XmlIDREF annotation on the field.");
                }

                WSDescriptorContext ctx = descriptor.getEmitterContext();
                // The id descriptor is registered for the referenced class only when that class
                // has no descriptor yet under this property's name, so earlier registrations are
                // kept.
                if (ctx != null && ctx.getFieldDescriptor(bpdType, fieldName) == null) {
                    ctx.registerFieldDescriptor(bpdType, idFieldDescriptor);
                }

                // The dimension count decides the schema shape later: writeField makes the element
                // unbounded when it is above 0, and writeFieldAnnotation chooses the annotation
                // form from it.
                res = new IdRefFieldDescriptor(fieldName, bpdType, dims);
            }
        }

        return res;
    }

    /**
     * Collects every annotation of the named property; the result is null when no property has
     * that name or introspection fails.
     */
    protected Annotation[] getFieldAnnotations(Class javaType, String fieldName) {
        Annotation[] res = null;
        try {
            PropertyDescriptor[] pds = getPropertyDescriptors(javaType);
            for (PropertyDescriptor pd : pds) {
                if (fieldName.equals(pd.getName())) {
                    res = getFieldAnnotations(pd);
                    break;
                }
            } // for (pds)
        } catch (IntrospectionException ex) {
            System.err.println("Warning! Cannot introspect type " + javaType);
            ex.printStackTrace();
        }

        return res;
    }

    protected Annotation[] getFieldAnnotations(PropertyDescriptor pd) {
        Annotation[] res = null;
        List<Annotation> alist = new ArrayList<Annotation>();
        // Annotations are gathered from the setter, then the getter, then the field, and
        // duplicates across them are kept.
        Method setter = pd.getWriteMethod();
        if (setter != null) {
            Annotation[] as = setter.getAnnotations();
            for (Annotation a : as) {
                alist.add(a);
            } // for (as)
        }
        Method getter = pd.getReadMethod();
        if (getter != null) {
            Annotation[] as = getter.getAnnotations();
            for (Annotation a : as) {
                alist.add(a);
            } // for (as)
        }

        // Field annotation also should be examined
        try {
            // The field is looked up only among the declared fields of this serializer's javaType,
            // so a field declared in a superclass is not examined, and the resulting
            // NoSuchFieldException is ignored.
            Field field = javaType.getDeclaredField(pd.getName());
            if (field != null) {
                Annotation[] as = field.getAnnotations();
                for (Annotation a : as) {
                    alist.add(a);
                } // for (as)
            }
        } catch (NoSuchFieldException ex) {
        }

        // A null result, not an empty array, means no annotation was found.
        int sz = alist.size();
        if (sz > 0) {
            res = new Annotation[sz];
            alist.toArray(res);
        }

        return res;
    }

    /**
     * Returns the first annotation of the given class found on the named property, or null when
     * there is none.
     */
    protected Annotation getFieldAnnotation(Class javaType, String fieldName, Class annotationClass) {
        Annotation res = null;
        try {
            PropertyDescriptor[] pds = getPropertyDescriptors(javaType);
            for (PropertyDescriptor pd : pds) {
                if (fieldName.equals(pd.getName())) {
                    res = getFieldAnnotation(pd, annotationClass);
                    break;
                }
            } // for (pds)
        } catch (IntrospectionException ex) {
            System.err.println("Warning! Cannot introspect type " + javaType);
            ex.printStackTrace();
        }

        return res;
    }

    protected Annotation getFieldAnnotation(PropertyDescriptor pd, Class annotationClass) {
        Annotation res = null;
        // The setter is checked first, then the getter, and the first match wins.
        Method setter = pd.getWriteMethod();
        if (setter != null) {
            Annotation a = setter.getAnnotation(annotationClass);
            if (a != null) {
                return a;
            }
        }
        Method getter = pd.getReadMethod();
        if (getter != null) {
            Annotation a = getter.getAnnotation(annotationClass);
            if (a != null) {
                return a;
            }
        }

        // Field annotation also should be examined
        try {
            // The field is looked up on the class that declares the getter (or the setter when
            // there is no getter), so a property inherited from a superclass finds its field
            // there; with no accessor at all, this serializer's javaType is searched.
            Method accessor = getter != null ? getter : setter;
            Class owner = accessor != null ? accessor.getDeclaringClass() : javaType;
            Field field = owner.getDeclaredField(pd.getName());
            if (field == null) {
                return res;
            }
            Annotation a = field.getAnnotation(annotationClass);
            if (a == null) {
                return res;
            }
            return a;
        } catch (NoSuchFieldException ex) {
        }

        return res;
    }

    public WSDescriptor getWSDescriptor() {
        return descriptor;
    }

    public void setWSDescriptor(WSDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Updates property descriptor array with the field descriptor
     */
    public void setFieldDescriptor(BaseFieldDescriptor fd) {
        // Wraps the property with the given name after construction; a property that already has
        // the matching wrapper type is left alone, so repeated calls do not nest wrappers.
        String fieldName = fd.getFieldName();
        int pdIndex = -1;
        for (int i = 0; i < propertyDescriptor.length; i++) {
            BeanPropertyDescriptor pd = propertyDescriptor[i];
            if (fieldName.equals(pd.getName())) {
                pdIndex = i;
                // Update property descriptor
                if (fd instanceof IdRefFieldDescriptor) {
                    // An IDREF descriptor wraps the existing property so its value is written as a
                    // reference.
                    if (!(pd instanceof IdRefPropertyDescriptor)) {
                        propertyDescriptor[i] = new IdRefPropertyDescriptor(pd, (IdRefFieldDescriptor) fd);
                    }
                } else if (fd instanceof IdFieldDescriptor) {
                    if (!(pd instanceof IdPropertyDescriptor)) {
                        propertyDescriptor[i] = new IdPropertyDescriptor(pd, (IdFieldDescriptor) fd);
                    }
                } else {
                    if (!(pd instanceof TypeDefPropertyDescriptor)) {
                        propertyDescriptor[i] = new TypeDefPropertyDescriptor(pd, fd);

                        // Map descriptors also register their XML type with the default-map
                        // serializer, but only the first time the property is wrapped.
                        if (fd instanceof MapFieldDescriptor) {
                            // Do special treatment of map field descriptors
                            QName xmlType = ((MapFieldDescriptor) fd).getXmlType();
                            AWSIDefMapSerializer.registerDefMap(xmlType);
                        }
                    }
                }
                break;
            }
        }

        // A name that matches no property is ignored, except for an id field, which is appended as
        // an extra property with no underlying bean descriptor.
        if (pdIndex < 0) {
            // Field is missing in property descriptor
            if (fd instanceof IdFieldDescriptor) {
                // This is unknown Id field
                // Add it into property descriptor
                BeanPropertyDescriptor[] pds = new BeanPropertyDescriptor[propertyDescriptor.length + 1];
                System.arraycopy(propertyDescriptor, 0, pds, 0, propertyDescriptor.length);
                pds[propertyDescriptor.length] = new IdPropertyDescriptor(null, (IdFieldDescriptor) fd);
                propertyDescriptor = pds;
            }
        }
    }

    /**
     * Creates the omit helper; subclasses may override it.
     */
    protected OmitHelper createOmitHelper() {
        // Returns the shared singleton; the omh field is initialized from the same getInstance
        // call.
        return OmitHelper.getInstance();
    }

    /**
     * checks for possible enabling optimization inside context
     */
    protected SerializationContext checkForOptimization(SerializationContext context, QName name) {
        // Wraps the context only while optimization is enabled and the context is not already the
        // optimized kind, so nested beans reuse the outer wrapper instead of stacking new ones.
        SerializationContext result = context;
        if (SER_OPTIMIZATION_ENABLED && !(context instanceof AwsiNsPrefixOptimizedSerializationContext)) {
            try {
                result = new AwsiNsPrefixOptimizedSerializationContext(context, name);
                context.writeString("");
            } catch (Throwable th) {
                System.out.println("-----------");
                System.out.println("Warning: failed to create AwsiNsPrefixOptimizedSerializationContext: ");
                th.printStackTrace();
                System.out.println("-----------");
                // Any failure, including errors, disables the optimization for all later calls in
                // the JVM, and the original context is returned unchanged.
                SER_OPTIMIZATION_ENABLED = false;
            }
        }
        return result;
    }

    /**
     * Writes one bean value; the per-thread identity map cuts cycles, the IdManager push and pop
     * bracket the write, and exceptions other than IOException come out wrapped in an IOException.
     */
    public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
            throws IOException {
        // An omitted element name writes nothing at all: no start tag, no content, no xsi:nil.
        if (omh.isOmitted(name)) {
            return;
        }

        // From here on the possibly optimized context is used, including for the IdManager calls
        // and the exception delegate.
        SerializationContext usedContext = checkForOptimization(context, name);

        // The map is created lazily, once per thread and serializer instance, and is kept in the
        // ThreadLocal for all later calls on that thread.
        Map ihm = (Map) stackObjects.get();
        if (ihm == null) {
            synchronized (this) {
                if (ihm == null) {
                    ihm = Collections.synchronizedMap(new IdentityHashMap());
                    stackObjects.set(ihm);
                }
            }
        }
        if (value != null) {
            // An object already in the map is one whose serialization is still in progress further
            // up this thread's call stack; for example, when A has child B and B has parent A,
            // writing A, then B, reaches A again and that inner A is skipped.
            Object o = ihm.get(value);
            if (o != null) {
                // The warning property is read on every cycle found rather than once, so it can be
                // switched without a restart.
                if (AWSIProperties.getBoolean(ENABLE_CYCLES_WARNING)) {
                    System.out.println("+--------------------------------------+");
                    System.out.println("| Cyclic graph found for: object:");
                    System.out.println("|   class: " + value.getClass().getCanonicalName());
                    System.out.println("|   QName: " + name);
                    System.out.println("| Consider using RPC-encoded style     +");
                    System.out.println("+--------------------------------------+");
                }
                return;
            }
            // Null values are never recorded, so repeated nulls are always passed to the base
            // serializer.
            ihm.put(value, Boolean.TRUE);
        }

        // The message context is pushed before any output and popped in the finally block, so
        // nested serialize calls unwind their entries in reverse order.
        IdManager.getInstance().pushMessageContext(usedContext.getMessageContext());
        try {
            // For document-style operations the base serializer gets a context that hides the item
            // QName, unless that feature is disabled or the context already hides it; only the
            // plain branch below uses this wrapped context.
            SerializationContext _ctx = (!docfix_disabled && usedContext.getMessageContext().getOperationStyle() == Style.DOCUMENT) &&
                    (usedContext.getClass() != ItemNamelessSerContext.class) ?
                    new ItemNamelessSerContext(usedContext) : usedContext;
            // A Throwable is written under the root-exception layout only while a current
            // root-exception descriptor is set.
            if (value instanceof java.lang.Throwable && RootExceptionDescriptor.getCurrent() != null) {
                RootExceptionDescriptor rootDesc = RootExceptionDescriptor.getCurrent();
                Class exType = value.getClass();
                TypeDesc wrappedTD = rootDesc.getWrappedDesc(exType);
                QName xmlType = wrappedTD.getXmlType();
                // Merges the properties: the root-exception properties come first in their own
                // order, followed by any of this class's properties not already listed; for a
                // shared name, this class's descriptor replaces the root one because put
                // overwrites.
                List<String> propNames = new ArrayList<String>();
                Map<String,BeanPropertyDescriptor> propsMap = new HashMap<String,BeanPropertyDescriptor>();
                // For example, root properties [code, message] and class properties [message,
                // detail] give the order [code, message, detail], with message taken from this
                // class's descriptor.
                BeanPropertyDescriptor[] rootProps = wrappedTD.getPropertyDescriptors();
                int len = rootProps == null ? 0 : rootProps.length;
                for (int i =0; i<len;i++){
                    BeanPropertyDescriptor propDesc = rootProps[i];
                    String propname = propDesc.getName();
                    propNames.add(propname);
                    propsMap.put(propname, propDesc);
                }
                len = propertyDescriptor == null ? 0 : propertyDescriptor.length;
                for (int i =0; i<len;i++){
                    BeanPropertyDescriptor propDesc = propertyDescriptor[i];
                    String propName = propDesc.getName();
                    propsMap.put(propName, propDesc);
                    if (!propNames.contains(propName)) {
                        propNames.add(propName);
                    }
                }
                
                BeanPropertyDescriptor[] props = new BeanPropertyDescriptor[propNames.size()];
                for (int i=0; i<props.length; i++) {
                    String propName = propNames.get(i);
                    BeanPropertyDescriptor prop = propsMap.get(propName);
                    props[i] = prop;
                }
                // The current descriptor is cleared before delegating, so the delegate's own
                // serialize takes the plain branch instead of entering this one again.
                RootExceptionDescriptor.setCurrent(null);
                // The delegate is built without a WS descriptor, so updatePDs leaves the merged
                // properties as they are; being a new instance, it also has its own ThreadLocal,
                // so this value does not look like a cycle to it.
                AWSIBeanSerializer delegate = new AWSIBeanSerializer(exType, xmlType, wrappedTD, props, null);
                delegate.serialize(name, attributes, value, usedContext);
            } else {
                super.serialize(name, attributes, value, _ctx);
            }

        } catch (IOException iex) {
            // IOExceptions are passed on unchanged, and anything else is wrapped so that callers
            // only ever see IOException.
            throw iex;
        } catch (Throwable th) {
            throw new java.io.IOException(th);
        } finally {
            // The value is removed when its element is finished, so the same object may appear
            // again later as a sibling; only objects still being written above the current call
            // are treated as cycles.
            ihm.remove(value);
            IdManager.getInstance().popMessageContext(usedContext.getMessageContext());
        }
    }

    /**
     * Builds the schema element for a bean class; the steps have to run in this order because each
     * one changes what the next one sees.
     */
    public Element writeSchema(Class javaType, Types types) throws Exception {
        try {
            // Runs first so that a fatal compliance problem stops generation before any schema is
            // written for the class.
            checkJavBeanInnerCompliance(javaType);
            
            // Check for annotation XML ID type
            boolean idFieldExistsAndUpdated = updateIdField(javaType);

            // updateIdField has to run before the base schema is written, so that the id property
            // is already an IdPropertyDescriptor when its field is written.
            Element def = super.writeSchema(javaType, types);
            
            if (!idFieldExistsAndUpdated) {
                // Runs only when the class had no usable id property, because it adds the "_oid"
                // attribute and property.
                addIdField(javaType, types, def);
            }

            // Only exception classes are handled below
            if (!Throwable.class.isAssignableFrom(javaType)) {
                return def;
            }
            // Now check if exception type needs extension of the root exception
            ExceptionDescriptor apde = descriptor != null ? descriptor.getException() : null;
            // The root exception comes from the service descriptor; without a descriptor or a root
            // class, exception schemas stay as the base class wrote them.
            final Class rootExc = apde != null ? apde.getRootExceptionCls() : null;
            if (rootExc == null) {
                // Root exception class is not defined for the service
                return def;
            }

            // When either class extends the other, the existing schema already fits and no
            // extension is added.
            if (javaType.isAssignableFrom(rootExc) || rootExc.isAssignableFrom(javaType)) {
                // There is inheritance relation between the type and the root exception
                return def;
            }

            Element seqElt = null;
            NodeList list = def.getChildNodes();
            // Takes the first direct child whose node name is exactly "sequence"; when there is
            // none, the definition is returned unchanged.
            for (int i = 0; seqElt == null && i < list.getLength(); i++) {
                Node child = list.item(i);
                if (child instanceof Element) {
                    Element elt = (Element) child;
                    if ("sequence".equals(elt.getNodeName())) {
                        seqElt = elt;
                    }
                }
            }
            if (seqElt == null) {
                return def;
            }
            // Moves the sequence from the complex type into complexContent/extension, so that the
            // exception type extends the root exception type while keeping its own fields.
            def.removeChild(seqElt);
            Element complexContent = types.createElement("complexContent");
            def.appendChild(complexContent);
            // writeType makes sure the root exception type is written into the schema and returns
            // its qualified name, which becomes the base attribute.
            String baseType = types.writeType(rootExc);
            Element extension = types.createElement("extension");
            extension.setAttribute("base", baseType);
            extension.appendChild(seqElt);
            complexContent.appendChild(extension);
            return def;
        } catch (Exception e) {
            System.err.println("Error while generating schema for Java type: " + javaType);
            throw e;
        }
    }

    /**
     * Replaces the property descriptor of the class's id field with an id property descriptor
     * and registers the id field descriptor.
     * @param javaType the class that is going to be examined for the Id field
     * @return true if the id field was found among the property descriptors
     */
    protected boolean updateIdField(Class javaType) {
        boolean res = false;
        // Finds the class's id property, either Id-typed or marked @XmlID.
        PropertyDescriptor idPd = getIdFieldPD(javaType);
        if (idPd != null) {
            String idFieldName = idPd.getName();
            // The property only counts when it is also one of this serializer's properties; its
            // slot is then replaced with an id descriptor that carries no underlying bean
            // descriptor.
            for (int i = 0; i < propertyDescriptor.length; i++) {
                BeanPropertyDescriptor bpd = propertyDescriptor[i];
                if (idFieldName.equals(bpd.getName())) {
                    IdFieldDescriptor idFieldDesc = new IdFieldDescriptor(idFieldName, true);
                    propertyDescriptor[i] = new IdPropertyDescriptor(idFieldDesc);
                    // Registering the id descriptor lets writeField see it and write the field as
                    // an attribute when the descriptor says so.
                    if (descriptor != null) {
                        WSDescriptorContext ctx = descriptor.getEmitterContext();
                        ctx.registerFieldDescriptor(javaType, idFieldDesc);
                    }

                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Returns property descriptor of the field that contains the object id in given class.
     * @param javaType the class that is going to be examined for the Id field
     * @return PropertyDescriptor of the field or null if the id field is missing. 
     */
    protected PropertyDescriptor getIdFieldPD(Class javaType) {
        // Returns the first property, in introspection order, that either has a type assignable to
        // Id or carries @XmlID.
        PropertyDescriptor idFieldPD = null;
        try {
            PropertyDescriptor[] pds = getPropertyDescriptors(javaType);
            for (PropertyDescriptor pd : pds) {
                if (pd != null && pd.getPropertyType() != null && Id.class.isAssignableFrom(pd.getPropertyType())) {
                    idFieldPD = pd;
                } else {
                    // Look for @XmlID annotation
                    Annotation fieldAnnotation = getFieldAnnotation(pd, XmlID.class);
                    if (fieldAnnotation != null) {
                        idFieldPD = pd;
                    }
                }
                if (idFieldPD != null) {
                    break;
                }
            } // for (pds)
        } catch (IntrospectionException ex) {
            System.err.println("Warning! Cannot introspect type " + javaType);
            ex.printStackTrace();
        }

        // When getFieldDescriptor has already registered a placeholder "_oid" id descriptor for
        // this class, it is renamed to the real id property and marked as existing, so addIdField
        // does not add a second id.
        if (idFieldPD != null && descriptor != null && descriptor.getEmitterContext() != null) {
            // Make id field name valid
            WSDescriptorContext ctx = descriptor.getEmitterContext();
            BaseFieldDescriptor fieldDesc = ctx.getFieldDescriptor(javaType, "_oid");
            if (fieldDesc instanceof IdFieldDescriptor) {
                IdFieldDescriptor idFieldDesc = (IdFieldDescriptor) fieldDesc;
                idFieldDesc.setFieldName(idFieldPD.getName());
                idFieldDesc.setFieldExists(true);
            }
        }

        return idFieldPD;
    }

    /**
     * Shared empty result, so callers can loop over the descriptors without checking for null.
     */
    private static final PropertyDescriptor[] EMPTY_PDS = new PropertyDescriptor[0];
    
    private PropertyDescriptor[] getPropertyDescriptors(Class javaType) throws IntrospectionException {
        BeanInfo bi = null;
        // Interfaces are introspected without a stop class, because Object is not their
        // superclass; for classes, stopping at Object leaves getClass out of the properties.
        if (javaType.isInterface()) {
            bi = Introspector.getBeanInfo(javaType);
        } else {
            bi = Introspector.getBeanInfo(javaType, Object.class);
        }
        PropertyDescriptor[] pds = null;
        if (bi != null) {
            pds = bi.getPropertyDescriptors();
        }
        if (pds == null) {
            pds = EMPTY_PDS;
        }
        return pds;
    }

    /**
     * Adds id field into type schema in the case if the field is missing in the schema
     * and the field appears in id field property descriptor.
     * @param javaType the class that should be examined
     * @param types schema 
     * @param def element to be appended by the field schema
     * @throws Exception 
     */
    protected void addIdField(Class javaType, Types types, Element def) throws Exception {
        // Adds the id attribute and property only when the descriptor context has an id descriptor
        // for this class marked as not existing.
        if (descriptor != null) {
            // Look for declared ID field in the WS descriptor
            WSDescriptorContext ctx = descriptor.getEmitterContext();
            BaseFieldDescriptor[] fieldDescs = ctx.getFieldDescriptors(javaType);
            if (fieldDescs != null) {
                // Only the first missing id descriptor is handled, because the loop breaks after
                // adding it.
                for (int i = 0; i < fieldDescs.length; i++) {
                    if (fieldDescs[i] instanceof IdFieldDescriptor) {
                        IdFieldDescriptor idFieldDesc = (IdFieldDescriptor) fieldDescs[i];
                        if (!idFieldDesc.isFieldExists()) {
                            // The type has no such field, that's why we need to add it.

                            Element elem = def;
                            // Here we try to find complexContent/extension structure with a base type;
                            // if found, the attribute goes into the extension.
                            NodeList complexContentNl = def.getElementsByTagName("complexContent");
                            // When the base schema wrote complexContent/extension with a non-empty
                            // base, the attribute goes into the extension; otherwise it goes
                            // straight into the complex type.
                            if (complexContentNl != null && complexContentNl.getLength() > 0) {
                                Element complexContentElem = (Element) complexContentNl.item(0);
                                NodeList extensionNl = complexContentElem.getElementsByTagName("extension");
                                if (extensionNl != null && extensionNl.getLength() > 0) {
                                    Element extension = (Element) extensionNl.item(0);
                                    String baseAttr = extension.getAttribute("base");
                                    if (baseAttr != null && baseAttr.length() > 0) {
                                        elem = extension;
                                    }
                                }
                            }
                            // The id property is appended as well, so that serialized messages
                            // also carry the id, not just the schema.
                            BeanPropertyDescriptor[] bpds = new BeanPropertyDescriptor[propertyDescriptor.length + 1];
                            System.arraycopy(propertyDescriptor, 0, bpds, 0, propertyDescriptor.length);
                            bpds[propertyDescriptor.length] = new IdPropertyDescriptor(idFieldDesc);
                            // Add the id property to this serializer's property descriptors
                            propertyDescriptor = bpds;
                            // The attribute is always named "_oid" with the XSD ID type, whatever
                            // field name the descriptor holds.
                            writeAttribute(types, "_oid", Id.class, Constants.XSD_ID, elem);
                            break;
                        }
                    } // if (fieldDescs [i] instanceof IdFieldDescriptor)
                } // for (fieldDescs)
            }
        }
    }

    /**
     * Analyses passed javaBean class on how much its inner structure complain contracts, which 
     * requested by serialization process.
     * Method raises exception if fatal problem was found.
     * @param javaType
     */
    protected void checkJavBeanInnerCompliance(Class javaType) {
        // Collects the problems found for the class; printCheckResults later sorts and filters
        // this same list.
        List<CheckResEntry> contradictionsList = new ArrayList<CheckResEntry>();

        // The allowed-type check runs for every type; an interface stops right after it, without
        // printing and without raising.
        checkAllowedJBTypes(javaType, contradictionsList);

        if (javaType.isInterface()) { // interface types are not checked further
            return;
        }
        checkConstructorCompliance(javaType, contradictionsList);

        checkEnumStyleType(javaType, contradictionsList);
        checkPropertiesCompliance(javaType, contradictionsList);

        // Printing has to happen before the fatal check, because printCheckResults sorts the list
        // and stores each entry's message in formattedText, which becomes the exception text
        // below.
        printCheckResults(javaType, contradictionsList);

        boolean fatalFound = false;
        String textMsg = null;
        // After sorting, fatal entries come first, so the loop stops at the first one and textMsg
        // holds its message; with no fatal entry, textMsg is not used.
        for (Iterator<CheckResEntry> itr = contradictionsList.iterator(); itr.hasNext() && !fatalFound;) {
            CheckResEntry entry = itr.next();
            fatalFound = entry.severity == Severity.fatal;
            textMsg = entry.formattedText;
        }

        if (fatalFound) {
            // A fatal problem aborts schema generation with a RuntimeException unless the
            // generation parameters ask to continue.
            WSGenerationParamDescriptor params = descriptor.getEmitterContext().getGenerationParamDescriptor();
            boolean survive_beanalyze = params != null && params.isSurviveBeanalyze();
            if (!survive_beanalyze) {
                throw new RuntimeException(textMsg);
            }
        }
    }


    protected void checkEnumStyleType(Class javaType, List<CheckResEntry> contradictionsList) {
        // Enum-like classes only produce a warning; the summary printed later suggests using the
        // enum-style serializer for them.
        boolean isEnumLike = AWSIEnumStyleTypeSupport.isEnumStyleType(javaType);
        if (isEnumLike) {
            CheckResEntry res = new CheckResEntry(javaType);
            res.severity = Severity.warning;
            res.seemsEnumType = true;

            contradictionsList.add(res);
        }
    }


    protected void checkAllowedJBTypes(Class javaType, List<AWSIBeanSerializer.CheckResEntry> contradictionsList) {
        // A class that isAllowedJBType rejects is reported as severe, which is printed but never
        // stops generation.
        if (!isAllowedJBType(javaType)) {
            CheckResEntry res = new CheckResEntry(javaType);
            res.severity = Severity.severe;
            res.supportedType = false;

            contradictionsList.add(res);
        }
    }


    protected void checkConstructorCompliance(Class javaType, List<CheckResEntry> contradictionsList) {
        CheckResEntry res = null;
        // A public no-argument constructor means no entry at all.
        try {
            // simple case
            javaType.getConstructor();
        } catch (NoSuchMethodException nsmex) {
            // From here on the entry records that no public default constructor exists, with the
            // severity defaulting to warning.
            res = new CheckResEntry(javaType);
            res.pubDefCtorFound = false;
            // maybe just non-public
            try {
                // A non-public no-argument constructor still lets the class be built, so the
                // result stays a warning.
                javaType.getDeclaredConstructor();
                res.severity = Severity.warning;
                res.defCtorFound = true;
            } catch (NoSuchMethodException nsmex2) {
                Class encloser = javaType.getEnclosingClass();
                if (encloser != null) {
                    int modifiers = javaType.getModifiers();
                    // A non-static inner class can only be built with an instance of its enclosing
                    // class; when that one-argument constructor exists, the entry becomes severe
                    // and is marked inner.
                    if (!Modifier.isStatic(modifiers)) { // inner
                        try {
                            javaType.getDeclaredConstructor(encloser);
                            // ignore it, that's inner clazz issue
                            res.severity = Severity.severe;
                            res.defCtorFound = true;
                            res.innerType = true;
                        } catch (NoSuchMethodException nsmex3) {
                        }
                    }
                } else {
                    // A top-level class with no no-argument constructor at all is fatal; a nested
                    // class that fits none of the cases above keeps the default warning.
                    res.severity = Severity.fatal;
                    res.defCtorFound = false;
                }
            }
        }
        if (res != null) {
            contradictionsList.add(res);
        }
    }


    protected void checkPropertiesCompliance(Class javaType, List<AWSIBeanSerializer.CheckResEntry> contradictionsList) {
        try {
            // Pairs Java fields with bean properties and reports every unpaired or inconsistent
            // one; any exception only ends the analysis early.
            BeanPropertyDescriptor[] propDescs = getVerifiedPropsList(javaType);
            Map propsMap = new HashMap();

            // Properties whose type, once array dimensions are removed, is listed as a hidden
            // class by canonical name are left out, so no problem is reported for them.
            String[] hiddenTypes = descriptor == null ? null : descriptor.getHiddenClasses();
            if (hiddenTypes == null) {
                hiddenTypes = new String[0];
            }
            for (int i = 0, len = propDescs == null ? 0 : propDescs.length;
                    i < len; i++) {
                BeanPropertyDescriptor desc = propDescs[i];
                Class type = desc.getType();
                while (type.isArray()) {
                    type = type.getComponentType();
                }

                boolean ignoredType = false;
                for (int j = 0, hiddenTypesLen = hiddenTypes == null ? 0 : hiddenTypes.length; j < hiddenTypesLen && !ignoredType; j++) {
                    String hiddenType = hiddenTypes[j];
                    ignoredType = hiddenType != null && hiddenType.equals(type.getCanonicalName());
                }
                if (!ignoredType) {
                    propsMap.put(desc.getName(), desc);
                }
            }

            // Every Java field of the class is listed, and matched fields are later removed from
            // fieldDescMap.
            ClassFieldDescriptor[] fieldDescs = FieldUtil.parseClass(javaType);
            Map fieldDescMap = new HashMap();
            ArrayList fields = new ArrayList();
            for (int i = 0, fieldDescslen = fieldDescs == null ? 0 : fieldDescs.length; i < fieldDescslen; i++) {
                ClassFieldDescriptor fieldDesc = fieldDescs[i];
                fieldDescMap.put(fieldDesc.getName(), fieldDesc);
                fields.add(fieldDesc.getName());
            }

            String jfieldPrefix = AWSIProperties.getProperty(JFIELD_PREFIX);
            if (jfieldPrefix == null) {
                jfieldPrefix = "m_";
            } else {
                jfieldPrefix = jfieldPrefix.trim();
            }
            // Each field is matched to a property by its exact name, then by its name with the
            // first letter in lower case, then by its name without the prefix; for example, with
            // prefix "m_", field "m_count" matches property "count", and field "Name" matches
            // "name".
            for (int i = 0; i < fields.size(); i++) {
                String s = (String) fields.get(i);
                ClassFieldDescriptor fd = (ClassFieldDescriptor) fieldDescMap.get(s);

                String propertyName = s;
                BeanPropertyDescriptor bpd = (BeanPropertyDescriptor) propsMap.get(propertyName);
                if (bpd == null) {
                    propertyName = "" + Character.toLowerCase(s.charAt(0)) + s.substring(1);
                    bpd = (BeanPropertyDescriptor) propsMap.get(propertyName);
                }
                if (bpd == null && s.startsWith(jfieldPrefix)) {
                    propertyName = s.substring(jfieldPrefix.length());
                    bpd = (BeanPropertyDescriptor) propsMap.get(propertyName);
                }

                // Fields used by generated equals and hashCode helpers, recognized by name and
                // type, are never reported.
                CheckResEntry ent = new CheckResEntry(javaType);
                ent.fieldName = s;
                ent.fieldClass = fd.getType();
                // generated equals/hashCode helper fields are not reported
                boolean ignoreableField = "__equalsCalc".equals(ent.fieldName) && (Object.class == ent.fieldClass) ||
                        "__hashCodeCalc".equals(ent.fieldName) && (Boolean.TYPE == ent.fieldClass);

                ent.propName = bpd == null ? null : bpd.getName();
                ent.propClass = bpd == null ? null : bpd.getType();
                // Getter and setter can only be shown when the underlying PropertyDescriptor can
                // be fetched by reflection.
                PropertyDescriptor pd = bpd == null ? null : fetchPD(bpd);
                ent.propGetter = pd == null ? null : pd.getReadMethod();
                ent.propSetter = pd == null ? null : pd.getWriteMethod();

                // The checks are tried in order and the first one that applies wins: no property
                // gives info, an unsupported property type gives severe, a missing getter or
                // setter gives important, and differing field and property types give a warning.
                if (!ignoreableField && bpd == null) {
                    ent.severity = Severity.info;
                    contradictionsList.add(ent);
                } else if (!ignoreableField && !isAllowedPropertyType(bpd.getType())) {
                    ent.severity = Severity.severe;
                    ent.supportedPropType = false;
                    contradictionsList.add(ent);
                } else if (!ignoreableField && !(bpd.isReadable() && bpd.isWriteable())) {
                    ent.severity = Severity.important;
                    contradictionsList.add(ent);
                } else if (!ignoreableField && !fd.getType().equals(bpd.getType())) {
                    ent.severity = Severity.warning;
                    contradictionsList.add(ent);
                } else if (!ignoreableField && !fd.getType().equals(bpd.getType())) {
                    ent.severity = Severity.info;
                    contradictionsList.add(ent);
                } else {
                    // prop/field both exist and ok
                    fieldDescMap.remove(s);
                    // A matched, consistent pair is removed from both maps, so the loop below only
                    // sees properties that no field matched.
                    propsMap.remove(propertyName);
                }
            }

            // Properties still left whose name is not a reported field name have no backing field.
            for (Iterator iterator = propsMap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String propname = (String) entry.getKey();
                if (fieldDescMap.get(propname) != null) {
                    continue;
                }

                // field by name ('propname') wasn't found in field names list
                BeanPropertyDescriptor bpd = (BeanPropertyDescriptor) entry.getValue();
                CheckResEntry ent = new CheckResEntry(javaType);
                ent.propName = propname;
                ent.propClass = bpd.getType();
                PropertyDescriptor pd = fetchPD(bpd);
                if (pd != null) {
                    ent.propGetter = pd.getReadMethod();
                    ent.propSetter = pd.getWriteMethod();
                }

                if (!isAllowedPropertyType(bpd.getType())) {
                    ent.supportedPropType = false;
                    ent.severity = Severity.severe;
                } else {
                    // Such a property is info when it has both accessors or neither, and important
                    // when it has only one; for example, a getter-only computed value is reported
                    // as important.
                    ent.severity = bpd.isReadable() == bpd.isWriteable() ? Severity.info : Severity.important;
                }
                contradictionsList.add(ent);
            }

        } catch (Exception is) {
            // The failure is printed and generation goes on with whatever entries were collected
            // before it.
            System.out.println("The javaBean compliance check has failed.");
            System.out.println("Failure description:");
            is.printStackTrace(System.out);
            System.out.println("The failure is ignored, continuing generation..");
        }
    }


    protected BeanPropertyDescriptor[] getVerifiedPropsList(Class type) throws Exception {
        // Introspection stops at the superclass, so only properties introduced by the class itself
        // are listed; Axis then turns them into its own property descriptors.
        BeanInfo info = Introspector.getBeanInfo(javaType, javaType.getSuperclass());
        PropertyDescriptor[] pds = info.getPropertyDescriptors();
        BeanPropertyDescriptor[] bpds = BeanUtils.processPropertyDescriptors(pds, type);
        return bpds;
    }


    protected boolean isAllowedJBType(Class clazz) {
        // A class whose name starts with java. or javax. is not allowed; for example,
        // java.util.Date gives false while any other package gives true.
        String cN = javaType.getName();
        boolean res = cN.startsWith("java.") || cN.startsWith("javax.");
        res = !res;
        return res;
    }

    protected boolean isAllowedPropertyType(Class clazz) {
        boolean res = true;

        // Primitives and their wrapper classes are always allowed.
        if (clazz.isPrimitive()) { 
            res = true;
        } else if (JavaUtils.getPrimitiveClass(clazz) != null) { 
            res = true;
        } else {
            String cN = clazz.getName();
            if (cN.startsWith("java.") || cN.startsWith("javax.")) {
                // Another JDK class is allowed unless the type mapping would fall back to this
                // bean serializer's factory for it, which means there is no dedicated serializer
                // for it; classes outside java. and javax. are always allowed.
                AWSITypeMapping atm = AWSITypeMapping.getInstance(descriptor);
                QName type = atm.getTypeQName(clazz);
                SerializerFactory ser = atm.getSerializer(clazz, type);
                if (ser.getClass() == AWSIBeanSerializerFactory.class) {
                    res = false;
                }
            }
        }
        return res;
    }

    protected boolean keepSilentAnalyze() {
        boolean silent = AWSIProperties.getBoolean(SILENT_ANALYZE);
        return silent;
    }

    protected void printCheckResults(Class javaType, List<AWSIBeanSerializer.CheckResEntry> contradictionsList) {
        // Sorts by descending severity (fatal, severe, important, warning, info); Collections.sort
        // is stable, so entries of equal severity keep their order of discovery.
        Comparator<CheckResEntry> comparator = new Comparator<CheckResEntry>() {
            public int compare(CheckResEntry o1, CheckResEntry o2) {
                int res = o2.severity.compareTo(o1.severity);
                return res;
            }
        };
        Collections.sort(contradictionsList, comparator);

        // In silent mode the console report goes to a stream that drops all output; the report
        // file is still written.
        PrintStream ps = keepSilentAnalyze() ? new PrintStream(
                new OutputStream() {

                    // fake output stream to swallow irrelevant printout
                    public void write(int b) throws java.io.IOException {
                    }
                }) : System.out;

        // The report file is set up once per JVM, the first time any serializer prints, from the
        // path given in the generation parameters; FileOutputStream replaces an existing file, and
        // the header line is written first.
        if (beanAnalyzeLog == null) {
            WSGenerationParamDescriptor params = null;
            if (descriptor != null && descriptor.getEmitterContext() != null) {
                params = descriptor.getEmitterContext().getGenerationParamDescriptor();
            }
            String report = params == null ? null : params.getTypeCompilanceReportFile();
            if (report != null) {
                try {
                    File f = new File(report).getCanonicalFile();
                    beanAnalyzeLogPS = new PrintStream(new BufferedOutputStream(new FileOutputStream(f)));
                    CheckResEntry entry = new CheckResEntry(javaType);
                    beanAnalyzeLogPS.println(entry.getTitlesString());
                    beanAnalyzeLogPS.flush();
                    beanAnalyzeLog = report;
                } catch (Throwable th) {
                    System.err.println(">>ignorring failure to create jb-compliance analyze log file: ");
                    th.printStackTrace();
                    beanAnalyzeLogPS = null;
                }
            }
            // Without an open stream, the sentinel is stored so that later calls skip this setup.
            if (beanAnalyzeLogPS == null) {
                beanAnalyzeLog = NULL_STRING;
            }
        }

        // drop info entries unless all entries are to be shown
        Iterator<CheckResEntry> itr = contradictionsList.iterator();
        // Info entries are removed from the list itself, so they are neither printed nor logged
        // and do not reach the fatal check in checkJavBeanInnerCompliance.
        while (!AWSIProperties.getBoolean(SHOWALL_ANALYZE) && itr.hasNext()) {
            CheckResEntry ent = itr.next();
            if (ent.severity == Severity.info) {
                itr.remove();
            }

        }

        // The banner and the summary are printed only when something is left to report.
        if (contradictionsList.size() > 0) {
            ps.println("");
            ps.println(">> ===============START==================== <<");
            ps.println(">> --- JB convention collisions for class: " + javaType.getName());
            ps.println(">> ---------------------------------------- <<");
        }
        for (int i = 0; i < contradictionsList.size(); i++) {
            CheckResEntry ent = (CheckResEntry) contradictionsList.get(i);
            if (ent.severity == Severity.info && !AWSIProperties.getBoolean(SHOWALL_ANALYZE)) {
                // omit it
            } else {
                // Entries are numbered from 1 in sorted order, so fatal problems get the lowest
                // numbers.
                ps.println("\t" + (i + 1) + ".) [" + ent.severity.toString() + "]");
                if (ent.severity == Severity.fatal) {
                    ps.println("   **************************************************************");
                    ps.println("      TERMINATING DUE TO FATAL PROBLEM. ACTION REQUIRED.");
                    ps.println("   ***************************************************************");
                }
                if (ent.severity == Severity.severe) {
                    ps.println("   *********************************************************");
                    ps.println("      SEVERE PROBLEM. ADDITIONAL INVESTIGATIONS REQUIRED:");
                    ps.println("   *********************************************************");
                }

                // The message is chosen by priority: existing text first, then unsupported type,
                // missing constructor, inner class, missing public constructor and enum-like; for
                // example, a non-public default constructor (defCtorFound true) gets the
                // public-constructor message.
                String message = null;
                if (ent.formattedText != null && !"".equals(ent.formattedText)) {
                    message = ent.formattedText;
                } else if (ent.supportedType != null && !ent.supportedType) {
                    message = "Not supported type : " + javaType.getName();
                } else if (ent.defCtorFound != null && !ent.defCtorFound) {
                    message = "Default Ctor is not found in " + javaType.getName();
                } else if (ent.innerType != null && ent.innerType) {
                    message = "Class is non-static inner; check possible logics collision due to implicit reference to enclosing class for :" + javaType.getName();
                } else if (ent.pubDefCtorFound != null && !ent.pubDefCtorFound) {
                    message = "Public default Ctor is not found in: " + javaType.getName();
                } else if (ent.seemsEnumType != null && ent.seemsEnumType) {
                    message = "Class seems to be a enum-like: " + javaType.getName();
                } else {
                    // textify all members, even null ones, to have more information
                    StringWriter sw = new StringWriter();
                    // Property and field entries have none of the class flags set, so they fall
                    // through to this dump of every column, with nulls printed as "null".
                    PrintWriter pw = new PrintWriter(sw);
                    pw.println("\t\tjava class field name    : " + ent.fieldName);
                    pw.print("\t\tjava class field type    : ");
                    if (ent.fieldClass == null) {
                        pw.print("null");
                    } else {
                        pw.print(JavaUtils.getTextClassName(ent.fieldClass.getName()));
                    }
                    pw.println();
                    pw.println("\t\tjava-bean property name  : " + ent.propName);
                    pw.print("\t\tjava-bean property type  : ");
                    if (ent.propClass == null) {
                        pw.print("null");
                    } else {
                        pw.print(JavaUtils.getTextClassName(ent.propClass.getName()));
                    }
                    pw.println();
                    pw.print("\t\tjava-bean property getter: ");
                    if (ent.propGetter == null) {
                        pw.print("null");
                    } else {
                        pw.print(ent.propGetter.getName());
                    }
                    pw.println();
                    pw.print("\t\tjava-bean property setter: ");
                    if (ent.propSetter == null) {
                        pw.print("null");
                    } else {
                        pw.print(ent.propSetter.getName());
                    }
                    pw.println();


                    if ((ent.supportedPropType != null && !ent.supportedPropType)) {
                        pw.println("\t\t>>>Note: it is unsupported property class!<<<");
                    }
                    // The XOR is true only when exactly one of getter and setter exists, which is
                    // the case the note describes.
                    if (ent.propGetter != null ^ ent.propSetter != null) {
                        pw.println("\t\tNote: lack one of getter/setter breaks type usage symmetry :");
                        pw.println("\t\t  - if getter is missing this field can't be retrieved, so this ");
                        pw.println("\t\t       field will be marshalled as null in responce");
                        pw.println("\t\t  - if setter is missing this field can't be populated, so this ");
                        pw.println("\t\t       field will have its default value, real value passed in request will be ignored.");
                    }
                    pw.flush();

                    message = sw.toString();
                }

                String logRow = ent.toString();
                // The chosen message is stored in the entry, so checkJavBeanInnerCompliance can
                // use it as the exception text for a fatal entry.
                ent.formattedText = message;
                // Indents messages that do not already start with a tab; the dumped ones already
                // do.
                if (!message.startsWith("\t")) {
                    ps.print("\t");
                }
                ps.println(message);
                ps.println();

                // Each reported entry is also appended to the shared report file and flushed right
                // away, so the rows survive even though the stream stays open.
                if (beanAnalyzeLogPS != null) {
                    try {
                        beanAnalyzeLogPS.println(logRow);
                    } catch (Throwable th) {
                        System.err.println("Failed to write to beanAnalyzeLogPS");
                        th.printStackTrace();
                    }
                    beanAnalyzeLogPS.flush();
                }
            }
        }
        if (contradictionsList.size() > 0) {
            ps.println(">> ---------  SUMMARY  --------------------- <<");
            ps.println("\t Consider one of alternatives: ");
            ps.println("\t    - field-type serialization by defining field-serialization");
            ps.println("\t    - type customization defining tailored-class");
            ps.println("\t    - enum-type serialization by defining " +
                    AWSIEnumStyleTypeSerializerFactory.class.getName() + " class as a serializer in " +
                    "serializer" + " if warning \"class seems to be a enum-like\" was shown.");
            ps.println(">> ==============END======================= <<");
        }
    }

    /**
     * Reflective handle to the private PropertyDescriptor field inside BeanPropertyDescriptor; it
     * is found once by its type and shared by every instance.
     */
    protected static Field pdField = null;

    /**
     * Reads the JavaBeans PropertyDescriptor wrapped by an Axis descriptor, so the analysis can
     * report getter and setter names; it returns null when the value cannot be read.
     */
    protected PropertyDescriptor fetchPD(BeanPropertyDescriptor bpd) {
        if (bpd == null) {
            return null;
        }
        if (pdField == null) {
            // The field is looked up under the class lock and checked again inside it, so
            // concurrent first calls do not search twice.
            synchronized (AWSIBeanSerializer.class) {
                if (pdField == null) { // to protect double initializing
                    Field[] allbpdFields = BeanPropertyDescriptor.class.getDeclaredFields();
                    for (int i = 0, allbpdFieldsLen = allbpdFields == null ? 0 : allbpdFields.length;
                            i < allbpdFieldsLen && pdField == null; i++) {
                        Field bpdField = allbpdFields[i];
                        // The first declared field whose type is exactly PropertyDescriptor is
                        // used and made accessible.
                        if (bpdField.getType().equals(PropertyDescriptor.class)) {
                            pdField = bpdField;
                            pdField.setAccessible(true);
                        }
                    }
                }
            }
        }

        PropertyDescriptor pd = null;
        try {
            pd = (PropertyDescriptor) pdField.get(bpd);
            // only plain PropertyDescriptor instances are used
            boolean ok = pd != null && pd.getClass() == PropertyDescriptor.class;
            // Only plain PropertyDescriptor instances are accepted; a subclass such as
            // IndexedPropertyDescriptor gives null, so its accessors are shown as null.
            pd = ok ? pd : null;
        } catch (Throwable th) {
            // Reflection failures are printed and then ignored, and the entry simply has no
            // accessors.
            System.out.println("-- ignoring failure during bean compliance analyze:");
            th.printStackTrace(System.out);
            System.out.println("-- end of stack");
        }
        return pd;
    }

    protected void writeField(Types types, String fieldName, QName xmlType, Class fieldType,
            boolean isUnbounded, boolean isOmittable, Element where,
            boolean isAnonymous, QName itemQName)
            throws Exception {
        // Writes one field of the schema, applying hidden classes, array suppression and the
        // registered field descriptor before passing the work to the base writer.
        String[] hiddenClasses = null;
        if (descriptor != null) {
            hiddenClasses = descriptor.getHiddenClasses();

            // With array wrappers suppressed in a non-RPC-encoded service, an array field is
            // written as a repeated element of its component type; for example, a String[] field
            // becomes an unbounded String element.
            if (descriptor.isSuppressArrayOf() && WSDescriptor.WSstyle.RPC_ENCODED != descriptor.getWSstyle() && !isUnbounded && fieldType.isArray()) {
                fieldType = fieldType.getComponentType();
                isUnbounded = true;
            }
        }

        boolean isHidden = false;
        // A field whose base component class is hidden produces nothing at all, neither element
        // nor annotation.
        if (hiddenClasses != null) {
            Class argType = fieldType;
            while (argType.isArray()) {
                argType = argType.getComponentType();
            }
            String type = argType.getName();
            for (int i = 0; i < hiddenClasses.length; i++) {
                if (hiddenClasses[i].equals(type)) {
                    isHidden = true;
                    break;
                }
            }
        }
        boolean isAttribute = false;
        if (!isHidden) {
            BaseFieldDescriptor fieldDescriptor = null;
            if (descriptor != null) {
                WSDescriptorContext ctx = descriptor.getEmitterContext();
                if (ctx != null) {
                    fieldDescriptor = ctx.getFieldDescriptor(javaType, fieldName);
                }
            }
            // The caller's omittable flag is replaced: fields are omittable unless a registered
            // descriptor marks a non-unbounded field as required.
            isOmittable = true;
            if (fieldDescriptor != null) {
                // unbounded fields always stay omittable
                if (!isUnbounded) {
                    isOmittable = !fieldDescriptor.isRequired();
                }
                if (fieldDescriptor instanceof MapFieldDescriptor) {
                    MapFieldDescriptor mapFieldDescriptor = (MapFieldDescriptor) fieldDescriptor;
                    WSDescriptorContext dctx = descriptor.getEmitterContext();
                    if (dctx != null) {
                        Class keyCls = mapFieldDescriptor.getKeyType();
                        Class valueCls = mapFieldDescriptor.getValueType();
                        QName wsType = mapFieldDescriptor.getXmlType();
                        // The map serializer from the context supplies the element's XML type; a
                        // descriptor without a type gets the generated one stored, so later users
                        // of the descriptor see the same name.
                        AWSIDefMapSerializerFactory ser = dctx.getDefMapSerializer(keyCls, valueCls, wsType);
                        xmlType = ser.getXmlType();
                        if(wsType==null) {
                            mapFieldDescriptor.setXmlType(xmlType);
                        }
                    }
                } else if (fieldDescriptor instanceof IdFieldDescriptor) {
                    IdFieldDescriptor idFieldDescriptor = (IdFieldDescriptor) fieldDescriptor;
                    // An id field may be written as an XML attribute instead of an element, on the
                    // parent of the element that receives the fields.
                    isAttribute = idFieldDescriptor.isAttribute();
                } else if (fieldDescriptor instanceof IdRefFieldDescriptor) {
                    // IDREF arrays are written as unbounded elements
                    IdRefFieldDescriptor idRefFieldDescriptor = (IdRefFieldDescriptor) fieldDescriptor;
                    // IDREF fields with array dimensions become unbounded elements, and single
                    // references become single elements, overriding the flag computed earlier.
                    isUnbounded = (idRefFieldDescriptor.getDimensions() > 0);
                }
            } // if (fieldDescriptor != null)
            if (isAttribute) {
                // The attribute goes on the parent of 'where', not on 'where' itself, because
                // attributes cannot sit among the child elements.
                writeAttribute(types, fieldName, fieldType, xmlType, (Element) where.getParentNode());
            } else {
                super.writeField(types, fieldName, xmlType, fieldType, isUnbounded, isOmittable, where, isAnonymous, itemQName);
            }
            // The annotation pass runs after the field is written because it annotates the last
            // child of 'where', the element just added.
            writeFieldAnnotation(types, fieldType, fieldName, where);
        }
    }

    /**
     * Writes a JAXB annotation for IDREF fields into the last child of the 'where' element.
     * @param types
     * @param fieldType
     * @param fieldName
     * @param where
     */
    protected void writeFieldAnnotation(Types types, Class fieldType, String fieldName, Element where) {
        // Only fields of type IDRef receive an annotation, and only when the registered descriptor
        // is an IDREF descriptor.
        if (IDRef.class == fieldType) {
            // To be added into element below.
            WSDescriptorContext ctx = descriptor.getEmitterContext();
            if (ctx != null) {
                BaseFieldDescriptor fd = ctx.getFieldDescriptor(javaType, fieldName);
                if (fd instanceof IdRefFieldDescriptor) {
                    IdRefFieldDescriptor idRefFd = (IdRefFieldDescriptor) fd;
                    // A single reference gets a JAXB baseType naming the referenced class, so that
                    // JAXB code generated from the schema types the property as that class rather
                    // than as a plain reference.
                    if (idRefFd.getDimensions() == 0) {
                        String xsdAlias = "xsd";
                        Node idrefNode = where.getLastChild();
                        Element idrefElem = (Element) idrefNode;
                        // The nesting built below is annotation, then appinfo, then jaxb:property,
                        // then either baseType or javadoc, all attached to the element written
                        // last.
                        Element xsd_annotation = types.createElement(xsdAlias + ":annotation");
                        Element xsd_appinfo = types.createElement(xsdAlias + ":appinfo");

                        Element jaxb_property = types.createElement("jaxb:property");
                        jaxb_property.setAttribute("xmlns:jaxb", "http://java.sun.com/xml/ns/jaxb");

                        Element jaxb_baseType = types.createElement("jaxb:baseType");
                        jaxb_baseType.setAttribute("name", ((IdRefFieldDescriptor) fd).getReferencedTypeName());

                        idrefElem.appendChild(xsd_annotation);
                        xsd_annotation.appendChild(xsd_appinfo);
                        xsd_appinfo.appendChild(jaxb_property);
                        jaxb_property.appendChild(jaxb_baseType);
                    } else {
                        // For arrays of references no baseType is written; a javadoc note naming
                        // the real element class is attached instead.
                        String xsdAlias = "xsd";
                        Node idrefNode = where.getLastChild();
                        Element idrefElem = (Element) idrefNode;
                        Element xsd_annotation = types.createElement(xsdAlias + ":annotation");
                        Element xsd_appinfo = types.createElement(xsdAlias + ":appinfo");

                        Element jaxb_property = types.createElement("jaxb:property");
                        jaxb_property.setAttribute("xmlns:jaxb", "http://java.sun.com/xml/ns/jaxb");

                        Element jaxb_javadoc = types.createElement("jaxb:javadoc");
                        Text jaxb_javadocText =
                                jaxb_javadoc.getOwnerDocument().createTextNode(
                                "Element real type is <code>"
                                + ((IdRefFieldDescriptor) fd).getReferencedTypeName() + "</code>\n\n<p>\n");

                        idrefElem.appendChild(xsd_annotation);
                        xsd_annotation.appendChild(xsd_appinfo);
                        xsd_appinfo.appendChild(jaxb_property);
                        jaxb_property.appendChild(jaxb_javadoc);
                        jaxb_javadoc.appendChild(jaxb_javadocText);
                    }
                } // if (fd instanceof IdRefFieldDescriptor)
            }
        }
    }

    // Delegating context that reports no item QName.
    protected class ItemNamelessSerContext extends SerializationContext {

        /**
         * Context wrapper used by serialize for document-style operations; it passes every listed
         * call to the wrapped context except the item QName, which it hides.
         */
        private SerializationContext serializationContext;

        public ItemNamelessSerContext(SerializationContext context) {
            // The base context is built without a message context; output and state go through the
            // overridden methods to the wrapped context.
            super(null);
            this.serializationContext = context;
        }

        /**
         * Always reports no item QName, so the base bean serializer never sees one through this
         * wrapper.
         */
        public QName getItemQName() {
            return null;
        }

        /**
         * Ignored on purpose, so an item name set by nested code is not kept.
         */
        public void setItemQName(QName itemQName) {
        }

        public void registerPrefixForURI(String prefix, String uri) {
            serializationContext.registerPrefixForURI(prefix, uri);
        }

        public void startElement(QName qName, Attributes attributes) throws IOException {
            serializationContext.startElement(qName, attributes);
        }

        public void endElement() throws IOException {
            serializationContext.endElement();
        }

        public boolean getPretty() {
            return serializationContext.getPretty();
        }

        public void setPretty(boolean pretty) {
            serializationContext.setPretty(pretty);
        }

        public boolean getDoMultiRefs() {
            return serializationContext.getDoMultiRefs();
        }

        public void setDoMultiRefs(boolean shouldDo) {
            serializationContext.setDoMultiRefs(shouldDo);
        }

        public void setSendDecl(boolean sendDecl) {
            serializationContext.setSendDecl(sendDecl);
        }

        public boolean shouldSendXSIType() {
            return serializationContext.shouldSendXSIType();
        }

        public TypeMapping getTypeMapping() {
            return serializationContext.getTypeMapping();
        }

        public TypeMappingRegistry getTypeMappingRegistry() {
            return serializationContext.getTypeMappingRegistry();
        }

        public String getPrefixForURI(String uri) {
            return serializationContext.getPrefixForURI(uri);
        }

        public String getPrefixForURI(String uri, String defaultPrefix) {
            return serializationContext.getPrefixForURI(uri, defaultPrefix);
        }

        public String getPrefixForURI(String uri, String defaultPrefix, boolean attribute) {
            return serializationContext.getPrefixForURI(uri, defaultPrefix, attribute);
        }

        public Message getCurrentMessage() {
            return serializationContext.getCurrentMessage();
        }

        /**
         * serialize reads the operation style through this method, so it has to return the wrapped
         * context's message context.
         */
        public MessageContext getMessageContext() {
            return serializationContext.getMessageContext();
        }

        public String getEncodingStyle() {
            return serializationContext.getEncodingStyle();
        }

        public boolean isEncoded() {
            return serializationContext.isEncoded();
        }

        public String qName2String(QName qName, boolean writeNS) {
            return serializationContext.qName2String(qName, writeNS);
        }

        public String qName2String(QName qName) {
            return serializationContext.qName2String(qName);
        }

        public String attributeQName2String(QName qName) {
            return serializationContext.attributeQName2String(qName);
        }

        public QName getQNameForClass(Class cls) {
            return serializationContext.getQNameForClass(cls);
        }

        public boolean isPrimitive(Object value) {
            return serializationContext.isPrimitive(value);
        }

        /**
         * Values passed here are handed to the wrapped context unchanged.
         */
        public void serialize(QName elemQName, Attributes attributes, Object value) throws IOException {
            serializationContext.serialize(elemQName, attributes, value);
        }

        public void serialize(QName elemQName, Attributes attributes, Object value, QName xmlType) throws IOException {
            serializationContext.serialize(elemQName, attributes, value, xmlType);
        }

        public void serialize(QName elemQName, Attributes attributes, Object value, QName xmlType, boolean sendNull, Boolean sendType) throws IOException {
            serializationContext.serialize(elemQName, attributes, value, xmlType, sendNull, sendType);
        }

        public void serialize(QName elemQName, Attributes attributes, Object value, QName xmlType, Boolean sendNull, Boolean sendType) throws IOException {
            serializationContext.serialize(elemQName, attributes, value, xmlType, sendNull, sendType);
        }

        public void outputMultiRefs() throws IOException {
            serializationContext.outputMultiRefs();
        }

        public void writeXMLDeclaration() throws IOException {
            serializationContext.writeXMLDeclaration();
        }

        public void writeChars(char[] chars, int offset, int length) throws IOException {
            serializationContext.writeChars(chars, offset, length);
        }

        public void writeString(String string) throws IOException {
            serializationContext.writeString(string);
        }

        public void writeSafeString(String string) throws IOException {
            serializationContext.writeSafeString(string);
        }

        public void writeDOMElement(Element el) throws IOException {
            serializationContext.writeDOMElement(el);
        }

        public Attributes setTypeAttribute(Attributes attributes, QName type) {
            return serializationContext.setTypeAttribute(attributes, type);
        }

        public QName getCurrentXMLType() {
            return serializationContext.getCurrentXMLType();
        }

        public void setWriteXMLType(QName type) {
            serializationContext.setWriteXMLType(type);
        }

        public XMLEncoder getEncoder() {
            return serializationContext.getEncoder();
        }

        public String getEncoding() {
            return serializationContext.getEncoding();
        }

        public void setEncoding(String encoding) {
            serializationContext.setEncoding(encoding);
        }

        public QName getItemType() {
            return serializationContext.getItemType();
        }

        public void setItemType(QName itemType) {
            serializationContext.setItemType(itemType);
        }
    }
}
