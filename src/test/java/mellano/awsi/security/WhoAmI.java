/*
 * Deployed as the Who service, whoami wraps its one step in an Operation and has the controller
 * execute it. That step stores the security principal in result, which whoami then returns. After
 * a UsernameToken is authenticated, that principal is the caller's name.
 */
package mellano.awsi.security;

import mellano.awsi.common.Controller;
import mellano.awsi.common.DefaultController;
import mellano.awsi.common.Operation;

/** The service the test deploys: runs its operation through the controller, as services do. */
public class WhoAmI {

  public String whoami() throws Exception {
    Operation op = new Operation() {
      Object result;
      public void execute() { result = DefaultController.getSecurityPrincipal(); }
      public Object getCommonHeader() { return null; }
      public Object get_target() { return WhoAmI.this; }
      public Class get_resultType() { return String.class; }
      public Object get_result() { return result; }
      public void set_result(Object r) { result = r; }
    };
    Controller.getController().execute(op);
    return (String) op.get_result();
  }
}
