/*
 * Checks that a flow's handlers come out ordered by their priority strings, whether they are set
 * directly or added by a transformation. The helper handler() builds the input, and names() reads
 * back the order to compare. The second test subclasses AbstractConfigurationTransformation with
 * fixed handler types, names and priority. It then runs convertToSaveable on a service that has
 * only an input flow.
 */
package mellano.awsi.tools.configuration;

import static org.junit.Assert.assertEquals;

import mellano.awsi.tools.configuration.addons.AbstractConfigurationTransformation;

import javax.xml.namespace.QName;

import org.junit.Test;

/** Handlers in a flow stand in the order of their priorities, also those a transformation adds. */
public class HandlerOrderTest {

  /**
   * The priority stays a string and may be null, as the first test needs.
   */
  static HandlerConfiguration handler(String name, String priority) {
    HandlerConfiguration h = new HandlerConfiguration();
    h.setName(name);
    h.setHandlerPriority(priority);
    return h;
  }

  /**
   * Joins the handler names with single spaces, and trim drops the trailing one; a flow with no
   * handlers gives "".
   */
  static String names(FlowConfiguration flow) {
    String s = "";
    for (int i = 0; i < flow.getHandlers().length; i++) {
      s += flow.getHandlers(i).getName() + " ";
    }
    return s.trim();
  }

  @Test
  public void prioritiesSortAsNumbers() {
    FlowConfiguration flow = new FlowConfiguration();
    flow.setHandlers(new HandlerConfiguration[] {handler("ten", "10"), handler("two", "2"), handler("none", null)});
    // Compared as strings, "10" would come before "2", so "two ten" shows a numeric order, and the
    // handler without a priority is expected first.
    assertEquals("none two ten", names(flow));
  }

  @Test
  public void transformationHandlerTakesItsPlaceByPriority() throws Exception {
    final Object settings = new Object();
    AbstractConfigurationTransformation t = new AbstractConfigurationTransformation() {
      protected QName getInputHandlerType() { return new QName("urn:t", "In"); }
      protected String getInputHandlerName() { return "added"; }
      protected QName getOutputHandlerType() { return new QName("urn:t", "Out"); }
      protected String getOutputHandlerName() { return "addedOut"; }
      protected Object retrieveConfigurationObject(ServiceConfiguration service) { return settings; }
      protected Object createAndSetConfigurationObject(ServiceConfiguration service) { return settings; }
      // 100 is above the existing handler's 50, so "added" is expected after "fifty".
      protected int handlerPriority() { return 100; }
    };
    NamedServiceConfiguration service = new NamedServiceConfiguration();
    FlowConfiguration in = new FlowConfiguration();
    in.setHandlers(new HandlerConfiguration[] {handler("fifty", "50")});
    service.setInputFlow(in);
    // The service had no output flow before this call; the last assertion expects one holding only
    // "addedOut".
    t.convertToSaveable(service);
    assertEquals("fifty added", names(service.getInputFlow()));
    assertEquals("addedOut", names(service.getOutputFlow()));
  }
}
