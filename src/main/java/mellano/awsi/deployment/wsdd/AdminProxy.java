package mellano.awsi.deployment.wsdd;

import java.io.StringReader;
import java.io.StringWriter;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.MessageContext;
import org.apache.axis.WSDDEngineConfiguration;
import org.apache.axis.deployment.wsdd.WSDDConstants;
import org.apache.axis.deployment.wsdd.WSDDDeployment;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.utils.Admin;
import org.apache.axis.utils.Messages;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Wraps an Admin and forwards the processing to it. Only listing differs: the engine
 * configuration is written through WSDDDeploymentProxy, so its services are written by
 * WSDDServiceProxy.
 */
public class AdminProxy extends Admin {

	protected Admin delegate;

	public AdminProxy(Admin delegate) {
		this.delegate = delegate;
	}

	protected Admin getDelegate() {
		return delegate;
	}

	/**
	 * A WSDD "list" request is answered by listConfig below, after the delegate's host check.
	 * Every other request (deploy, undeploy, passwd, quit...) goes to the delegate.
	 */
	public Document process(MessageContext msgContext, Element root) throws Exception {
		if (WSDDConstants.URI_WSDD.equals(root.getNamespaceURI()) && "list".equals(root.getLocalName())) {
			// verifyHostAllowed is private, so it is reached by reflection. It must be declared on
			// the delegate's runtime class.
			ReflectionHelper.invokeByReflection("verifyHostAllowed", new Class[] {MessageContext.class}, getDelegate(), new Object[] {msgContext});
			return listConfig(msgContext.getAxisEngine());
		}
		return getDelegate().process(msgContext, root);
	}

	/**
	 * Gets an XML document of the engine's configuration, written through WSDDDeploymentProxy.
	 * It can be saved and read back into the engine.
	 * 
	 * @param engine
	 *            the engine to list
	 * @return the engine configuration as a document
	 * @throws AxisFault
	 *             when the configuration is not WSDD or cannot be written or parsed back
	 */
	public static Document listConfig(AxisEngine engine) throws AxisFault {
		StringWriter writer = new StringWriter();
		SerializationContext context = new SerializationContext(writer);
		context.setPretty(true);
		try {
			EngineConfiguration config = engine.getConfig();
			// Anything other than a WSDD configuration writes nothing and fails when parsed below.
			if (config instanceof WSDDEngineConfiguration) {
				WSDDDeployment deployment = ((WSDDEngineConfiguration) config).getDeployment();
				WSDDDeploymentProxy proxy = new WSDDDeploymentProxy(deployment);
				proxy.writeToContext(context);
			}
		} catch (Exception e) {
			throw new AxisFault(Messages.getMessage("noEngineWSDD"), e);
		}

		try {
			writer.close();
			return XMLUtils.newDocument(new InputSource(new StringReader(writer.toString())));
		} catch (Exception e) {
			throw AxisFault.makeFault(e);
		}
	}
}
