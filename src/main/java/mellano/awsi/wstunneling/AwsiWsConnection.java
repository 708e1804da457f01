/*
 * URLConnection for the tunneling protocol that buffers the request body in memory and hands it to
 * a pluggable TargetConnectionInvoker instead of opening a socket. The request properties and the
 * SOAPAction go to the invoker with the body. init picks the invoker from the spec (instance, then
 * class, then class name) or from the awsi.targetconnection.class property. connect and
 * getOutputStream call init(null) when no invoker is set yet. getOutputStream must be called
 * before getInputStream. The request runs when that stream is flushed or closed, or on the first
 * getInputStream if neither happened.
 */
package mellano.awsi.wstunneling;

import mellano.awsi.common.AWSIProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import org.apache.axis.utils.ClassUtils;

public class AwsiWsConnection extends TargetConnection {

    public static final String TARGETCONNECTION_CLASS_PN = "awsi.targetconnection.class";

    /**
     * Null until init succeeds; connect and getOutputStream treat null as the signal to call
     * init(null).
     */
    protected TargetConnectionInvoker connectionInvoker = null;

    protected InternalOutputStream os = null;

    protected InputStream is = null;

    /**
     * Request properties handed to the invoker; SOAPAction is also read from here.
     */
    protected Map<String, String> attributes = new HashMap<String, String>();

    public AwsiWsConnection(URL url) {
        super(url);
    }

    @Override
    public void setRequestProperty(String key, String value) {
        attributes.put(key, value);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        // Repeated keys are not combined: the first value stored for a key is kept and later ones
        // are dropped.
        if (!attributes.containsKey(key)) {
            attributes.put(key, value);
            return;
        }
    }

    @Override
    public void init(TargetConnectionSpec spec) throws IOException {
        Class invokerClazz = null;
        String invokerCN = null;

        // Only AbstractTargetConnectionSpec subclasses can supply an invoker. Other specs, and
        // null, go straight to the property lookup, though the spec is still passed to an
        // initiable invoker.
        if (spec instanceof AbstractTargetConnectionSpec) {
            AbstractTargetConnectionSpec connectionSpec = (AbstractTargetConnectionSpec) spec;
            connectionInvoker = connectionSpec.getConnectionInvoker();
            invokerClazz = connectionSpec.getConnectionInvokerClass();
            invokerCN = connectionSpec.getConnectionInvokerClassName();
        }

        if (connectionInvoker != null) {
            return;
        }

        // An explicit class wins over a class name, which wins over the property; a spec giving
        // only a name loads that name and never reads the property.
        if (invokerClazz == null) {
            if (invokerCN == null) {
                invokerCN = AWSIProperties.getProperty(TARGETCONNECTION_CLASS_PN);
            }

            if (invokerCN == null) {
                throw new IOException("invoker class not specified");
            }

            try {
                invokerClazz = ClassUtils.forName(invokerCN);
            } catch (Throwable th) {
                throw new RemoteException("Can't load targert invoker class: " + invokerCN, th);
            }
        }
        try {
            // Needs a public no-argument constructor. Any failure here, or in the invoker's own
            // init, is wrapped in RemoteException, which is an IOException.
            TargetConnectionInvoker invoker = (TargetConnectionInvoker) invokerClazz.newInstance();
            if (invoker instanceof InitiableTargetConnectionInvoker) {
                ((InitiableTargetConnectionInvoker) invoker).init(spec);
            }

            connectionInvoker = invoker;
        } catch (Throwable th) {
            throw new RemoteException("failed to create invoker", th);
        }
    }

    @Override
    public void connect() throws IOException {
        if (connectionInvoker == null) {
            init(null);
        }

        if (connectionInvoker == null) {
            throw new IOException("was not inited properly.");
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {

        if (connectionInvoker == null) {
            connect();
        }

        // Each call replaces the buffer, so bytes written to an earlier stream are not sent.
        os = new InternalOutputStream();
        return os;

    }

    @Override
    public InputStream getInputStream() throws IOException {
        // The request body comes from the output stream, so getOutputStream must have been called
        // first.
        if (connectionInvoker == null || os == null) {
            throw new IllegalStateException("Request not sent yet");
        }

        if (is == null) {
            executeRequest();
        }
        return is;
    }

    protected void executeRequest() throws IOException {
        try {
            String url = getURL().toExternalForm();
            // strip the "<protocol>://" prefix from the URL
            int preflen = getURL().getProtocol().length() + "://".length();
            String reqURI = url.substring(preflen);
            // A missing SOAPAction key yields null; the empty string is used only when the map
            // itself is null.
            String soapAction = attributes != null ? (String) attributes.get("SOAPAction") : "";

            is = connectionInvoker.invokeRequest(reqURI, soapAction, attributes, os.getAsInput());
        } catch (Throwable th) {
            throw new RemoteException("", th);
        }
    }

    /**
     * Collects the request body in memory. Flushing sends the request, and close flushes only if
     * bytes were written since the last flush.
     */
    protected class InternalOutputStream extends OutputStream {
        protected ByteArrayOutputStream baos = new ByteArrayOutputStream();

        protected boolean flushed = false;

        public void write(int b) throws IOException {
            baos.write(b);
            // Marks the buffer as unsent so that close will send it.
            flushed = false;
        }

        public void flush() throws IOException {
            flushed = true;
            // Each flush runs the request again with the whole buffer and replaces the response
            // stream.
            executeRequest();
        }

        public void close() throws IOException {
            if (!this.flushed) {
                flush();
            }

        }

        protected InputStream getAsInput() {
            return new ByteArrayInputStream(baos.toByteArray());
        }

    }

}
