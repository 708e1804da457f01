/*
 * Runs one tunneled request, given the URL without its protocol prefix, SOAPAction, properties and
 * buffered body, and returns the reply.
 */
package mellano.awsi.wstunneling;

import java.io.InputStream;
import java.util.Map;

public interface TargetConnectionInvoker {
    InputStream invokeRequest(String host, String soapAction, Map<String, String> attributes, InputStream inputStream) throws Exception;

}
