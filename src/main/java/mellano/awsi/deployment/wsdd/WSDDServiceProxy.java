package mellano.awsi.deployment.wsdd;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.ConfigurationException;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.Handler;
import org.apache.axis.attachments.AttachmentsImpl;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.deployment.wsdd.WSDDConstants;
import org.apache.axis.deployment.wsdd.WSDDDeployment;
import org.apache.axis.deployment.wsdd.WSDDDocumentation;
import org.apache.axis.deployment.wsdd.WSDDException;
import org.apache.axis.deployment.wsdd.WSDDFaultFlow;
import org.apache.axis.deployment.wsdd.WSDDJAXRPCHandlerInfoChain;
import org.apache.axis.deployment.wsdd.WSDDOperation;
import org.apache.axis.deployment.wsdd.WSDDRequestFlow;
import org.apache.axis.deployment.wsdd.WSDDResponseFlow;
import org.apache.axis.deployment.wsdd.WSDDService;
import org.apache.axis.deployment.wsdd.WSDDTypeMapping;
import org.apache.axis.description.JavaServiceDesc;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.utils.LockableHashtable;
import org.w3c.dom.Element;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Wraps a WSDDService and forwards each call to it. writeToContext is rebuilt here and reads the
 * delegate's non-public fields by name, so renaming those fields in WSDDService breaks
 * serialization.
 */
public class WSDDServiceProxy extends WSDDService
{
	public static String NOT_SUPPORTED_MSG = "not implemented in current proxy";
	/**
	 * Every method reaches this through getDelegate(), so a subclass overriding getDelegate()
	 * redirects the whole proxy.
	 */
	protected WSDDService delegate;
	
	
	/**
	 * Only the delegate is stored. The state inherited from WSDDService stays unset on this
	 * object, so reads must go to the delegate.
	 */
	public WSDDServiceProxy(WSDDService delegate)
	{
		this.delegate = delegate;
	}
	
	protected WSDDService getDelegate()
	{
		return delegate;
	}
	
	public void addOperation(WSDDOperation operation)
	{
		getDelegate().addOperation(operation);
	}
	public void addTypeMapping(WSDDTypeMapping mapping)
	{
		getDelegate().addTypeMapping(mapping);
	}
	/**
	 * Deploys the Service into a Registry, under its QName
	 * 
	 * @param registry
	 *            is the Registry that holds the Services
	 */
	public void deployToRegistry(WSDDDeployment registry)
	{
		getDelegate().deployToRegistry(registry);
	}
	public void deployTypeMapping(WSDDTypeMapping mapping) throws WSDDException
	{
		getDelegate().deployTypeMapping(mapping);
	}
	protected QName getElementName()
	{
		// getElementName is protected, and Java does not let this subclass call a protected method
		// on an object typed as WSDDService, so it is invoked by name.
		return (QName)ReflectionHelper.invokeByReflection("getElementName",new Class[0],getDelegate(),null);
	}
	public WSDDFaultFlow getFaultFlow(QName qName)
	{
		return getDelegate().getFaultFlow(qName);
	}
	public WSDDFaultFlow[] getFaultFlows()
	{
		return getDelegate().getFaultFlows();
	}
	public WSDDJAXRPCHandlerInfoChain getHandlerInfoChain()
	{
		return getDelegate().getHandlerInfoChain();
	}
	public Vector getNamespaces()
	{
		return getDelegate().getNamespaces();
	}
	/**
	 * get the QName of the Provider of this service
	 *
	 * @return a <code>QName</code> of the provider of the service
	 */
	public QName getProviderQName()
	{
		return getDelegate().getProviderQName();
	}
	/**
	 * gets the derived ServiceDesc Object
	 * 
	 * @return is the service description
	 */
	public ServiceDesc getServiceDesc()
	{
		return getDelegate().getServiceDesc();
	}
	/**
	 * Return the URL at which this services WSDL can be found.
	 * 
	 * @return is the URL as a String
	 */
	public String getServiceDescriptionURL()
	{
		return getDelegate().getServiceDescriptionURL();
	}
	/**
	 * get the Style of this service
	 *
	 * @return the Style object for this service
	 */
	public Style getStyle()
	{
		return getDelegate().getStyle();
	}
	public TypeMapping getTypeMapping(String encodingStyle)
	{
		return getDelegate().getTypeMapping(encodingStyle);
	}
	public Vector getTypeMappings()
	{
		return getDelegate().getTypeMappings();
	}
	/**
	 * get the Use of this service
	 *
	 * @return the Use Object
	 */
	public Use getUse()
	{
		return getDelegate().getUse();
	}
	protected void initTMR() throws WSDDException
	{
		// Called by name for the same protected-access reason as getElementName.
		ReflectionHelper.invokeByReflection("initTMR",new Class[0],getDelegate(),null);
	}
	public Handler makeNewInstance(EngineConfiguration registry)
			throws ConfigurationException
	{
		return getDelegate().makeNewInstance(registry);
	}
	/**
	 * Remove all the namespaces for this service from a deployment's namespace
	 * mappings (and cleanup namespace mappings table if this was the last
	 * service registered for a namespace).
	 * 
	 * This is public so that a WSDDDeployment merge() or replace() can invoke
	 * it.
	 * 
	 * @param registry
	 *            the WSDDDeployment we're leaving
	 */
	public void removeNamespaceMappings(WSDDDeployment registry)
	{
		getDelegate().removeNamespaceMappings(registry);
	}
	public void setCachedService(SOAPService soapService)
	{
		getDelegate().setCachedService(soapService);
	}
	public void setHandlerInfoChain(WSDDJAXRPCHandlerInfoChain hichain)
	{
		getDelegate().setHandlerInfoChain(hichain);
	}
	/**
	 * set the QName of the Extra Provider of this service
	 *
	 * @param providerQName
	 *            <code>QName</code> of the provider of the service
	 */
	public void setProviderQName(QName providerQName)
	{
		getDelegate().setProviderQName(providerQName);
	}
	/**
	 * Set the URL at which this services WSDL can be found.
	 * 
	 * @param sdUrl
	 *            is a URL as a String
	 */
	public void setServiceDescriptionURL(String sdUrl)
	{
		getDelegate().setServiceDescriptionURL(sdUrl);
	}
	/**
	 * set the Style of this service
	 *
	 * @param style
	 *            Style object
	 */
	public void setStyle(Style style)
	{
		getDelegate().setStyle(style);
	}
	public void setTypeMappings(Vector typemappings)
	{
		getDelegate().setTypeMappings(typemappings);
	}
	/**
	 * set the Use of this service
	 *
	 * @param use
	 *            Use object
	 */
	public void setUse(Use use)
	{
		getDelegate().setUse(use);
	}
	/**
	 * this method look for services with same wsdd name and throws excepion if
	 * services with same wsdd names are found.
	 * 
	 * @throws WSDDException
	 */
	public void validateDescriptors() throws WSDDException
	{
		getDelegate().validateDescriptors();
	}
	/**
	 * this method writes service description to the Context.
	 * 
	 * @param context
	 *            is the context to write to
	 * @throws IOException
	 *             if something goes amis.
	 */
	public void writeToContext(SerializationContext context) throws IOException
	{
		// All attributes must be collected before startElement below, which takes them in one go.
		AttributesImpl attrs = new AttributesImpl();
		QName qname = getQName();
		
		// A service with no QName is written with no name attribute.
		if (qname != null)
		{
			attrs.addAttribute("", "name", "name", "CDATA", context
					.qName2String(qname));
		}
		
		if (getProviderQName() != null)
		{
			attrs.addAttribute("", "provider", "provider", "CDATA", context
					.qName2String(getProviderQName()));
		}
		
		// Style and use are written only when they differ from the default, so default values
		// never appear in the output.
		if (getStyle() != Style.DEFAULT)
		{
			attrs.addAttribute("", "style", "style", "CDATA", getStyle()
					.getName());
		}
		
		if (getUse() != Use.DEFAULT)
		{
			attrs.addAttribute("", "use", "use", "CDATA", getUse().getName());
		}
		
		// streaming and sendType are private to the delegate and read by field name. The
		// attachment attribute is written only when a send type was set.
		if (ReflectionHelper.getBooleanFld("streaming",getDelegate()))
		{
			attrs.addAttribute("", "streaming", "streaming", "CDATA", "on");
		}
		
		int sendType = ReflectionHelper.getIntFld("sendType",getDelegate());
		if (sendType != AttachmentsImpl.SEND_TYPE_NOTSET)
		{
			attrs.addAttribute("", "attachment", "attachment", "CDATA",
					AttachmentsImpl.getSendTypeString(sendType));
		}
		
		// Child elements are written in a fixed order: wsdlFile, documentation, operations, flows,
		// parameters, type mappings, namespaces, endpointURL, handler chain. Reordering these
		// calls changes the document's element order.
		context.startElement(WSDDConstants.QNAME_SERVICE, attrs);
		
		// Assumes the delegate's desc field holds a JavaServiceDesc; any other type fails the
		// cast.
		JavaServiceDesc desc = (JavaServiceDesc)getByReflection("desc");
		
		if (desc.getWSDLFile() != null)
		{
			context.startElement(QNAME_WSDLFILE, null);
			context.writeSafeString(desc.getWSDLFile());
			context.endElement();
		}
		
		if (desc.getDocumentation() != null)
		{
			WSDDDocumentation doc= new WSDDDocumentation(desc.getDocumentation());
			doc.writeToContext(context);
		}
		Vector operations = (Vector)getByReflection("operations");
		for (int i = 0; i < operations.size(); i++)
		{
			WSDDOperation operation = (WSDDOperation) operations.elementAt(i);
			
			// Each operation is serialized through WSDDOperationProxy instead of its own
			// writeToContext.
			WSDDOperationProxy wsddop = new WSDDOperationProxy(operation);
			wsddop.writeToContext(context);
		}
		
		getDelegate().writeFlowsToContext(context);
		writeParamsToContext(context);
		// typeMappings, namespaces and _wsddHIchain come from the delegate's fields, not from this
		// object's inherited ones.
		Vector typeMappings = (Vector)getByReflection("typeMappings");
		for (int i = 0; i < typeMappings.size(); i++)
		{
			((WSDDTypeMapping) typeMappings.elementAt(i))
					.writeToContext(context);
		}
		Vector namespaces = (Vector)getByReflection("namespaces");
		for (int i = 0; i < namespaces.size(); i++)
		{
			context.startElement(QNAME_NAMESPACE, null);
			context.writeString((String) namespaces.get(i));
			context.endElement();
		}
		
		String endpointURL = desc.getEndpointURL();
		
		if (endpointURL != null)
		{
			context.startElement(QNAME_ENDPOINTURL, null);
			context.writeSafeString(endpointURL);
			context.endElement();
		}
		
		WSDDJAXRPCHandlerInfoChain _wsddHIchain=(WSDDJAXRPCHandlerInfoChain)getByReflection("_wsddHIchain");
			  
		// The handler chain is optional; when absent, no element is written for it.
		if (_wsddHIchain != null)
		{
		     _wsddHIchain.writeToContext(context);
		}		
		// Closes the service element opened above. Each nested startElement is paired with its own
		// endElement before this point.
		context.endElement();
	}
	public QName getPivotQName()
	{
		return getDelegate().getPivotQName();
	}
	public WSDDRequestFlow getRequestFlow()
	{
		return getDelegate().getRequestFlow();
	}
	public WSDDResponseFlow getResponseFlow()
	{
		return getDelegate().getResponseFlow();
	}
	public void setPivotQName(QName pivotQName)
	{
		getDelegate().setPivotQName(pivotQName);
	}
	public void setRequestFlow(WSDDRequestFlow flow)
	{
		getDelegate().setRequestFlow(flow);
	}
	public void setResponseFlow(WSDDResponseFlow flow)
	{
		getDelegate().setResponseFlow(flow);
	}
	public void setType(String name) throws WSDDException
	{
		getDelegate().setType(name);
	}
	public Class getJavaClass() throws ClassNotFoundException
	{
		return getDelegate().getJavaClass();
	}
	public String getParameter(String name)
	{
		return getDelegate().getParameter(name);
	}
	public LockableHashtable getParametersTable()
	{
		return getDelegate().getParametersTable();
	}
	public QName getQName()
	{
		return getDelegate().getQName();
	}
	public QName getType()
	{
		return getDelegate().getType();
	}
	public void removeParameter(String name)
	{
		getDelegate().removeParameter(name);
	}
	public void setName(String name)
	{
		getDelegate().setName(name);
	}
	public void setOptionsHashtable(Hashtable hashtable)
	{
		getDelegate().setOptionsHashtable(hashtable);
	}
	public void setParameter(String name, String value)
	{
		getDelegate().setParameter(name, value);
	}
	public void setQName(QName qname)
	{
		getDelegate().setQName(qname);
	}
	public void setType(QName qname)
	{
		getDelegate().setType(qname);
	}
	public void writeParamsToContext(SerializationContext context)
			throws IOException
	{
		getDelegate().writeParamsToContext(context);
	}
	public Element getChildElement(Element element, String name)
	{
		return getDelegate().getChildElement(element, name);
	}
	public Element[] getChildElements(Element element, String name)
	{
		return getDelegate().getChildElements(element, name);
	}
	/**
	 * Reads the named field from the delegate, never from this proxy's own inherited fields.
	 */
	protected Object getByReflection(String fldName)
	{
		return ReflectionHelper.getByReflection(fldName,getDelegate());
	}
	
	
}
