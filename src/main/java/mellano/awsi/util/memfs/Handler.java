package mellano.awsi.util.memfs;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * URL stream handler for memfs URLs.
 * Each URL is opened as a connection
 * that takes only the file name
 * and reads the file from memfs.
 */
public class Handler extends URLStreamHandler {

    /**
     * Override the method because we have no port to return.
     */
    protected int getDefaultPort() {
        // -1 tells URLStreamHandler there is no default port.
        return -1;
    }

    /**
     * Overrides the method to return a memfs connection.
     */
    protected URLConnection openConnection(URL url) throws IOException {
        // The connection constructor already reads the file, so a missing file fails here with
        // FileNotFoundException.
        return new MemfsConnection(url);
    }

}
