/*
 * Abstract base for web-service client proxies that are created reflectively by class. The static
 * createInstance overloads pick a constructor signature, look up and cache the matching public
 * constructor for each subclass, call it, and unwrap constructor failures into the declared
 * exception types. getSEI and getInnerProxy build a throwaway instance only to ask it for its
 * service-endpoint interface or inner proxy class. Subclasses must supply getSEI; the timeout,
 * credential and connection-spec setters here either throw or do nothing unless overridden.
 */
package mellano.awsi.common;

import mellano.awsi.common.enhancement.WSStarHeaders;
import mellano.awsi.wstunneling.TargetConnectionSpec;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.rpc.ServiceException;

public abstract class WSProxy {

  /**
   * Caches of resolved public constructors, keyed by proxy class alone. The overloads pair
   * ctorsOf1Arg only with ctorOf1ArgSignature and ctorsOf3Arg only with ctorOf3ArgSignature; since
   * the signature is not part of the key, using a map with a different signature would hand back a
   * constructor of the wrong shape.
   */
  protected static final Hashtable ctorsOf1Arg = new Hashtable();

  protected static final Hashtable ctorsOf2Arg = new Hashtable();

  protected static final Hashtable ctorsOf3Arg = new Hashtable();

  protected static final Class[] ctorOf1ArgSignature = {URL.class};

  protected static final Class[] ctorOf2ArgSignature = {URL.class, URL.class, WSStarHeaders.class};

  /**
   * Boolean.TYPE matches a primitive boolean constructor parameter; callers box the flag with
   * Boolean.valueOf and reflection unboxes it on the call.
   */
  protected static final Class[] ctorOf3ArgSignature = {URL.class, URL.class, Boolean.TYPE, WSStarHeaders.class};

  /**
  * Name of the method providing the 'service-endpoint interface' class.
  */
  public static final String GETSEI_METHOD = "getSEI";

  /**
  * Name of the method providing the client stub's proxy type.
  */
  public static final String GETPROXY_METHOD = "getProxyType";

  /**
  * Name of the method setting the transport-level connection timeout.
  */
  public static final String SETTIMEOUT_METHOD = "setTimeout";

  /**
  * Any WS-proxy subclass responsible for returning the WSDL SEI class.
  */
  protected abstract Class getSEI();

  /**
  * Any WS-proxy subclass responsible for returning the WSDL org.apache supporting class.
  */
  protected Class getProxyType() {
    // Default for subclasses without an inner proxy type; getInnerProxy reports this as a
    // RuntimeException wrapping the UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  /**
  * Transport-level connection timeout
  */
  public void setTimeout(int timeout) {
    throw new UnsupportedOperationException();
  }

  /**
   * Set a SOAP username 
   */
  public void setUsername(String username){
  }

  /**
   *  Set a SOAP password
   */
  public void setPassword(String password){
  }

  /**
   *  Set a TargetConnectionSpec
   */
  public void setTargetConnectionSpec(TargetConnectionSpec targetConnectionSpec){
  }


  public static WSProxy createInstance(Class proxyClass,
                                       URL serviceURL) throws IllegalArgumentException,
                                                             InstantiationException,
                                                             InvocationTargetException,
                                                             MalformedURLException,
                                                             ServiceException {
    // Resolves the subclass's public constructor taking a single URL.
    return createInstance(proxyClass, ctorsOf1Arg, ctorOf1ArgSignature, new Object[] {serviceURL});
  }

  public static WSProxy createInstance(Class proxyClass,
                                       URL wsdlURL,
                                       URL serviceURL,
                                       boolean isSimulated) throws IllegalArgumentException,
                                                                   InstantiationException,
                                                                   InvocationTargetException,
                                                                   MalformedURLException,
                                                                   ServiceException {
    // Same as the five-argument overload, with null passed as the WSStarHeaders argument.
    return createInstance(proxyClass, ctorsOf3Arg, ctorOf3ArgSignature,
                          new Object[] {wsdlURL, serviceURL, Boolean.valueOf(isSimulated), null});
  }

  public static WSProxy createInstance(Class proxyClass,
                                       URL wsdlURL,
                                       URL serviceURL,
                                       boolean isSimulated,
                                       WSStarHeaders wsStarHeaders) throws IllegalArgumentException,
                                                                           InstantiationException,
                                                                           InvocationTargetException,
                                                                           MalformedURLException,
                                                                           ServiceException {
    return createInstance(proxyClass, ctorsOf3Arg, ctorOf3ArgSignature,
                          new Object[] {wsdlURL, serviceURL, Boolean.valueOf(isSimulated), wsStarHeaders});
  }

  /**
   * Builds an instance through the one-URL constructor with a null service URL and asks it for its
   * SEI, so that constructor has to accept null. Any checked or unchecked failure comes out
   * wrapped in a RuntimeException.
   */
  public static Class getSEI(Class wsProxyClass) {
    if (!WSProxy.class.isAssignableFrom(wsProxyClass)) {
      throw new IllegalArgumentException(wsProxyClass.getName() 
                                         + " is not subclass of " 
                                         + WSProxy.class.getName());
    }
    try {
      WSProxy px = createInstance(wsProxyClass, (URL)null);
      Class seiType = px.getSEI();

      return seiType;
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Same pattern as getSEI, but with a fixed http URL and a call to getProxyType; a subclass that
   * does not override getProxyType fails here with a RuntimeException.
   */
  public static Class getInnerProxy(Class wsProxyClass) {
    if (!WSProxy.class.isAssignableFrom(wsProxyClass)) {
      throw new IllegalArgumentException(wsProxyClass.getName() 
                                         + " is not subclass of " 
                                         + WSProxy.class.getName());
    }
    try {
      WSProxy px = createInstance(wsProxyClass, new URL("http://dummy/"));
      Class proxyType = px.getProxyType();

      return proxyType;
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Worker behind every public overload: checks that the class is a WSProxy subclass, takes the
   * constructor from ctorsMap or resolves it with getConstructor(signature) and caches it, then
   * calls it with args. args must line up with signature element by element, for example four
   * values for ctorOf3ArgSignature.
   */
  protected static WSProxy createInstance(Class proxyClass,
                                       Hashtable ctorsMap,
                                       Class[] signature,
                                       Object[] args) throws IllegalArgumentException,
                                                             InstantiationException,
                                                             InvocationTargetException,
                                                             MalformedURLException,
                                                             ServiceException {
    if (!WSProxy.class.isAssignableFrom(proxyClass)) {
      throw new IllegalArgumentException(proxyClass.getName() 
                                         + " is not subclass of " 
                                         + WSProxy.class.getName());
    }
    Constructor ctor = (Constructor)ctorsMap.get(proxyClass);
    try {
      // Two threads that miss the cache at once both resolve and store; the later put only
      // overwrites with an equal constructor, so the lookup itself needs no lock.
      if (ctor == null) {
        ctor = proxyClass.getConstructor(signature);
        synchronized (ctorsMap) {
          ctorsMap.put(proxyClass, ctor);
        }
      }
      return ((WSProxy)ctor.newInstance(args));
    } catch (IllegalArgumentException ilex) {
      throw ilex;
    } catch (InstantiationException instex) {
      throw instex;
    } catch (InvocationTargetException invex) {
      // The constructor's own exception arrives wrapped; it is rethrown directly when it is one of
      // the declared types, otherwise the wrapper itself propagates.
      Throwable th = invex.getTargetException();
      // rethrow the declared exception types thrown by the constructor
      if (th instanceof MalformedURLException){
        throw (MalformedURLException)th;
      }
      if (th instanceof ServiceException){
        throw (ServiceException)th;
      }
      if (th instanceof IllegalArgumentException) {
        throw (IllegalArgumentException)th;
      }
      throw invex;
    } catch (Throwable th) {
      throw new InvocationTargetException(th);
    }
  }

}
