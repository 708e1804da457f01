/*
 * Runs an EJB-backed operation through controllers chosen by application id, against a fake naming
 * server made from dynamic proxies. The context factory builds a greeter whose reply repeats the
 * principal and credentials it was created with. That reply shows which credentials the controller
 * passed to the lookup. A JAAS configuration installed only for the test names a login module that
 * accepts one user and password. That is used to check that the operation runs inside the
 * logged-in subject and that a wrong password stops it. The properties and the JAAS configuration
 * are restored after each test.
 */
package mellano.awsi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.mellano.awsi.CommonHeader.v1.CHCredentials;
import com.mellano.awsi.CommonHeader.v1.CommonHeader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.junit.After;
import org.junit.Test;

/**
 * Operations whose implementation is an EJB, run through the controller an application id names:
 * EJBController looks the bean up with the caller's credentials, WlsEjbController logs the caller
 * in through JAAS first and runs the operation as that subject.
 */
public class EJBControllerTest {

  public interface Greeter extends EJBObject {
    String greet(String name) throws RemoteException;
  }

  public interface GreeterHome extends EJBHome {
    Greeter create() throws RemoteException, CreateException;
  }

  /**
   * Makes a proxy implementing just the given interface, with the interface's own class loader,
   * and sends every call to the handler.
   */
  static Object proxy(Class type, InvocationHandler h) {
    return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, h);
  }

  /** The naming of an EJB server: its greeter tells whose context found it. */
  public static class ServerContextFactory implements InitialContextFactory {
    public Context getInitialContext(final Hashtable env) {
      // The env table is captured here, so each greeter reports the principal and credentials of
      // the context that created it.
      final Greeter greeter = (Greeter) proxy(Greeter.class, (p, m, a) ->
          "hello " + a[0] + " from " + env.get(Context.SECURITY_PRINCIPAL) + "/" + env.get(Context.SECURITY_CREDENTIALS));
      final GreeterHome home = (GreeterHome) proxy(GreeterHome.class, (p, m, a) -> greeter);
      // Every method of the fake context returns null except a lookup of the greeter's name, which
      // returns the home.
      return (Context) proxy(Context.class, (p, m, a) ->
          m.getName().equals("lookup") && "ejb/Greeter".equals(a[0]) ? home : null);
    }
  }

  /** Logs in alice with the password secret, as a principal of her name. */
  public static class PasswordModule implements LoginModule {
    Subject subject;
    CallbackHandler handler;
    String user;

    public void initialize(Subject subject, CallbackHandler handler, Map shared, Map options) {
      this.subject = subject;
      this.handler = handler;
    }

    /**
     * Asks the handler for a name and a password, so the controller's callback handler must answer
     * both callbacks; a handler failure becomes a LoginException.
     */
    public boolean login() throws LoginException {
      NameCallback name = new NameCallback("user");
      PasswordCallback password = new PasswordCallback("password", false);
      try {
        handler.handle(new Callback[] {name, password});
      } catch (Exception ex) {
        throw new LoginException(ex.toString());
      }
      // Any name or password other than the one pair it accepts fails with FailedLoginException,
      // which the test expects to reach the caller of execute.
      if (!"alice".equals(name.getName()) || !"secret".equals(new String(password.getPassword()))) {
        throw new FailedLoginException("bad password for " + name.getName());
      }
      user = name.getName();
      return true;
    }

    /**
     * The principal added on commit carries the login name, which Greet later reads back from the
     * current subject.
     */
    public boolean commit() {
      subject.getPrincipals().add(new Principal() {
        public String getName() {
          return user;
        }
      });
      return true;
    }

    public boolean abort() {
      return true;
    }

    public boolean logout() {
      return true;
    }
  }

  /** As generated for an EJB-backed operation: it looks the home up in the context it is given. */
  public static class Greet implements Operation, ContextReceiver, TargetCachingOperation {
    CommonHeader header = new CommonHeader();
    String name;
    String result;
    String subject;
    transient Context _context;
    boolean caching = true;

    /**
     * Uses the context the controller sets before execute; without it _context is null and the
     * lookup fails.
     */
    public void execute() throws Exception {
      result = ((GreeterHome) _context.lookup("ejb/Greeter")).create().greet(name);
      // Records the first principal of the subject bound to the running code, or null when the
      // operation does not run inside a subject.
      Subject s = Subject.getSubject(AccessController.getContext());
      subject = s == null ? null : s.getPrincipals().iterator().next().getName();
    }

    public void set_context(Context context) {
      _context = context;
    }

    public Object getCommonHeader() {
      return header;
    }

    public Object get_target() {
      return null;
    }

    public Class get_resultType() {
      return String.class;
    }

    public Object get_result() {
      return result;
    }

    public void set_result(Object result) {
      this.result = (String) result;
    }

    public boolean isTargetCachingEnabled() {
      return caching;
    }

    public void setTargetCachingEnabled(boolean enabled) {
      caching = enabled;
    }
  }

  /**
   * Each call builds a new operation, so a result left from an earlier run cannot satisfy a later
   * assertion.
   */
  static Greet greet(String user, String password) {
    Greet op = new Greet();
    op.name = "Bob";
    op.header.setCredentials(new CHCredentials(user, password, null));
    return op;
  }

  /**
   * Removes the properties set in the tests, so the next test starts without a context factory or
   * login module name.
   */
  @After
  public void unset() {
    AWSIProperties.unsetProperty(ContextHelper.PROP_CONTEXT_FACTORY);
    AWSIProperties.unsetProperty(JAASAwareEJBController.LOGIN_MODULE_NAME_PN);
  }

  @Test
  public void ejbOperationRunsWithTheCallersCredentials() throws Exception {
    // A property of this form names the controller used for operations of this application id, as
    // ControllerTest shows.
    AWSIProperties.setProperty(Controller.PROP_CONTROLLER + ".i11ejb", EJBController.class.getName());
    AWSIProperties.setProperty(ContextHelper.PROP_CONTEXT_FACTORY, ServerContextFactory.class.getName());
    Greet op = greet("alice", "secret");
    Controller.getController("i11ejb").execute(op);
    assertEquals("hello Bob from alice/secret", op.result);
    // A plain EJB lookup must not log in, so no subject is bound while the operation runs.
    assertNull(op.subject);
  }

  @Test
  public void jaasLoginRunsTheOperationAsTheSubjectAndRefusesAWrongPassword() throws Exception {
    AWSIProperties.setProperty(Controller.PROP_CONTROLLER + ".i11wls", WlsEjbController.class.getName());
    AWSIProperties.setProperty(ContextHelper.PROP_CONTEXT_FACTORY, ServerContextFactory.class.getName());
    AWSIProperties.setProperty(JAASAwareEJBController.LOGIN_MODULE_NAME_PN, "i11awsi");
    // Fetching the current configuration can throw a SecurityException, so the previous value may
    // stay null.
    Configuration before = null;
    try {
      before = Configuration.getConfiguration();
    } catch (SecurityException none) {
    }
    final Configuration others = before;
    // Only the test's login name is answered here; every other name goes to the earlier
    // configuration, when there was one.
    Configuration.setConfiguration(new Configuration() {
      public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        if ("i11awsi".equals(name)) {
          return new AppConfigurationEntry[] {new AppConfigurationEntry(PasswordModule.class.getName(),
              AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new Hashtable())};
        }
        return others == null ? null : others.getAppConfigurationEntry(name);
      }
    });
    try {
      Controller controller = Controller.getController("i11wls");
      Greet op = greet("alice", "secret");
      controller.execute(op);
      assertEquals("hello Bob from alice/secret", op.result);
      // The principal comes from the JAAS login, which shows that execute ran inside the logged-in
      // subject.
      assertEquals("alice", op.subject);

      // The same user with a wrong password must fail the login before the lookup, so the
      // operation never runs.
      op = greet("alice", "guess");
      try {
        controller.execute(op);
        fail("logged in with a wrong password");
      } catch (FailedLoginException expected) {
      }
      assertNull(op.result);
      // After the failed login, DefaultController must report no credentials.
      assertNull(DefaultController.getCredentials());
    } finally {
      // Puts back the configuration found before the test, even when it was null.
      Configuration.setConfiguration(before);
    }
  }
}
