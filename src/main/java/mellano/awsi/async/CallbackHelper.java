/*
 * Executes asynchronous callback work through a class loader that is shared between modules. The
 * message-driven beans call invokeOperation, which loads CallbackMessageHelper through that shared
 * loader and invokes one of its static methods by name, passing the JMS message. callback reaches
 * a generated Axis service stub entirely by reflection. setSharedClassLoader must run before any
 * of this, and CallbackRequestQueue calls it once before its first send; getSharedClassLoader then
 * returns the stored loader.
 */
package mellano.awsi.async;

import mellano.awsi.util.ClassLoaderKeeper;
import mellano.awsi.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;

import javax.jms.Message;

import org.apache.axis.utils.cache.MethodCache;

public class CallbackHelper {

	static final String CLASS_LOADER_KEEPER = "mellano.awsi.util.ClassLoaderKeeper";
	static final String OPERATION_MESSAGE_HELPER = "mellano.awsi.async.CallbackMessageHelper";

	/**
	 * Parameter-type arrays reused for reflective lookups: get<Service>(URL), setTimeout(int) and
	 * the single-Message static helper methods.
	 */
	protected static Class[] URLCLZ_ARR = { URL.class };
	protected static Class[] INTCLZ_ARR = { int.class };
	protected static Class[] MSGCLZ_ARR = { Message.class };

	private CallbackHelper() {
	}

	/**
	 * For packageName "a.b" and serviceName "Foo", this loads a.b.Foo and a.b.FooServiceLocator,
	 * obtains the stub from getFoo() or getFoo(url), and sets its timeout. It then invokes
	 * operationName, looked up on a.b.Foo with paramClasses, on that stub.
	 */
	public static void callback(String packageName, String serviceName, String operationName, Class[] paramClasses, Object[] params, URL url, int timeout) throws Exception {

		ClassLoader cl = getSharedClassLoader();
		String serviceClassName = packageName + '.' + serviceName;
		String locatorClassName = serviceClassName + "ServiceLocator";
		Class serviceClass = cl.loadClass(serviceClassName);
		Class locatorClass = cl.loadClass(locatorClassName);
		Object locator = locatorClass.newInstance();
		MethodCache mcache = MethodCache.getInstance();
		Object service;
		if (url == null) {
			Method m = mcache.getMethod(locatorClass, "get" + serviceName, null);
			service = m.invoke(locator, null);
		}
		else {
			Method m = mcache.getMethod(locatorClass, "get" + serviceName, URLCLZ_ARR);
			service = m.invoke(locator, url);
		}
		Class stubClass = service.getClass();
		Method m = mcache.getMethod(stubClass, "setTimeout", INTCLZ_ARR);
		m.invoke(service, new Integer(timeout));
		// The operation is resolved on the service type rather than the stub class, so
		// paramClasses must match the declared signature exactly.
		m = mcache.getMethod(serviceClass, operationName, paramClasses);
		m.invoke(service, params);

	}

	/**
	 * Does nothing when no shared loader is available. The thread context loader is swapped while
	 * the helper runs and is restored in finally, even when the invoked method throws.
	 */
	static void invokeOperation(String methodName, javax.jms.Message msg) throws Exception {

		ClassLoader cl = getSharedClassLoader();
		if (cl != null) {
			ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
			try {
				Thread.currentThread().setContextClassLoader(cl);
				Class clHelper = cl.loadClass(OPERATION_MESSAGE_HELPER);
				Method m = clHelper.getMethod(methodName, MSGCLZ_ARR);
				m.invoke(null, new Object[] { msg });
			}
			finally {
				Thread.currentThread().setContextClassLoader(oldCl);

			}

		}

	}

	// During AWSI callback from EJB engine, need to ensure that the client
	// classes required for callback can be loaded by the correct class loader.
	// ClassLoaderKeeper is defined in the system class loader and keeps the
	// given class loader so that it can be shared.

	static void setSharedClassLoader(ClassLoader currentClassLoader) throws Exception {
		// also kept in the copy this class sees, for beans that run beside it (no EJB container)
		ClassLoaderKeeper.setClassLoader(currentClassLoader);
		// A loader that already is the system loader needs no copy, because the local store above
		// already serves it.
		ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
		if (currentClassLoader != systemClassLoader) {
			Method defineClassMethod = ClassLoader.class
											.getDeclaredMethod("defineClass", 
												new Class[]  { String.class, byte[].class, int.class, int.class, ProtectionDomain.class } );
			defineClassMethod.setAccessible(true);
			String s = CLASS_LOADER_KEEPER;
			// Turns "mellano.awsi.util.ClassLoaderKeeper" into
			// "mellano/awsi/util/ClassLoaderKeeper.class". If that resource is not found, only the
			// local store holds the loader.
			s = StringUtils.replaceAll(s, ".", "/") + ".class";
			InputStream is = currentClassLoader.getResourceAsStream(s);
			if (is != null) {
				ByteArrayOutputStream baos;
				try {
					baos = new ByteArrayOutputStream();
					byte[] buf = new byte[512];
					int l;
					while ((l = is.read(buf)) > 0) {
						baos.write(buf, 0, l);
					}
				}
				finally {
					is.close();
				}
				byte[] bytes = baos.toByteArray();
				ProtectionDomain pd = CallbackRequestQueue.class.getProtectionDomain();
				// A null name lets defineClass take the name from the bytes. Defining the same
				// class twice in one loader fails with a LinkageError, which is why callers run
				// this only once.
				Class cls = (Class) defineClassMethod
										.invoke(systemClassLoader, new Object[] { null, bytes, new Integer(0), new Integer(bytes.length), pd });
				Method m = cls.getMethod("setClassLoader", new Class[] { ClassLoader.class });
				m.setAccessible(true);
				m.invoke(null, new Object[] { currentClassLoader });
			}
		}
	}

	/**
	 * If reading the keeper throws anything, the trace is printed and this class's own loader is
	 * used instead.
	 */
	static ClassLoader getSharedClassLoader() {
		ClassLoader cl = null;
		try {
			cl = ClassLoaderKeeper.getClassLoader();
		}
		catch (Throwable t) {
			t.printStackTrace();
			cl = CallbackHelper.class.getClassLoader();
		}
		return cl;
	}

}
