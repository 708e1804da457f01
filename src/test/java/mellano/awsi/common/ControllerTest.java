/*
 * Checks how Controller picks a controller from system properties keyed by an application id. A
 * named class is made once and then reused. An unknown class name, or an id without a property,
 * falls back to the shared default.
 */
package mellano.awsi.common;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ControllerTest {

  public static class AppController extends Controller {
  }

  /** mellano.awsi.controller.<application-id> names the controller of services with that id; others get the default one. */
  @Test
  public void applicationIdPicksItsController() throws Exception {
    // One id maps to a real class and the other to a class name that does not exist, so both the
    // found and the fallback paths run.
    System.setProperty(Controller.PROP_CONTROLLER + ".shopapp", AppController.class.getName());
    System.setProperty(Controller.PROP_CONTROLLER + ".brokenapp", "no.such.Controller");
    try {
      Controller app = Controller.getController("shopapp");
      assertTrue(app instanceof AppController);
      // The same instance is returned on a second lookup, so the controller is cached per id.
      assertSame(app, Controller.getController("shopapp"));
      // A class that cannot be loaded gives the default controller instead of an exception.
      assertSame(Controller.getController(), Controller.getController("brokenapp"));
      assertSame(Controller.getController(), Controller.getController("otherapp"));
      assertTrue(Controller.getController() instanceof DefaultController);
    } finally {
      // The properties are cleared in finally, so other tests see no extra controllers.
      System.clearProperty(Controller.PROP_CONTROLLER + ".shopapp");
      System.clearProperty(Controller.PROP_CONTROLLER + ".brokenapp");
    }
  }
}
