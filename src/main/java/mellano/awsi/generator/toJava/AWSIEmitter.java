package mellano.awsi.generator.toJava;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.generator.AWSIServiceDesc;
import mellano.awsi.generator.AWSITypeMapping;
import mellano.awsi.generator.ClassMapDescriptor;
import mellano.awsi.generator.CustomSerDescriptor;
import mellano.awsi.generator.FieldSerDescriptor;
import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.generator.WSDescriptorContext;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.wsdl.Binding;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.xml.namespace.QName;

import org.apache.axis.description.ServiceDesc;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.utils.BeanUtils;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.Utils;

/**
 * Axis emitter, customized by a {@link WSDescriptor}: custom serializers,
 * header and exception classes, package naming and field naming.
 */
public class AWSIEmitter extends Emitter {

  /**
   * Emitter property, defining whether field-name fixing should be
   * suppressed or not.
   */
  public static final String PROP_SUPPRESS_FIELD_NAME_FIX =
          "mellano.awsi.builder.SuppressFieldNameFix";

  /**
   * The property is read only once, when the class is initialized; changing it later has no effect
   * on DONT_REMOVE_ID_FIELDS.
   */
  public static final String PROP_DONT_REMOVE_ID_FIELDS ="mellano.awsi.cycleref.DontRemoveIdFields";
  /**
   * Flag indicating whether ID fields are kept, by the system-settings;
   */
  static boolean DONT_REMOVE_ID_FIELDS=AWSIProperties.getBoolean(PROP_DONT_REMOVE_ID_FIELDS);
  /**
   * WS descriptor
   */
  private WSDescriptor descriptor;

  private ExtraTypesManager extraTypesManager = new ExtraTypesManager();

  /**
   * prefix that gets added to java package names in the generated sources
   */
  private String packagesPrefix = null;

  private String defaultPackage = null;

  /** namespaces whose package name got the packagesPrefix */
  private Set prefixedNS = new HashSet();

  public AWSIEmitter(WSDescriptor descriptor) {
    setDescriptor(descriptor);
  }

  /**
   * With no descriptor set, getDescriptorContext creates and keeps its own context.
   */
  public AWSIEmitter() {
  }

  public void setDescriptor(WSDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  public WSDescriptor getDescriptor() {
    return descriptor;
  }

  public String getPackagesPrefix() {
    return packagesPrefix;
  }

  public void setPackagesPrefix(String packagesPrefix) {
    this.packagesPrefix = packagesPrefix;
  }

  public String getDefaultPackage() {
    return defaultPackage;
  }

  public void setDefaultPackage(String defaultPackage) {
    this.defaultPackage = defaultPackage;
  }

  /**
   * This exposes the wrapArrays flag inherited from the base emitter.
   */
  public boolean isWrapArrays() {
    return wrapArrays;
  }

  ExtraTypesManager getExtraTypesManager() {
    return extraTypesManager;
  }

  /**
   * Override the <code>getServiceDesc</code> to allow AWSIServiceDesc to load
   * from the WSDEscriptor...
   */
  public ServiceDesc getServiceDesc() {
    ServiceDesc desc = super.getServiceDesc();
    // The wrapping happens at most once: an AWSIServiceDesc is returned as is, and null stays
    // null.
    if (desc != null && !(desc instanceof AWSIServiceDesc)) {
      desc = new AWSIServiceDesc(desc, descriptor);
    }

    return desc;
  }

  /**
   * Get the Java name for a QName, returning the custom data types of the
   * descriptor first.
   */
  public String getJavaName(QName qName) {
    // if we have a custom serializer, then use it
    CustomSerDescriptor[] customSers = (descriptor == null) ? null : descriptor
            .getCustomSerializers();
    // Custom serializer mappings take precedence over every other naming rule. The first
    // serializer whose XML type equals the QName wins.
    int customSers_len = (customSers == null) ? 0 : customSers.length;
    for (int i = 0; i < customSers_len; i++) {
      CustomSerDescriptor customSer = customSers[i];
      if (qName.equals(customSer.getXmlType())) {
        return customSer.getJavaType().getName();
      }
    }

    // Otherwise let's call it the usual way...
    String result = super.getJavaName(qName);
    try {
      // A name that already loads as a class is kept unchanged.
      ClassUtils.forName(result);
      return result;
    } catch (Throwable ex) {
      // For an unloadable class, the original case of the XML local part is restored when only the
      // case differs. For example, local part "fooBar" with result "pkg.FooBar" gives
      // "pkg.fooBar".
      String localPart = qName.getLocalPart();
      String clsShortName = result;
      int x = clsShortName.lastIndexOf('.') + 1;
      if (x > 0) {
        clsShortName = clsShortName.substring(x);
      }
      // Names under "java." are never re-cased.
      if (!result.startsWith("java.") && localPart.equalsIgnoreCase(clsShortName)) {
        if (x > 0) {
          result = result.substring(0, x) + localPart;
        } else {
          result = localPart;
        }
      }
    }
    return result;
  }

  /**
   * @inheritDoc
   * 
   * Converts namespace into package name using AXIS utilities, prefixing
   * package parts which don't start with a valid Java identifier char.
   */
  public String getPackage(String namespace) {
    // if defaultPackage has value, and namespace equals targetnamespace use
    // defaultPackage
    // this excludes the namespaces (e.g. xsd) in the doc(s), if any.
    String pkg = null;
    // The default package applies only to the target namespace of the definition. Other
    // namespaces, such as XSD, go through the normal mapping.
    if (defaultPackage != null) {
      String defaultNS = getSymbolTable().getDefinition().getTargetNamespace();
      if (namespace.equals(defaultNS)) {
        if (namespaces != null) {
          namespaces.put(namespace, defaultPackage);
        }
        return defaultPackage;
      }
    }
    String ns = namespace;
    if (ns.indexOf(':') < 0) {
      ns = "http://" + ns;
    }
    pkg = super.getPackage(ns);
    // Slashes left by the base mapping become package separators.
    pkg = pkg.replace('/', '.');
    { // remove invalid java package name chars
      StringBuffer sb = new StringBuffer();
      if ((pkg != null) && (!("".equals(pkg)))) {
        StringTokenizer st = new StringTokenizer(pkg, ".");
        while (st.hasMoreTokens()) {
          String curPkg = st.nextToken();
          // StringTokenizer never returns empty tokens, so index 0 always exists. A segment such
          // as "2004" becomes "_pkfx_2004".
          if (!Character.isJavaIdentifierStart(curPkg.toCharArray()[0])) {
            // the first letter is invalid; insert 'pkfx' prefix
            curPkg = "_pkfx_" + curPkg;
          }
          sb.append(curPkg).append('.');
        }
        // This removes the trailing dot added after the last segment.
        if (sb.length() > 0) {
          sb.deleteCharAt(sb.length() - 1);
        }
        pkg = sb.toString();
      }
    }
    // The prefix is applied only when both the package and the prefix are non-empty, and only if
    // the namespace has not been prefixed before.
    if ((pkg != null) && (!("".equals(pkg))) && (packagesPrefix != null)
            && (!("".equals(packagesPrefix))) && !prefixedNS.contains(namespace)) {
      /*
       * add packagesPrefix to package name, but only if the package name
       * does not correspond to a package appearing in the system class path
       */
      String path = pkg.replace('.', '/');
      boolean makechange = true;
      try {
        // If the package path, for example "com/x/y" for "com.x.y", already exists as a resource
        // on the class path, the prefix is not added. Generated classes then land in that existing
        // package.
        Enumeration enumer = ClassUtils.getDefaultClassLoader().getResources(path);
        makechange = (!enumer.hasMoreElements());
      } catch (Exception ex) {
        // should NEVER happen
        // but if it does, simply ignore it
        System.err.println("Unexpected ignoreable failure: " + ex);
      }
      // If the resource lookup threw, makechange is still true and the prefix is added.
      if (makechange) {
        pkg = packagesPrefix + "." + pkg;
        prefixedNS.add(namespace);
      }
    }
    // The namespace is mapped to the final package, including any prefix.
    if (namespaces != null) {
      namespaces.put(namespace, pkg);
    }
    return pkg;
  }

  /**
   * Looks through the symbol table and checks whether every operation still
   * looks like a wrapped one. For instance if there was more than one input
   * part in an operation, or the operation name didnt match the part's
   * element local name, it's not wrapped.
   */
  protected void sanityCheck(SymbolTable symbolTable) {
    // If we were asked to go "wrapped", we will need to check if that is really true or not.
    if (symbolTable.isWrapped()) {
      boolean stillWrapped = true;

      // Iterate over all bindings...
      Map bindings = symbolTable.getDefinition().getBindings();
      Collection bindingValues = bindings.values();
      Iterator iter = bindingValues.iterator();
      while (stillWrapped && iter.hasNext()) {
        Binding binding = (Binding) iter.next();

        // Iterate over all operations inside the binding...
        PortType portType = binding.getPortType();
        List operations = portType.getOperations();
        Iterator iter1 = operations.iterator();
        while (stillWrapped && iter1.hasNext()) {
          Operation operation = (Operation) iter1.next();

          // stop checking as soon as an operation does not qualify
          stillWrapped = isWrapped(operation);
        }// end while
      }// end while

      if (!stillWrapped) {
        resetWrapped(symbolTable);
      }
    }// end if

    super.sanityCheck(symbolTable);
  }

  /**
   * This method will return true if the specified Operation looks exactly like
   * a wrapped operation.
   */
  private boolean isWrapped(Operation operation) {
    String name = operation.getName();

    Input input = operation.getInput();
    Message message = input.getMessage();
    Map parts = message.getParts();

    // Rule 1) For a operation to be wrapped only one parameter can make its way inside the
    // Message. So if the message brings more than one Part, we know this is not a
    // wrapped soap message
    if (parts.size() != 1) {
      return false;
    }

    // Rule 2) For a operation to be wrapped, the only parameter passed in the Message must have
    // the same Name as the owner Operation.
    Collection partValues = parts.values();
    Iterator iter = partValues.iterator();
    while (iter.hasNext()) {
      Part part = (Part) iter.next();
      QName elementName = part.getElementName();
      // A part declared by type rather than by element has no element name and is treated as not
      // wrapped.
      if (elementName == null || !name.equals(elementName.getLocalPart())) {
        return false;
      }
    }
    return true;
  }

  /**
   * This method will iterate through the symbol table, turning every
   * TypeEntry's onlyLiteralReference field to false;
   */
  private void resetWrapped(SymbolTable symbolTable) {
    symbolTable.setWrapped(false);

    Map elements = symbolTable.getElementIndex();
    Collection elementCollection = elements.values();
    Iterator i = elementCollection.iterator();
    while (i.hasNext()) {
      TypeEntry type = (TypeEntry) i.next();
      type.setOnlyLiteralReference(false);
    }

    Map types = symbolTable.getTypeIndex();
    Collection typeCollection = types.values();
    Iterator i1 = typeCollection.iterator();
    while (i1.hasNext()) {
      TypeEntry type = (TypeEntry) i1.next();
      type.setOnlyLiteralReference(false);
    }
  }

  /**
   * Resolves the Java name for a QName, checking the header type and the
   * AWSI type mapping before the base class.
   */
  protected String getJavaNameHook(QName qname) {

    // 1. Is this the Header s/b type being referenced.
    if (descriptor != null) {
      // A header class from the descriptor is matched first, before the AWSI type mapping and the
      // base class.
      ClassMapDescriptor hd = descriptor.getHeader();
      if (hd != null) {
        String header_ns = hd.getNamespace();
        if (header_ns != null) {

          Class headerCls = hd.getCls();

          // Now verify the two are the same.
          QName headerXmlType = NamesHelper.getHeaderXmlType(header_ns, headerCls);
          // The header's XML type is derived from the header namespace and class; only an exact
          // QName match counts.
          if (headerXmlType.equals(qname)) {
            // The text form of the class name is used, as it appears in source code.
            return JavaUtils.getTextClassName(headerCls.getName());
          }
        }
      }
    }

    // 2. See if it matches any of the types supported by AWSITypeMapper
    Class awsiSupported = AWSITypeMapping.getInstance(descriptor).getClassForQName(qname);
    // null means the AWSI type mapping has no class for this QName.
    String result = (awsiSupported == null) ? null : awsiSupported.getName();

    // 3. If not matches, just let the base class do all the work.
    if (result == null) {
      result = super.getJavaNameHook(qname);
    }

    // Return the result
    return result;
  }

  protected String getJavaVariableNameHook(QName typeQName, QName xmlName, boolean isElement) {
    // Resolve java type for given qName, using AWSI type-mapper
    // If there is such, try to find bean-prop for canonized elaName, and if
    // prop exists - return canonized elemName
    boolean suppressFieldNameFix = AWSIProperties
            .getBoolean("mellano.awsi.builder.SuppressFieldNameFix");
    // The literal key equals PROP_SUPPRESS_FIELD_NAME_FIX and is read again on every call.
    if (!suppressFieldNameFix) {
      Class javaType = null;
      try {
        javaType = AWSITypeMapping.getInstance(descriptor).getClassForQName(typeQName);
        if (javaType != null) {
          // Only the last local part of the element name is compared with bean properties.
          String elemName = Utils.getLastLocalPart(xmlName.getLocalPart());
          /*
           * bean-property for getCanonicalizedName is found if there is
           * set/get method of bean in javaType.
           */
          boolean found = false;
          boolean fieldSer = false;
          if (null != descriptor) {
            FieldSerDescriptor fsd = descriptor.getFieldSerDescriptor(javaType);
            if (null != fsd) {
              fieldSer = true;
            }
          }

          // Types with a field serializer descriptor skip the bean-property lookup and always get
          // the base naming.
          if (!fieldSer) {
            BeanPropertyDescriptor[] pds = BeanUtils.getPd(javaType);
            // When the mapped class has a bean property for the element name, the raw element name
            // is kept instead of the base name.
            BeanPropertyDescriptor pd = BeanUtils.getSpecificPD(pds, elemName);
            if (pd != null) {
              found = true;
            }
          }
          if (found) {
            return elemName;
          }
        }
      } catch (Throwable t) {
        // ignoreable:
        System.err.println("Warning! Problem while fixing field name for [" + xmlName
                + "], type: [" + typeQName + ']');
        // Any failure here is only logged, and the base naming is used instead.
        t.printStackTrace();
      }
    }
    // base case:
    return super.getJavaVariableNameHook(typeQName, xmlName, isElement);
  }

  private WSDescriptorContext descriptorContext = null;

  /**
   * Obtains context for WSDescriptor;
   */
  public WSDescriptorContext getDescriptorContext() {
    // The descriptor's own context takes precedence. Without a descriptor, one local context is
    // created on first use and reused afterwards.
    if (null != descriptor) {
      return descriptor.getEmitterContext();
    } else if (null == descriptorContext) {
      descriptorContext = new WSDescriptorContext();
    }
    return descriptorContext;
  }
}
