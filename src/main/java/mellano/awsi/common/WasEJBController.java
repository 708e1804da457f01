/*
 * Adapts the JAAS-aware EJB controller to WebSphere without a compile-time dependency on it. The
 * constructor resolves WebSphere's three-string callback-handler constructor and the static
 * WSSubject.setRunAsSubject by reflection, once per controller. createCallbackHandler then builds
 * handlers with the configured realm, executeSecured installs the subject before running the
 * action, and getLoginContext returns a login context whose logout closes the InitialContext
 * captured when it was created.
 */
package mellano.awsi.common;

import com.mellano.awsi.CommonHeader.v1.CHCredentials;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.PrivilegedExceptionAction;

import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.axis.utils.ClassUtils;

  /**
  * @mapping javax.security.auth.callback.CallbackHandler       CONCRETE com.ibm.websphere.security.auth.callback.WSCallbackHandlerImpl(String username, String realm, String password)
  * @mapping javax.security.auth.Subject                        FROM     com.ibm.websphere.security.auth.WSSubject.setRunAsSubject(Subject subject)
  */
  public class WasEJBController extends JAASAwareEJBController {

    public static final String REAL_NAME_PN = "awsi.jaas.login.realm";

    private static final String WAS_CLS_CALLBACK  = "com.ibm.websphere.security.auth.callback.WSCallbackHandlerImpl";

    private static final String WAS_CLS_SUBJECT = "com.ibm.websphere.security.auth.WSSubject";

    private static final String WAS_METHOD_setRunAsSubject = "setRunAsSubject";

    protected Constructor callbackCtor = null;

    protected String realmName = null;

    protected Method setRunAsSubjectMethod;

    /**
     * Throws if either WebSphere class or member cannot be found, so the controller cannot be
     * built without those classes. The realm is read once here; later property changes are not
     * picked up.
     */
    public WasEJBController() throws Exception {
      Class callbackClazz = ClassUtils.forName(WAS_CLS_CALLBACK);
      callbackCtor = callbackClazz.getConstructor(new Class[] {String.class, String.class, String.class});
      realmName = AWSIProperties.getProperty(REAL_NAME_PN);

      Class cls = ClassUtils.forName(WAS_CLS_SUBJECT);
      setRunAsSubjectMethod = cls.getMethod(WAS_METHOD_setRunAsSubject, new Class[] {javax.security.auth.Subject.class});
    }

    protected CallbackHandler createCallbackHandler(String username, String password) throws Exception {
      CallbackHandler handler = (CallbackHandler)callbackCtor.newInstance(
                                                    new Object[] {username, realmName, password});
      return handler;
    }

    protected void executeSecured(Subject subject, PrivilegedExceptionAction operation)
                                                                      throws Exception {
       // setRunAsSubject is static, hence the null target; it is called before operation.run so
       // the action executes after the subject is installed.
       setRunAsSubjectMethod.invoke(null, new Object[] {subject});
       operation.run();
    }

    protected String fetchSECURITY_CREDENTIALS(CHCredentials credentials) {
      // Returns the same fixed string whatever credentials are passed.
      return "na";
    }

    protected LoginContext getLoginContext(String moduleName, CallbackHandler handler) throws LoginException {

      // Captured in a final local so the anonymous subclass can close it later; may be null, which
      // logout checks.
      final InitialContext ic = (InitialContext)currentInitialContext.get();
      LoginContext loginCtx = new LoginContext(moduleName, handler) {
        // Replaces JAAS logout entirely: super.logout is not called, only the captured context is
        // closed, and any failure while closing is ignored.
        public void logout() throws LoginException {
          if (ic != null) {
            try {
              ic.close();
            } catch (Exception ex) {
              ;;
            }
          }
        }
      };

      return loginCtx;
    }

  }
