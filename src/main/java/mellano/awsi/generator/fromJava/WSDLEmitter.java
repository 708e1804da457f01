package mellano.awsi.generator.fromJava;

import mellano.awsi.AWSIVersion;
import mellano.awsi.generator.AWSIServiceDesc;
import mellano.awsi.generator.AWSITypeMapping;
import mellano.awsi.generator.ArrayImplTypeDescriptor;
import mellano.awsi.generator.BaseImplTypeDescriptor;
import mellano.awsi.generator.ClassMapDescriptor;
import mellano.awsi.generator.CollectionImplTypeDescriptor;
import mellano.awsi.generator.ExceptionDescriptor;
import mellano.awsi.generator.ImplTypeDescriptor;
import mellano.awsi.generator.MapImplTypeDescriptor;
import mellano.awsi.generator.OperationDescriptor;
import mellano.awsi.generator.ParameterDescriptor;
import mellano.awsi.generator.WSBuilder;
import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.generator.WSDescriptorContext;
import mellano.awsi.generator.fromJava.apidocs.DocumentationProvider;
import mellano.awsi.generator.fromJava.apidocs.DocumentationProviderFactory;
import mellano.awsi.generator.toJava.NamesHelper;
import mellano.awsi.ser.AWSIBeanSerializerFactory;
import mellano.awsi.ser.AWSIDefMapSerializerFactory;
import mellano.awsi.ser.AWSIExceptionSerializerFactory;
import mellano.awsi.util.StringUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.OperationType;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.encoding.SerializerFactory;

import org.apache.axis.AxisFault;
import org.apache.axis.Version;
import org.apache.axis.constants.Use;
import org.apache.axis.description.FaultDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.wsdl.fromJava.Emitter;
import org.apache.axis.wsdl.fromJava.Namespaces;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The <CODE>WSDLEmitter</CODE> class is derived from
 * <CODE>org.apache.axis.wsdl.fromJava.Emitter</CODE> and drives the WSDL generation by a WS descriptor:
 * <UL>
 * <LI>
 * Style, use, service name, hidden and extra classes and allowed methods are taken from the descriptor.
 * <LI>
 * Headers, exceptions, implementation types and invocation styles are applied to the generated messages.
 * <LI>
 * API documentation is added to the port type and operations.
 * </UL>
 */
public class WSDLEmitter extends Emitter {

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Attributes
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The WSDL descriptor.
     */
    private WSDescriptor descriptor;

    /**
     * Type mapping.
     */
    private AWSITypeMapping awsiTypeMapping;

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public WSDLEmitter(final WSDescriptor descriptor) {
        // A null descriptor leaves the emitter unconfigured until setDescriptor is called.
        if (descriptor != null) {
            this.setDescriptor(descriptor);
        }
    }

    public WSDLEmitter() throws ClassNotFoundException {
        this(null);
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Emitter methods
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @see org.apache.axis.wsdl.fromJava.Emitter#init(int)
     */
    protected void init(final int mode) {
        super.init(mode);
        final ServiceDesc serviceDesc = this.getServiceDesc();
        // The base service description exists only after super.init, so it is wrapped here, after
        // that call.
        this.setServiceDesc(new AWSIServiceDesc(serviceDesc, this.descriptor));
    }

    public String getWSDLName() {
        final String uri = this.descriptor.getUri();
        String wsdlName = WSDLEmitter.uri2wsdl(uri);
        // When the URI yields no file name, the name comes from the target class.
        if (wsdlName == null) {
            final Class target = this.descriptor.getTarget();
            wsdlName = WSDLEmitter.class2wsdl(target.getName());
        }
        return wsdlName;
    }

    /**
     * Sets Descriptor.
     * 
     * @param descriptor
     *            The WS descriptor for generation.
     */
    public void setDescriptor(final WSDescriptor descriptor) {
        this.descriptor = descriptor;
        if (descriptor != null) {
            try {
                final Class target = descriptor.getTarget();
                final Class impl = descriptor.getImpl();
                final String uri = descriptor.getUri();
                // When the AWSI mapping is installed as default, it also replaces standardTypes.
                // createTypes then filters registered classes against this mapping.
                this.awsiTypeMapping = AWSITypeMapping.getInstance(descriptor); // get/create a new instance
                if (AWSITypeMapping.isInstalledAsDefault()) {
                    this.standardTypes = this.awsiTypeMapping;
                }

                this.setTypeMapping(this.awsiTypeMapping);
                this.registerExceptions(this.awsiTypeMapping);
                this.setLocationUrl(uri);
                this.setCls(target);
                if (impl != null) {
                    this.setImplCls(impl);
                }

                this.setNamespaceMap(descriptor.getNamespaceMapsH());

                // Get the interface namespace
                final String infNS = this.getInfNS((Namespaces) this.getNamespaceMap());
                this.setIntfNamespace(infNS);

                this.setStyle(descriptor.getStyle());
                this.setUse(descriptor.getUse());
                this.setServiceElementName(descriptor.getServiceName());

                // We want to hide the methods inherited from these classes
                final String[] hiddenClasses = descriptor.getHiddenClasses();
                // Stop classes are passed as one space-separated string and only when at least one
                // is configured.
                if (hiddenClasses != null && hiddenClasses.length > 0) {
                    this.setStopClasses(StringUtils.array2string(hiddenClasses, ' '));
                }

                final ClassMapDescriptor header = descriptor.getHeader();
                Class headerClass = null;
                if (header != null) {
                    headerClass = header.getCls();
                }
                // The header class is added to the extra classes before they are read just below,
                // so its schema type is emitted even if no method signature refers to it.
                if (headerClass != null) {
                    descriptor.addExtraClass(headerClass.getName());
                }
                final String[] ec = descriptor.getExtraClasses();
                this.setExtraClasses(StringUtils.array2string(ec, ' '));

                final OperationDescriptor[] allowedMethods = descriptor.getOperations();
                final Vector v = new Vector();
                // Operations are allowed by their Java method names.
                for (int i = 0; i < allowedMethods.length; i++) {
                    v.addElement(allowedMethods[i].getJavaName());
                }
                this.setAllowedMethods(v);
            } catch (final ClassNotFoundException ex) {
                System.err.println("Warning: failed to set descriptor to WSDLEmitter.");
                ex.printStackTrace();
                throw new IllegalStateException("Failed to set descriptor to WSDLEmitter: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Gets Descriptor.
     * 
     * @return The WSDescriptor previously set by <CODE>setDescriptor()</CODE> method.
     */
    public WSDescriptor getDescriptor() {
        return this.descriptor;
    }

    /**
     * Registers exceptions provided by the WS descriptor.
     * 
     * @param awsiTypeMapping
     *            - the type mapping for the WSDL to be used.
     * @throws ClassNotFoundException
     *             if any referenced class is not found in the class-path
     */
    protected void registerExceptions(final TypeMapping awsiTypeMapping) throws ClassNotFoundException {

        final ExceptionDescriptor ed = this.descriptor.getException();
        if (ed == null) {
            return;
        }

        final Class exception = ed.getCls();
        final Class rootException = ed.getRootExceptionCls();
        if (exception == null && rootException == null) {
            return;
        }

        // A root exception takes precedence. Only it is registered, and the per-method exceptions
        // below are skipped.
        if (rootException != null) {
            final String uri = ed.getExplicitNS();
            // An explicit namespace is parsed with QName.valueOf, so it may be given as
            // "{uri}local". Plain text without braces becomes a local part with no namespace.
            // Otherwise the name already mapped for the class is used.
            final QName qname = uri != null ? QName.valueOf(uri) : awsiTypeMapping.getTypeQName(rootException);
            SerializerFactory sf = awsiTypeMapping.getSerializer(rootException);
            final Class sfClazz = sf != null ? sf.getClass() : null;
            // The factory is recreated only when its class is exactly one of these two, so it is
            // bound to this QName and descriptor. Any other factory is registered as found. With
            // no factory, nothing is registered.
            if (AWSIExceptionSerializerFactory.class.equals(sfClazz)) {
                sf = new AWSIExceptionSerializerFactory(rootException, qname, this.descriptor);
            } else if (AWSIBeanSerializerFactory.class.equals(sfClazz)) {
                sf = new AWSIBeanSerializerFactory(rootException, qname, this.descriptor);
            }
            if (sf != null) {
                awsiTypeMapping.register(rootException, qname, sf, null);
            }
            return;
        }

        final String namespace = ed.getNamespace();
        final String ename = StringUtils.getShortClassName(exception.getName());

        final HashMap exs = new HashMap();
        final Class target = this.descriptor.getTarget();

        final Method[] methods = target.getMethods();
        for (int i = 0; i < methods.length; i++) {
            final Method method = methods[i];
            final String methodName = method.getName();
            // Exceptions are collected only from methods the descriptor exposes as operations.
            if (this.descriptor.getOperationJava(methodName) == null) {
                // not an exposed operation
                continue;
            }

            final Class[] exceptions = method.getExceptionTypes();
            for (int j = 0; j < exceptions.length; j++) {
                final Class cls = exceptions[j];
                // Skip already registered, runtime and remote exceptions
                if (exs.get(cls) != null || RuntimeException.class.isAssignableFrom(cls)
                        || RemoteException.class.isAssignableFrom(cls)) {
                    continue;
                }

                // Every declared exception class is registered under one QName, the configured
                // namespace plus the short name of the descriptor's exception class. For example,
                // class a.b.MyFault gives local part "MyFault". The serializer factory used is the
                // one for that descriptor class.
                final QName qname = new QName(namespace, ename);
                SerializerFactory sf = awsiTypeMapping.getSerializer(exception);
                final Class sfClazz = sf != null ? sf.getClass() : null;
                if (AWSIExceptionSerializerFactory.class.equals(sfClazz)) {
                    sf = new AWSIExceptionSerializerFactory(exception, qname, this.descriptor);
                } else if (AWSIBeanSerializerFactory.class.equals(sfClazz)) {
                    sf = new AWSIBeanSerializerFactory(exception, qname, this.descriptor);
                }
                if (sf != null) { // if the exception is not a bean it may be null
                    awsiTypeMapping.register(cls, qname, sf, null); // registered per declared exception class
                    // Remembering each registered class avoids registering it again when several
                    // operations declare it.
                    exs.put(cls, cls);
                }
            }
        }

    }

    /**
     * @see org.apache.axis.wsdl.fromJava.Emitter#writeBindingOperation(javax.wsdl.Definition, javax.wsdl.Binding,
     *      javax.wsdl.Operation, org.apache.axis.description.OperationDesc)
     */
    protected BindingOperation writeBindingOperation(final Definition def, final Binding binding,
            final Operation oper, final OperationDesc desc) {
        // The exchange pattern is set before both the binding and the messages are written, so
        // each sees a one-way operation.
        this.setInvocationStyle(oper, desc);
        return super.writeBindingOperation(def, binding, oper, desc);
    }

    /**
     * @see org.apache.axis.wsdl.fromJava.Emitter#writeMessages(javax.wsdl.Definition, javax.wsdl.Operation,
     *      org.apache.axis.description.OperationDesc, javax.wsdl.BindingOperation)
     */
    protected void writeMessages(final Definition def, final Operation oper, final OperationDesc desc,
            final BindingOperation bindingOper) throws WSDLException, AxisFault {
        this.setInvocationStyle(oper, desc);
        super.writeMessages(def, oper, desc, bindingOper);
    }

    /**
     * @see org.apache.axis.wsdl.fromJava.Emitter#writeRequestMessage(javax.wsdl.Definition,
     *      org.apache.axis.description.OperationDesc, javax.wsdl.BindingOperation)
     */
    protected Message writeRequestMessage(final Definition def, final OperationDesc oper, final BindingOperation bindop)
            throws WSDLException, AxisFault {
        ParameterDesc header = null;
        final QName headerQName = new QName(def.getTargetNamespace(), WSBuilder.HEADER_FIELD);

        if (this.descriptor != null) {
            // Parameter types are replaced before the base class writes the parts, so the message
            // uses the implementation types from the descriptor.
            this.mapParameterTypes(oper);
            final ClassMapDescriptor hd = this.descriptor.getHeader();
            if (hd != null) {
                final Class cls = hd.getCls();
                if (cls != null) {
                    final OperationDescriptor opdesc = this.descriptor.getOperationWS(oper.getName());
                    // invocation style 1 is request-response
                    final byte mode = opdesc != null && opdesc.getInvocationStyle() != 1 ? (byte) (ParameterDesc.IN | ParameterDesc.OUT)
                            : ParameterDesc.IN;

                    // create the header for generation
                    header = new ParameterDesc(headerQName, // QName
                            mode,
                            NamesHelper.getHeaderXmlType(hd.getNamespace(), cls), // typeQName
                            cls, // javaType
                            false, false); // inHeader, outHeader
                    // The header is added to the same OperationDesc the response phase reads
                    // later. There writeResponseMessage finds it by the same QName and upgrades it
                    // to IN|OUT instead of adding a second header.
                    oper.addParameter(header);
                }
            }
        }

        // create request message
        final Message res = super.writeRequestMessage(def, oper, bindop);

        // For literal use, explicitly set the element name of the header part
        if (this.getUse() == Use.LITERAL && header != null) {
            final Map parts = res.getParts();
            for (final Iterator iter = parts.values().iterator(); iter.hasNext();) {
                final Part part = (Part) iter.next();
                // This is the default header class name (Header)
                if (WSBuilder.HEADER_FIELD.equals(part.getName())) {
                    part.setElementName(headerQName);
                }
            }
        }
        return res;
    }

    /**
     * Overridden to modify the fault's part name per the exception descriptor.
     * 
     * @see org.apache.axis.wsdl.fromJava.Emitter#writeFaultMessage(javax.wsdl.Definition,
     *      org.apache.axis.description.FaultDesc)
     */
    protected Message writeFaultMessage(final Definition def, final FaultDesc exception) throws WSDLException,
            AxisFault {
        String faultPartName = null; // if 'null' the default name will be used

        if (this.descriptor != null) {
            final ExceptionDescriptor exDesc = this.descriptor.getException();
            if (exDesc != null) {
                faultPartName = exDesc.getFaultPartName();
            }
            if (faultPartName != null) {
                faultPartName = faultPartName.trim();
            }
            // A blank or whitespace-only fault part name counts as unset, so the base class's
            // default name is kept.
            if ("".equals(faultPartName)) {
                faultPartName = null;
            }

            if (faultPartName != null) {
                // Every parameter of the fault is renamed to the configured part name.
                final ArrayList params = exception.getParameters();
                for (int i = 0; i < params.size(); i++) {
                    final ParameterDesc parameter = (ParameterDesc) params.get(i);
                    parameter.setName(faultPartName);
                }
            }
        }
        return super.writeFaultMessage(def, exception);
    }

    /**
     * @see org.apache.axis.wsdl.fromJava.Emitter#writeResponseMessage(javax.wsdl.Definition,
     *      org.apache.axis.description.OperationDesc, javax.wsdl.BindingOperation)
     */
    protected Message writeResponseMessage(final Definition def, final OperationDesc oper, final BindingOperation bindop)
            throws WSDLException, AxisFault {
        ParameterDesc header = null;
        final QName headerQName = new QName(def.getTargetNamespace(), WSBuilder.HEADER_FIELD);

        if (this.descriptor != null) {
            this.mapReturnType(oper);
            final ClassMapDescriptor hd = this.descriptor.getHeader();
            if (hd != null) {
                final Class cls = hd.getCls();
                if (cls != null) {
                    final OperationDescriptor opdesc = this.descriptor.getOperationWS(oper.getName());
                    // invocation style 1 is request-response
                    if (opdesc != null
                            && opdesc.getInvocationStyle() != 1) {
                        final QName hqname = new QName(def.getTargetNamespace(), WSBuilder.HEADER_FIELD);
                        // This lookup finds the header the request phase added. It returns null
                        // only when that phase added none, for example when the request was
                        // written without a descriptor.
                        header = oper.getParamByQName(hqname);

                        // When no request header exists, an OUT-only header is created so the
                        // response still carries it.
                        if (header == null) {
                            // create a new header
                            header = new ParameterDesc(headerQName, ParameterDesc.OUT,
                                    NamesHelper.getHeaderXmlType(hd.getNamespace(), cls), // typeQName
                                    cls, // javaType
                                    false, false); // inHeader, outHeader
                            oper.addParameter(header);
                        } else {
                            header.setMode((byte) (ParameterDesc.IN | ParameterDesc.OUT));
                        }
                    }
                }
            }
        }

        final Message res = super.writeResponseMessage(def, oper, bindop);

        // For literal use, explicitly set the element name of the header part
        if (this.getUse() == Use.LITERAL && header != null) {
            final Map parts = res.getParts();
            for (final Iterator iter = parts.values().iterator(); iter.hasNext();) {
                final Part part = (Part) iter.next();
                // This is the default header class name (Header)
                if (WSBuilder.HEADER_FIELD.equals(part.getName())) {
                    part.setElementName(headerQName);
                }
            }
        }

        return res;
    }

    /**
     * Maps the parameter classes (implementations) to Java types and corresponding types QNames. This info comes from
     * the corresponding implTypeDescriptor property.
     * 
     * @param desc
     *            the operation descriptor to handle input parameters from.
     */
    protected void mapParameterTypes(final OperationDesc desc) {
        final OperationDescriptor opd = this.descriptor.getOperationWS(desc.getName());
        if (opd == null) {
            return;
        }

        final ArrayList inParams = desc.getAllInParams();
        for (int i = 0, sz = inParams.size(); i < sz; i++) {
            final ParameterDesc pd = (ParameterDesc) inParams.get(i);
            // ParameterDesc order is zero-based, while descriptor parameters are numbered from 1
            // with 0 reserved for the return value. The first argument (order 0) therefore reads
            // opd.getParameter(1).
            final int sn = pd.getOrder() + 1; // to adjust parameter number:
            // 0 is the return type
            final ParameterDescriptor inParam = opd.getParameter(sn);
            if (inParam != null) {
                final BaseImplTypeDescriptor bitd = inParam.getImplTypeDescriptor();

                if (bitd instanceof ImplTypeDescriptor) {
                    final ImplTypeDescriptor itd = (ImplTypeDescriptor) bitd;
                    final Class implType = itd.getImplType();
                    if (implType != null) {
                        pd.setJavaType(implType);
                        pd.setTypeQName(this.types.getTypeQName(implType));
                    }
                } else if (bitd instanceof CollectionImplTypeDescriptor) {
                    final CollectionImplTypeDescriptor citd = (CollectionImplTypeDescriptor) bitd;
                    final Class targetCls = pd.getJavaType();
                    // Only parameters declared as some Collection are remapped. Any other declared
                    // type is left unchanged even though a collection descriptor is present.
                    if (Collection.class.isAssignableFrom(targetCls)) {
                        final Class elementImplType = citd.getElementImplType();
                        // Construct array type from the element one
                        try {
                            // This builds a JVM array class name. An element type java.lang.String
                            // gives "[Ljava.lang.String;", which is String[]. A declared
                            // Collection parameter is thus published as an array of the element
                            // implementation type. If the name cannot be resolved, the parameter
                            // keeps its declared type.
                            final Class type = ClassUtils.forName("[L" + elementImplType.getName() + ';');
                            pd.setJavaType(type);
                            pd.setTypeQName(this.types.getTypeQName(type));
                        } catch (final ClassNotFoundException ex) {
                            // should not occur
                        }
                    }
                } else if (bitd instanceof ArrayImplTypeDescriptor) {
                    final ArrayImplTypeDescriptor aitd = (ArrayImplTypeDescriptor) bitd;
                    final Class targetCls = pd.getJavaType();
                    // The array descriptor applies only when the declared parameter type is
                    // already an array. The element type is then replaced by the configured
                    // implementation.
                    if (targetCls.isArray()) {
                        // Construct array type from the element one
                        final Class elementImplType = aitd.getElementImplType();
                        try {
                            final Class type = ClassUtils.forName("[L" + elementImplType.getName() + ';');
                            pd.setJavaType(type);
                            pd.setTypeQName(this.types.getTypeQName(type));
                        } catch (final ClassNotFoundException ex) {
                            // should not occur
                        }
                    }
                } else if (bitd instanceof MapImplTypeDescriptor) {
                    final MapImplTypeDescriptor mitd = (MapImplTypeDescriptor) bitd;
                    if (this.descriptor != null) {
                        final WSDescriptorContext dctx = this.descriptor.getEmitterContext();
                        if (dctx != null) {
                            final Class keyCls = mitd.getKeyImplType();
                            final Class valCls = mitd.getValueImplType();
                            final QName xmlType = mitd.getXmlType();
                            // The context supplies a map serializer factory for this key/value
                            // pair and the requested XML type. The type it reports becomes the
                            // parameter's schema type.
                            final AWSIDefMapSerializerFactory serf = dctx.getDefMapSerializer(keyCls, valCls, xmlType);
                            final QName wsType = serf.getXmlType(); // will be the same. or exactly the requested one
                            pd.setTypeQName(wsType);
                            // When no XML type was configured, the generated one is stored back on
                            // the descriptor. Later parameters and return values with this
                            // descriptor then reuse the same QName.
                            if (xmlType == null) {
                                mitd.setXmlType(wsType);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the return type's class (implementation) to Java type and corresponding types QName. This info comes from
     * the corresponding implTypeDescriptor property.
     * 
     * @param desc
     *            the operation descriptor to handle the return type.
     */
    protected void mapReturnType(final OperationDesc desc) {
        final OperationDescriptor opd = this.descriptor.getOperationWS(desc.getName());
        if (opd == null) {
            return;
        }

        final ParameterDescriptor returnParam = opd.getParameter(0);
        if (returnParam != null) {
            final BaseImplTypeDescriptor bitd = returnParam.getImplTypeDescriptor();
            if (bitd instanceof ImplTypeDescriptor) {
                final ImplTypeDescriptor itd = (ImplTypeDescriptor) bitd;
                final Class implType = itd.getImplType();
                if (implType != null) {
                    desc.setReturnClass(implType);
                    desc.setReturnType(this.types.getTypeQName(implType));
                }
            } else if (bitd instanceof CollectionImplTypeDescriptor) {
                final CollectionImplTypeDescriptor citd = (CollectionImplTypeDescriptor) bitd;
                final Class targetCls = desc.getReturnClass();
                // As with parameters, a Collection return type becomes an array of the element
                // implementation type. Any other return class is left as is.
                if (Collection.class.isAssignableFrom(targetCls)) {
                    final Class elementImplType = citd.getElementImplType();
                    // Construct array type from the element one
                    try {
                        final Class type = ClassUtils.forName("[L" + elementImplType.getName() + ';');
                        desc.setReturnClass(type);
                        desc.setReturnType(this.types.getTypeQName(type));
                    } catch (final ClassNotFoundException ex) {
                        // should not occur
                    }
                }
            } else if (bitd instanceof ArrayImplTypeDescriptor) {
                final ArrayImplTypeDescriptor aitd = (ArrayImplTypeDescriptor) bitd;
                final Class targetCls = desc.getReturnClass();
                if (targetCls.isArray()) {
                    // Construct array type from the element one
                    final Class elementImplType = aitd.getElementImplType();
                    try {
                        final Class type = ClassUtils.forName("[L" + elementImplType.getName() + ';');
                        desc.setReturnClass(type);
                        desc.setReturnType(this.types.getTypeQName(type));
                    } catch (final ClassNotFoundException ex) {
                        // should not occur
                    }
                }
            } else if (bitd instanceof MapImplTypeDescriptor) {
                final MapImplTypeDescriptor mitd = (MapImplTypeDescriptor) bitd;
                if (this.descriptor != null) {
                    final WSDescriptorContext dctx = this.descriptor.getEmitterContext();
                    if (dctx != null) {
                        final Class keyCls = mitd.getKeyImplType();
                        final Class valCls = mitd.getValueImplType();
                        final QName xmlType = mitd.getXmlType();
                        final AWSIDefMapSerializerFactory serf = dctx.getDefMapSerializer(keyCls, valCls, xmlType);
                        // The return type's QName comes from the serializer factory. A missing XML
                        // type is cached back on the descriptor, as for parameters.
                        final QName wsType = serf.getXmlType(); // will be the same, or exactly the requested one
                        desc.setReturnType(wsType);
                        if (xmlType == null) {
                            mitd.setXmlType(wsType);
                        }
                    }
                }
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Service
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns appropriate interface namespace for WS. At least one of the following will be used:
     * <UL>
     * <LI>
     * Explicitly defined in the XML interface namespace
     * <LI>
     * Registered for the implementation package (through ns-map property)
     * <LI>
     * The new namespace for implementation package
     * </UL>
     */
    private String getInfNS(final Namespaces namespaces) {

        // The interface namespace is chosen in this order: a non-blank explicit value from the
        // descriptor, the namespace mapped to the Java package, and finally a newly created one.
        if (this.descriptor != null && this.descriptor.getInterfaceTargetNS() != null
                && !"".equals(this.descriptor.getInterfaceTargetNS().trim())) {
            return this.descriptor.getInterfaceTargetNS().trim();
        }
        final String pkg = this.descriptor.getJavaPackage();
        String intfNS = null;
        if (pkg != null) {
            intfNS = (String) namespaces.get(pkg);
        }
        if (intfNS == null) {
            intfNS = namespaces.getCreate((pkg == null) ? null : pkg);
            // Prefix the last path segment of the namespace with "ws."
            final int x = intfNS.lastIndexOf('/') + 1;
            if (x > 0) {
                intfNS = intfNS.substring(0, x) + "ws." + intfNS.substring(x);
            } else {
                intfNS = "ws." + intfNS;
            }
        }
        return intfNS;
    }

    /**
     * Gets the WSDL filename from URI.
     * 
     * @param uri
     *            The URI
     * @return The corresponding WSDL fiename, or <CODE>null</CODE> if URI is invalid.
     */
    private static String uri2wsdl(final String uri) {
        String s = null;
        // A backslash is used only when there is no '/'. For example, "svc/Orders" gives
        // "Orders.wsdl". A URI with neither separator gives null, and the caller then falls back
        // to the class name.
        int x = uri.lastIndexOf('/');
        if (x < 0) {
            x = uri.lastIndexOf('\\');
        }
        if (x >= 0 && x < uri.length() - 1) {
            s = uri.substring(x + 1) + ".wsdl";
        }
        if (s == null || s.length() == 0) {
            s = null;
        }
        return s;
    }

    /**
     * Creates the WSDL filename from WS class name.
     * 
     * @param clsName
     *            The target class name.
     * @return The WSDL filename.
     */
    private static String class2wsdl(final String clsName) {
        String s = null;
        // The package is dropped, so "a.b.Svc" gives "Svc.wsdl", and a name without dots is used
        // whole.
        final int x = clsName.lastIndexOf('.');
        if (x < 0) {
            s = clsName;
        } else {
            s = clsName.substring(x + 1);
        }
        s = s + ".wsdl";
        return s;
    }

    /**
     * Adds the API documentation of the target class to the port type.
     * 
     * @see org.apache.axis.wsdl.fromJava.Emitter#writePortType
     */
    protected void writePortType(final Definition def, final Binding binding) throws WSDLException, AxisFault {
        super.writePortType(def, binding);

        try {
            final DocumentationProvider docProvider = DocumentationProviderFactory.getInstance(this.descriptor);
            final Class clazz = this.getCls();
            String doc = docProvider.getDocumentation(clazz);
            if (doc != null) {
                doc = doc.trim();
                // Documentation is trimmed and then given one trailing platform line separator.
                doc = doc + System.getProperty("line.separator");
                final Element docel = this.createDocumentationElement(doc);
                final PortType port = binding.getPortType();
                port.setDocumentationElement(docel);
            }
        } catch (final Throwable th) {
            System.err.println("Failed to add API documentation: ");
            th.printStackTrace();
        }
    }

    /**
     * Adds the API documentation of the operation's method to the operation.
     * 
     * @see org.apache.axis.wsdl.fromJava.Emitter#writeOperation
     */
    protected BindingOperation writeOperation(final Definition def, final Binding binding, final OperationDesc desc) {
        try {
            final DocumentationProvider docProvider = DocumentationProviderFactory.getInstance(this.descriptor);
            final Class clazz = this.getCls();
            final Method method = desc.getMethod();
            String doc = docProvider.getDocumentation(method, clazz);
            if (doc != null) {
                doc = doc.trim();
                doc = doc + System.getProperty("line.separator");
                // Documentation is set on the OperationDesc before the base call so the base class
                // can emit it with the operation.
                desc.setDocumentation(doc);
            }
        } catch (final Throwable th) {
            System.err.println("Failed to add API documentation: ");
            th.printStackTrace();
        }
        return super.writeOperation(def, binding, desc);
    }

    /**
     * Creates the AWSI types for the definition, using the descriptor and the namespace map.
     */
    protected Types createTypes(final Definition def) throws IOException, WSDLException, SAXException,
            ParserConfigurationException {
        final TypeMapping tm = this.getTypeMapping();
        final Namespaces namespaces = (Namespaces) this.getNamespaceMap();
        final String intfNS = this.getIntfNamespace();
        final List stopClasses = this.getStopClasses();
        final ServiceDesc serviceDesc = this.getServiceDesc();

        final AWSITypes types = new AWSITypes(this.descriptor, def, tm, this.getDefaultTypeMapping(), namespaces,
                intfNS, stopClasses, serviceDesc);

        // Load any input wsdl (which may optionally include schema)
        final String inputWSDL = this.getInputWSDL();
        if (inputWSDL != null) {
            types.loadInputTypes(inputWSDL);
        }

        // Load any input schema, which may list several files separated by commas or spaces
        final String inputSchema = this.getInputSchema();
        if (inputSchema != null) {
            // Both commas and spaces separate file names, so "a.xsd, b.xsd" loads two schemas.
            final StringTokenizer tokenizer = new StringTokenizer(inputSchema, ", ");
            while (tokenizer.hasMoreTokens()) {
                final String token = tokenizer.nextToken();
                types.loadInputSchema(token);
            }
        }

        // If the type mapping registry is non-null, go through it
        // and create Types for each element
        if (tm != null) {
            final Class[] mappedTypes = tm.getAllClasses();
            for (int i = 0; i < mappedTypes.length; i++) {
                final Class mappedType = mappedTypes[i];
                final QName name = tm.getTypeQName(mappedType);
                // Skip types already serialized by the standard type mapping
                if (this.standardTypes.getSerializer(mappedType) == null) {
                    types.writeTypeForPart(mappedType, name);
                }
            }
        }
        if (this.awsiTypeMapping != null) {
            // The finished Types object is handed to the AWSI mapping so it can reach the schema
            // being built.
            this.awsiTypeMapping.setTypes(types);
        }

        return types;
    }

    /**
     * @see org.apache.axis.wsdl.fromJava.Emitter#emit(int)
     */
    public org.w3c.dom.Document emit(final int mode) throws IOException, WSDLException, SAXException,
            ParserConfigurationException {

        // don't produce security enhanced serialization for the helper
        // need just pure WSDL here
        final boolean noHelperSer = Boolean.getBoolean("mellano.awsi.NoHelperSerializer");
        // The flag is forced to true only for the duration of the base emit, so serializers see it
        // while the WSDL is built. The value read just before is restored in the finally block
        // even when emit throws. Boolean.getBoolean yields false when the property was unset, so
        // afterwards it holds "false" rather than being absent.
        System.setProperty("mellano.awsi.NoHelperSerializer", String.valueOf(true));
        try {
            final Document doc = super.emit(mode);
            final Element de = doc.getDocumentElement();
            final Node n = de.getFirstChild();
            // fill the comment with details on WSDL generation
            if (n.getNodeType() == Node.COMMENT_NODE) {
                String message = "WSDL created by " + AWSIVersion.getVersionString() + " & Apache Axis "
                        + Version.getVersionText() + '.';
                message += "\nBuilt on " + new Date();
                n.setNodeValue(message);
            }
            return doc;
        } finally {
            System.setProperty("mellano.awsi.NoHelperSerializer", String.valueOf(noHelperSer));
        }
    }

    public void setPortTypeName(final String portTypeName) {
        if (this.descriptor != null) {
            final WSDescriptorContext descriptorContext = this.descriptor.getEmitterContext();
            // When a descriptor is set, its emitter context is expected to exist. The port type
            // name is recorded there as the service name.
            descriptorContext.setServiceName(portTypeName);
        }
        super.setPortTypeName(portTypeName);
    }

    /**
     * Writes a wrapped part of a message, keeping the processed operation in the emitter context meanwhile.
     * @param def the WSDL definition
     * @param msg the message to write the part to
     * @param oper - the currently processed operation
     * @param request - true if generating request part, false - for response part
     * @return the result of the base implementation
     * @throws AxisFault
     */
    public String writeWrapperPart(final Definition def, final Message msg, final OperationDesc oper,
            final boolean request) throws AxisFault {
        WSDescriptorContext ctx = null;
        if (this.descriptor != null) {
            ctx = this.descriptor.getEmitterContext();
            if (ctx != null) {
                // The context exposes the operation only while the base class writes the wrapper
                // part. It is cleared in finally, even when an AxisFault is thrown.
                ctx.setCurrentWrappedOperationDesc(oper);
            }
        }
        String res;
        try {
            res = super.writeWrapperPart(def, msg, oper, request);
        } finally {
            if (ctx != null) {
                ctx.setCurrentWrappedOperationDesc(null);
            }
        }
        return res;
    }

    public void addType(final Class type) throws AxisFault {
        this.types.writeTypeForPart(type, null);
    }
    
    // //////////////////////////////////////////////////////////////////////////////
    // Helpers
    // //////////////////////////////////////////////////////////////////////////////
    /**
     * Marks the operation as one-way when its descriptor's invocation style requires it.
     * @param oper the WSDL operation
     * @param desc the operation descriptor to update
     */
    private void setInvocationStyle(final Operation oper, final OperationDesc desc) {
        if (this.descriptor != null) {
            final OperationDescriptor opDesc = this.descriptor.getOperationWS(oper.getName());
            if (opDesc != null) {
                final int invokeStyle = opDesc.getInvocationStyle();
                // invocation style 2 is one-way
                if (invokeStyle == 2) {
                    desc.setMep(OperationType.ONE_WAY);
                }
            }
        }
    }
}
