/*
 * Wraps an Axis WSDD deployment and forwards its public API to that wrapped instance, so callers
 * see the delegate's handlers, services, transports and type mappings rather than this object's
 * own inherited state. Members that the superclass keeps protected are reached through
 * ReflectionHelper, because Java does not let code in another package call protected members on a
 * different instance. The only method with its own logic is writeToContext, which serializes the
 * delegate by reading its private maps and writing each service through WSDDServiceProxy.
 */
package mellano.awsi.deployment.wsdd;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.ConfigurationException;
import org.apache.axis.Handler;
import org.apache.axis.deployment.wsdd.WSDDDeployment;
import org.apache.axis.deployment.wsdd.WSDDException;
import org.apache.axis.deployment.wsdd.WSDDGlobalConfiguration;
import org.apache.axis.deployment.wsdd.WSDDHandler;
import org.apache.axis.deployment.wsdd.WSDDService;
import org.apache.axis.deployment.wsdd.WSDDTransport;
import org.apache.axis.deployment.wsdd.WSDDTypeMapping;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingRegistry;
import org.apache.axis.handlers.soap.SOAPService;
import org.w3c.dom.Element;

public class WSDDDeploymentProxy extends WSDDDeployment {

	/**
	 * Receives every forwarded call; it is set once in the constructor and never replaced here.
	 */
	protected WSDDDeployment delegate;
	
	/**
	 * Expects a non-null delegate, since every forwarded call dereferences it.
	 */
	public WSDDDeploymentProxy(WSDDDeployment delegate) {
		this.delegate = delegate;
	}
	
	protected WSDDDeployment getDelegate() {
		return delegate;
	}
	
	/**
	 * Calls the delegate's protected addHandler reflectively. The lookup succeeds only if the
	 * delegate's runtime class itself declares the method, so a plain WSDDDeployment works, while
	 * a subclass that merely inherits it raises a RuntimeException. The same holds for addService
	 * and addTransport below.
	 */
	protected void addHandler(WSDDHandler handler) {
		ReflectionHelper.invokeByReflection("addHandler", new Class[] {WSDDHandler.class}, getDelegate(), new Object[] {handler});
	}
	
	protected void addService(WSDDService service) {
		ReflectionHelper.invokeByReflection("addService", new Class[] {WSDDService.class}, getDelegate(), new Object[] {service});
	}
	
	protected void addTransport(WSDDTransport transport) {
		ReflectionHelper.invokeByReflection("addTransport", new Class[] {WSDDTransport.class}, getDelegate(), new Object[] {transport});		
	}
	
	/**
	 * From here on the public methods forward unchanged to the delegate, so deployments,
	 * undeployments and lookups all read and change the delegate's state.
	 */
	public void configureEngine(AxisEngine engine) throws ConfigurationException {
		getDelegate().configureEngine(engine);
	}

	public void deployHandler(WSDDHandler handler) {
		getDelegate().deployHandler(handler);
	}

	public void deployService(WSDDService service) {
		getDelegate().deployService(service);		
	}

	public void deployToRegistry(WSDDDeployment target) throws ConfigurationException {
		getDelegate().deployToRegistry(target);
	}

	public void deployTransport(WSDDTransport transport) {
		getDelegate().deployTransport(transport);		
	}

	public void deployTypeMapping(WSDDTypeMapping typeMapping) throws WSDDException {
		getDelegate().deployTypeMapping(typeMapping);
	}

	public Iterator getDeployedServices() throws ConfigurationException {
		return getDelegate().getDeployedServices();
	}

	public WSDDDeployment getDeployment() {
		return getDelegate().getDeployment();
	}

	public AxisEngine getEngine() {
		return getDelegate().getEngine();
	}

	public WSDDGlobalConfiguration getGlobalConfiguration() {
		return getDelegate().getGlobalConfiguration();
	}

	public Hashtable getGlobalOptions() throws ConfigurationException {
		return getDelegate().getGlobalOptions();
	}

	public Handler getGlobalRequest() throws ConfigurationException {
		return getDelegate().getGlobalRequest();
	}

	public Handler getGlobalResponse() throws ConfigurationException{
		return getDelegate().getGlobalResponse();
	}

	public Handler getHandler(QName name) throws ConfigurationException {
		return getDelegate().getHandler(name);
	}

	public WSDDHandler[] getHandlers() {
		return getDelegate().getHandlers();
	}

	public List getRoles() {
		return getDelegate().getRoles();
	}

	public SOAPService getService(QName name) throws ConfigurationException {
		return getDelegate().getService(name);
	}

	public SOAPService getServiceByNamespaceURI(String namespace) throws ConfigurationException {
		return getDelegate().getServiceByNamespaceURI(namespace);
	}

	public WSDDService[] getServices() {
		return getDelegate().getServices();
	}

	public Handler getTransport(QName name) throws ConfigurationException {
		return getDelegate().getTransport(name);
	}

	public WSDDTransport[] getTransports() {
		return getDelegate().getTransports();
	}

	public TypeMapping getTypeMapping(String encodingStyle) throws ConfigurationException {
		return getDelegate().getTypeMapping(encodingStyle);
	}

	public TypeMappingRegistry getTypeMappingRegistry() throws ConfigurationException {
		return getDelegate().getTypeMappingRegistry();
	}

	public WSDDTypeMapping[] getTypeMappings() {
		return getDelegate().getTypeMappings();
	}

	public WSDDHandler getWSDDHandler(QName qname) {
		return getDelegate().getWSDDHandler(qname);
	}

	public WSDDService getWSDDService(QName qname) {
		return getDelegate().getWSDDService(qname);
	}

	public WSDDTransport getWSDDTransport(QName qname) {
		return getDelegate().getWSDDTransport(qname);
	}

	public void registerNamespaceForService(String namespace, WSDDService service) {
		getDelegate().registerNamespaceForService(namespace, service);
	}

	public void removeNamespaceMapping(String namespace) {
		getDelegate().removeNamespaceMapping(namespace);
	}

	public void setGlobalConfiguration(WSDDGlobalConfiguration globalConfig) {
		getDelegate().setGlobalConfiguration(globalConfig);
	}

	public void undeployHandler(QName qname) {
		getDelegate().undeployHandler(qname);
	}

	public void undeployService(QName qname) {
		getDelegate().undeployService(qname);
	}

	public void undeployTransport(QName qname) {
		getDelegate().undeployTransport(qname);		
	}

	public void writeEngineConfig(AxisEngine engine) throws ConfigurationException {
		getDelegate().writeEngineConfig(engine);		
	}
	
	/**
	 * Writes the delegate's deployment as a WSDD deploy element in this order: namespaces, the
	 * opening element, the global configuration if any, then every handler, service, transport and
	 * type mapping, then the closing element. Within each group the order is that of HashMap
	 * iteration, which is unspecified.
	 */
	public void writeToContext(SerializationContext context)
    throws IOException
{
    // The prefixes are registered before the element opens, so the default WSDD namespace and the
    // java prefix are in scope for everything written inside it.
    context.registerPrefixForURI("", "http://xml.apache.org/axis/wsdd/");
    context.registerPrefixForURI("java",
                                 "http://xml.apache.org/axis/wsdd/providers/java");
    context.startElement(QNAME_DEPLOY, null);
    // The delegate's private fields are read by name. Each cast assumes a HashMap, and a field
    // missing from the delegate's own class ends in a RuntimeException from ReflectionHelper.
    WSDDGlobalConfiguration globalConfig = (WSDDGlobalConfiguration)getByReflection("globalConfig");
    HashMap handlers = (HashMap)getByReflection("handlers");
    HashMap services = (HashMap)getByReflection("services");
    HashMap transports = (HashMap)getByReflection("transports");
    HashMap typeMappings = (HashMap)getByReflection("typeMappings");    
    // A missing global configuration is left out of the output.
    if(globalConfig != null)
        globalConfig.writeToContext(context);
    for(Iterator i = handlers.values().iterator(); i.hasNext();)
    {
        WSDDHandler handler = (WSDDHandler)i.next();
        handler.writeToContext(context);
    }

    for(Iterator i = services.values().iterator(); i.hasNext();)
    {
        
        WSDDService service = (WSDDService)i.next();
        // Unlike the other groups, services are written through WSDDServiceProxy rather than by
        // their own writeToContext.
        WSDDServiceProxy proxy = new WSDDServiceProxy(service);
        proxy.writeToContext(context);
    }

    for(Iterator i = transports.values().iterator(); i.hasNext();)
    {
        WSDDTransport transport = (WSDDTransport)i.next();
        transport.writeToContext(context);
    }

    for(Iterator i = typeMappings.values().iterator(); i.hasNext();)
    {
        WSDDTypeMapping mapping = (WSDDTypeMapping)i.next();
        mapping.writeToContext(context);
    }

    context.endElement();	
}
	
	/**
	 * Reads a field declared on the delegate's runtime class; writeToContext uses it for the
	 * deployment maps.
	 */
	protected Object getByReflection(String fldName) {
		return ReflectionHelper.getByReflection(fldName, getDelegate());
	}
	
	/**
	 * This call is reflective because getElementName is protected on the delegate. Passing null as
	 * the argument array is accepted for a method with no parameters.
	 */
	protected QName getElementName() {
		return (QName)ReflectionHelper.invokeByReflection("getElementName", new Class[] {}, getDelegate(), null);
	}

	public Element getChildElement(Element e, String name) {
		return getDelegate().getChildElement(e, name);
	}

	public Element[] getChildElements(Element e, String name) {
		return getDelegate().getChildElements(e, name);
	}
	
	
}
