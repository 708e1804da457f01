package mellano.awsi.common.enhancement.addressing;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.axis.message.addressing.AttributedURI;

/**
 * Base for the addressing headers whose whole content is a single URI.
 */
public abstract class URIBasedType extends InternalableDataType {
    private URI uri;

    /**
     * A malformed string throws URISyntaxException.
     */
    public URIBasedType(String uri) throws URISyntaxException {
        this.uri = new URI(uri);
    }

    public URIBasedType(URI uri) {
        this.uri = uri;
    }

    /**
     * The Axis URI is carried over through its string form.
     */
    protected URIBasedType(AttributedURI that) throws URISyntaxException {
        this(that.toString());
    }

    public URI getURI() {
        return uri;
    }

    /**
     * Builds a new Axis attributed URI from the string form of the URI. A null URI gives null.
     */
    protected AttributedURI toAttributedURI() throws Exception {
        return uri == null ? null : new AttributedURI(uri.toString());
    }

    /**
     * Exact class match, so an Action and a To holding the same URI are not equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        URIBasedType that = (URIBasedType) o;

        if (uri != null ? !uri.equals(that.uri) : that.uri != null) return false;

        return true;
    }

    public int hashCode() {
        return (uri != null ? uri.hashCode() : 0);
    }

    public String toString() {
        return String.valueOf(uri);
    }
}
