/*
 * Reads an XML web-service descriptor into one mutable model and answers the generator's questions
 * about it. The static loadDesc methods take the first ws-descriptor element and read its sections
 * in a fixed order. Class names are resolved through the Axis ClassUtils default loader, and
 * nested sections go to private loaders for type definitions, tailored classes, exceptions,
 * parameters and schema locations. Several getters fill in defaults lazily and cache them in their
 * fields: service URI, Java package and implementation class. Operation lookups return clones of
 * stored descriptors or of a wildcard template, so callers can rename results without changing
 * shared state. mergeFrom copies settings that are not specific to one service from a global
 * descriptor by reflection.
 */
package mellano.awsi.generator;

import mellano.awsi.common.ImplFactory;
import mellano.awsi.common.InterfaceTargetIntrospector;
import mellano.awsi.generator.annotations.WSOperation;
import mellano.awsi.generator.fromJava.apidocs.DocumentationProviderFactory;
import mellano.awsi.ser.CustomizedTypeRuntimeDescriptor;
import mellano.awsi.ser.RootExceptionDescriptor;
import mellano.awsi.tools.wsdl.SchemaLocationResolver;
import mellano.awsi.util.ReverseSearchOrderLoader;
import mellano.awsi.util.XMLHelper;
import mellano.awsi.util.memfs.FS;
import mellano.awsi.util.memfs.MemfsInstaller;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBObject;
import javax.xml.namespace.QName;

import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.utils.XMLUtils;
import org.apache.axis.wsdl.toJava.Utils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the tag and attribute names that loadDesc looks up, plus the parsed state. Most sections
 * are found with DOM getElementsByTagName, which matches descendants at any depth, not only direct
 * children. A nested element with a reused name such as "class" or "header" is therefore picked up
 * wherever it sits below the searched element.
 */
public class WSDescriptor
{
    
  // root tag
  
  public static final String DEF_URL                       = "http://localhost:7001/awsi/services/";
  /**
   * Only the first ws-descriptor element found anywhere in the parsed document is read. If there
   * is none, loadDesc returns a descriptor with every field at its initial value.
   */
  public static final String ROOT_ELEMENT                  = "ws-descriptor";
  
  // root section
    
  public static final String SERVICE_URI_ELEMENT           = "service-uri";
  public static final String CALLBACK_URI_ELEMENT          = "callback-uri";
  public static final String PORT_TYPE_ELEMENT             = "port-type";
  public static final String JAVA_CLASS_ELEMENT            = "java-class";
  public static final String EJB_ELEMENT                   = "ejb";
  public static final String JNDI_NAME_ELEMENT             = "jndi-name";
  public static final String HOMEINTERFACE_CLASS_ELEMENT   = "home-class";
  public static final String REMOTEINTERFACE_CLASS_ELEMENT = "remote-class";
  public static final String IMPLEMENTATION_CLASS_ELEMENT  = "impl-class";
  public static final String IMPLEMENTATION_WRITER_ELEMENT = "impl-writer";
  public static final String IMPLEMENTATION_FACTORY_ELEMENT= "impl-factory";
  public static final String APPLICATION_ID_ELEMENT        = "application-id";
  public static final String EXTRA_CLASS_ELEMENT           = "extra-class";
  public static final String HIDDEN_CLASS_ELEMENT          = "hidden-class";
  public static final String HIDDEN_QNAME_ELEMENT          = "hidden-qname";
  public static final String JAVA_PACKAGE_ELEMENT          = "java-package";
  public static final String OPERATION_CLASS_ELEMENT       = "operation-class";
  public static final String OPERATION_INTERFACE_ELEMENT   = "operation-interface";
  public static final String HEADER_ELEMENT                = "header";
  public static final String CLASSNAME_ATTRIBUTE           = "classname";
  public static final String NAMESPACE_ATTRIBUTE           = "namespace";
  public static final String EXCEPTION_ELEMENT             = "exception";
  public static final String ROOT_EXCEPTION_ATTR           = "root-exception";
  public static final String ROOT_EXCEPTION_MAPPER_ATTR    = "root-exception-mapper";
  public static final String FAULT_PARTNAME_ATTR           = "fault-part-name";
  /**
   * Each text value is stored once through addHelperDescribedClass, which drops duplicates and
   * nulls, so repeating a class name here has no further effect.
   */
  public static final String USE_HELPER_METADATA_ELEMENT   = "use-helper-metadata";
  
  // namespace-map
  
  public static final String NAMESPACE_MAP_ELEMENT         = "namespace-map";
  public static final String PACKAGE_ATTRIBUTE             = "package";
    
  // field-serialisazion
  
  public static final String NO_NILLABLE_ELEMENT           = "no-nillable";
  public static final String FIELD_SERIALIZATION_ELEMENT   = "field-serialization";
  public static final String CLASS_ELEMENT                 = "class";
  /**
   * Read per class element inside field-serialization. A missing attribute yields an empty string,
   * which parses to false, so the default constructor stays allowed.
   */
  public static final String FORBID_DEF_CTOR_ATTR          = "forbid-default-constructor";
  /**
   * Set on the field-serialization element, this gives the default for its class children. A class
   * element that carries its own non-empty value overrides that default for itself only.
   */
  public static final String RECURSIVE_ATTR                = "recursive";

  // serializer
  
  public static final String SERIALIZER_ELEMENT            = "serializer";
  public static final String CLASS_ATTR                    = "class";
  public static final String QNAME_ATTR                    = "qname";
  public static final String SERIALIZER_ATTR               = "serializer";
  public static final String DESERIALIZER_ATTR             = "deserializer";
    
  // type-def
  
  public static final String TYPE_DEF_ELEMENT              = "type-def";
  public static final String TYPE_DEF_CLASS_ATTR           = "class";
  
  // fields
  
  public static final String TYPE_DEF_FIELD_ELEMENT        = "field";
  public static final String TYPE_DEF_FIELD_NAME_ATTR      = "name";
  public static final String TYPE_DEF_FIELD_CLASS_ATTR     = "class";
  public static final String TYPE_DEF_FIELD_REQUIRED_ATTR  = "required";
  
  // arrays fields

  public static final String TYPE_DEF_ARRAY_FIELD_ELEMENT = "array-field";
  public static final String TYPE_DEF_ARRAY_FIELD_NAME_ATTR = "name";
  public static final String TYPE_DEF_ARRAY_FIELD_CLASS_ATTR = "element-class";

  // collections fields

  public static final String TYPE_DEF_COLLECTION_FIELD_ELEMENT = "collection-field";
  public static final String TYPE_DEF_COLLECTION_FIELD_NAME_ATTR = "name";
  public static final String TYPE_DEF_COLLECTION_FIELD_CLASS_ATTR = "element-class";
  public static final String TYPE_DEF_COLLECTION_FIELD_IMLP_ATTR = "collection-class";

  // map fields

  public static final String TYPE_DEF_MAP_FIELD_ELEMENT = "map-field";
  public static final String TYPE_DEF_MAP_FIELD_NAME_ATTR = "name";
  public static final String TYPE_DEF_MAP_FIELD_KEY_CLASS_ATTR = "key-class";
  public static final String TYPE_DEF_MAP_FIELD_VALUE_CLASS_ATTR = "value-class";
  public static final String TYPE_DEF_MAP_FIELD_IMLP_ATTR = "map-class";
  public static final String TYPE_DEF_MAP_FIELD_WSTYPE_ATTR = "ws-type";

  
    
  // preferences
  
  public static final String USE_SIMPLE_CHAR_ELEMENT       = "use-simple-char";


  // wsdl2java options

  public static final String UNWRAP_ARRAYS_ELEMENT         = "unwrap-arrays";
  public static final String FIX_ARRAYOF_ELEMENT           = "fix-arrayof";
  public static final String SUPPRESS_ARRAYOF_ELEMENT      = "suppress-arrayof";
  public static final String USE_MAP_ELEMENT               = "use-map";
  public static final String RENAME_OVERLOADED_ELEMENT     = "rename-overloaded";
  public static final String SERVICE_NAME_ELEMENT          = "service-name";

  // operation
  
  public static final String OPERATION_ELEMENT             = "operation";
  public static final String OPERATION_NAME_ATTRIBUTE      = "name";
  public static final String METHOD_NAME_ATTRIBUTE         = "method-name";
  /**
   * Doubles as a wildcard method-name in operation elements: loadDesc stores such an operation as
   * the allOperations template, and addOperation expands it into one clone per public target
   * method. field-serialization uses the same character as a literal to mean every class.
   */
  public static final String ALL_WILD_CHAR                 = "*";
  public static final String BASE_CLASS_ELEMENT            = "base-class";
  public static final String BASE_INTERFACE_ELEMENT        = "base-interface";
  public static final String INVOCATION_STYLE_ELEMENT      = "invocation-style";
  public static final String CHUNK_SIZE_ELEMENT            = "chunk-size";
  
  public static final String RETURN_ELEMENT                = "return";
  public static final String PARAMETER_ELEMENT             = "parameter";
  /**
   * Sequence number of a parameter. loadParameterDescriptor gives the return element 0 and other
   * parameters 1 unless this attribute is set, and parses it as a short, so a non-numeric value
   * throws NumberFormatException.
   */
  public static final String PARAMETER_SEQUENCE_NUMBER_ATTRIBUTE = "sn";
  
  public static final String PARAMETER_TYPE_ELEMENT        = "type";
  public static final String PARAMETER_TYPE_CLASS_ATTR     = "class";
  
  public static final String PARAMETER_IMPL_TYPE_ELEMENT        = "impl-type";
  public static final String PARAMETER_IMPL_TYPE_CLASS_ATTR     = "class";

  public static final String PARAMETER_ARRAY_IMPL_TYPE_ELEMENT        = "array-impl-type";
  public static final String PARAMETER_ARRAY_IMPL_TYPE_CLASS_ATTR     = "element-class";

  public static final String PARAMETER_COLLECTION_IMPL_TYPE_ELEMENT        = "collection-impl-type";
  public static final String PARAMETER_COLLECTION_IMPL_TYPE_ELEMENT_CLASS_ATTR     = "element-class";
  public static final String PARAMETER_COLLECTION_IMPL_TYPE_COLLECTION_CLASS_ATTR     = "collection-class";

  public static final String PARAMETER_MAP_IMPL_TYPE_ELEMENT        = "map-impl-type";
  public static final String PARAMETER_MAP_IMPL_TYPE_KEY_CLASS_ATTR     = "key-class";
  public static final String PARAMETER_MAP_IMPL_TYPE_VALUE_CLASS_ATTR     = "value-class";
  public static final String PARAMETER_MAP_IMPL_TYPE_MAP_CLASS_ATTR     = "map-class";
  public static final String PARAMETER_MAP_IMPL_TYPE_WSTYPE_ATTR     = "ws-type";
        
  // SOAP namespaces

  public static final String TYPES_NAMESPACE               = "types-namespace";
  public static final String INTERFACE_NAMESPACE           = "interface-namespace";

  
  // soap encoding style: values are: rpc-encoded, document-literal, wrapped-document-literal
  
  public static final String WEBSERVICE_STYLE_ELEMENT      = "ws-style";
  /**
   * Besides these three values, WSstyle.getValue also accepts "rpc-literal" and "doc-encoded". Any
   * other text, or a missing element, ends up as wrapped document/literal through
   * setWSstyle(null).
   */
  public static final String RPC_ENCODED_STYLE             = "rpc-encoded";
  public static final String DOCUMENT_LITERAL_STYLE        = "document-literal";
  public static final String WRAPPED_DOCUMENT_LITERAL_STYLE= "wrapped-document-literal";
  
  public static final String CUSTCL_ROOT_ELT                  = "tailored-class";
  /**
   * A tailored class reads its XML type from the same "qname" attribute that serializer
   * registrations use.
   */
  public static final String CUSTCL_XMLTYPE_ATTR              = QNAME_ATTR;
  public static final String CUSTCL_CTOR_ELT                  = "constructor";
  public static final String CUSTCL_CTOR_FORBIDDEN_ATTR       = "forbidden";
  public static final String CUSTCL_CLASS_ATTR                = "class";
  public static final String CUSTCL_NAME_ATTR                 = "name";
  public static final String CUSTCL_POSTLOAD_ELT              = "postload";
  public static final String CUSTCL_ARG_ELEMENT               = "arg";
  public static final String CUSTCL_PROPERTYREF_ATTR          = "propertyName";
  public static final String CUSTCL_ARGVAL_ATTR               = "value";
  public static final String CUSTCL_PROPS_ELT                 = "properties";
  public static final String CUSTCL_PROPS_DEFAULT_ATTR        = "default";
  /**
   * Any value of the tailored-class properties "default" attribute other than these two words or
   * empty prints a warning and leaves include-all false. The attribute is not trimmed, so
   * surrounding spaces make a value unexpected.
   */
  public static final String CUSTCL_PROPS_DEFAULT_ATTR_ALL    = "all";
  public static final String CUSTCL_PROPS_DEFAULT_ATTR_NONE    = "none";
  /**
   * Parsed with Boolean.parseBoolean, so only a case-insensitive "true" keeps the property
   * sequence; a missing attribute means false.
   */
  public static final String CUSTCL_PROPS_USE_SEQ_ATTR        = "keepSequence";  
  public static final String CUSTCL_PROP_ELT                  = "property";
  public static final String CUSTCL_CANREAD_ATTR              = "read";
  public static final String CUSTCL_CANWRITE_ATTR             = "write";
  public static final String CUSTCL_HIDE_ATTR                 = "hide";
  /**
   * loadCustomizedTypeDescriptor does not compare sourceType against these constants. It passes
   * the text straight to Enum.valueOf on CustomizedFieldDescriptor.SourceType, so the text must
   * equal an enum constant name exactly, or an IllegalArgumentException leaves the loader.
   */
  public static final String CUSTCL_SRCTYPE_ATTR              = "sourceType";
  public static final String CUSTCL_SRCTYPE_ATTR_JB           = "javabean";
  public static final String CUSTCL_SRCTYPE_ATTR_FIELD        = "field";
  public static final String CUSTCL_SRCTYPE_ATTR_METHOD       = "method";
  public static final String CUSTCL_SRCNAME_ATTR              = "sourceName";
  public static final String CUSTCL_GETTER_ELT                = "getter";
  public static final String CUSTCL_SETTER_ELT                = "setter";
  
  public static final String SCHEMA_LOCATION_ELEMENT = "schema-location";
  public static final String SCHEMA_LOCATION_MAPPER_CLASS_ATTR = "schema-locator";
  public static final String DOCUMENTATIOM_PROVIDER_ELEMENT = "documentation-provider-factory";

  public static final String  SCHEMA_LOCATION_ENTRY_ELEMENT = "schema-location-entry";
  public static final String  SCHEMA_LOCATION_PACKAGE_ATTR = "package";
  public static final String  SCHEMA_LOCATION_ATTR = "location";
  public static final String  SCHEMA_LOCATION_SUPPRESS_FILE_ATTR = "suppress-file";

  // serialisation specific
  
  public static final String PROTOCOL_ELEMENT             = "protocol";

  private String uri;             
  private String callbackUri;
  private String portType;
  
  /**
   * Plain Java target class. When remote is also set, getTarget and getJavaPackage use remote
   * instead.
   */
  private Class javaClass;
  
  private String jndi;      
  private String home;      
  /**
   * A non-null remote interface is what makes isEjb true. The EJB target's methods, minus those
   * declared on EJBObject, become operations.
   */
  private Class remote;      
  /**
   * setImpl rejects an interface here for non-EJB descriptors unless implFactory is an
   * InterfaceTargetIntrospector. getImpl fills a null value lazily from remote or javaClass.
   */
  private Class impl;      
  /**
   * Class bytes given to setImpl(String, byte[]). They are stored only after the class loaded and
   * passed setImpl, and equals compares them, while hashCode does not use them.
   */
  private byte[] implBytes;
  private ImplWriter implWriter;
  private ImplFactory implFactory;
  private DocumentationProviderFactory documentationProvider;
  
  
  private String applicationId;
  /**
   * These three lists hold names and QNames exactly as added, without loading classes. Their
   * A-suffixed getters return the live list, so changes made through it alter this descriptor.
   */
  private ArrayList extraClasses = new ArrayList();
  private ArrayList hiddenClasses = new ArrayList();
  private ArrayList hiddenQNames = new ArrayList();
  
  private String javaPackage;
  private String operationClass;
  private ArrayList operationInterfaces = new ArrayList();

  private ClassMapDescriptor header; 
  private ExceptionDescriptor exception; 
  private ArrayList namespaceMaps = new ArrayList();
  /**
   * Keyed by Class.getCanonicalName() rather than by Class, so lookups must go through
   * getNamespaceMapClassSpecific to use the same key.
   */
  private Map classSpecificNamespaceMapping = new HashMap();
  
  private boolean noNillable = false;
  /**
   * Per-class field-serialization entries. A wildcard or Object entry is never stored here; it
   * sets allFieldSer instead, with its default-constructor flag copied into
   * allFieldSerForbidDefCtor.
   */
  private ArrayList fieldSerDescriptors = new ArrayList();
  private boolean allFieldSer = false;
  private boolean allFieldSerForbidDefCtor = false;
  private ArrayList customSerializers = new ArrayList();
  /**
   * Keyed by the defined Class, so a second type-def for the same class replaces the first.
   * customizedTypes follows the same rule for tailored classes.
   */
  private HashMap typeDefs = new HashMap();
  private HashMap customizedTypes = new HashMap();
  private boolean useSimpleChar = false;
  private boolean unwrapArrays;
  private boolean fixArrayOf;
  private boolean suppressArrayOf;
  private boolean useMap;
  private boolean renameOverloaded;
  /**
   * Kept duplicate-free and in insertion order by addHelperDescribedClass.
   */
  private ArrayList helperDescribedClasses = new ArrayList();

  /**
   * Explicit operation descriptors in the order they were added.
   */
  private ArrayList operations = new ArrayList();
  /**
   * Template cloned for any method that has no explicit descriptor. It comes from an operation
   * whose method-name is "*", or it is created empty by a lookup made while no operation is
   * registered.
   */
  private OperationDescriptor allOperations;

  /**
   * Axis style and use pair. getWSstyle and setWSstyle translate between this pair and the WSstyle
   * constants, and mergeFrom copies either one only when the local value is null.
   */
  private Style style = Style.DEFAULT;
  private Use   use = Use.DEFAULT;
  
  /**
   * Type-safe enumeration of the five supported style/use combinations. The constructor is
   * private, so the constants below are the only instances and the code compares them by identity.
   */
  public static class WSstyle
  {
    public  static final WSstyle RPC_ENCODED = new WSstyle("rpc-encoded");
    public  static final WSstyle RPC_LITERAL  = new WSstyle("rpc-literal");
    public  static final WSstyle DOC_ENCODED = new WSstyle("doc-encoded");
    public  static final WSstyle DOC_LITERAL  = new WSstyle(DOCUMENT_LITERAL_STYLE);
    public static final WSstyle DOC_LITERAL_WRAP = new WSstyle(WRAPPED_DOCUMENT_LITERAL_STYLE);
    
    /**
     * Compares the argument with each constant's text in turn. Unknown text or null matches
     * nothing and returns null, which setWSstyle treats as wrapped document/literal.
     */
    public static WSstyle getValue(String wsstyle)
    {
      if (RPC_ENCODED.getStyle().equals(wsstyle))
        return RPC_ENCODED;
      if (RPC_LITERAL.getStyle().equals(wsstyle))
        return RPC_LITERAL;
      if (DOC_ENCODED.getStyle().equals(wsstyle))
        return DOC_ENCODED;
      if (DOC_LITERAL.getStyle().equals(wsstyle))
        return DOC_LITERAL;
      if (DOC_LITERAL_WRAP.getStyle().equals(wsstyle))
        return DOC_LITERAL_WRAP;
      return null;
    }
    
    private WSstyle(String style)
    {
      this.style = style;
    }
    
    public String getStyle()
    {
      return style;
    }
    
    private String style = null;
    
    public String toString()
    {
      return "WSstyle: " + style;
    }
  }
  
  /**
   * Null fields are replaced with the Axis defaults before matching. WRAPPED maps to the wrapped
   * constant whatever the use, and each other style needs an exact use match; for example RPC with
   * LITERAL gives RPC_LITERAL. Any other pair throws an Error.
   */
  public WSstyle getWSstyle()
  {
    Style style = this.style != null ? this.style : Style.DEFAULT;
    Use use = this.use != null ? this.use : Use.DEFAULT;
    if (style == Style.RPC && use == Use.ENCODED)
      return WSstyle.RPC_ENCODED;
    if (style == Style.RPC && use == Use.LITERAL)
      return WSstyle.RPC_LITERAL;
    if (style == Style.DOCUMENT && use == Use.ENCODED)
      return WSstyle.DOC_ENCODED;
    if (style == Style.DOCUMENT && use == Use.LITERAL)
      return WSstyle.DOC_LITERAL;
    if (style == Style.WRAPPED)
      return WSstyle.DOC_LITERAL_WRAP;
    throw new Error("unexpected combination: "+ this.style.getName() + "/" + this.use.getEncoding());
  }

  /**
   * Sets the Axis style and use pair for the given constant. Because only the five constants and
   * null can be passed, the branches cover every possible argument; null gives the same wrapped
   * document/literal pair as DOC_LITERAL_WRAP.
   */
  public void setWSstyle(WSstyle wsstyle)
  {
    if (wsstyle == WSstyle.RPC_ENCODED)
    {
      this.style = Style.RPC;
      this.use = Use.ENCODED;
    }
    else if (wsstyle == WSstyle.RPC_LITERAL)
    {
      this.style = Style.RPC;
      this.use = Use.LITERAL;
    }
    else if (wsstyle == WSstyle.DOC_ENCODED)
    {
      this.style = Style.DOCUMENT;
      this.use = Use.ENCODED;
    }
    else if (wsstyle == WSstyle.DOC_LITERAL)
    {
      this.style = Style.DOCUMENT;
      this.use = Use.LITERAL;
    }
    else if (wsstyle == WSstyle.DOC_LITERAL_WRAP)
    {
      this.style = Style.WRAPPED;
      this.use = Use.LITERAL;
    }
    else if (wsstyle == null)
    {
      this.style = Style.WRAPPED;
      this.use = Use.LITERAL;
    }
  }

  /**
   * Shared emitter state handed out by getEmitterContext. mergeFrom skips it without a warning,
   * and equals and hashCode ignore it, as they do seiSuffix and ber.
   */
  private WSDescriptorContext emitterContext = new WSDescriptorContext();
  private String seiSuffix;
  private boolean ber;
  
  public WSDescriptor()
  {
    // nothing
  }

  /**
   * Loads a descriptor with extra class path URLs visible to every ClassUtils.forName call made
   * while parsing. A null or empty array skips the loader swap and parses directly.
   */
  public static WSDescriptor loadDesc(InputStream stream, String fileName, URL[] additionalClassPathes) throws Exception
  {
    ClassLoader currCL = null;
    if(null == additionalClassPathes || additionalClassPathes.length <= 0) {
      //Do nothing here, just for null safe
    } else {
      // The lock covers the swap, the load and the restore, so concurrent loads cannot interleave.
      synchronized(org.apache.axis.utils.ClassUtils.class) {
        currCL = org.apache.axis.utils.ClassUtils.getDefaultClassLoader();
        // The new URLClassLoader uses the previous default loader as its parent, so classes that
        // already resolved keep coming from there and only missing ones are searched in the extra
        // URLs.
        URLClassLoader ucl = new URLClassLoader(additionalClassPathes, currCL);
        org.apache.axis.utils.ClassUtils.setDefaultClassLoader(ucl);
        try {
          return loadDesc(stream, fileName);
        } finally {
          // The finally block restores the previous default loader even when parsing throws, so
          // the temporary loader does not outlive this call.
          org.apache.axis.utils.ClassUtils.setDefaultClassLoader(currCL);
        }
      }
    }
    return loadDesc(stream, fileName);
  }
  
  public static WSDescriptor loadDesc(InputStream stream, String fileName) throws Exception
  {
    // A null fileName becomes "" and is used only in error messages; the given stream is then
    // parsed as is. With a real fileName and no stream, the file itself is opened.
    if (fileName == null)
      fileName = "";
    else
    if (stream == null)
      stream = new FileInputStream(fileName);
      
    WSDescriptor wsDescriptor = new WSDescriptor();
    Document doc = XMLUtils.newDocument(stream);
    
    NodeList nl = doc.getElementsByTagName(ROOT_ELEMENT);
    int sz = nl.getLength();
    // A document without a ws-descriptor element is not an error and yields a descriptor with
    // every field at its initial value.
    if (sz <= 0)
      return wsDescriptor; // empty
    
    Element wsDescriptorElem = (Element) nl.item(0);
    String s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, SERVICE_URI_ELEMENT));
    // Only a non-null value is stored. When the element is absent, uri stays null and getUri later
    // derives a default from the target class name.
    if (s != null)
      wsDescriptor.setUri(s);
    
    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, CALLBACK_URI_ELEMENT));
    if (s != null)
      wsDescriptor.setCallbackUri(s);

    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, PORT_TYPE_ELEMENT));
    if (s != null)
      wsDescriptor.setPortType(s);
    
    Class javaClass = null;
    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, JAVA_CLASS_ELEMENT));
    if (s != null && s.length() > 0)
    {
      // Unlike the writer and factory below, a java-class that cannot be loaded is not caught, so
      // its ClassNotFoundException leaves loadDesc.
      javaClass = ClassUtils.forName(s);
      wsDescriptor.setJavaClass(javaClass);
    }
    
    Class remote = null;
    nl = wsDescriptorElem.getElementsByTagName(EJB_ELEMENT);
    sz = nl.getLength();
    // Only the first ejb element is read. Setting remote here is what turns the descriptor into an
    // EJB descriptor for isEjb, getTarget and setImpl.
    if (sz > 0)
    {
      Element ejbElem = (Element) nl.item(0);
      s = trimSafe(XMLHelper.getNodeValue(ejbElem, JNDI_NAME_ELEMENT));
      wsDescriptor.setJndi(s);

      s = trimSafe(XMLHelper.getNodeValue(ejbElem, HOMEINTERFACE_CLASS_ELEMENT));
      wsDescriptor.setHome(s);
      
      String sremote = trimSafe(XMLHelper.getNodeValue(ejbElem, REMOTEINTERFACE_CLASS_ELEMENT));
      // The remote interface is loaded without a catch, so a missing or unloadable remote-class
      // makes the whole load fail.
      remote = ClassUtils.forName(sremote);
      wsDescriptor.setRemote(remote);
      
    }

    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, IMPLEMENTATION_WRITER_ELEMENT));
    ImplWriter implWriter = null;
    try 
    {
      // The writer is created through its public no-argument constructor. Any Throwable, including
      // a bad cast, is only logged, which leaves the writer null.
      if (s != null && s.length() > 0)
      {
        Class cls = ClassUtils.forName(s);
        implWriter = (ImplWriter) cls.newInstance();
      }
    }
    catch (Throwable ex)
    {
      System.err.println("Warning: error creating implementation writer " + s);
      ex.printStackTrace();
    }
    
    wsDescriptor.setImplWriter(implWriter);
    
    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, IMPLEMENTATION_FACTORY_ELEMENT));
    ImplFactory implFactory = null;
    try 
    {
      if (s != null && s.length() > 0)
      {
        Class cls = ClassUtils.forName(s);
        implFactory = (ImplFactory) cls.newInstance();
      }
    }
    catch (Throwable ex)
    {
      System.err.println("Warning: error creating implementation factory " + s);
      ex.printStackTrace();
    }
    
    // The factory must be stored before setImpl runs below, because setImpl checks implFactory to
    // decide whether an interface is allowed as implementation.
    wsDescriptor.setImplFactory(implFactory);

    Class impl = null;
    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, IMPLEMENTATION_CLASS_ELEMENT));
    // With no impl-class element, an EJB descriptor guesses the bean class from the remote name.
    // For example, remote com.acme.Account gives com.acme.AccountBean.
    if (s == null && remote != null)
      s = remote.getName() + "Bean";

    try 
    {
      if (s != null && s.length() > 0)
        impl = org.apache.axis.utils.ClassUtils.forName(s);
    }
    catch (Throwable ex)
    {
      System.err.println("Warning: error loading implementation class " + s + ". " + ex.getMessage());
    }

    // If impl-class or the guessed bean cannot be loaded, the implementation falls back to
    // java-class and then to the remote interface.
    if (impl == null)
    {
      if (javaClass != null)
        impl = javaClass;
      else
        impl = remote;
    }
        
    wsDescriptor.setImpl(impl);
    
    if ( wsDescriptor.isJavaClass() && impl.isInterface() && implWriter == null && implFactory == null)
    {
      String msg = "Warning: implementation class " + impl.getName() + " is interface - possible compilation failure.";
      System.err.println(msg);
    }
    
    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, APPLICATION_ID_ELEMENT));
    if (s != null)
      wsDescriptor.setApplicationId(s);
    
    nl = wsDescriptorElem.getElementsByTagName(EXTRA_CLASS_ELEMENT);
    sz = nl.getLength();
    for (int i = 0; i < sz; i++)
    {
      // Each extra-class, hidden-class and hidden-qname element contributes its trimmed text.
      // Empty entries are skipped, and QName.valueOf reads the "{namespace}local" form.
      Element op = (Element) nl.item(i);
      String name = trimSafe(XMLHelper.getTextValue(op));
      if (name != null && name.length() > 0)
        wsDescriptor.addExtraClass(name);
    }

    nl = wsDescriptorElem.getElementsByTagName(HIDDEN_CLASS_ELEMENT);
    sz = nl.getLength();
    for (int i = 0; i < sz; i++)
    {
      Element op = (Element) nl.item(i);
      String name = trimSafe(XMLHelper.getTextValue(op));
      if (name != null && name.length() > 0)
        wsDescriptor.addHiddenClass(name);
    }

    nl = wsDescriptorElem.getElementsByTagName(HIDDEN_QNAME_ELEMENT);
    sz = nl.getLength();
    for (int i = 0; i < sz; i++)
    {
      Element op = (Element) nl.item(i);
      String name = trimSafe(XMLHelper.getTextValue(op));
      if (name != null && name.length() > 0)
        wsDescriptor.addHiddenQName(QName.valueOf(name));
    }


    
    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, JAVA_PACKAGE_ELEMENT));
    if (s != null)
      wsDescriptor.setJavaPackage(s);
  
    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, OPERATION_CLASS_ELEMENT));
    if (s != null)
      wsDescriptor.setOperationClass(s);
    
    nl = wsDescriptorElem.getElementsByTagName(OPERATION_INTERFACE_ELEMENT);
    sz = nl.getLength();
    for (int i = 0; i < sz; i++)
    {
      Element op = (Element) nl.item(i);
      String name = trimSafe(XMLHelper.getTextValue(op));
      if (name != null && name.length() > 0)
        wsDescriptor.addOperationInterface(name);
    }
    
    // Only the first header element is used. A missing classname attribute reads as an empty
    // string, so no header is set.
    nl = wsDescriptorElem.getElementsByTagName(HEADER_ELEMENT); //for now only one
    sz = nl.getLength();
    if (sz > 1)
      sz = 1;
    for (int i = 0; i < sz; i++)
    {
      Element op = (Element) nl.item(i);
      String clsName = trimSafe(op.getAttribute(CLASSNAME_ATTRIBUTE));
      if (clsName != null && clsName.length() > 0)
      {
        // The header class is loaded without a catch, so an unloadable classname fails the load.
        // The namespace attribute is passed as an empty string when absent.
        Class cls = ClassUtils.forName(clsName);
        String namespace = trimSafe(op.getAttribute(NAMESPACE_ATTRIBUTE));
        ClassMapDescriptor ed = new ClassMapDescriptor(cls, namespace);
        // The header must be read before operations, because a callback operation checks getHeader
        // while being parsed.
        wsDescriptor.setHeader(ed);
      }
    }

    nl = wsDescriptorElem.getElementsByTagName(EXCEPTION_ELEMENT); //for now only one
    sz = nl.getLength();
    // Only the first exception element is used. loadExceptionDescriptor returns null for invalid
    // combinations, which leaves no exception mapping.
    if (sz > 0)
    {
      if (sz > 1)
        System.err.println("warning: more than one <exception> was defined. Using fist");

      Element excEl = (Element) nl.item(0);
      ExceptionDescriptor exdesc = loadExceptionDescriptor(excEl);
      wsDescriptor.setException(exdesc);
    }

    nl = wsDescriptorElem.getElementsByTagName(NAMESPACE_MAP_ELEMENT);
    sz = nl.getLength();
    for (int i = 0; i < sz; i++)
    {
      Element op = (Element) nl.item(i);
      // Missing attributes become null here. When a class attribute loads, its package part
      // replaces the package attribute and the mapping is stored per class. When loading fails,
      // the mapping falls back to the package attribute.
      String namespace = trimSafeNullifyEmpty(op.getAttribute(NAMESPACE_ATTRIBUTE));
      String pkg = trimSafeNullifyEmpty(op.getAttribute(PACKAGE_ATTRIBUTE));
      String clazzname = trimSafeNullifyEmpty(op.getAttribute(CLASS_ATTR));
      Class clazz = null;
      if(clazzname != null) {
        try {
          clazz = ClassUtils.forName(clazzname);
          pkg = Utils.getJavaPackageName(clazzname);
        }catch(Throwable th) {
          System.err.println("Warning: failed to load class: " + clazzname + " for class-specific namespace mapping:");
        }
      }
      PackageMapDescriptor nmd = new PackageMapDescriptor(pkg, namespace);
      if(clazz == null) {
        wsDescriptor.addNamespaceMap(nmd);
      } else {
        wsDescriptor.addNamespaceMapClassSpecific(clazz, nmd);
      }
    }
    
    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, NO_NILLABLE_ELEMENT));
    if (s != null && s.length() > 0)
      wsDescriptor.setNoNillable(Boolean.valueOf(s).booleanValue());
      
    nl = wsDescriptorElem.getElementsByTagName(FIELD_SERIALIZATION_ELEMENT);
    sz = nl.getLength();
    // Only the first field-serialization element is honoured.
    if (sz > 1)
      sz = 1; // for now onle one per wsdl
    for (int i = 0; i < sz; i++)
    {
      Element op = (Element) nl.item(i);
      String isDefRec = trimSafe(op.getAttribute(RECURSIVE_ATTR));
      boolean defaulIsRecursive = Boolean.parseBoolean(isDefRec);
      NodeList nl1 = op.getElementsByTagName(CLASS_ELEMENT);
      int sz1 = nl1.getLength();
      for (int j = 0; j < sz1; j++)
      {
        Element op1 = (Element) nl1.item(j);
        s = trimSafe(XMLHelper.getTextValue(op1));
        boolean forbidDefCtor = false;
        String s1 = trimSafe(op1.getAttribute(FORBID_DEF_CTOR_ATTR));
        if(s1 != null) {
          try {
            forbidDefCtor = new Boolean(s1).booleanValue();
          }catch(Exception e) {
            System.err.println("Warning: invalid value " + s1 + " for boolean attribute " + FORBID_DEF_CTOR_ATTR);
          }
        }
        
        String s2 = trimSafeNullifyEmpty(op1.getAttribute(RECURSIVE_ATTR));
        boolean isRecursive = false;
        if(s2 != null) {
          try {
            isRecursive = new Boolean(s2).booleanValue();
          }catch(Exception e) {
            System.err.println("Warning: invalid value " + s2 + " for boolean attribute " + RECURSIVE_ATTR);
          }
        }else{
          isRecursive = defaulIsRecursive;
        }
        
        // A "*" entry creates a descriptor with no class. addFieldSerDescriptor turns that into
        // all-field mode instead of storing it.
        if ("*".equals(s))
        {
          FieldSerDescriptor fsd = new FieldSerDescriptor(null, forbidDefCtor, isRecursive); //means all fields
          wsDescriptor.addFieldSerDescriptor(fsd);
        }
        else
        if (s != null && s.length() > 0)
        {
          try 
          {
            // Adds one descriptor for the named class and one for each superclass up to, but not
            // including, Object. For C extends B extends Object, the loop adds C, then B, then
            // stops on reaching Object; an interface adds only itself.
            Class cls = ClassUtils.forName(s);
            Class parent = null;
            do {
              parent = cls.getSuperclass();
              FieldSerDescriptor fsd = new FieldSerDescriptor(cls, forbidDefCtor, isRecursive); //means all fields
              wsDescriptor.addFieldSerDescriptor(fsd);
              cls = parent;
            }while(parent != null && !parent.equals(Object.class));  
          }
          catch (ClassNotFoundException ex)
          {
            // A class that cannot be found is logged and skipped, and the other class entries
            // continue.
            System.err.println("Warning: Cannot load class defined for field-serialization " + s);
            ex.printStackTrace();
          }
        }
      }
    }

    // Type definitions are parsed eagerly. Any load problem throws IllegalArgumentException, which
    // stops the whole descriptor load.
    nl = wsDescriptorElem.getElementsByTagName(TYPE_DEF_ELEMENT);
    sz = nl.getLength();
    for (int i = 0; i < sz; i++) {
      Element op = (Element) nl.item(i);
      TypeDefDescriptor typeDefDescriptor = loadTypeDefDescriptor(wsDescriptor, op);
      wsDescriptor.addTypeDef(typeDefDescriptor);
    }
    
    // Each tailored class is validated while loading by building its runtime descriptor. An
    // invalid definition throws and stops the load.
    nl = wsDescriptorElem.getElementsByTagName(CUSTCL_ROOT_ELT);
    sz = nl.getLength();
    for (int i = 0; i < sz; i++) {
      Element op = (Element) nl.item(i);
      CustomizedTypeDescriptor customizedTypeDescriptor = loadCustomizedTypeDescriptor(wsDescriptor, op);
      wsDescriptor.addCustomizedType(customizedTypeDescriptor);
    }

    nl = wsDescriptorElem.getElementsByTagName(SERIALIZER_ELEMENT);
    sz = nl.getLength();
    for (int i = 0; i < sz; i++)
    {
      // All four attributes must name loadable classes. Any failure only logs a warning and skips
      // this registration. An empty qname leaves the XML type null.
      try {
        Element op = (Element) nl.item(i);
        String s1 = trimSafe(op.getAttribute(CLASS_ATTR));
        Class javaType = ClassUtils.forName(s1);
        s1 = trimSafe(op.getAttribute(QNAME_ATTR));
        QName xmlType = null;
        if (s1.length() > 0) {
          xmlType = QName.valueOf(s1);
        } 
        s1 = trimSafe(op.getAttribute(SERIALIZER_ATTR));
        Class serFactory = ClassUtils.forName(s1);
        s1 = trimSafe(op.getAttribute(DESERIALIZER_ATTR));
        Class deserFactory = ClassUtils.forName(s1);
        CustomSerDescriptor customSerializer = new CustomSerDescriptor(javaType, xmlType, serFactory, deserFactory);
        wsDescriptor.addCustomSerializer(customSerializer);
      }
      catch (Exception e)
      {
        System.err.println("Warning! Cannot load custom serializer registration. " + e.getMessage());
      }
    }
    
    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, USE_SIMPLE_CHAR_ELEMENT));
    if (s != null && s.length() > 0)
      wsDescriptor.setUseSimpleChar(Boolean.valueOf(s).booleanValue());
    
    
    //common wsdl2java options
    
    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, UNWRAP_ARRAYS_ELEMENT));
    if (s != null && s.length() > 0)
      wsDescriptor.setUnwrapArrays(Boolean.valueOf(s).booleanValue());
    
    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, FIX_ARRAYOF_ELEMENT));
    if (s != null && s.length() > 0)
      wsDescriptor.setFixArrayOf(Boolean.valueOf(s).booleanValue());
    
    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, SUPPRESS_ARRAYOF_ELEMENT));
    if (s != null && s.length() > 0)
      wsDescriptor.setSuppressArrayOf(Boolean.valueOf(s).booleanValue());
    
    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, USE_MAP_ELEMENT));
    if (s != null && s.length() > 0)
      wsDescriptor.setUseMap(Boolean.valueOf(s).booleanValue());
    
    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, RENAME_OVERLOADED_ELEMENT));
    if (s != null && s.length() > 0)
      wsDescriptor.setRenameOverloaded(Boolean.valueOf(s).booleanValue());

    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, SERVICE_NAME_ELEMENT));
    if (s != null && s.length() > 0)
      wsDescriptor.setServiceName(s);
    
    nl = wsDescriptorElem.getElementsByTagName(USE_HELPER_METADATA_ELEMENT);
    sz = nl.getLength();
    // helper metadata class names are de-duplicated on insert, so repeated elements add nothing.
    for (int i = 0; i < sz; i++)
    {
      Element op = (Element) nl.item(i);
      String name = trimSafe(XMLHelper.getTextValue(op));
      if (name != null && name.length() > 0)
        wsDescriptor.addHelperDescribedClass(name);
    }
    
    nl = wsDescriptorElem.getElementsByTagName(OPERATION_ELEMENT);
    sz = nl.getLength();
    for (int i = 0; i < sz; i++)
    {
      Element op = (Element) nl.item(i);
      OperationDescriptor opd = new OperationDescriptor();
      String name = trimSafe(op.getAttribute(OPERATION_NAME_ATTRIBUTE));
      String methodName = trimSafe(op.getAttribute(METHOD_NAME_ATTRIBUTE));

      // Operation name and method-name default to each other. For example, method-name="get" alone
      // gives WS name get and Java name get. When both are empty the load fails and the message
      // names the file.
      if (name == null || name.length() == 0)
        name = methodName;

      if (methodName == null || methodName.length() == 0)
        methodName = name;
        
      if (name == null || name.length() == 0)
        throw new Exception("Error in WS descriptor " + fileName + ": must specify operation name.");
      
      opd.setWSName(name);
      opd.setJavaName(methodName);
      
      s = trimSafe(XMLHelper.getNodeValue(op, BASE_CLASS_ELEMENT));
      if (s != null)
        opd.setBaseClass(s);
      
      // Every base-interface element anywhere under this operation is added. A whitespace-only
      // element adds an empty string, because trimSafe keeps "" rather than null.
      NodeList binl = op.getElementsByTagName(BASE_INTERFACE_ELEMENT);
      int bisz = binl.getLength();
      for (int j = 0; j < bisz; j++)
      {
        Node n = (Node) binl.item(j);
        s = trimSafe(XMLHelper.getTextValue(n));
        if (s != null)
          opd.addBaseInterface(s);
      }

      
      s = trimSafe(XMLHelper.getNodeValue(op, INVOCATION_STYLE_ELEMENT));
      if (s != null)
      {
        // A "callback" invocation style is accepted only when a header was declared earlier in
        // this method.
        if (wsDescriptor.getHeader() == null && "callback".equals(s))
        {
          String msg = "Error: WS descriptor " + fileName + " is not valid - callback operation requires 'header' element.";
          throw new Exception(msg);
        }
        opd.setInvocationStyle(s);
      }
      
      s = trimSafe(XMLHelper.getNodeValue(op, CHUNK_SIZE_ELEMENT));
      if (s != null && s.length() > 0)
      {
        // chunk-size must be an integer, or the NumberFormatException leaves loadDesc.
        int chunkSize = Integer.parseInt(s);
        opd.setChunkSize(chunkSize);
      }
      
      NodeList pnl = op.getElementsByTagName(RETURN_ELEMENT);
      int sz1 = pnl.getLength();
      // Only the first return element is read. It is added as a parameter with sequence number 0.
      if (sz1 > 0)
      {
        Element ret = (Element) pnl.item(0);
        if (ret != null)
        {
          ParameterDescriptor pd = loadParameterDescriptor(ret, true);
          opd.addParameter(pd);
        }
      }

      pnl = op.getElementsByTagName(PARAMETER_ELEMENT);
      sz1 = pnl.getLength();
      for (int j = 0; j < sz1; j++)
      {
        Element pe = (Element) pnl.item(j);
        ParameterDescriptor pd = loadParameterDescriptor(pe, false);
        opd.addParameter(pd);
      }
      
      // A "*" operation replaces any earlier template, so the last one wins. It is not stored in
      // the explicit list.
      if (ALL_WILD_CHAR.equals(methodName))
        wsDescriptor.allOperations = opd;
      else
        wsDescriptor.addOperation(opd);
    }
    
    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, INTERFACE_NAMESPACE));
    // Both target namespaces are stored even when the elements are absent, which leaves them null.
    wsDescriptor.setInterfaceTargetNS(s);

    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, TYPES_NAMESPACE));
    wsDescriptor.setTypesTargetNS(s);

    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, WEBSERVICE_STYLE_ELEMENT));
    // Unknown or missing style text gives null, and setWSstyle then chooses wrapped
    // document/literal.
    WSstyle style = WSstyle.getValue(s);
    wsDescriptor.setWSstyle(style);


    
    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, PROTOCOL_ELEMENT));

     
    nl = wsDescriptorElem.getElementsByTagName(SCHEMA_LOCATION_ELEMENT);
    // Only the first schema-location element is read. Without one, schemaLocations stays null.
    if(nl.getLength() > 0) {
      Element locationsElt = (Element) nl.item(0);
      SchemaLocationDescriptor locDesc = loadSchemaLocationDescriptor(locationsElt);
      wsDescriptor.setSchemaLocations(locDesc); 
    }
    
    s = trimSafe(XMLHelper.getNodeValue(wsDescriptorElem, DOCUMENTATIOM_PROVIDER_ELEMENT));
    DocumentationProviderFactory docProvider = null;
    try 
    {
      // The documentation provider factory is handled like the impl writer. It is instantiated
      // through its no-argument constructor, and failures are logged and leave it null.
      if (s != null && s.length() > 0)
      {
        Class cls = ClassUtils.forName(s);
        docProvider = (DocumentationProviderFactory) cls.newInstance();
      }
    }
    catch (Throwable ex)
    {
      System.err.println("Warning: error creating DocumentationProviderFactory " + s);
      ex.printStackTrace();
    }
       
    wsDescriptor.setDocumentationProvider(docProvider);
    
    return wsDescriptor;
    
  } 
  
  
  public String getServiceName() {
    return serviceName;
  }


  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }


  /**
   * Builds one type definition from the class attribute and the element's direct children. Unlike
   * the other sections, this loop looks only at direct child elements and switches on each one's
   * raw node name; unknown names are skipped. Every class failure is rethrown as
   * IllegalArgumentException naming the field.
   */
  private static TypeDefDescriptor loadTypeDefDescriptor(WSDescriptor descriptor, Element op) {
    String s1 = trimSafe(op.getAttribute(TYPE_DEF_CLASS_ATTR));

    Class cls = null;
    try {
      // A missing class attribute reads as an empty string, which fails to load and reports the
      // type-def as broken.
      cls = ClassUtils.forName(s1);
    }
    catch (Throwable t) {
      throw new IllegalArgumentException("Type definition error. Cannot load defined type " + s1 +
                                         ". Please fix WS descriptor.");
    }

    TypeDefDescriptor typeDefDescriptor = new TypeDefDescriptor(cls);
    NodeList fieldList = op.getChildNodes();
    int sz1 = fieldList.getLength();
    for (int j = 0; j < sz1; j++) {
      org.w3c.dom.Node n = (org.w3c.dom.Node) fieldList.item(j);
      if (n instanceof Element) {
        Element field = (Element) n;
        String fieldElementType = field.getNodeName(); // not namespace safe
        BaseFieldDescriptor fieldDescriptor = null;
        boolean required = false;

        if (TYPE_DEF_FIELD_ELEMENT.equals(fieldElementType)) {
          // regular fields

          String fieldName = trimSafe(field.getAttribute(TYPE_DEF_FIELD_NAME_ATTR));
          Class fieldType = null;

          s1 = trimSafe(field.getAttribute(TYPE_DEF_FIELD_CLASS_ATTR));
          if (s1.length() > 0) {
            try {
              // loadClass also resolves simple java.lang names. For example, class="Integer" falls
              // back to java.lang.Integer after the plain lookup fails.
              fieldType = loadClass(s1);
            }
            catch (Throwable t) {
              throw new IllegalArgumentException("Type definition error. Cannot load type " + s1 + " for field " +
                                                 fieldName +
                                                 ". Please fix WS descriptor.");
            }
          }

          required = loadRequired(field);

          fieldDescriptor = new FieldDescriptor(fieldName, fieldType);
        }
        else if (TYPE_DEF_ARRAY_FIELD_ELEMENT.equals(fieldElementType)) {
          // array fields

          String fieldName = trimSafe(field.getAttribute(TYPE_DEF_ARRAY_FIELD_NAME_ATTR));
          // Array element type defaults to Object when element-class is absent.
          Class elementType = Object.class;

          s1 = trimSafe(field.getAttribute(TYPE_DEF_ARRAY_FIELD_CLASS_ATTR));
          if (s1.length() > 0) {
            try {
              elementType = loadClass(s1);
            }
            catch (Throwable t) {
              throw new IllegalArgumentException("Type definition error. Cannot load element type " + s1 +
                                                 " for array field " +
                                                 fieldName + ". Please fix WS descriptor.");
            }
          }

          required = loadRequired(field);

          fieldDescriptor = new ArrayFieldDescriptor(fieldName, elementType);
        }
        else if (TYPE_DEF_COLLECTION_FIELD_ELEMENT.equals(fieldElementType)) {
          // collection fields
          String fieldName = trimSafe(field.getAttribute(TYPE_DEF_COLLECTION_FIELD_NAME_ATTR));
          // Collection fields default to Object elements in an ArrayList. A given collection-class
          // must implement Collection, or the definition is rejected.
          Class elementType = Object.class;
          Class implType = ArrayList.class;

          s1 = trimSafe(field.getAttribute(TYPE_DEF_COLLECTION_FIELD_CLASS_ATTR));
          if (s1.length() > 0) {
            try {
              elementType = loadClass(s1);
            }
            catch (Throwable t) {
              throw new IllegalArgumentException("Type definition error. Cannot load element type " + s1 +
                                                 " for Collection field " + fieldName + ". Please fix WS descriptor.");
            }
          }

          s1 = trimSafe(field.getAttribute(TYPE_DEF_COLLECTION_FIELD_IMLP_ATTR));
          if (s1.length() > 0) {
            try {
              implType = loadClass(s1);
            }
            catch (Throwable t) {
              throw new IllegalArgumentException("Type definition error. Cannot load Collection impl type " + s1 +
                                                 " for field " + fieldName + ". Please fix WS descriptor.");
            }

            if (!Collection.class.isAssignableFrom(implType)) {
              throw new IllegalArgumentException("Collection implementation class " + implType.getName() +
                                                 " does not implement Collection interface. Please fix WS descriptor.");
            }
          }

          required = loadRequired(field);

          fieldDescriptor = new CollectionFieldDescriptor(fieldName, elementType, implType);

        }
        else if (TYPE_DEF_MAP_FIELD_ELEMENT.equals(fieldElementType)) {

          String fieldName = trimSafe(field.getAttribute(TYPE_DEF_MAP_FIELD_NAME_ATTR));
          // Map fields default to Object keys and values in a HashMap with no XML type. A given
          // map-class must implement Map.
          Class keyType = Object.class;
          Class valueType = Object.class;
          Class implType = HashMap.class;
          QName xmlType = null;

          s1 = trimSafe(field.getAttribute(TYPE_DEF_MAP_FIELD_KEY_CLASS_ATTR));
          if (s1.length() > 0) {
            try {
              keyType = loadClass(s1);
            }
            catch (Throwable t) {
              throw new IllegalArgumentException("Type definition error. Cannot load key type " + s1 +
                                                 " for Map field " + fieldName + ". Please fix WS descriptor.");
            }
          }

          s1 = trimSafe(field.getAttribute(TYPE_DEF_MAP_FIELD_VALUE_CLASS_ATTR));
          if (s1.length() > 0) {
            try {
              valueType = loadClass(s1);
            }
            catch (Throwable t) {
              throw new IllegalArgumentException("Type definition error. Cannot load value type " + s1 +
                                                 " for Map field " + fieldName + ". Please fix WS descriptor.");
            }
          }

          s1 = trimSafe(field.getAttribute(TYPE_DEF_MAP_FIELD_IMLP_ATTR));
          if (s1.length() > 0) {
            try {
              implType = loadClass(s1);
            }
            catch (Throwable t) {
              throw new IllegalArgumentException("Type definition error. Cannot load Map impl type " + s1 +
                                                 " for field " + fieldName + ". Please fix WS descriptor.");
            }

            if (!Map.class.isAssignableFrom(implType)) {
              throw new IllegalArgumentException("Map implementation class " + implType.getName() +
                                                 " does not implement Map interface. Please fix WS descriptor.");
            }
          }

          s1 = trimSafe(field.getAttribute(TYPE_DEF_MAP_FIELD_WSTYPE_ATTR));
          if (s1.length() > 0) {
            try {
              // ws-type takes the "{namespace}local" QName form.
              xmlType = QName.valueOf(s1);
            }
            catch (Throwable t) {
              throw new IllegalArgumentException("Type definition error. Cannot parse Map WS type " + s1 +
                                                 " for field " + fieldName + ". Please fix WS descriptor.");

            }
          }

          required = loadRequired(field);

          fieldDescriptor = new MapFieldDescriptor(fieldName, keyType, valueType, implType, xmlType);

        }

        // A child element with an unrecognised name leaves fieldDescriptor null and is not added.
        if (fieldDescriptor != null) {
          fieldDescriptor.setRequired(required);
          typeDefDescriptor.addFieldDescriptor(fieldDescriptor);
        }
      }
    }
    return typeDefDescriptor;

  }

  /**
   * Builds a tailored-class description from its class, optional qname, properties, constructor
   * and postload elements. It then validates the result by building a runtime descriptor. Every
   * failure is rethrown as IllegalArgumentException, so one bad tailored class stops the
   * descriptor load.
   */
  private static CustomizedTypeDescriptor loadCustomizedTypeDescriptor(WSDescriptor descriptor, Element custElement)
      throws Exception {
    CustomizedTypeDescriptor custDesc = new CustomizedTypeDescriptor();
    String s1 = trimSafeNullifyEmpty(custElement.getAttribute(CUSTCL_CLASS_ATTR));

    Class cls = null;
    try {
      cls = ClassUtils.forName(s1);
    }
    catch (Throwable t) {
      t.printStackTrace();
      throw new IllegalArgumentException("Cannot load customized type " + s1 + ". Please fix WS descriptor.", t);
    }

    custDesc.setCustomizedClass(cls);

    // The qname is optional. Without it, the customized QName keeps whatever default the
    // descriptor has.
    s1 = trimSafeNullifyEmpty(custElement.getAttribute(CUSTCL_XMLTYPE_ATTR));

    if (s1 != null) {
      QName xmlType = QName.valueOf(s1);
      custDesc.setCustomizedQName(xmlType);
    }

    boolean includeAll = false;
    NodeList propsEltList = custElement.getElementsByTagName(CUSTCL_PROPS_ELT);

    ArrayList<CustomizedFieldDescriptor> custProps = new ArrayList();

    // Only the first properties element counts. Without one, include-all and keep-sequence are
    // never set, and the tailored class gets an empty property array.
    if (propsEltList.getLength() > 0) {
      Element propsElt = (Element) propsEltList.item(0);

      String s = propsElt.getAttribute(CUSTCL_PROPS_DEFAULT_ATTR);

      if (CUSTCL_PROPS_DEFAULT_ATTR_ALL.equals(s)) {
        includeAll = true;
      }
      else if (CUSTCL_PROPS_DEFAULT_ATTR_NONE.equals(s)) {
        includeAll = false;
      }
      else if (s == null || "".equals(s)) {

      }
      else {
        System.out.println("Warning: unexpected value for attribute " + CUSTCL_PROPS_DEFAULT_ATTR + " of class " +
                           cls.getName() + " : " + s);
      }

      custDesc.setDefaultIncludeAll(includeAll);

      String seqString = trimSafeNullifyEmpty(propsElt.getAttribute(CUSTCL_PROPS_USE_SEQ_ATTR));
      boolean keepSeq = Boolean.parseBoolean(seqString);

      custDesc.setKeepSequence(keepSeq);

      NodeList mProps = propsElt.getElementsByTagName(CUSTCL_PROP_ELT);
      int len = mProps.getLength();

      // Each property element adds a field descriptor in document order. read and write are set
      // only when the attribute is present, so an absent one keeps the descriptor's own default,
      // while hide defaults to false.
      for (int i = 0; i < len; i++) {
        Element propElt = (Element) (mProps.item(i));
        String name = trimSafeNullifyEmpty(propElt.getAttribute(CUSTCL_NAME_ATTR));
        CustomizedFieldDescriptor fieldDescriptor = new CustomizedFieldDescriptor();
        custProps.add(fieldDescriptor);
        fieldDescriptor.setFieldName(name);

        String s2 = trimSafeNullifyEmpty(propElt.getAttribute(CUSTCL_HIDE_ATTR));
        boolean hide = Boolean.parseBoolean(s2);
        fieldDescriptor.setHide(hide);

        s2 = trimSafeNullifyEmpty(propElt.getAttribute(CUSTCL_CANREAD_ATTR));
        if (s2 != null) {
          Boolean read = Boolean.valueOf(s2);
          fieldDescriptor.setReadAllowed(read);
        }

        s2 = trimSafeNullifyEmpty(propElt.getAttribute(CUSTCL_CANWRITE_ATTR));
        if (s2 != null) {
          Boolean write = Boolean.valueOf(s2);
          fieldDescriptor.setWriteAllowed(write);
        }

        s2 = trimSafeNullifyEmpty(propElt.getAttribute(CUSTCL_SRCNAME_ATTR));
        fieldDescriptor.setSourceName(s2);

        s2 = trimSafeNullifyEmpty(propElt.getAttribute(CUSTCL_SRCTYPE_ATTR));
        if (s2 != null) {
          CustomizedFieldDescriptor.SourceType srcType = Enum.valueOf(CustomizedFieldDescriptor.SourceType.class,
              s2);
          fieldDescriptor.setSourceType(srcType);
        }

        // Only the first getter and the first setter element of a property are used, each parsed
        // as an invocable signature.
        NodeList getterList = propElt.getElementsByTagName(CUSTCL_GETTER_ELT);
        if (getterList.getLength() > 0) {
          Element getterElt = (Element) getterList.item(0);
          SignatureDescriptor sigDesc = loadInvocable(getterElt);
          fieldDescriptor.setGetterDesc(sigDesc);
        }

        NodeList setterList = propElt.getElementsByTagName(CUSTCL_SETTER_ELT);

        if (setterList.getLength() > 0) {
          Element setterElt = (Element) setterList.item(0);
          SignatureDescriptor sigDesc = loadInvocable(setterElt);
          fieldDescriptor.setSetterDesc(sigDesc);
        }
      }

    }

    // Converted to an array even when empty, so the customized type never receives a null property
    // array from this loader.
    CustomizedFieldDescriptor props[] = custProps.toArray(new CustomizedFieldDescriptor[0]);
    custDesc.setCustomizedFieldDescriptors(props);

    NodeList ctorList = custElement.getElementsByTagName(CUSTCL_CTOR_ELT);

    if (ctorList.getLength() > 0) {
      Element ctorElt = (Element) ctorList.item(0);
      SignatureDescriptor desc = loadInvocable(ctorElt);
      // Name, owner class and arguments are copied from the parsed signature into a dedicated
      // constructor descriptor. forbidden is set only when the attribute is present.
      ConstructorDescriptor ctorDescriptor = new ConstructorDescriptor();
      custDesc.setCtorDescriptor(ctorDescriptor);
      ctorDescriptor.setName(desc.getName());
      ctorDescriptor.setOwnerClass(desc.getOwnerClass());
      ctorDescriptor.setArguments(desc.getArguments());

      String forbiddenStr = trimSafeNullifyEmpty(ctorElt.getAttribute(CUSTCL_CTOR_FORBIDDEN_ATTR));

      if (forbiddenStr != null) {
        boolean isForbidden = Boolean.parseBoolean(forbiddenStr);
        ctorDescriptor.setForbidden(isForbidden);
      }
    }

    NodeList postLoadList = custElement.getElementsByTagName(CUSTCL_POSTLOAD_ELT);

    if (postLoadList.getLength() > 0) {
      Element postLoadElt = (Element) postLoadList.item(0);
      SignatureDescriptor sigDesc = loadInvocable(postLoadElt);
      custDesc.setPostLoad(sigDesc);
    }

    // The runtime descriptor is built only to check the definition and is then discarded. A
    // failure is logged with its stack trace and rethrown.
    try {
      CustomizedTypeRuntimeDescriptor.create(custDesc);
    } catch (Throwable th) {
      String msg = "invalid customized type definition: "+th.getMessage();
      System.err.println(msg);
      th.printStackTrace();
      throw new IllegalArgumentException(msg, th);
    }
    
    return custDesc;

  }// end: method : loadCustomizedTypeDescriptor()

  /**
   * Turns the exception element into an ExceptionDescriptor or null. It accepts either an
   * exception class that replaces thrown exceptions, or a root exception class with an optional
   * mapper, plus an optional fault part name. Invalid combinations print a warning and return
   * null.
   */
  private static ExceptionDescriptor loadExceptionDescriptor(Element exceptionElement) throws Exception {
    String exClsName = trimSafeNullifyEmpty(exceptionElement.getAttribute(CLASSNAME_ATTRIBUTE));
    String rootExClsName = trimSafeNullifyEmpty(exceptionElement.getAttribute(ROOT_EXCEPTION_ATTR));
    String excNS = trimSafeNullifyEmpty(exceptionElement.getAttribute(NAMESPACE_ATTRIBUTE));
    String faultPartName = trimSafeNullifyEmpty(exceptionElement.getAttribute(FAULT_PARTNAME_ATTR));
    ExceptionDescriptor aped = null;
    Class excClass = null;
    Class rootExcClass = null;
    Class rootExcMapperClass = null;
    String warning = null;
    Class cls = null;
    do { // special final scope - to have one exit point - to provide warning !!!!
      // classname and root-exception exclude each other. Both set, or none of the three attributes
      // set, rejects the element.
      if(exClsName != null && rootExClsName != null) {
        warning = "just one of attributes: " + CLASSNAME_ATTRIBUTE + " and " + ROOT_EXCEPTION_ATTR + "of <" + EXCEPTION_ELEMENT + "> should be set. Ignorring definitions.";
        break;
      }
      if(exClsName == null && rootExClsName == null && faultPartName == null) {
        warning = "none of attributes: " + CLASSNAME_ATTRIBUTE + " and " + ROOT_EXCEPTION_ATTR + " and " + FAULT_PARTNAME_ATTR +
                  " of <" + EXCEPTION_ELEMENT + "> is set. Ignorring definitions.";
        break;
      }
      String name = exClsName == null ? rootExClsName : exClsName;
      if(name != null) {
         // loadClass throws ClassNotFoundException for an unknown name, which propagates. A loaded
         // class that is not a Throwable subtype rejects the element.
         cls = loadClass(name);
         if(!Throwable.class.isAssignableFrom(cls)) {
           warning = "!!!!  Ignorring registered <" + EXCEPTION_ELEMENT + "> class: " + cls.getCanonicalName() + " since it is not an exception type.  !!!!";
           break;
         }
      }
    }while(false);

    if(warning != null) {
      System.err.println("Warning: " + warning);
      return null;
    }

    if(exClsName != null) {

      Constructor ctor = null;
      try {
        // Constructors are tried in order of how much data they keep: (Throwable), then (String),
        // then no-argument. The warning is updated at each fallback, and the last one set is
        // printed.
        ctor = cls.getConstructor(Throwable.class);
      }catch(Throwable th) {}
      if(ctor == null) {
        warning = "Registered <" + EXCEPTION_ELEMENT + "> class: " + cls.getCanonicalName() + " does not contain Ctor(Throwable). " +
                  "Significant loss of exception data is excepted";
        try {
          ctor = cls.getConstructor(String.class);
        }catch(Throwable th) {}
        if(ctor == null) {
          warning = "Registered <" + EXCEPTION_ELEMENT + "> class: " + cls.getCanonicalName() +
                    " does not contain Ctor(Throwable) or Ctor(String). " +
                    "Full loss of exception data is resulted";
        }
      }
      if(ctor == null) {
        try {
          ctor = cls.getConstructor();
        }catch(Throwable th){}
        if(ctor == null) {
          warning = "Registered <" + EXCEPTION_ELEMENT + "> class: " + cls.getCanonicalName() +
                    " does not contain neither any of possible constructors: " +
                    "Ctor(Throwable), Ctor(String) nor Ctor() so can't be used. Setting is ignored";
        }
      }
      // Only a class with one of the three constructors is kept. Without any, excClass stays null
      // and the descriptor is not created.
      if(ctor != null) {
         excClass = cls;
      }
      
    }else if(rootExClsName != null) { // exClsName == null
      rootExcClass = cls;
      String rootExMapperName = trimSafeNullifyEmpty(exceptionElement.getAttribute(ROOT_EXCEPTION_MAPPER_ATTR));
      // The mapper class is optional. When it is named but cannot be loaded, loadClass throws.
      rootExcMapperClass = rootExMapperName == null ? null : loadClass(rootExMapperName);
    }
    if(warning != null) {
      System.err.println("Warning: " + warning);
    }
    // A descriptor is built when no classname was given, which covers root-exception or
    // fault-part-name alone, or when the named class had a usable constructor.
    if(exClsName == null || excClass != null) {
      aped =  new ExceptionDescriptor(excClass, excNS, rootExcClass, rootExcMapperClass, faultPartName);   
    }
    if(rootExcMapperClass != null) {
      try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        // RootExceptionDescriptor is constructed only to validate the definition. Anything it
        // prints to the captured stream is reported as warnings, and any Throwable it raises is
        // rethrown as IllegalArgumentException.
        new RootExceptionDescriptor(aped, ps);
        ps.flush();
        if(baos.size() > 0) {
          String warnings = baos.toString();
          System.err.println("warning:ExceptionDescription:");
          System.err.println(warnings);
        }
      }catch(Throwable th) {
        String msg = "invalid exception definition: " + th.getMessage();
        System.err.println(msg);
        th.printStackTrace();
        throw new IllegalArgumentException(msg, th);
      }
    }
    return aped;
  }// end: method: loadExceptionDescriptor
  
  /**
   * Parses a name, an optional owner class and the arg children into a signature. Null input
   * returns null, and an owner class that cannot be loaded throws IllegalArgumentException.
   */
  private static SignatureDescriptor loadInvocable(Element invocable) throws Exception {

    if (invocable == null) {
      return null;
    }

    // get all attributes

    SignatureDescriptor sigDesc = new SignatureDescriptor();

    String s2 = trimSafeNullifyEmpty(invocable.getAttribute(CUSTCL_NAME_ATTR));
    sigDesc.setName(s2);

    s2 = trimSafeNullifyEmpty(invocable.getAttribute(CUSTCL_CLASS_ATTR));

    if (s2 != null) {
      try {
        Class owner = ClassUtils.forName(s2);
        sigDesc.setOwnerClass(owner);
      }
      catch (Throwable t) {
        throw new IllegalArgumentException("Cannot load method " + sigDesc.getName() + " owner class: " + s2);
      }
    }

    // get arguments
    SignatureDescriptor.ArgumentDesc[] args = loadArgumentDescrs(invocable);
    sigDesc.setArguments(args);

    return sigDesc;

  }

  /**
   * Builds one argument per arg element found at any depth below the invocable, in document order.
   * An element with propertyName refers to a property; one without it carries a literal value.
   */
  private static SignatureDescriptor.ArgumentDesc[] loadArgumentDescrs(Element invocable) throws Exception {

    NodeList argsNodeList = invocable.getElementsByTagName(CUSTCL_ARG_ELEMENT);

    SignatureDescriptor.ArgumentDesc args[] = new SignatureDescriptor.ArgumentDesc[argsNodeList
        .getLength()];

    for (int ii = 0; ii < args.length; ii++) {
      SignatureDescriptor.ArgumentDesc argDesc = new SignatureDescriptor.ArgumentDesc();
      Element argElt = (Element) (argsNodeList.item(ii));
      String propName = trimSafeNullifyEmpty(argElt.getAttribute(CUSTCL_PROPERTYREF_ATTR));
      argDesc.setName(propName);

      SignatureDescriptor.ArgumentType type = propName == null ? SignatureDescriptor.ArgumentType.value
          : SignatureDescriptor.ArgumentType.reference;
      argDesc.setType(type);

      String argClassNm = trimSafeNullifyEmpty(argElt.getAttribute(CUSTCL_CLASS_ATTR));

      Class clazz = null;

      // Primitive names are tried first, so class="int" gives int.class, and only other names go
      // through ClassUtils.forName.
      if (argClassNm != null) {
        clazz = JavaUtils.getPrimitiveClassFromName(argClassNm);

        if (clazz == null) {
          clazz = ClassUtils.forName(argClassNm);
        }

        argDesc.setJavaType(clazz);
      }

      String sval = trimSafeNullifyEmpty(argElt.getAttribute(CUSTCL_ARGVAL_ATTR));

      Object realval = sval;

      // A value with a known class is converted by the java.beans property editor for that class,
      // so class="int" value="5" stores the Integer 5. Without a class, the raw string is stored.
      if (sval != null && clazz != null) {
        PropertyEditor editor = PropertyEditorManager.findEditor(clazz);
        editor.setAsText(sval);
        realval = editor.getValue();
      }

      argDesc.setValue(realval);
      args[ii] = argDesc;
    }// end loop: all args of constructor

    return args;
  }


  /**
   * Absent or empty required attributes give false. Otherwise only a case-insensitive "true" gives
   * true.
   */
  private static boolean loadRequired(Element field)
  {
    boolean res = false;
    String s = trimSafe(field.getAttribute(TYPE_DEF_FIELD_REQUIRED_ATTR));
    if (s.length() > 0)
      res = Boolean.valueOf(s).booleanValue();
    return res;
  }

  /**
   * Builds one parameter or return descriptor. The sequence number is 0 for the return and 1 for
   * parameters by default. Direct child elements set the declared type and at most one
   * implementation-type descriptor; if several impl-type kinds appear, the last one wins. Class
   * load failures throw IllegalArgumentException.
   */
  private static ParameterDescriptor loadParameterDescriptor(Element pe, boolean returnParam)
  {
    short sn = returnParam ? (short)0 : (short)1;
    boolean required = false;
    Class type = null;
    BaseImplTypeDescriptor implTypeDescriptor = null;
    
    if (!returnParam)
    {
      String s = trimSafe(pe.getAttribute(PARAMETER_SEQUENCE_NUMBER_ATTRIBUTE));
      if (s != null && s.length() > 0)
        sn = Short.parseShort(s);
    }
    
    required = loadRequired(pe);

    NodeList nl = pe.getChildNodes();
    int sz = nl.getLength();
    for (int i = 0; i < sz; i++)
    {
      Node n = (Node) nl.item(i);
      if (n instanceof Element) // handles comments also
      {
        Element subel = (Element) n;
        String subelName = subel.getNodeName();
        if (PARAMETER_TYPE_ELEMENT.equals(subelName))
        {
          String s = trimSafe(subel.getAttribute(PARAMETER_TYPE_CLASS_ATTR));
          if (s != null && s.length() > 0)
            try
            {
              type = loadClass(s);
            }
            catch (Throwable t)
            {
              throw new IllegalArgumentException("Cannot load parameter type defined in WS descriptor: " + s);
            }
        }
        else
        if (PARAMETER_IMPL_TYPE_ELEMENT.equals(subelName))
        {
          String s = trimSafe(subel.getAttribute(PARAMETER_IMPL_TYPE_CLASS_ATTR));
          Class implCls = null;
          if (s != null && s.length() > 0)
            try
            {
              implCls = loadClass(s);
            }
            catch (Throwable t)
            {
              throw new IllegalArgumentException("Cannot load parameter implementation type defined in WS descriptor: " + s);
            }
          
          // An impl-type without a class attribute still creates a descriptor, with a null class.
          implTypeDescriptor = new ImplTypeDescriptor(implCls);
        }
        else
        if (PARAMETER_ARRAY_IMPL_TYPE_ELEMENT.equals(subelName))
        {
          String s = trimSafe(subel.getAttribute(PARAMETER_ARRAY_IMPL_TYPE_CLASS_ATTR));
          Class implCls = null;

          if (s != null && s.length() > 0)
          {
            try {
              implCls = loadClass(s);
            } catch (Throwable t) {
              throw new IllegalArgumentException("Cannot load array parameter element implementation type defined in WS descriptor: " +
                                                 s);
            }
          }

          implTypeDescriptor = new ArrayImplTypeDescriptor(implCls);
        }
        else
        if (PARAMETER_COLLECTION_IMPL_TYPE_ELEMENT.equals(subelName))
        {
          String s = trimSafe(subel.getAttribute(PARAMETER_COLLECTION_IMPL_TYPE_ELEMENT_CLASS_ATTR));
          Class implCls = null;

          if (s != null && s.length() > 0)
          {
            try
            {
              implCls = loadClass(s);
            }
            catch (Throwable t)
            {
              throw new IllegalArgumentException("Cannot load Collection parameter element implementation type defined in WS descriptor: " +
                                                 s);
            }
          }
          
          s = trimSafe(subel.getAttribute(PARAMETER_COLLECTION_IMPL_TYPE_COLLECTION_CLASS_ATTR));
          Class collectionImplCls = null;
          
          if (s != null && s.length() > 0) {
            try {
              collectionImplCls = loadClass(s);
            } catch (Throwable t) {
              throw new IllegalArgumentException("Cannot load implementation type of Collection parameter defined in WS descriptor: " +
                                                 s);
            }
            
          }
          

          // Either class may be null when its attribute is missing. The collection and map
          // descriptors receive whatever was given.
          implTypeDescriptor = new CollectionImplTypeDescriptor(implCls, collectionImplCls);
          
        }else if (PARAMETER_MAP_IMPL_TYPE_ELEMENT.equals(subelName)) {
          
          String s = trimSafe(subel.getAttribute(PARAMETER_MAP_IMPL_TYPE_KEY_CLASS_ATTR));
          Class keyImplCls = null;
          
          if (s != null && s.length() > 0) {
            try {
              keyImplCls = loadClass(s);
            } catch (Throwable t) {
              throw new IllegalArgumentException("Cannot load Map parameter key implementation type defined in WS descriptor: " +
                                                 s);
            }
          }
          
          s = trimSafe(subel.getAttribute(PARAMETER_MAP_IMPL_TYPE_VALUE_CLASS_ATTR));
          Class valueImplCls = null;
          
          if (s != null && s.length() > 0) {
            try {
              valueImplCls = loadClass(s);
            } catch (Throwable t) {
              throw new IllegalArgumentException("Cannot load Map parameter key implementation type defined in WS descriptor: " +
                                                 s);
            }
          }
          
          
          s = trimSafe(subel.getAttribute(PARAMETER_MAP_IMPL_TYPE_MAP_CLASS_ATTR));
          Class mapImplCls = null;
          
          if (s != null && s.length() > 0) {
            try {
              mapImplCls = loadClass(s);
            } catch (Throwable t) {
              throw new IllegalArgumentException("Cannot load implementation type of Map parameter defined in WS descriptor: " +
                                                 s);
            }
            
          }
          
          s = trimSafe(subel.getAttribute(PARAMETER_MAP_IMPL_TYPE_WSTYPE_ATTR));
          QName xmlType = null;
          
          if (s != null && s.length() > 0) {
            try {
              xmlType = QName.valueOf(s);
            } catch (Throwable t) {
              throw new IllegalArgumentException("Cannot parse WS type of Map parameter defined in WS descriptor: " +
                                                 s);
            }
            
          }
          
          implTypeDescriptor = new MapImplTypeDescriptor(keyImplCls, valueImplCls, mapImplCls, xmlType);
        }
      }
    }

    ParameterDescriptor pd =  new ParameterDescriptor(sn, type, implTypeDescriptor);
    pd.setRequired(required);
    
    return pd;
  }
  
  /**
   * Reads the optional locator class and the schema location entries. Entries without a location
   * are skipped with a warning; package and namespace stay empty strings when absent.
   */
  private static SchemaLocationDescriptor loadSchemaLocationDescriptor(Element locationsElt) throws Exception
  {
    if(locationsElt == null) {
      return null;
    }
    
    SchemaLocationDescriptor locationDescr = new SchemaLocationDescriptor();
    
    String locatorClassName = trimSafe(locationsElt.getAttribute(SCHEMA_LOCATION_MAPPER_CLASS_ATTR));
    // getAttribute gives "" rather than null for a missing attribute, so this branch always runs.
    // A class that cannot be loaded is only logged and leaves the locator class null.
    if(locatorClassName != null) {
      Class<SchemaLocationResolver> locatorClass = null;
      try {
        locatorClass = loadClass(locatorClassName);
      }catch(Throwable th) {
        System.err.println("Warning: ignorring failure to load locator mapping: " + th.toString());
      }
      locationDescr.setSchemaLocatorClass(locatorClass);
    }
    
    ArrayList<SchemaLocationDescriptor.Entry> entriesList = new ArrayList<SchemaLocationDescriptor.Entry>();
    NodeList mappingsList = locationsElt.getElementsByTagName(SCHEMA_LOCATION_ENTRY_ELEMENT);
    
    int sz = mappingsList.getLength(); 
    for(int i = 0; i < sz; i++) {
      Element mapping = (Element) mappingsList.item(i);
      String _package = trimSafe(mapping.getAttribute(SCHEMA_LOCATION_PACKAGE_ATTR));
      String namespace = trimSafe(mapping.getAttribute(NAMESPACE_ATTRIBUTE));
      String location = trimSafeNullifyEmpty(mapping.getAttribute(SCHEMA_LOCATION_ATTR));
      
      if(location == null) {
        System.err.println("Warning: ignorring schema location entry: " + _package + "/" + namespace + 
                           " since location is not set");
      }else {
        boolean suppressFile = false;
        String s = trimSafe(mapping.getAttribute(SCHEMA_LOCATION_SUPPRESS_FILE_ATTR));
        // suppress-file is true only for a case-insensitive "true".
        if(s.length() > 0) {
          suppressFile = Boolean.
                           valueOf(s);
        }
        SchemaLocationDescriptor.Entry entry = new SchemaLocationDescriptor.Entry();
        entry.setPackageName(_package);
        entry.setNameSpace(namespace);
        entry.setSchemaLocation(location);
        entry.setSuppressFile(suppressFile);
        
        entriesList.add(entry);
      }
    }
    
    SchemaLocationDescriptor.Entry [] entries = entriesList.toArray(new SchemaLocationDescriptor.Entry[0]); 
          
    locationDescr.setLocationEntries(entries);
    
    return locationDescr;
  }
  
  /**
   * Normalises the name with JavaUtils.getLoadableClassName, then loads it through the Axis
   * default loader. A name without a dot that fails is retried under java.lang, so "String"
   * resolves to java.lang.String; dotted names rethrow the original failure.
   */
  private static Class loadClass(String s) throws ClassNotFoundException
  {
    s = JavaUtils.getLoadableClassName(s);
    try
    {
      Class res = ClassUtils.forName(s);
      return res;
    }
    catch (ClassNotFoundException e)
    {
      int x = s.indexOf('.');
      if (x < 0)
      {
        s = "java.lang." + s;
        return ClassUtils.forName(s);
      }
      throw e;
    } 
  }
  
  /**
   * Trims but keeps null as null and keeps "" as "". Callers that need an empty value treated as
   * absent use trimSafeNullifyEmpty instead.
   */
  private static String trimSafe(String s)
  {
    if (s != null)
      s = s.trim();
    return s;
  }

  /**
   * Like trimSafe, but maps an empty or whitespace-only string to null, so an absent DOM attribute
   * reads as null.
   */
  private static String trimSafeNullifyEmpty(String s){
    s = trimSafe (s);
    if("".equals(s)) {
      s = null;
    }
    return s;
  }

  public static WSDescriptor loadDesc(String fileName) throws Exception
  {
    // Opens the named file and passes its name along for error messages.
    return loadDesc(new FileInputStream(fileName), fileName);
  }
  
  public boolean isEjb()
  {
    return remote != null;  
  }
  
  public boolean isJavaClass()
  {
    return javaClass != null;
  }
  
  public Class getTarget()
  {
    // An EJB remote interface wins over javaClass when both are set. Operation enumeration uses
    // this class's public methods.
    if (isEjb())
      return remote;
    else
      return javaClass;
  }
  
  public boolean hasCallback()
  {
    // A callback service needs both a header and an explicit operation whose invocation-style code
    // is 1. The wildcard template is not checked.
    if (header == null)
      return false;
    int sz = operations.size();
    for (int i = 0; i < sz; i++)
    {
       OperationDescriptor opd = (OperationDescriptor) operations.get(i);
       if (opd.getInvocationStyle() == 1)
         return true;
    }
    return false;    
  }
  
  public String getJndi()
  {
    return jndi;
  }
    
  public void setJndi(String jndi)
  {
    this.jndi = jndi;
  }

  public String getHome()
  {
    return home;
  }
    
  public void setHome(String home)
  {
    this.home = home;
  }

  public Class getRemote()
  {
    return remote;
  }
    
  public void setRemote(Class remote)
  {
    this.remote = remote;
  }

  public String getUri()
  {
    if (uri == null)
    {
      String s;
      if (javaClass != null)
        s = javaClass.getName();
      else
      if (remote != null)
        s = remote.getName();
      else
        s = "WebService";
      
      int x = s.lastIndexOf('.');
      if (x > 0)
        s = s.substring(x + 1);
      uri = DEF_URL + s;
    }
    return uri;
  }
  
  public void setUri(String uri)
  {
    this.uri = uri;
  }
   
  public Class getImpl()
  {
    // Same fallback chain as loadDesc when no implementation was set: remote name plus "Bean",
    // then remote, then javaClass. The result is cached.
    if (impl == null)
    {
      if (remote != null)
        try { impl = ClassUtils.forName(remote.getName() + "Bean"); } catch (Throwable t) {} // ignore 
      if (impl == null)
        impl = remote;
      if (impl == null)
        impl = javaClass;
    }
    
    return impl;
  }
    
  public void setImpl(Class impl)
  {
    // Non-EJB descriptors reject an interface implementation unless the factory can introspect
    // interface targets. Set the factory before calling this.
    if (!isEjb() && impl != null && impl.isInterface()
      && !(implFactory instanceof InterfaceTargetIntrospector))
    {
      throw new RuntimeException("Error: implementation class " + impl.getName() + " is interface.");
    }
    this.impl = impl;
  }
  
  /**
   * Loads an implementation class from raw bytes through an in-memory file system and installs a
   * loader for it. On success it records both the class and the bytes; any failure is only logged,
   * which leaves the previous implementation in place.
   */
  public void setImpl(String name, byte[] bytes)
  {
    try 
    {
      MemfsInstaller.install();
      String VIRT_URL = FS.protocol + "://awsiimpl/";
      
      // Maps the class name to a path, so a.b.C is stored as a/b/C.class under the virtual root.
      String implFile = name.replace('.', '/') + ".class";
        
      
      File tgt = new File((File)null, implFile);
      FS.keep(bytes, tgt);
      
      URL virtUrl = new URL(VIRT_URL);
      URLClassLoader ucl = null;
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      
      // Reuses the current context loader when it is a ReverseSearchOrderLoader that already
      // covers the virtual URL. This avoids stacking a new loader on every call.
      if (cl instanceof ReverseSearchOrderLoader)
      {
        ReverseSearchOrderLoader reverseLoader = (ReverseSearchOrderLoader) cl;
        URL[] urls = reverseLoader.getURLs();
        for (int i = 0; i < urls.length; i++)
        {
          if (virtUrl.equals(urls[i]))
          {
            ucl = reverseLoader;
            break;
          }
        }
      }
      
      // Otherwise a new reverse-order loader is created, parented to the current context loader if
      // there is one, and made the thread's context loader. That change outlives this call.
      if (ucl == null) 
      {
        URL[] urls = new URL[] { virtUrl };
        if (cl == null)
          ucl = new ReverseSearchOrderLoader(urls);
        else
          ucl = new ReverseSearchOrderLoader(urls, cl);
        
        Thread.currentThread().setContextClassLoader(ucl);
      } 
      
      // Goes through setImpl(Class), so the interface rule applies. The bytes are kept only if it
      // succeeds.
      setImpl(ucl.loadClass(name));
      implBytes = bytes;
    
    }
    catch (Throwable t)
    {
      System.err.println("Warning! Cannot load implementation class " + name + " into class loader. " + t.getMessage());
    }             
  }
  
  /**
   * Package-private access to the bytes recorded by setImpl(String, byte[]). It is null when the
   * implementation came from a class.
   */
  byte[] getImplBytes()
  {
    return implBytes;
  }

  public String getCallbackUri()
  {
    return callbackUri;
  }

  public void setCallbackUri(String callbackUri)
  {
    this.callbackUri = callbackUri;
  }
  
  //--
  
  public ExceptionDescriptor getException()
  {
    return exception;
  }
  
  public ClassMapDescriptor getHeader()
  {
    return header;
  }
  
  public Class getJavaClass()
  {
    return javaClass;
  }
  
  public String getOperationClass()
  {
    return operationClass;
  }
  
  public boolean isNoNillable()
  {
    return noNillable;
  }
  
  public String getJavaPackage()
  {
    // Lazily derives the package from remote for EJB descriptors and from javaClass otherwise. A
    // name without a package gives "default", and the result is cached in javaPackage.
    if (javaPackage == null)
    {
      String s = null;
      String p = null;
      if (isEjb())
        s = remote.getName();
      else
        s = javaClass.getName();
        
      p = Utils.getJavaPackageName(s);  
      if (p == null)
        p = "default";
      
      javaPackage = p;
    }
    
    return javaPackage;
  }
  
  public Style getStyle()
  {
    return style;
  }
  
  public Use getUse()
  {
    return use;
  }
  
  public String getPortType()
  {
    return portType;
  }
    
  //--
  
  public void setException(ExceptionDescriptor exception)
  {
    this.exception = exception;
  }
  
  public void setHeader(ClassMapDescriptor header)
  {
    this.header = header;
  }
  
  public void setJavaClass(Class javaClass)
  {
    this.javaClass = javaClass;
  }
  
  public void setOperationClass(String operationClass)
  {
    this.operationClass = operationClass;
  }
  
  public void setNoNillable(boolean noNillable)
  {
    this.noNillable = noNillable;
  }
  
  public void setJavaPackage(String javaPackage)
  {
    this.javaPackage = javaPackage;
  }
  
  public void setStyle(Style style)
  {
    this.style = style;
  }
  
  public void setUse(Use use)
  {
    this.use = use;
  }
  
  public static boolean isRenameValid(WSOperation elementAnnotation){
    boolean renameAnnotationValid = false;
    //If WSOperation annotation somehow specifies operation element name - we
    //believe it, otherwise we always set overloaded method names as wsdl
    //element names.
    if(elementAnnotation != null && elementAnnotation.name() != null
        && elementAnnotation.name().length() > 0){
      // An annotation whose name is null or empty counts as unspecified.
      renameAnnotationValid = true;
    }
    return renameAnnotationValid;
  }

  public void setPortType(String portType)
  {
    this.portType = portType;
  }
  
  //--
 
  protected OperationDescriptor getOperation(String name, boolean java)
  {
    // Looks up an operation by Java or WS name and returns a clone renamed to the requested names.
    // Unknown names fall back to a clone of the wildcard template, so the result is null only when
    // no template exists.
    OperationDescriptor res = null;
    String javaName = name;
    String wsName = name;
    boolean forceWsName = false;
    
    int sz = operations.size();
    // When nothing is registered, this lookup creates an empty template as a side effect. From
    // then on every name resolves to a clone of it.
    if (sz == 0 && allOperations == null)
    {
      allOperations = new OperationDescriptor();
    }
    
    if (!java)
    {
      ServiceDesc sd = emitterContext.getServiceDesc();
      if (sd != null)
      {
        // A WS name that Axis maps to a method is switched to a Java-name lookup when overloaded
        // renaming is on or the method's WSOperation annotation names it. For example, WS op
        // getFoo2 on overloaded method getFoo matches the getFoo entry and keeps getFoo2 as its WS
        // name.
        OperationDesc opd = sd.getOperationByName(name);
        if (opd != null)
        {
          Method m = opd.getMethod();
          if (m != null && (isRenameOverloaded() || (m.isAnnotationPresent(WSOperation.class) && WSDescriptor.isRenameValid(m.getAnnotation(WSOperation.class)) ) )){
            name = javaName = m.getName();
            java = true;
            forceWsName = true;
          }
        }
      }
    }
      
    // The first entry whose name matches wins. The clone takes the requested name so the stored
    // descriptor is not changed.
    for (int i = 0; i < sz; i++)
    {
      OperationDescriptor opd = (OperationDescriptor) operations.get(i);
      String oname = java ? opd.getJavaName() : opd.getWSName(); 
      if (name.equals(oname))
      {
        try
        {
          res = (OperationDescriptor) opd.clone();
          if (java)
          {
            res.setJavaName(javaName);
            if (forceWsName){
              res.setWSName(wsName);
            }
          }
          else
            res.setWSName(wsName);
            
          return  res;
        }
        catch (CloneNotSupportedException ex)
        {
          System.err.println("Warning: cannot clone OperationDescriptor, return original value.");
          ex.printStackTrace();
          // If cloning fails, the shared stored descriptor is returned, so renaming it would
          // change the registered entry.
          return opd;
        }
      }
    }
    
    if (allOperations != null)
    {
      try
      {
        // The template clone gets both names; after a switch to Java lookup, the Java name is the
        // method name and the WS name is the requested one.
        res = (OperationDescriptor) allOperations.clone();
        res.setJavaName(javaName);
        res.setWSName(wsName);
      }
      catch (CloneNotSupportedException ex)
      {
        System.err.println("Warning: cannot clone OperationDescriptor for " + name);
        ex.printStackTrace();
      }
    }
    
    return res;
  }
  
  public OperationDescriptor getOperationJava(String name)
  {
    return getOperation(name, true);
  }

  public OperationDescriptor getOperationWS(String name)
  {
    return getOperation(name, false);
  }
  
  public ArrayList getOperationsA()
  {
    ArrayList copy;
    int sz = operations.size();
    // Creates the empty template when nothing is registered, as getOperation does, so that case
    // also enumerates every target method.
    if (sz == 0 && allOperations == null)
    {
      allOperations = new OperationDescriptor();
    }
    
    // With a template, every public method of the target, inherited ones included, is resolved by
    // Java name. Methods declared on EJBObject are skipped for EJB targets. Each overload of one
    // name produces its own entry from the same lookup.
    if (allOperations != null)
    {
      Class skipClass = null;
      if (isEjb())
        skipClass = EJBObject.class;
        
      Method[] methods = getTarget().getMethods();
      copy = new ArrayList(methods.length);
      for (int i = 0; i < methods.length; i++)
      {
        String jname = methods[i].getName();
        if (methods[i].getDeclaringClass() != skipClass)
        {
          OperationDescriptor opd1     = getOperationJava(jname);
          if (opd1 != null)
            copy.add(opd1);
        }
            
      }
    }
    else
    {        
      // Without a template, returns a new list holding the explicit descriptors with any nulls
      // dropped.
      copy = new ArrayList(sz);
      for (int i = 0; i < sz; i++)
      {
        OperationDescriptor opd1     = (OperationDescriptor) operations.get(i);
        if (opd1 != null)
          copy.add(opd1);
      }
    }
    
    return copy;
  }
  
  public Method[] getFilteredMethods()
  {
    ArrayList res = new ArrayList();
    // Only when both a Java class and an EJB remote are set. Keeps remote methods that javaClass
    // lacks with the same name, parameter types and return type; otherwise the result is an empty
    // array.
    if (javaClass != null && remote != null)
    {
      Method[] methods = remote.getMethods();
      for (int i = 0; i < methods.length; i++)
      { // filter common methods
        try
        {
          Method m = javaClass.getMethod(methods[i].getName(), methods[i].getParameterTypes());
          if (m != null && methods[i].getReturnType() == m.getReturnType())
            continue;
        }
        catch (SecurityException ex)
        {
        }
        catch (NoSuchMethodException ex)
        {
        }

        res.add(methods[i]);
      }
    }
    Method[] ms = new Method[res.size()];
    res.toArray(ms);
    return ms;
  }

  public OperationDescriptor[] getOperations()
  {
    // Array form of getOperationsA, with the same template side effect and method enumeration.
    ArrayList copy = getOperationsA();
    OperationDescriptor[] res = new OperationDescriptor[copy.size()];
    copy.toArray(res);
    return res;
  }
  
  public void setOperations(OperationDescriptor[] operations)
  {
    // Each entry goes through addOperation, so a "*" entry expands instead of being stored.
    for (int i = 0; i < operations.length; i++)
      addOperation(operations[i]);
  }

  public void addOperation(OperationDescriptor opd)
  {
    // A "*" descriptor expands into one clone per target method name that has no descriptor yet,
    // with Java and WS names both set to the method name. Overloads after the first find the clone
    // just added and are skipped.
    String methodName = opd.getJavaName();
    if (ALL_WILD_CHAR.equals(methodName))
    {
      Class skipClass = null;
      if (isEjb())
        skipClass = EJBObject.class;
        
      Method[] methods = getTarget().getMethods();
      for (int i = 0; i < methods.length; i++)
      {
        String jname = methods[i].getName();
        if (methods[i].getDeclaringClass() != skipClass)
        {
          // The lookup is skipped while nothing is registered, because getOperationJava would
          // create an empty template. Every later lookup would then return a clone, and no method
          // would be added. When a template already exists, every lookup returns a clone, so this
          // expansion adds nothing.
          OperationDescriptor opd1     = (operations.isEmpty() && allOperations == null) ? null : getOperationJava(jname);
          if (opd1 == null)
          {
            try
            {
              opd1 = (OperationDescriptor) opd.clone();
              opd1.setJavaName(jname);
              opd1.setWSName(jname);
              addOperation(opd1);
            }
            catch (CloneNotSupportedException e)
            {
              e.printStackTrace();
            }
          }
              
        }
      }
    }
    else
      operations.add(opd);
  }

  public String getApplicationId()
  {
    return applicationId;
  }
  
  public ImplWriter getImplWriter()
  {
    return implWriter;
  }
  
  public ImplFactory getImplFactory()
  {
    return implFactory;
  }
  
  public void setApplicationId(String applicationId)
  {
    this.applicationId = applicationId;
  }
  
  public void setImplWriter(ImplWriter implWriter)
  {
    this.implWriter = implWriter;
  }
  
  public void setImplFactory(ImplFactory implFactory)
  {
    this.implFactory = implFactory;
  }
  
  public void setUseSimpleChar(boolean useSimpleChar)
  {
    this.useSimpleChar = useSimpleChar;
  }
  
  public void setBer(boolean ber)
  {
    this.ber = ber;
  }
  
  public void setSeiSuffix(String seiSuffix)
  {
    this.seiSuffix = seiSuffix;
  }

  public void setUnwrapArrays(boolean unwrapArrays)
  {
    this.unwrapArrays = unwrapArrays;
  }
  
 


  public void setFixArrayOf(boolean fixArrayOf)
  {
    this.fixArrayOf = fixArrayOf;
  }
  
  public void setSuppressArrayOf(boolean suppressArrayOf)
  {
    this.suppressArrayOf = suppressArrayOf;
  }
 
  public void setUseMap(boolean useMap)
  {
    this.useMap = useMap;
  }
  
  public void setRenameOverloaded(boolean renameOverloaded)
  {
    this.renameOverloaded = renameOverloaded;
  }
 
  
  //--
  
  public ArrayList getExtraClassesA()
  {
    // Returns the live list, so changes made through it alter this descriptor.
    return extraClasses;
  }

  public String[] getExtraClasses()
  {
    String[] res = new String[extraClasses.size()];
    extraClasses.toArray(res);
    return res;
  }

  public void setExtraClasses(String[] extraClasses)
  {
    // Appends rather than replaces; this and the other array setters, except
    // setHelperDescribedClasses, add to the existing list.
    for (int i = 0; i < extraClasses.length; i++)
      addExtraClass(extraClasses[i]);
  }
  
  public void addExtraClass(String extraClass)
  {
    this.extraClasses.add(extraClass);
  }
  
  //--
  
  public ArrayList getHiddenClassesA()
  {
    return hiddenClasses;
  }

  public String[] getHiddenClasses()
  {
    String[] res = new String[hiddenClasses.size()];
    hiddenClasses.toArray(res);
    return res;
  }

  public void setHiddenClasses(String[] hiddenClasses)
  {
    for (int i = 0; i < hiddenClasses.length; i++)
      addHiddenClass(hiddenClasses[i]);
  }
  
  public void addHiddenClass(String hiddenClass)
  {
    this.hiddenClasses.add(hiddenClass);
  }
  
  //--
  
  
  public ArrayList getHiddenQNamesA()
  {
    return hiddenQNames;
  }

  public QName[] getHiddenQNames()
  {
    QName[] res = new QName[hiddenQNames.size()];
    hiddenQNames.toArray(res);
    return res;
  }

  public void setHiddenQNames(QName[] hiddenQNames)
  {
    for (int i = 0; i < hiddenQNames.length; i++)
      addHiddenQName(hiddenQNames[i]);
  }
  
  public void addHiddenQName(QName hiddenQName)
  {
    this.hiddenQNames.add(hiddenQName);
  }

  
  //--
  
  public HashMap getNamespaceMapsH()
  {
    // Builds a package-to-namespace map from the package mappings only; class-specific mappings
    // are not included. Later entries for the same package overwrite earlier ones.
    HashMap res = new HashMap();
    int sz = namespaceMaps.size();
    for (int i = 0; i < sz; i++)
    {
      PackageMapDescriptor nm = (PackageMapDescriptor) namespaceMaps.get(i);
      res.put(nm.getPkg(), nm.getNamespace());
    }
    
    return res;
  }
  
  public ArrayList getNamespaceMapsA()
  {
    return namespaceMaps;
  }

  public Map getNamespaceMapsClassSpecific()
  {
    return classSpecificNamespaceMapping;
  }

  public PackageMapDescriptor[] getNamespaceMaps()
  {
    PackageMapDescriptor[] res = new PackageMapDescriptor[namespaceMaps.size()];
    namespaceMaps.toArray(res);
    return res;
  }
  
  public PackageMapDescriptor getNamespaceMapClassSpecific(Class clazz)
  {
    // Looks up by canonical class name, matching the key used by addNamespaceMapClassSpecific. A
    // null class gives null.
    PackageMapDescriptor res = (clazz == null) ? null : 
                                  (PackageMapDescriptor)classSpecificNamespaceMapping.get(clazz.getCanonicalName()); 
    return res;
  }
  
  public void setNamespaceMaps(PackageMapDescriptor[] namespaceMaps)
  {
    for (int i = 0; i < namespaceMaps.length; i++)
      addNamespaceMap(namespaceMaps[i]);
  }
  
  public void addNamespaceMap(PackageMapDescriptor nmd)
  {
    namespaceMaps.add(nmd);
  }
  
  public void addNamespaceMapClassSpecific(Class clazz, PackageMapDescriptor nmd)
  {
    // A null class falls back to an ordinary package mapping. A repeated class replaces its
    // earlier mapping.
    if(clazz != null) {
      classSpecificNamespaceMapping.put(clazz.getCanonicalName(), nmd);
    }else{
      addNamespaceMap(nmd);
    }
  }
  
//--
  
  public ArrayList getFieldSerDescriptorsA()
  {
    return fieldSerDescriptors;
  }
  
  public FieldSerDescriptor[] getFieldSerDescriptors()
  {
    FieldSerDescriptor[] res = new FieldSerDescriptor[fieldSerDescriptors.size()];
    fieldSerDescriptors.toArray(res);
    return res;
  }
  
  public void setFieldSerDescriptors(FieldSerDescriptor[] fieldSerDescriptors)
  {
    for (int i = 0; i < fieldSerDescriptors.length; i++)
      addFieldSerDescriptor(fieldSerDescriptors[i]);
  }
  
  public void addFieldSerDescriptor(FieldSerDescriptor fieldSerDescriptor)
  {
    // A null descriptor, or one whose class is null or Object, switches on all-field mode and
    // copies its default-constructor flag, so the last such entry decides that flag. The
    // descriptor itself is not stored.
    Class javaClass = null;
    boolean forbidDefCtor = false;
    if(fieldSerDescriptor != null) {
      javaClass = fieldSerDescriptor.getJavaClass();
      forbidDefCtor = fieldSerDescriptor.isForbidDefCtor();
    }
    if (javaClass == null || javaClass == Object.class)
    {
      allFieldSer = true;
      allFieldSerForbidDefCtor = forbidDefCtor;
    }
    else
      fieldSerDescriptors.add(fieldSerDescriptor);
  }
  
  public FieldSerDescriptor getFieldSerDescriptor(Class javaClass)
  {
    // An explicit entry for exactly this class wins. In all-field mode, a new non-recursive
    // descriptor is created for any other class; otherwise the result is null.
    int sz = fieldSerDescriptors.size();
    for (int i = 0; i < sz; i++)
    {
      FieldSerDescriptor fsd = (FieldSerDescriptor) fieldSerDescriptors.get(i);
      if (fsd.getJavaClass() == javaClass)
        return fsd;
    }
    if (allFieldSer)
    {
      FieldSerDescriptor fsd = new FieldSerDescriptor(javaClass, allFieldSerForbidDefCtor, false);
      return fsd;
    }  
    return null;
  }

  public boolean isAllFieldSer()
  {
    return allFieldSer;
  }
  
//--
  
  public ArrayList getCustomSerializersA()
  {
    return customSerializers;
  }
  
  public CustomSerDescriptor[] getCustomSerializers()
  {
    CustomSerDescriptor[] res = new CustomSerDescriptor[customSerializers.size()];
    customSerializers.toArray(res);
    return res;
  }
  
  public void setCustomSerializers(CustomSerDescriptor[] customSerializers)
  {
    for (int i = 0; i < customSerializers.length; i++)
      addCustomSerializer(customSerializers[i]);
  }
  
  public void addCustomSerializer(CustomSerDescriptor customSerializer)
  {
    this.customSerializers.add(customSerializer);
  }

//--
  
  public Map getTypeDefsM()
  {
    return typeDefs;
  }

  public TypeDefDescriptor[] getTypeDefs()
  {
    // Order follows HashMap iteration, so it is not the order in the descriptor file.
    int sz = typeDefs.size();
    TypeDefDescriptor[] res = new TypeDefDescriptor[sz];
    Iterator iter = typeDefs.values().iterator();
    for (int i = 0; i < sz && iter.hasNext(); i++)
      res[i] = (TypeDefDescriptor) iter.next();
    return res;
  }
  
  public TypeDefDescriptor getTypeDef(Class cls)
  {
    return (TypeDefDescriptor) typeDefs.get(cls);
  }
  
  public void setTypeDefs(TypeDefDescriptor[] typeDefs)
  {
    for (int i = 0; i < typeDefs.length; i++)
      addTypeDef(typeDefs[i]);
  }
  
  public void addTypeDef(TypeDefDescriptor typeDef)
  {
    // Keyed by the defined class, so a later definition for the same class replaces the earlier
    // one.
    typeDefs.put(typeDef.getCls(), typeDef);
  }

  public Map getCustomizedTypesM()
  {
    // defensive copy
    Map defensiveCopy = new HashMap();
    if(customizedTypes != null) {
      defensiveCopy.putAll(customizedTypes);
    }
    return defensiveCopy;
  }

  public CustomizedTypeDescriptor getCustomizedTypeDescriptor(Class cls)
  {
    return (CustomizedTypeDescriptor) customizedTypes.get(cls);
  }

  public void setCustomizedTypeDescriptor(CustomizedTypeDescriptor[] customizedTypes)
  {
    // A null array adds nothing. Each entry replaces any earlier one for the same class.
    int count = customizedTypes == null ? 0 : customizedTypes.length;
    for (int i = 0; i < count; i++)
    {
      CustomizedTypeDescriptor ctd = customizedTypes[i];
      addCustomizedType(customizedTypes[i]);
    }
  }
  
  public void addCustomizedType(CustomizedTypeDescriptor customizedType)
  {
    customizedTypes.put(customizedType.getCustomizedClass(), customizedType);
  }

  public boolean isUseSimpleChar()
  {
    return useSimpleChar;
  }
  
  public WSDescriptorContext getEmitterContext()
  {
    return emitterContext;
  }
  
  public boolean isBer()
  {
    return ber;
  }
  
  public String getSeiSuffix()
  {
    return seiSuffix;
  }
  
  public boolean isUnwrapArrays()
  {
    return unwrapArrays;
  }
  
  public boolean isFixArrayOf()
  {
    return fixArrayOf;
  }
  
  public boolean isSuppressArrayOf()
  {
    return suppressArrayOf;
  }
  
  public boolean isUseMap()
  {
    return useMap;
  }
  
  public boolean isRenameOverloaded() 
  {
    return renameOverloaded;
  }


//--
  
  public ArrayList getOperationInterfacesA()
  {
    return operationInterfaces;
  }

  public String[] getOperationInterfaces()
  {
    String[] res = new String[operationInterfaces.size()];
    operationInterfaces.toArray(res);
    return res;
  }

  public void setOperationInterfaces(String[] operationInterfaces)
  {
    for (int i = 0; i < operationInterfaces.length; i++)
      addOperationInterface(operationInterfaces[i]);
  }
  
  public void addOperationInterface(String operationInterface)
  {
    this.operationInterfaces.add(operationInterface);
  }
  
  //--
  
  public ArrayList getHelperDescribedClassesA()
  {
    return helperDescribedClasses;
  }
  
  public String[] getHelperDescribedClasses()
  {
    String[] res = new String[helperDescribedClasses.size()];
    helperDescribedClasses.toArray(res);
    return res;
  }
  
  public void setHelperDescribedClasses(String[] helperDescribedClasses)
  {
    // Unlike the other array setters, this one clears first, so the result holds exactly the given
    // names without duplicates or nulls.
    this.helperDescribedClasses.clear();
    int len = helperDescribedClasses == null ? 0 : helperDescribedClasses.length;
    for (int i = 0; i < len; i++)
      addHelperDescribedClass(helperDescribedClasses[i]);
  }
  
  public void addHelperDescribedClass(String helperDescribedClass)
  {
    // Nulls and names already present are ignored, which keeps the list duplicate-free.
    if (helperDescribedClass != null && !helperDescribedClasses.contains(helperDescribedClass))
      helperDescribedClasses.add(helperDescribedClass);
  }

  private String interfaceTargetNS = null; // always namespace of WS interface element (WSDL)
  private SchemaLocationDescriptor schemaLocations = null;
  private String serviceName;
  private String typesTargetNS = null;  // always namespace of WS type element- SOAP types (xsd)
  
  public String getInterfaceTargetNS()
  {
    return interfaceTargetNS;
  }
  
  public void setInterfaceTargetNS(String interfaceTargetNS)
  {
    this.interfaceTargetNS = interfaceTargetNS;
  }

  public String getTypesTargetNS()
  {
    return typesTargetNS;
  }

  public SchemaLocationDescriptor getSchemaLocations() {
    return schemaLocations;
  }

  public void setTypesTargetNS(String typesTargetNS)
  {
    this.typesTargetNS = typesTargetNS;
  }

  public DocumentationProviderFactory  getDocumentationProvider()
  {
    return documentationProvider;
  }

  public void setSchemaLocations(SchemaLocationDescriptor schemaLocations) {
    this.schemaLocations = schemaLocations;
  }

  public void setDocumentationProvider(DocumentationProviderFactory documentationProvider) {
    this.documentationProvider = documentationProvider;
  }
  
  /**
   * mergeFrom compares these strings with Field.getName(), so they must match the field names
   * exactly. A renamed field drops out of this list and starts being merged.
   */
  private static final String[] SERVICE_SPECIFIC_FIELDS_IGNORED_BY_MERGE = 
  { 
    "uri", 
    "callbackUri",
    "portType",
    "javaClass",
    "jndi",
    "home",
    "remote",
    "impl",
    "emitterContext"
  };
  
  /**
   * Fields skipped by merge without printing a warning. Each must also appear in the list above to
   * be skipped at all.
   */
  private static final String[] SUPRESS_MERGE_GNORING_WARNING = 
  { 
    "emitterContext"
  };
  
  public void mergeFrom(WSDescriptor globalDescriptor)
  {
    // Merges settings from a global descriptor into this one, field by field through reflection
    // over this class's declared fields. A null source is a no-op.
    if(globalDescriptor == null) {
      return;
    }
    Set<String> ignoredFields = new HashSet<String>(Arrays.asList(SERVICE_SPECIFIC_FIELDS_IGNORED_BY_MERGE));
    Set<String> ignoredNoWarningFields = new HashSet<String>(Arrays.asList(SUPRESS_MERGE_GNORING_WARNING));
    WSDescriptor that = globalDescriptor;
    Field [] allFields = getClass().getDeclaredFields();
    int allFieldsLen = allFields == null ? 0 : allFields.length;
    for(int i = 0; i < allFieldsLen; i++) {
      Field field = allFields[i];
      int modif = field.getModifiers();
      // Static and final fields are skipped, which excludes every constant and both name arrays.
      if(Modifier.isStatic(modif) || Modifier.isFinal(modif)) {
        continue;
      }
      field.setAccessible(true);
      try {
        Object thisVal = field.get(this);
        Object thatVal = field.get(that);
        // Fields that are null in the source are skipped before the ignore check, so a null
        // service-specific field prints no warning.
        if(thatVal == null) {
          continue;
        }
        if(ignoredFields.contains(field.getName())) {
          if(!ignoredNoWarningFields.contains(field.getName())) {
            System.out.println("Warning: ignorring service specific field " + field.getName() + 
                               " of merge source descriptor");
          }
          continue;
        }else if(thatVal instanceof Boolean && ((Boolean)thatVal).booleanValue()
                 && (thisVal == null || !((Boolean)thisVal).booleanValue())) {
          // Lists are appended, so entries present in both appear twice. Maps use putAll, so for
          // the same key, such as a type-def for the same class, the global entry replaces the
          // local one.
          field.set(this, thatVal);
        }else if(thatVal instanceof List && thisVal != null) {
          ((List)thisVal).addAll((List)thatVal);
        }else if(thatVal instanceof Map && thisVal != null) {
          ((Map)thisVal).putAll((Map)thatVal);
        }else if(thisVal == null && thatVal != null) {
          // Any other value is copied only when the local field is null. For example, a local
          // javaPackage "a" stays "a" whatever the global holds.
          field.set(this, thatVal);
        }
      }catch(Throwable th) {
        // A failure on one field is logged and the merge goes on with the rest.
        System.err.println("Warning: failed to merge field " + field.getName() + ":");
        th.printStackTrace();
      }
    }    
  }

  public boolean equals(Object o)
  {
    // Compares a fixed subset of fields. Settings such as customSerializers, typeDefs,
    // customizedTypes and the wsdl2java flags are not part of equality. Lazy getters like getUri,
    // getImpl and getJavaPackage write their fields, so the same two descriptors can compare
    // differently before and after those calls.
    if (this == o) return true;
    if (!(o instanceof WSDescriptor)) return false;

    final WSDescriptor wsDescriptor = (WSDescriptor) o;

    if (allFieldSer != wsDescriptor.allFieldSer) return false;
    if (noNillable != wsDescriptor.noNillable) return false;
    if (useSimpleChar != wsDescriptor.useSimpleChar) return false;
    if (allOperations != null ? !allOperations.equals(wsDescriptor.allOperations) : wsDescriptor.allOperations != null) return false;
    if (applicationId != null ? !applicationId.equals(wsDescriptor.applicationId) : wsDescriptor.applicationId != null) return false;
    if (callbackUri != null ? !callbackUri.equals(wsDescriptor.callbackUri) : wsDescriptor.callbackUri != null) return false;
    if (exception != null ? !exception.equals(wsDescriptor.exception) : wsDescriptor.exception != null) return false;
    if (extraClasses != null ? !extraClasses.equals(wsDescriptor.extraClasses) : wsDescriptor.extraClasses != null) return false;
    if (fieldSerDescriptors != null ? !fieldSerDescriptors.equals(wsDescriptor.fieldSerDescriptors) : wsDescriptor.fieldSerDescriptors != null)
      return false;
    if (header != null ? !header.equals(wsDescriptor.header) : wsDescriptor.header != null) return false;
    if (hiddenClasses != null ? !hiddenClasses.equals(wsDescriptor.hiddenClasses) : wsDescriptor.hiddenClasses != null) return false;
    if (home != null ? !home.equals(wsDescriptor.home) : wsDescriptor.home != null) return false;
    if (impl != null ? !impl.equals(wsDescriptor.impl) : wsDescriptor.impl != null) return false;
    if (!Arrays.equals(implBytes, wsDescriptor.implBytes)) return false;
    if (implFactory != null ? !implFactory.equals(wsDescriptor.implFactory) : wsDescriptor.implFactory != null) return false;
    if (implWriter != null ? !implWriter.equals(wsDescriptor.implWriter) : wsDescriptor.implWriter != null) return false;
    if (javaClass != null ? !javaClass.equals(wsDescriptor.javaClass) : wsDescriptor.javaClass != null) return false;
    if (javaPackage != null ? !javaPackage.equals(wsDescriptor.javaPackage) : wsDescriptor.javaPackage != null) return false;
    if (jndi != null ? !jndi.equals(wsDescriptor.jndi) : wsDescriptor.jndi != null) return false;
    if (namespaceMaps != null ? !namespaceMaps.equals(wsDescriptor.namespaceMaps) : wsDescriptor.namespaceMaps != null)
      return false;
    if (operationClass != null ? !operationClass.equals(wsDescriptor.operationClass) : wsDescriptor.operationClass != null)
      return false;
    if (operationInterfaces != null ? !operationInterfaces.equals(wsDescriptor.operationInterfaces) : wsDescriptor.operationInterfaces != null) 
      return false;
    if (operations != null ? !operations.equals(wsDescriptor.operations) : wsDescriptor.operations != null) return false;
    if (portType != null ? !portType.equals(wsDescriptor.portType) : wsDescriptor.portType != null) return false;
    if (remote != null ? !remote.equals(wsDescriptor.remote) : wsDescriptor.remote != null) return false;
    if (style != null ? !style.equals(wsDescriptor.style) : wsDescriptor.style != null) return false;
    if (uri != null ? !uri.equals(wsDescriptor.uri) : wsDescriptor.uri != null) return false;
    if (use != null ? !use.equals(wsDescriptor.use) : wsDescriptor.use != null) return false;

    return true;
  }

  public int hashCode()
  {
    // Combines the fields with multiplier 29. Every field hashed here is also compared in equals,
    // so equal descriptors get equal hash codes.
    int result;
    result = (uri != null ? uri.hashCode() : 0);
    result = 29 * result + (callbackUri != null ? callbackUri.hashCode() : 0);
    result = 29 * result + (portType != null ? portType.hashCode() : 0);
    result = 29 * result + (javaClass != null ? javaClass.hashCode() : 0);
    result = 29 * result + (jndi != null ? jndi.hashCode() : 0);
    result = 29 * result + (home != null ? home.hashCode() : 0);
    result = 29 * result + (remote != null ? remote.hashCode() : 0);
    result = 29 * result + (impl != null ? impl.hashCode() : 0);
    result = 29 * result + (implWriter != null ? implWriter.hashCode() : 0);
    result = 29 * result + (implFactory != null ? implFactory.hashCode() : 0);
    result = 29 * result + (applicationId != null ? applicationId.hashCode() : 0);
    result = 29 * result + (extraClasses != null ? extraClasses.hashCode() : 0);
    result = 29 * result + (hiddenClasses != null ? hiddenClasses.hashCode() : 0);
    result = 29 * result + (javaPackage != null ? javaPackage.hashCode() : 0);
    result = 29 * result + (operationClass != null ? operationClass.hashCode() : 0);
    result = 29 * result + (operationInterfaces != null ? operationInterfaces.hashCode() : 0);
    result = 29 * result + (header != null ? header.hashCode() : 0);
    result = 29 * result + (exception != null ? exception.hashCode() : 0);
    result = 29 * result + (namespaceMaps != null ? namespaceMaps.hashCode() : 0);
    result = 29 * result + (noNillable ? 1 : 0);
    result = 29 * result + (fieldSerDescriptors != null ? fieldSerDescriptors.hashCode() : 0);
    result = 29 * result + (allFieldSer ? 1 : 0);
    result = 29 * result + (useSimpleChar ? 1 : 0);
    result = 29 * result + (operations != null ? operations.hashCode() : 0);
    result = 29 * result + (allOperations != null ? allOperations.hashCode() : 0);
    result = 29 * result + (style != null ? style.hashCode() : 0);
    result = 29 * result + (use != null ? use.hashCode() : 0);
    return result;
  }
 
}
