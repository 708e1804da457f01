/*
 * Adapts the JAAS-aware EJB controller to WebLogic through reflection. The constructor resolves
 * WebLogic's URL-based callback-handler constructor and the static Security.runAs(Subject,
 * PrivilegedExceptionAction), and the two overrides use them to build callback handlers and to run
 * actions under a subject.
 */
package mellano.awsi.common;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

import org.apache.axis.utils.ClassUtils;

/**
* @mapping javax.security.auth.callback.CallbackHandler       CONCRETE weblogic.security.URLCallbackHandler(String user, byte[] password, String url)
*/
public class WlsEjbController extends JAASAwareEJBController {


    private static final String HANDLER_CLASS =
    "weblogic.security.URLCallbackHandler";

    private static final String DEFAULT_JAAS_LOGIN_MODULE = "WLLogin";

    private static final String WLS_SECURITY_CLS = "weblogic.security.Security";
    private static final String WLS_RUNAS_METHOD = "runAs";

    private Constructor handlerCtr;
    
    protected Method runAsMethod;

    /**
     * Throws if either WebLogic class or member is absent, so construction fails without those
     * classes on the classpath.
     */
    public WlsEjbController() throws Exception {
      Class clz = ClassUtils.forName(HANDLER_CLASS);
      handlerCtr = clz.getConstructor(new Class[] {String.class,
                                                   byte[].class,
                                                   String.class});
      Class cls = ClassUtils.forName(WLS_SECURITY_CLS);
      runAsMethod = cls.getMethod(WLS_RUNAS_METHOD, new Class[] {Subject.class, PrivilegedExceptionAction.class});

    }


    @Override
    protected CallbackHandler createCallbackHandler(String username,
                                                  String password) throws Exception {
      // The provider URL is read again on every call. The password is turned into bytes with the
      // platform default charset, and a null password throws NullPointerException.
      String providerUrl = AWSIProperties.getProperty("mellano.awsi.providerUrl");
      CallbackHandler handler =
      (CallbackHandler)handlerCtr.newInstance(new Object []
                                            {username,
                                             password.getBytes(),
                                             providerUrl});

      return handler;
    }

    @Override
    protected void executeSecured(Subject subject, PrivilegedExceptionAction operation) throws Exception {
      // reflective call of the static weblogic.security.Security.runAs
      runAsMethod.invoke(null, new Object[] {subject, operation});
    }

}
