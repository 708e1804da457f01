/*
 * URL stream handler that opens every URL as an InvokerConnection, reports no default port and
 * treats no two URLs as the same file.
 */
package mellano.awsi.tools.monitor.localinvoker;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
    /**
     * @see java.net.URLStreamHandler#getDefaultPort()
     */
    protected int getDefaultPort() {
        return -1;
    }

    /**
     * @see java.net.URLStreamHandler#openConnection(java.net.URL)
     */
    protected URLConnection openConnection(URL url) {
        return new InvokerConnection(url);
    }

    /**
     * @see java.net.URLStreamHandler#sameFile(java.net.URL, java.net.URL)
     */
    protected boolean sameFile(URL u1, URL u2) {
        return false;
    }

}
