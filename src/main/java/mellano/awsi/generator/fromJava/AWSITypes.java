package mellano.awsi.generator.fromJava;

import mellano.awsi.generator.BaseFieldDescriptor;
import mellano.awsi.generator.IdRefFieldDescriptor;
import mellano.awsi.generator.OperationDescriptor;
import mellano.awsi.generator.ParameterDescriptor;
import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.generator.WSDescriptorContext;
import mellano.awsi.generator.fromJava.apidocs.DocumentationProvider;
import mellano.awsi.generator.fromJava.apidocs.DocumentationProviderFactory;

import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.AxisProperties;
import org.apache.axis.Constants;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.schema.SchemaVersion;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.wsdl.fromJava.Namespaces;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Axis schema writer that also takes rules from the descriptor: nillable and minOccurs values,
 * ArrayOf type names, namespaced xsd imports, API documentation and the jaxb version.
 */
public class AWSITypes extends org.apache.axis.wsdl.fromJava.Types
{
  private final static String ATTR_xmlns_jaxb = "xmlns:jaxb";
  private final static String NS_jaxb = "http://java.sun.com/xml/ns/jaxb";
  private final static String ATTR_jaxb_version = "jaxb:version";
  private final static String VER_jaxb = "2.0";
  
  private WSDescriptor descriptor;
  private TypeMapping typeMapping;

  /**
   * Constructor.
   * Just like the base class except for a first parameter to store the descriptor.
   */
  public
  AWSITypes  ( WSDescriptor descriptor,
               Definition def, TypeMapping tm, TypeMapping defaultTM,
               Namespaces namespaces, String targetNamespace, 
               List stopClasses, ServiceDesc serviceDesc
             )
  {
    super(def, tm, defaultTM, namespaces, targetNamespace,
          stopClasses, serviceDesc);
    this.descriptor = descriptor;
    typeMapping = tm;
  }

  /**
   * Here we implement the validation of what other types may be used in a
   * bean class.  Basic rule is that it can be done if this is a project class,
   * but we'll have to allow for types defined in other libraries... typically
   * the java packages and j2ee packages...
   */
  @SuppressWarnings("unchecked")
  public boolean isBeanCompatible(Class javaType, boolean issueErrors)
  {

    // Trivial rejection:  Characters are always mapped as a string type.
    if (javaType == Character.class || javaType == Character.TYPE) {
      // Checked before the java.* rule below, which would otherwise reject Character.
      return true;
    }

    // Verify making the class is a valid java class.  If the class is abstract or not.
    // Arrays and primitives are bad.
    if (javaType.isArray() || javaType.isPrimitive()) {
      return false;
    }      
      // Java.* or javax.* types can't be mapped.
      if (javaType.getName().startsWith("java.") || javaType.getName().startsWith("javax.")) {
        // Comes before the enum check, so enums in java.* or javax.* are still rejected.
        return false;
      }
     
    // Enums are always accepted.
    if (JavaUtils.isEnumClass(javaType)) {
        return true;
    }
    

    // Exceptions are special, they don't need a default constructor,
    // since they will never be instantiated.
    if (!Throwable.class.isAssignableFrom(javaType)) {
      // getConstructor finds only a public no-arg constructor; a concrete class without one is
      // rejected, an abstract one passes.
      try {
        javaType.getConstructor();
      }
      catch (NoSuchMethodException e) {
        int modifiers = javaType.getModifiers();
        if (!Modifier.isAbstract(modifiers)) {
          return false;
        }
      }
    }
        
    // Analyze the parent class to see if it is valid.
    // Get the list of stop class names.
    List stopClasses = getStopClasses();
    Class superClass = javaType.getSuperclass();
    // Recurses up the superclass chain with errors off. It stops at Object, the exception bases
    // and stop classes, and always ends because the chain ends in null.
    if (superClass != null && 
      superClass != Object.class &&
      superClass != Exception.class &&
      superClass != Throwable.class &&
      superClass != RemoteException.class &&
      superClass != AxisFault.class &&
      (stopClasses == null || !stopClasses.contains(superClass.getName())) &&
      !isBeanCompatible(superClass, false)
      ) {
      return false;
    }
    return true;
  }

  /**
   * Write a wrapped parameter.
   * @param sequence  DOM element for the sequence definition.
   * @param name  This is the parameter name.
   * @param type  This is the type of the parameter.
   * @param javaType is the java type represented in this parameter.
   */
  public void         writeWrappedParameter ( Element    sequence,
                                              String     name, 
                                              QName      type,
                                              Class      javaType
                                            ) 
      throws AxisFault
  {
    super.writeWrappedParameter(sequence, name, type, javaType);
    
    // Primitives keep the attributes the base class wrote: never nillable, never made optional
    // here.
    if (javaType.isPrimitive()) return;
    
    NodeList nl = sequence.getChildNodes();
    int sz = nl.getLength();
    for (int i = 0; i < sz; i++) {
      // Expects every child of the sequence to be an element; a text child would fail this cast.
      Element param = (Element)nl.item(i);
      String aname = param.getAttribute("name");
      if (name.equals(aname)) {        
        if (!descriptor.isNoNillable() && _isNullable(javaType)) {
          String anull = param.getAttribute("nillable");
          // Attributes are set only when absent, so values already written by the base class are
          // kept.
          if (anull == null || anull.length() == 0) {
            param.setAttribute("nillable", "true");
          }          
        }

        String amin = param.getAttribute("minOccurs");
        // Optional unless the descriptor marks it required; with no context or match it becomes
        // minOccurs 0.
        if (!isParamRequired(name) && (amin == null || amin.length() == 0)) {
          param.setAttribute("minOccurs", "0");
        }

        String amax = param.getAttribute("maxOccurs");
        if (amax == null || amax.length() == 0) {
          param.setAttribute("maxOccurs", "1");
        }
        // Only the first child with a matching name is updated.
        return;
      }
    }
  }

  /**
   * Check whether the named parameter (or return value) of the current
   * wrapped operation is marked as required in the descriptor.
   * @param name is the parameter name.
   * @return true if the parameter is required.
   */
  private boolean isParamRequired(String name) {
    // Descriptor parameters are indexed with 0 as the return value and request parameters shifted
    // by one.
    ParameterDescriptor pd = null;    
    WSDescriptorContext ctx = descriptor.getEmitterContext();
    if (ctx != null) {      
      OperationDesc op = ctx.getCurrentWrappedOperationDesc();
      if (op != null) {
        OperationDescriptor opd = descriptor.getOperationWS(op.getName());
        if (opd != null) {
          ParameterDesc r = op.getReturnParamDesc();
          if (r != null) {            
            String rname = r.getName();            
            // An unnamed return gets the same default name Axis uses, for example getUser becomes
            // getUserReturn.
            if (rname == null) rname = getDefaultReturnName(op);
            if (name.equals(rname)) {
              pd = opd.getParameter(0);
            }
          }
          if (pd == null) {
            ArrayList plist = op.getParameters();
            int psz = plist.size();
            for (int i=0;
                pd == null && i < psz;
                i++) {
              ParameterDesc p = (ParameterDesc)plist.get(i);
              if (name.equals(p.getName())) {
                // For example the parameter with order 0 is read from descriptor index 1.
                int sn = p.getOrder()+1;  // step by request wrapper
                pd = opd.getParameter(sn);
              }
            }
          }
        }
      }
    }
    // False also when there is no context, no current operation, no operation descriptor or no
    // matching name.
    if (pd != null) return pd.isRequired();
    return false;
  }
  
  private String getDefaultReturnName(OperationDesc op) {
    return op.getName()+"Return";
  }

  /**
   * This is a utility method, repackages the base class method.
   * Add nullable to an element reference based upon it's type and if it
   * is set for no nillable for this path.
   * @param elementName is the name of the element being attributed.
   * @param elementType is the type for the element, if from the XML 
   *        Schema namespace, must be prefixed with 'xsd:' which is how
   *        cross-namespace references are represented within the XML DOM.
   * @param nullable if true, element is always nillable by type, else 
   *        it is potentially nillable based upon it's type.
   * @param omittable is true if minOccurs==0, and maxOccurs==1.
   * @param docHolder is the document which this element is part of.
   * @return the element instance of the new entry.
   */
  public Element      createElement ( String  elementName,
                                      String  elementType,
                                      boolean nullable,
                                      boolean omittable,
                                      Document docHolder
                                    )
  {
    // When nullable, maybe it's for an IDREF - which is never nillable.
    // or maybe it's disabled for all paths...
    if (descriptor != null) {
      // Without a descriptor the flags go to the base class unchanged.
      if (descriptor.isNoNillable()) {
        nullable = false;
      }
      else {
        // Only the exact prefixed form "xsd:" plus the IDREF local part matches; another prefix
        // keeps nullable.
        String idrefShortType = "xsd:"+Constants.XSD_IDREF.getLocalPart();
        if (idrefShortType.equals(elementType)) {
          nullable = false;
        }
      }
    }

    return super.createElement(elementName, elementType,
                               nullable, omittable, docHolder);
  }
  
  /**
   * Check if this bean should be created nullable.
   * Like the base class isNullable, but also consider the descriptor.
   * @param javaType is the type of a bean.
   */
  private boolean
  _isNullable ( Class javaType )
  {
    // When the descriptor is set for no-nillable for all paths, then this
    // always return false, even if it is a type which could be nillable.
    // Note that we depend on the descriptor because it is not given
    // directly in the variants of the base class methods.
    if (descriptor.isNoNillable()) return false;

    // In this case, use the default...
    return isNullable(javaType);
  }


  /**
   * This is called to insert XML schemas into the WSDL typed representation,
   * and rewrites the schema imports afterwards.
   */
  public void insertTypesFragment(Document doc)
  {
    // Must run first: the imports rewritten below are the ones the base class inserts.
    super.insertTypesFragment(doc);
    // At this point, all of the proper stuff is in place, except that any
    // imports that Axis has inserted lack the schema namespace.  Replace
    // them with namespaced xsd:import elements.
    String      xsdUri  = SchemaVersion.SCHEMA_2001.getXsdURI();
    Element   root      = doc.getDocumentElement();
    NodeList  tn        = root.getElementsByTagName(
      getQNameString(new QName("http://schemas.xmlsoap.org/wsdl/", "types")));
    int sz = tn.getLength();

    for (int x = 0; x < sz; x++) {
      Element types = (Element)tn.item(x);
      NodeList sn = types.getChildNodes();
      int sz1 = sn.getLength();
      for (int k = 0; k < sz1; k++) {
        Element se = (Element)sn.item(k);
        String name = se.getNodeName();
        // Accepts an unprefixed schema element or one with any prefix.
        if ((name != null && "schema".equals(name)) || name.endsWith(":schema")) {
	          // This is a schema section
	          NodeList in = se.getElementsByTagName("import");
	          int sz2 = in.getLength();
	          HashMap hm = new HashMap();
	          for (int i = 0; i < sz2; i++) {
	            Element elem = (Element)in.item(i);
	            Element nelem = doc.createElementNS(xsdUri, "import");
	            nelem.setPrefix("xsd");
	            NamedNodeMap nnm = elem.getAttributes();
	            int sz3 = nnm.getLength();
	            for (int j = 0; j < sz3; j++) {
	              Attr att = (Attr)nnm.item(j);
	              // Attributes are copied by name as plain, non-namespaced attributes.
	              nelem.setAttribute(att.getName(), att.getValue());
	            }
	            // Collected first because the list from getElementsByTagName is live; removing
	            // during that loop would skip entries.
	            hm.put(elem, nelem);
	          }
			  
	          // Put in the new ones, then remove the old ones.
	          Iterator iter = hm.keySet().iterator();
	          while (iter.hasNext()) {
	            Element elem  = (Element)iter.next();
	            Element nelem = (Element)hm.get(elem);
	            // Inserting before removing keeps each new import at the old one's position.
	            se.insertBefore(nelem, elem);
	            se.removeChild(elem);
	          }
        }
      }
    }
  } // insertTypesFragment

  public QName getTypeQName(Class javaType)
  {
    // The base class name is kept unless the fixed ArrayOf naming below applies.
    QName res = super.getTypeQName(javaType);
    QName qName = typeMapping.getTypeQName(javaType);
    if (isArray(javaType)) {
      if (Constants.equals(Constants.SOAP_ARRAY, qName)) {
        // this is array or undefined list / collection
        if (descriptor != null) {
          Class componentType = getComponentType(javaType);
          // For example a component {ns}Foo gives {ns}ArrayOfFoo, or {ns}MyArrayOfFoo when the
          // WS-I BP 1.1 compatibility property is true.
          if (descriptor.isFixArrayOf()) {
            String arrayTypePrefix = "ArrayOf";
            boolean isWSICompliant = JavaUtils.isTrue(AxisProperties.getProperty("axis.ws-i.bp11.compatibility"));
            if (isWSICompliant) {
              arrayTypePrefix = "MyArrayOf";
            }
            QName cqName = getTypeQName(componentType);
            String namespace = cqName.getNamespaceURI();
            // Array types of XML Schema built-ins are moved into a separate namespace rather than
            // the schema namespace.
            if (Constants.isSchemaXSD(namespace)) {
              namespace = "http://awsi.mellano.com/arrays";
            }
            String localPart = arrayTypePrefix + cqName.getLocalPart();
            res = new QName(namespace, localPart);
          }
        }
      }
    }
    return res;
  }

    private static Class getComponentType(Class clazz) {
        Class ct;
        if (clazz.isArray()) {
            ct = clazz.getComponentType();
        } else if (Collection.class.isAssignableFrom(clazz)) {
            // A raw collection's name is therefore built from the type name of Object.
            ct = Object.class; // element type of a raw collection is unknown
        } else {
            ct = null;
        }
        return ct;
    }

    public void writeSchemaElement(String namespaceURI, Element element) throws AxisFault
    {
        Class clazz = null;
        // Only an element named exactly complexType, with no prefix, gets documentation.
        if (element != null && "complexType".equals(element.getNodeName()) ) {
            // add java doc documentation node to complexType tag of schema
            try {
                DocumentationProvider docProvider = DocumentationProviderFactory.getInstance(this.descriptor);
                QName typeQN = new QName(namespaceURI, element.getAttribute("name"));
                clazz = this.typeMapping.getClassForQName(typeQN);
                // A QName with no mapped class gets no documentation and, with clazz null, no jaxb
                // version.
                String doc = clazz == null ? null : docProvider.getDocumentation(clazz);
                if (doc != null) {
                    doc = doc.trim();
                    // The text ends with the platform line separator after trimming.
                    doc += System.getProperty("line.separator");
                    Element docelt = createDocElement(element);
                    docelt.appendChild(docelt.getOwnerDocument().createTextNode(doc));
                }
            }
            catch(Throwable th) {
                System.err.println("Failed to add API documentation: ");
                th.printStackTrace();
            }
        }
        super.writeSchemaElement(namespaceURI, element);
        // add jaxb:version='2.0' for special types
        this.addJaxbVersion(element, clazz);
    }

    /**
     * Since jaxb 2.0 (from version field serialization used by xjc)
     * add attribute jaxb:version="2.0" where is meaning such as IdRef/xs:id
     * @param type complexType XML DOM element of type definition
     */
    protected void addJaxbVersion(Element type, Class clazz) {
        if (clazz == null || !this.isJaxbVersionNeeded(clazz)) {
            return;
        }
        final Element schemaElem = this.findSchemaElement(type);
        // Added once per schema; the jaxb namespace is declared only if not already present.
        if (schemaElem != null && !schemaElem.hasAttribute(VER_jaxb)) {
            if (!schemaElem.hasAttribute(ATTR_xmlns_jaxb)) {
                schemaElem.setAttribute(ATTR_xmlns_jaxb, NS_jaxb);
            }
            schemaElem.setAttribute(ATTR_jaxb_version, VER_jaxb);
        }
    }
    private boolean isJaxbVersionNeeded(Class clazz) {
        boolean res = false;
        if (this.descriptor != null) {
            final WSDescriptorContext ctx = this.descriptor.getEmitterContext();
            if (ctx != null) {
                // One IdRef field in the class is enough to require the version attribute.
                final BaseFieldDescriptor[] descs = ctx.getFieldDescriptors(clazz);
                if (descs != null) {
                for (BaseFieldDescriptor desc : descs) {
                    if (desc instanceof IdRefFieldDescriptor) {
                        res = true;
                        break;
                    }
                }
            }
            }
        }
        return res;
    }
    protected Element findSchemaElement(Element type) {
        Element res = null;
        // Stops at the first non-element ancestor, such as the document, and then returns null.
        for(Node node = type.getParentNode();
            node instanceof Element;
            node = node.getParentNode())
        {
            final Element elem = (Element) node;
            final String name = elem.getNodeName();
            final String localName = elem.getLocalName();
            // Matches an unprefixed schema element or a namespaced one by its local name.
            if ("schema".equals(name) || "schema".equals(localName)) {
                res = elem;
                break;
            }
        }
        return res;
    }
    protected Element createDocElement(Element documented) {
    	QName annotationQN = new QName("http://www.w3.org/2001/XMLSchema", "annotation");
        String s = this.getQNameString(annotationQN);
        Element annotationEL = this.createElement(s);
        // With no first child this is null and insertBefore appends, so the annotation is always
        // the first child.
        Element fstChildOfDocumented = (Element) documented.getFirstChild();
        documented.insertBefore(annotationEL, fstChildOfDocumented);
        QName documentationQN = new QName("http://www.w3.org/2001/XMLSchema", "documentation");
        s = this.getQNameString(documentationQN);
        Element documentationEL = this.createElement(s);
        annotationEL.appendChild(documentationEL);
        return documentationEL;
    }
  
}
