/*
 * Addressing action header held as a URI through URIBasedType; it can be built from Axis's Action,
 * and getInternalRepresentation rebuilds the Axis form from toAttributedURI.
 */
package mellano.awsi.common.enhancement.addressing;

import java.net.URI;
import java.net.URISyntaxException;

public class Action extends URIBasedType {

  public Action(String uri) throws URISyntaxException {
    super(uri);
  }

  public Action(URI uri) {
    super(uri);
  }

  protected Action(org.apache.axis.message.addressing.Action that) throws URISyntaxException {
    super(that);
  }

  protected Object getInternalRepresentation() throws Exception {
    org.apache.axis.message.addressing.Action action =
    new org.apache.axis.message.addressing.Action(this.toAttributedURI());
    return action;
  }

}
