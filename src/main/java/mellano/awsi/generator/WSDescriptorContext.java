package mellano.awsi.generator;

import mellano.awsi.generator.fromJava.WSDLEmitter;
import mellano.awsi.generator.toJava.AWSIEmitter;
import mellano.awsi.ser.AWSIDefMapSerializer;
import mellano.awsi.ser.AWSIDefMapSerializerFactory;
import mellano.awsi.ser.MapTypeId;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ServiceDesc;

/**
 * A context for a specific WEBService descriptor.
 */
public class WSDescriptorContext {
    
    // context from descriptor
    private String wsdlName;
    private String serviceName;
    private String interfaceName;
    private String bindingImplName;        // name of the generated endpoint
    private String cppNamespace;
    
    private ServiceDesc serviceDesc;
    
    // based on descritor information
    private HashMap mapTypes        = new HashMap();      // MapTypeId -> AWSIDefMapSerializerFactory
    private HashMap mapTypeNames    = new HashMap();      // QName -> AWSIDefMapSerializerFactory
    
    // format : java class name -> field name -> BaseFieldDescriptor
    private Map<String, Map<String,BaseFieldDescriptor>> fieldDescriptors 
    = new HashMap<String, Map<String,BaseFieldDescriptor>>();
    
    
    
    // context that changes while generating
    private OperationDesc   currentWrappedOperationDesc;
    
    
    private WSGenerationParamDescriptor generationParamDescriptor = null;
    
    private boolean      serverSideSimulation = false;      
    
    public void setWsdlName(String wsdlName) {
        this.wsdlName = wsdlName;
    }
    
    
    public void setBindingImplName(String bindingImplName) {
        this.bindingImplName = bindingImplName;
    }



    public void setCppNamespace(String cppNamespace) {
        this.cppNamespace = cppNamespace;
    }



    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }
    
    public void setServiceDesc(ServiceDesc serviceDesc) {
        this.serviceDesc = serviceDesc;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
    
    /**
     * Set while generating, and changes from one wrapped operation to the next.
     */
    public void setCurrentWrappedOperationDesc(OperationDesc currentWrappedOperationDesc) {
        this.currentWrappedOperationDesc = currentWrappedOperationDesc;
    }    
    
    
    public String getWsdlName() {
        return wsdlName;
    }
    
    
    public String getBindingImplName() {
        return bindingImplName;
    }



    public String getCppNamespace() {
        return cppNamespace;
    }



    public String getInterfaceName() {
        return interfaceName;
    }
    
    public ServiceDesc getServiceDesc() {
        return serviceDesc;
    }
    
    public String getServiceName() {
        return serviceName;
    }
    
    
    public OperationDesc getCurrentWrappedOperationDesc() {
        return currentWrappedOperationDesc;
    }
    

    /**
     * Look for AWSIDefMapSerializerFactory based on key and value class.
     * Create a new one if not found.
     * @param keyType
     * @param valueType
     * @param xmlType If supplied, look for specific type. Do not auto-rename
     * it.
     * @return the AWSIDefMapSerializerFactory
     */
    public AWSIDefMapSerializerFactory getDefMapSerializer(Class keyType,
                                                           Class   valueType,
                                                           QName   xmlType)
    {
        // The key/value pair is built even when xmlType is given, because any newly created
        // factory is also indexed under it.
        MapTypeId mapTypeId = new MapTypeId(keyType, valueType);
        AWSIDefMapSerializerFactory res = null;

        // An explicit xmlType is looked up only by name, so one key/value pair can end up with
        // several factories under different names.
        if (xmlType != null) {
            res = (AWSIDefMapSerializerFactory) mapTypeNames.get(xmlType);
        } else {
            res = (AWSIDefMapSerializerFactory) mapTypes.get(mapTypeId);
        }
        // On creation the factory is indexed under both maps. If the pair already had a factory,
        // mapTypes now points to the newest one, while the older name still resolves through
        // mapTypeNames.
        if (res == null) {
            if (xmlType == null) {
                // generate unique type name
                xmlType = getDefMapXmlType();
            }
            res = new AWSIDefMapSerializerFactory(xmlType, keyType, valueType);
            mapTypeNames.put(xmlType, res);
            mapTypes.put(mapTypeId, res);
            // Registration happens only when a factory is created, so each name is registered once
            // per context.
            AWSIDefMapSerializer.registerDefMap(xmlType);
        }
        return res;
    }
    
    public AWSIDefMapSerializerFactory getDefMapSerializer(QName xmlType) {
        return (AWSIDefMapSerializerFactory) mapTypeNames.get(xmlType);
    }
    
    /**
     * Built from a HashMap, so the order of the names is not fixed.
     */
    public QName[] getDefMapQNames() {
        Set keys = mapTypeNames.keySet();
        QName[] res = new QName[keys.size()];
        keys.toArray(res);
        return res;
    }
    
    
    public WSGenerationParamDescriptor getGenerationParamDescriptor() {
        return generationParamDescriptor;
    }

    public void setGenerationParamDescriptor(WSGenerationParamDescriptor generationParamDescriptor) {
        this.generationParamDescriptor = generationParamDescriptor;
    }

    public boolean isServerSideSimulation() {
        return serverSideSimulation;
    }

    public void setServerSideSimulation(boolean serverSideSimulation) {
        this.serverSideSimulation = serverSideSimulation;
    }


    /**
     * Builds a name not yet used in this context. For example, with service "Svc" the first name
     * is the map local part plus "Svc", then the same plus "Svc1", "Svc2" and so on. A null
     * service name adds no suffix. Uniqueness is checked only against names already held in this
     * context.
     */
    private QName getDefMapXmlType() {
        String suffix = serviceName;
        if (suffix == null) {
            suffix = "";
        }
        String ns = AWSIDefMapSerializer.QNAME_MAP.getNamespaceURI();
        String baseName = AWSIDefMapSerializer.QNAME_MAP.getLocalPart() + suffix;
        QName res = new QName(ns, baseName);
        int x = 0;
        while (mapTypeNames.get(res) != null) {
            res = new QName(ns, baseName + (++x));
        }
        return res;
    }
    
    
    
    
    



    /**
     * Register the fact that this class with this field contains a place-holder
     * with mapping info (based on the field description).
     * @param javaType full class name.
     * @param fieldDescriptor the field descriptor with place-holder information.
     */
    public void registerFieldDescriptor(String javaType, 
                                        BaseFieldDescriptor fieldDescriptor) 
    {
        // Descriptors are grouped per class name, and the group is created on first use.
        Map<String,BaseFieldDescriptor> typeFieldDescriptors = fieldDescriptors.get(javaType);
        if (typeFieldDescriptors == null) {
            typeFieldDescriptors = new HashMap<String,BaseFieldDescriptor>();
            fieldDescriptors.put(javaType, typeFieldDescriptors);
        }
        
        String fieldName = fieldDescriptor.getFieldName();
        // A second descriptor for the same field name replaces the first.
        typeFieldDescriptors.put(fieldName, fieldDescriptor);
    }

    /**
     * Register the fact that this class with this field contains a place-holder
     * with mapping info (based on the field description).
     * @param javaType class.
     * @param fieldDescriptor the field descriptor with place-holder information.
     */
    public void registerFieldDescriptor(Class javaType, 
                                        BaseFieldDescriptor fieldDescriptor) 
    {
        // Keyed by Class.getName(), so nested classes must be given as "Outer$Inner" when the
        // String overloads are used.
        registerFieldDescriptor(javaType.getName(), fieldDescriptor);
    }  
    
    
    /**
     * Get a single fieldDescriptor for java class and field name.
     * @param javaType full class name.
     * @param fieldName 
     * @return BaseFieldDescriptor or null if doesnt exists.
     */
    public BaseFieldDescriptor getFieldDescriptor(String javaType, String fieldName) {
        Map<String,BaseFieldDescriptor> typeFieldDescriptors = fieldDescriptors.get(javaType);
        if (typeFieldDescriptors == null) {
            return null;
        }
        return typeFieldDescriptors.get(fieldName); 
    }

    /**
     * Get a single fieldDescriptor for java class and field name.
     * @param javaType class.
     * @param fieldName 
     * @return BaseFieldDescriptor or null if doesnt exists.
     */
    public BaseFieldDescriptor getFieldDescriptor(Class javaType, String fieldName) {
        return getFieldDescriptor(javaType.getName(), fieldName);
    }
    
    

    /**
     * Get a all fieldDescriptors for java class.
     * @param javaType full class name.
     * @return array of BaseFieldDescriptor or null if doesnt exists.
     */
    public BaseFieldDescriptor[] getFieldDescriptors(String javaType) {
        // Returns null, not an empty array, both for an unknown class and for a class with no
        // fields. The array order follows the HashMap and is not fixed.
        Map<String,BaseFieldDescriptor> typeFieldDescriptors = fieldDescriptors.get(javaType);
        if (typeFieldDescriptors == null) {
            return null;
        }
        Collection<BaseFieldDescriptor> col = typeFieldDescriptors.values();
        if (col == null) {
            return null;
        }
        int sz = col.size();
        if (sz == 0) {
            return null;
        }
        BaseFieldDescriptor[] res = new BaseFieldDescriptor[sz];
        col.toArray(res);
        return res;
    }

    /**
     * Get a all fieldDescriptors for java class.
     * @param javaType class.
     * @return array of BaseFieldDescriptor or null if doesnt exists.
     */
    public BaseFieldDescriptor[] getFieldDescriptors(Class javaType) {
        return getFieldDescriptors(javaType.getName());
    }
    
    
    /**
     * Emitters in use for the current generation pass; they are replaced as generation moves on.
     */
    private WSDLEmitter                   currentWsdlEmitter;
    private AWSIEmitter             currentJavaEmitter;
    

    public WSDLEmitter getCurrentWsdlEmitter() {
        return currentWsdlEmitter;
    }

    public void setCurrentWsdlEmitter(WSDLEmitter currentWsdlEmitter) {
        this.currentWsdlEmitter = currentWsdlEmitter;
    }

    public AWSIEmitter getCurrentJavaEmitter() {
        return currentJavaEmitter;
    }

    public void setCurrentJavaEmitter(AWSIEmitter currentJavaEmitter) {
        this.currentJavaEmitter = currentJavaEmitter;
    }

    
}
