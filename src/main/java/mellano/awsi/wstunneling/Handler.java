/*
 * URL stream handler for the tunneling protocol that creates connections by reflection. It uses
 * the class name and constructor that InstallProtocol writes into its static fields. It prefers
 * the class as seen by the thread's context class loader, and uses the stored constructor when
 * that lookup gives nothing.
 */
package mellano.awsi.wstunneling;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.rmi.RemoteException;

public class Handler extends URLStreamHandler {
    protected static String connectionClassName = null;

    /**
     * InstallProtocol finds these fields by type, so each must remain the only non-final static
     * field of its type, String and Constructor.
     */
    protected static Constructor connectionConstructor = null;

    private static final Class[] CONNECTION_CONSTRUCTOR_PARAMS = { URL.class };

    public Handler() {
    }

    protected int getDefaultPort() {
        return -1;
    }

    protected URLConnection openConnection(URL url) throws IOException {
        // Fails until install has set the class name.
        if (connectionClassName == null) {
            throw new IllegalStateException("Protocol must be installed using InstallProtocol.install()");
        }

        try {
            Class connectionClass = loadConnectionClass();
            Constructor connectionConstructor = null;

            if (connectionClass == null) {
                connectionConstructor = Handler.connectionConstructor;
            } else {
                // The class must have a public constructor taking a URL, since getConstructor
                // finds only public ones.
                connectionConstructor = connectionClass.getConstructor(CONNECTION_CONSTRUCTOR_PARAMS);
            }

            return (URLConnection) connectionConstructor.newInstance(new Object[] { url });
        } catch (Throwable th) {
            throw new RemoteException("Connection instantiation failed ", th);
        }
    }

    /**
     * Any load failure, or a missing context loader, returns null so the caller falls back to the
     * stored constructor.
     */
    private Class loadConnectionClass() throws ClassNotFoundException {
        Class loaded = null;

        try {
            ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();

            if (contextLoader != null) {
                loaded = contextLoader.loadClass(connectionClassName);
            }
        } catch (Throwable t) {
        }
        return loaded;
    }

}
