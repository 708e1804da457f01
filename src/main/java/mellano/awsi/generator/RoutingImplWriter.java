/*
 * Adds to ImplWriter one method mapping a target EJB name to a String.
 */
package mellano.awsi.generator;

public interface RoutingImplWriter extends ImplWriter {
  String writeGetTargetEJB(String targetEjbName);
}
