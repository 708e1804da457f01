/*
 * Declares one message-context property key string; it has no behavior.
 */
package mellano.awsi.common.enhancement.addressing;

public class Constants {

  public static final String ADDRESSING_REQUEST_HEADERS = "mellano.awsi.common.enhancement.addressing.REQUEST.HEADERS";
}
