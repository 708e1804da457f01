/*
 * URLConnection base for connections that can be configured with a TargetConnectionSpec before
 * use, as AwsiWsSender does when the context carries one.
 */
package mellano.awsi.wstunneling;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public abstract class TargetConnection extends URLConnection {

    protected TargetConnection(URL url) {
        super(url);
    }

    public abstract void init(TargetConnectionSpec spec) throws IOException;

}
