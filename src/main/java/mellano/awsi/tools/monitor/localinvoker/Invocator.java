/*
 * Answers requests from a local web-service invoker. Each request's properties select an action,
 * the action builds an XML description through Description2XML, and htmlize turns that XML into a
 * page using the transformation loaded at construction. Adding a WSDL runs in a background thread
 * that later requests poll by a postpone ID registered in the system properties. An invocation
 * either re-renders the input form from a stored method description, or builds the arguments
 * recursively and calls the method through an Axis locator whose address is rerouted to a monitor
 * listener port.
 */
package mellano.awsi.tools.monitor.localinvoker;

import mellano.awsi.tools.monitor.AWSIMonitor;
import mellano.awsi.tools.monitor.ConfigLoader;
import mellano.awsi.tools.monitor.InetSocketAddress;
import mellano.awsi.tools.monitor.TransformationPool;
import mellano.awsi.tools.monitor.ViewDesc;
import mellano.awsi.tools.wsdl.ArgumentDescription;
import mellano.awsi.tools.wsdl.Instantiator;
import mellano.awsi.tools.wsdl.LocatorClassDescription;
import mellano.awsi.tools.wsdl.MethodDescription;
import mellano.awsi.tools.wsdl.ProxyClassDescription;
import mellano.awsi.tools.wsdl.arguments.ArrayArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.BaseArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.ComplexArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.EnumerationArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.HolderArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.SimpleArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.ValueTypeArgumentDescription;
import mellano.awsi.util.IdHelper;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.apache.axis.client.Service;
import org.apache.axis.utils.JavaUtils;

public class Invocator implements TagConstants {

	/**
	 * System property naming the transformation config to load; when it is unset,
	 * DEFAULT_CONF_FILE is used.
	 */
	public static final String PN_CONF_FILE_PROP	= "invoker.transform.conf";

	public static final String DEFAULT_CONF_FILE = "view_transformations.xml";

	/**
	 * Agent name under which invocation traffic asks the monitor for a listener port.
	 */
	static final public String INVOCATOR_AGENT = "Invoker";

	/**
	 * Typed action values that runOn compares by reference, not by verb, so only these four
	 * instances select a branch.
	 */
	static public class InvocationAction {
		public static InvocationAction ADD_WSDL = new InvocationAction("Add WSDL");
		public static InvocationAction SERVICES_LIST = new InvocationAction("Services list");
		public static InvocationAction METHODS_LIST = new InvocationAction("Operations list");
		public static InvocationAction INVOCATION = new InvocationAction("Invocations");
		protected String verb;

		protected InvocationAction(String verb) {
			this.verb = verb;
		}

		public String verbValue() {
			return verb;
		}
	}

	/**
	 * Maps an argument description class to the instantiator that builds its value; instantiateArg
	 * uses the nearest registered superclass.
	 */
	protected Map instantiators = null;
	protected TransformationPool transformation = null;
	protected DescriptionRepository descrs = null;
	protected PropsHelper propsHelper = null;

	/**
	 * Instantiators and the transformation are set up first; a null helper falls back to the
	 * shared PropsHelper instance.
	 */
	public Invocator(PropsHelper propsHelper) throws Exception {
		initInstantiators();
		transformation = loadTransformation();
		descrs = DescriptionRepository.getInstance();
		this.propsHelper = (propsHelper == null) ? PropsHelper.getInstance() : propsHelper;
	}

	protected TransformationPool loadTransformation() throws Exception {
		String viewFile = System.getProperty(PN_CONF_FILE_PROP,
				DEFAULT_CONF_FILE);
		ConfigLoader cf = new ConfigLoader();
		InputStream is = cf.resolveAsStream(getClass(), viewFile);
		// Only the first view in the config file feeds the transformation pool.
		ViewDesc[] views = ViewDesc.loadViews(is);
		TransformationPool trPool = new TransformationPool(views[0],
				getClass());
		return trPool;
	}

	/**
	 * Value types and base types share the same instantiator; classes not listed here are matched
	 * through their superclasses in instantiateArg.
	 */
	protected void initInstantiators() {
		instantiators = new HashMap();
		instantiators.put(ValueTypeArgumentDescription.class,
				new BaseTypeInstantiator());
		instantiators.put(BaseArgumentDescription.class,
				new BaseTypeInstantiator());
		instantiators.put(EnumerationArgumentDescription.class,
				new EnumTypeInstantiator());
		instantiators.put(ArrayArgumentDescription.class,
				new ArrayTypeInstantiator());
		instantiators.put(HolderArgumentDescription.class,
				new HolderTypeInstantiator());
		instantiators.put(CompoundArgumentDescription.class,
				new CompoundTypeInstantiator());
	}

	/**
	 * Any other action value, null included, falls through to runInvoke.
	 */
	public HTMLstring runOn(Properties props) throws Exception {
		InvocationAction action = propsHelper.nextAction(props);
		HTMLstring res = null;
		if (action == InvocationAction.ADD_WSDL) {
			res = addWsdlFile(props);
		} else if (action == InvocationAction.SERVICES_LIST) {
			res = getAllServices(props);
		} else if (action == InvocationAction.METHODS_LIST) {
			res = getServiceOperations(props);
		} else {
			res = runInvoke(props);
		}
		return res;
	}

	/**
	 * Background task for addWsdlFile; it is stored in the system properties so later poll
	 * requests can find it by postpone ID.
	 */
	static protected class AsyncWSDLadder implements Runnable {

		/**
		 * Written before finished is set, and both fields are volatile, so a poller that reads
		 * finished as true also sees any failure.
		 */
		protected volatile Throwable thrown = null;

		protected volatile boolean finished = false;

		protected String wsdl;

		protected DescriptionRepository descrs = null;

		protected AsyncWSDLadder(String wsdl, DescriptionRepository descrs) {
			this.wsdl = wsdl;
			this.descrs = descrs;
			finished = false;
		}

		/**
		 * The finally block sets finished even when addWsdlFile throws, so polling always ends.
		 */
		public void run() {
			try {
				descrs.addWsdlFile(wsdl);
			} catch (Throwable th) {
				thrown = th;
				return;
			} finally {
				finished = true;
			}
		}
	}

	/**
	 * Runs in two phases: without a postpone ID it starts parsing and returns a postpone page;
	 * with one it repeats that page until the thread is done, then shows either the failure or the
	 * service list.
	 */
	protected HTMLstring addWsdlFile(Properties props) throws Exception {
		HTMLstring res = null;
		String postponeID = propsHelper.getPostponeID(props);
		Description2XML xmlizer = new Description2XML();
		if (postponeID == null) {
			String wsdlFN = propsHelper.getWsdlFileName(props);
			Runnable runner = new AsyncWSDLadder(wsdlFN, descrs);
			new Thread(runner, "WSDL parser").start();
			// A fresh 16-character ID links this thread to the poll requests that follow.
			postponeID = IdHelper.nextString(16);
			System.getProperties().put(postponeID, runner);
			String xmldescr = xmlizer.makePostponeDescription(postponeID);
			res = htmlize(xmldescr);
		} else {
			AsyncWSDLadder adder = (AsyncWSDLadder) System.getProperties().get(
					postponeID);
			if (adder == null) {
				throw new RuntimeException("running async request not found: "
						+ postponeID);
			}
			if (adder.finished) {
				// The entry is removed once the thread has finished, so a second poll with the
				// same ID throws.
				System.getProperties().remove(postponeID);
				if (adder.thrown != null) {
					String xmldesc = xmlizer.makeFailure(null, null,
							adder.thrown, null);
					res = htmlize(xmldesc);
				} else {
					res = getAllServices(props);
				}
			} else {
				String xmldescr = xmlizer.makePostponeDescription(postponeID);
				res = htmlize(xmldescr);
			}
		}
		return res;
	}

	protected HTMLstring getAllServices(Properties reqdata) throws Exception {
		Description2XML xmlizer = new Description2XML();
		String xmldescr = xmlizer.makeServiceList();
		HTMLstring res = htmlize(xmldescr);
		return res;
	}

	/**
	 * Throws when the service ID from the request matches no stored service.
	 */
	protected HTMLstring getServiceOperations(Properties reqdata)
			throws Exception {
		String svcid = propsHelper.getServiceID(reqdata);
		DescriptionRepository.StoredServiceEntry svcEntry = descrs.getServiceBySID(svcid);
		if (svcEntry == null) {
			throw new RuntimeException("No service found. ID=" + svcid);
		}
		Description2XML dtor = new Description2XML();
		String xmlstr = dtor.makeService(svcEntry, null);
		HTMLstring res = htmlize(xmlstr);
		return res;
	}

	/**
	 * The rebuild flag re-renders the form, for example after an array size changes, instead of
	 * calling the service.
	 */
	protected HTMLstring runInvoke(Properties reqData) throws Exception {
		String xmlstr = null;
		if (propsHelper.isRebuildRequested(reqData)) {
			xmlstr = generateInvokeDescription(reqData);
		} else {
			xmlstr = runMethodInvoke(reqData);
		}
		HTMLstring res = htmlize(xmlstr);
		return res;
	}

	protected String generateInvokeDescription(Properties props)
			throws Exception {
		String methodID = propsHelper.getMethodID(props);
		if (methodID == null) {
			throw new RuntimeException("method ID is missing: " + methodID);
		}
		DescriptionRepository.StoredMethodEntry mde = descrs.getMethodEntryByMID(methodID);
		if (mde == null) {
			throw new RuntimeException("unknown method id: " + methodID);
		}
		MethodDescription md = mde.description;
		// Works on a clone so that normalizing and resizing do not act on the description object
		// held by the repository.
		md = (MethodDescription) md.clone();
		md.normalizeNames();
		// With no ".url" in the request, the address comes from the locator's default address
		// accessor, called on a new locator instance.
		String url = props.getProperty(".url");
		if (url == null) {
			DescriptionRepository.StoredServiceEntry svc = descrs
					.getServiceByMID(methodID);
			if (svc == null) {
				throw new RuntimeException("no service for method ID: "
						+ methodID);
			}
			ProxyClassDescription pd = svc.description;
			LocatorClassDescription locator = pd.getLocator();
			Method urlAccessor = locator.getDefaultAddressAccessor();
			Object locatorOBJ = locator.getDescribedClass().newInstance();
			url = (String) urlAccessor.invoke(locatorOBJ, new Object[0]);
		}
		// Applies nil flags and array sizes from the request before rendering, so the form
		// reflects what was submitted.
		adjustInvokeRequestToData(md, props);
		Description2XML xlzer = new Description2XML(props);
		String xmlinvoke = xlzer.makeMethod(md, mde.getUid(), url, null, true);
		return xmlinvoke;
	}

	protected HTMLstring htmlize(String xml) throws Exception {
		String html = transformation.transform(xml);
		HTMLstring res = new HTMLstring(html);
		return res;
	}

	/**
	 * Applies nil flags and array sizes recursively; names are normalized again at the end because
	 * resized arrays change the argument tree.
	 */
	protected void adjustInvokeRequestToData(MethodDescription md, Properties data) {
		ArgumentDescription[] args = md.getArguments();
		int argslen = (args == null ? 0 : args.length);
		Map normalized = new HashMap();
		for (int i = 0; i < argslen; i++) {
			ArgumentDescription arg = args[i];
			adjustInvokeRequestToData(arg, normalized, data);
		}
		md.normalizeNames();
	}

	/**
	 * The same normalized map is passed to every normalize call during one walk of the tree.
	 */
	protected void adjustInvokeRequestToData(ArgumentDescription arg, Map normalized, Properties data) {
		boolean isnill = propsHelper.isNil(arg, data);
		arg.setNill(isnill);
		if ((arg instanceof ArrayArgumentDescription)) {
			ArrayArgumentDescription arrag = (ArrayArgumentDescription) arg;
			// Names are normalized before the size is read and again after setArraySize, so
			// entries produced for the new size are normalized too.
			arrag.normalize(normalized, null);
			int sz = propsHelper.getArraySize(arrag, data);
			arrag.setArraySize(sz);
			arrag.normalize(normalized, null);
		}
		// Only complex descriptions have components to recurse into; every other kind stops here.
		if (!(arg instanceof ComplexArgumentDescription)) {
			return;
		}
		ArgumentDescription[] ags = ((ComplexArgumentDescription) arg).getComponents();
		int agslen = (ags == null ? 0 : ags.length);
		for (int i = 0; i < agslen; i++) {
			ArgumentDescription ag = ags[i];
			adjustInvokeRequestToData(ag, normalized, data);
		}
	}

	protected String runMethodInvoke(Properties props) throws Exception {

		String methodID = propsHelper.getMethodID(props);
		if (methodID == null) {
			throw new RuntimeException("no methodID found");
		}
		MethodDescription origMethodDescr = descrs.getMethodByMID(methodID);
		if (origMethodDescr == null) {
			throw new RuntimeException("unknown method id: " + methodID);
		}
		MethodDescription methodDescr = (MethodDescription) (origMethodDescr.clone());
		methodDescr.normalizeNames();
		DescriptionRepository.StoredServiceEntry svc = descrs.getServiceByMID(methodID);
		if (svc == null) {
			throw new RuntimeException("no service for method ID: " + methodID);
		}
		ProxyClassDescription proxy = svc.description;
		if (proxy == null) {
			throw new RuntimeException("no ProxyDescription found");
		}

		// An empty ".url" becomes null, which makes the URL construction below fail and the
		// message report that no URI was given.
		String svcURL = props.getProperty(".url", "");
		if ("".equals(svcURL)) {
			svcURL = null;
		} else {
			svcURL = svcURL.trim();
		}
		URL url = null;
		Description2XML xlzer = new Description2XML(props);
		ArgumentDescription[] argsDescrs = methodDescr.getArguments();
		int argslen = argsDescrs == null ? 0 : argsDescrs.length;
		Object[] argArr = new Object[argslen];
		// Arguments are built before the URL is parsed, so an argument error is reported first.
		try {
			for (int i = 0; i < argslen; i++) {
				argArr[i] = instantiateArg(methodDescr, argsDescrs[i], props);
			}
			url = new URL(svcURL);
		} catch (Throwable ex) {
			String msg = null;
			// Input errors, such as a bad argument or URL, re-render the form with a message; any
			// other failure produces a failure description.
			if (ex instanceof ArgumentInstantiationException) {
				msg = ex.getMessage();
			} else if (ex instanceof MalformedURLException) {
				msg = svcURL == null ? "No service URI specified "
						: ("Invalid URI value: " + svcURL);
			}
			String xmlreturn = null;
			if (msg != null) {
				adjustInvokeRequestToData(methodDescr, props);
				xmlreturn = xlzer.makeMethod(methodDescr, methodID, svcURL,
						null, true, msg);
			} else {
				xmlreturn = xlzer.makeFailure(svc.getUid(), methodID, ex,
						null);
			}
			return xmlreturn;
		}
		String host = url.getHost();
		int port = url.getPort();
		AWSIMonitor monitor = AWSIMonitor.MonitorFactory.getMonitorInstance();
		InetSocketAddress listener = monitor.getListenerPortFor(
				Invocator.INVOCATOR_AGENT, host, port);
		URL callURL = new URL(url.getProtocol(), listener.getHostName(),
				listener.getPort(), url.getFile());
		LocatorClassDescription locatorDescr = proxy.getLocator();
		Class locatorClass = locatorDescr.getDescribedClass();
		Object locator = locatorClass.newInstance();
		MethodDescription[] mds = locatorDescr.getMethods();
		Method proxyAccessor = null;
		int mdslen = (mds == null ? 0 : mds.length);
		// The proxy accessor is the first locator method with exactly one parameter of type URL.
		for (int i = 0; (i < mdslen) && (proxyAccessor == null); i++) {
			MethodDescription md = mds[i];
			Method m = md.getMethod();
			Class[] args = m.getParameterTypes();
			if (args == null || args.length != 1) {
				continue;
			}
			if (args[0] == URL.class) {
				proxyAccessor = m;
			}
		}

		if (proxyAccessor == null) {
			throw new Exception("Locator.getService not found");
		}
		// The locator is cast to the Axis Service so engine options can be set before the proxy is
		// created; multi-refs are turned off for this call.
		Service service = (Service) locator;
		Hashtable opts = service.getEngine().getOptions();
		if (opts == null) {
			opts = new Hashtable();
		}
		opts.put("sendMultiRefs", Boolean.FALSE);
		opts.put("disablePrettyXML", Boolean.FALSE);
		service.getEngine().setOptions(opts);
		Object svcProxy = proxyAccessor.invoke(locator,
				new Object[] { callURL });

		String xmlreturn = null;
		try {
			// The return value is discarded; on success the page shows the service description
			// with the listener port as its message.
			methodDescr.getMethod().invoke(svcProxy, argArr);
			String msg = "" + listener.getPort();
			xmlreturn = xlzer.makeService(svc, null, true, msg);
		} catch (Throwable ex) {
			xmlreturn = xlzer.makeFailure(svc.getUid(), methodID, ex, null);
		}
		return xmlreturn;
	}

	/**
	 * Walks up the description's class hierarchy until a registered instantiator is found.
	 */
	protected Object instantiateArg(MethodDescription methodDescr,
			ArgumentDescription descr, Properties data) throws Exception {
		ArgInstantiator instor = null;
		Class clazz = descr.getClass();
		while ((instor = (ArgInstantiator) instantiators.get(clazz)) == null) {
			clazz = clazz.getSuperclass();
		}
		if (clazz == null) {
			throw new Error("Unexpected arg type class: " + clazz);
		}
		Object arg = instor.instantiate(methodDescr, descr, data);
		return arg;
	}

	/**
	 * instantiate returns null for nil arguments and otherwise defers to instantiateSpecific,
	 * which subclasses override.
	 */
	abstract protected class ArgInstantiator {

		public Object instantiate(MethodDescription methodDescr,
				ArgumentDescription desc, Properties data) throws Exception {
			boolean disabled = propsHelper.isNil(desc, data);
			if(disabled) {
				return null;
			}
			Object obj = instantiateSpecific(methodDescr, desc, data);
			return obj;
		}

		protected Object instantiateSpecific(MethodDescription methodDescr,
				ArgumentDescription desc, Properties data) throws Exception {
			return null;
		}

	}

	protected class BaseTypeInstantiator extends ArgInstantiator {

		protected BaseTypeInstantiator() {
		}

		/**
		 * A missing or empty request value gives null for a nillable argument; otherwise it raises
		 * an exception carrying the argument's maiden name.
		 */
		public Object instantiateSpecific(MethodDescription methodDescr,
				ArgumentDescription desc, Properties data) throws Exception {
			String name = desc.getName();
			String arg_Val = data.getProperty(name);
			if (arg_Val == null || "".equals(arg_Val)) {
				if (desc.isNillable()) {
					return null;
				}
				throw new NonnillableArgumentMissingException(desc
						.getMaidenName());
			}
			Object obj = makeObj(desc, arg_Val);
			return obj;
		}

		protected Object makeObj(ArgumentDescription desc, String val) throws Exception {
			Instantiator inst = ((SimpleArgumentDescription) desc)
					.getInstantiator();
			try {
				Object obj = inst.instantiate(val);
				return obj;
			} catch (java.lang.NumberFormatException nfex) {
				throw new NumericAgumentFormatException(desc.getMaidenName(),
						val);
			}
		}
	}

	protected class EnumTypeInstantiator extends BaseTypeInstantiator {

		protected EnumTypeInstantiator() {
		}

		/**
		 * Compares the submitted text with the toString of each fixed value and returns the
		 * matching value object itself; unknown text throws Error.
		 */
		protected Object makeObj(ArgumentDescription desc, String val) throws Exception {
			EnumerationArgumentDescription enad = (EnumerationArgumentDescription) desc;
			Map.Entry[] vals = enad.getFixedEntries();
			int valslen = (vals == null ? 0 : vals.length);
			for (int i = 0; i < valslen; i++) {
				Map.Entry entry = vals[i];
				if (entry.getValue().toString().equals(val)) {
					return entry.getValue();
				}
			}
			throw new Error("Unexpected fixed value: " + val);
		}

	}

	protected class ArrayTypeInstantiator extends ArgInstantiator {

		protected ArrayTypeInstantiator() {
		}

		/**
		 * For example, a requested size of 3 resizes the description, renormalizes the method's
		 * names, creates a 3-element array of the entry class and fills indices 0 to 2 from the
		 * entry descriptions.
		 */
		protected Object instantiateSpecific(MethodDescription methodDescr,
				ArgumentDescription desc, Properties data) throws Exception {
			ArrayArgumentDescription arrd = (ArrayArgumentDescription) desc;
			int size = propsHelper.getArraySize(arrd, data);
			arrd.setArraySize(size);
			methodDescr.normalizeNames();
			Class componentType = arrd.getEntryDescription()
					.getArgumentClass();
			Object array = Array.newInstance(componentType, size);
			ArgumentDescription[] descs = arrd.getEntries();
			for (int i = 0; i < size; i++) {
				Object obj = instantiateArg(methodDescr, descs[i], data);
				Array.set(array, i, obj);
			}
			return array;
		}

	}

	protected class HolderTypeInstantiator extends ArgInstantiator {

		protected HolderTypeInstantiator() {
		}

		/**
		 * Overrides instantiate itself, so the nil check applies to the held type rather than the
		 * holder. A new holder is created, and the held value, built through instantiateArg, is
		 * stored into it with Axis JavaUtils.
		 */
		public Object instantiate(MethodDescription methodDescr,
				ArgumentDescription desc, Properties data) throws Exception {
			HolderArgumentDescription had = (HolderArgumentDescription) desc;
			ArgumentDescription held = had.getHeldType();
			if (propsHelper.isNil(held, data)) {
				return null;
			}
			Object holderObj = had.getArgumentClass().newInstance();
			Object heldObj = instantiateArg(methodDescr, held, data);
			JavaUtils.setHolderValue(holderObj, heldObj);
			return holderObj;
		}
	}

	protected class CompoundTypeInstantiator extends ArgInstantiator {

		protected CompoundTypeInstantiator() {
		}

		/**
		 * Creates the object with its no-argument constructor, then builds each component
		 * recursively and passes it to that component's setter.
		 */
		protected Object instantiateSpecific(MethodDescription methodDescr,
				ArgumentDescription desc, Properties data) throws Exception {
			CompoundArgumentDescription cad = (CompoundArgumentDescription) desc;
			Object compound = cad.getArgumentClass().newInstance();
			ArgumentDescription[] components = cad.getComponents();
			int componentslen = components == null ? 0 : components.length;
			for (int i = 0; i < componentslen; i++) {
				ArgumentDescription componentDescr = components[i];
				Object component = instantiateArg(methodDescr, componentDescr,
						data);
				Method setter = componentDescr.getSetter();
				setter.invoke(compound, new Object[] { component });
			}
			return compound;
		}

	}
}
