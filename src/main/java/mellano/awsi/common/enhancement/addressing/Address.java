/*
 * Addressing address held as a URI through URIBasedType; it can be built from Axis's Address, and
 * getInternalRepresentation rebuilds the Axis form from toAttributedURI.
 */
package mellano.awsi.common.enhancement.addressing;

import java.net.URI;
import java.net.URISyntaxException;

public class Address extends URIBasedType {

  public Address(String uri) throws URISyntaxException {
    super(uri);
  }

  public Address(URI uri) {
    super(uri);
  }

  protected Address(org.apache.axis.message.addressing.Address that) throws URISyntaxException {
    super(that);
  }

  protected Object getInternalRepresentation() throws Exception {
    org.apache.axis.message.addressing.Address address =
    new org.apache.axis.message.addressing.Address(this.toAttributedURI());
    return address;
  }
}
