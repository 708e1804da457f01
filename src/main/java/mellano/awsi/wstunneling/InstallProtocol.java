/*
 * Installs the tunneling protocol and skips the work on later calls once a call has succeeded. It
 * makes the Handler class visible to the system class loader and stores the AwsiWsConnection class
 * name and constructor in that class's static fields. It then maps the protocol to AwsiWsTransport
 * in Axis and registers the handler through ProtocolHelper. When the system loader cannot load
 * Handler, the class bytes are read from its resource and defined there through reflective access
 * to ClassLoader.defineClass.
 */
package mellano.awsi.wstunneling;

import mellano.awsi.util.ProtocolHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.security.ProtectionDomain;

import org.apache.axis.client.Call;

public class InstallProtocol {
    /**
     * Set only after every step succeeds, so a call that fails or gives up early is retried in
     * full on the next call.
     */
    private static boolean alreadyInstalled = false;

    public static void install() throws Exception {
        if (alreadyInstalled) {
            return;
        }

        ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();

        Class handlerClazz = Handler.class;

        try {
            // If this fails, the class from this class's own loader is kept.
            handlerClazz = systemClassLoader.loadClass(handlerClazz.getName());
        } catch (Throwable t) {
        }

        ClassLoader handlerLoader = handlerClazz.getClassLoader();

        Class installedHandlerClazz = handlerClazz;

        if (handlerLoader != systemClassLoader) {
            String resource = handlerClazz.getSimpleName() + ".class";
            InputStream resourceStream = handlerClazz.getResourceAsStream(resource);

            if (resourceStream == null) {
                // Gives up without an exception, leaving the protocol uninstalled and the flag
                // unset.
                System.out.println("mellano.awsi.wstunneling" + InstallProtocol.class.getSimpleName() + ": warning : " + resource + " resource not found..");
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int ch = resourceStream.read();

            while (ch != -1) {
                baos.write(ch);
                ch = resourceStream.read();
            }

            byte[] bytecode = baos.toByteArray();

            // defineClass is protected, so it is reached by reflection. A null name lets the
            // loader take the name from the bytecode. Any failure, for example when the class
            // already exists, is ignored, because the following loadClass either finds the class
            // or throws.
            Method defineClassMethod = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class, ProtectionDomain.class);
            defineClassMethod.setAccessible(true);
            try {
                defineClassMethod.invoke(systemClassLoader, null, bytecode, new Integer(0), new Integer(bytecode.length), handlerClazz.getProtectionDomain());
            } catch (Throwable th) {
            }

            installedHandlerClazz = systemClassLoader.loadClass(handlerClazz.getName());
        }

        // Fields are matched by type rather than name, taking the first non-final static field of
        // each type.
        Field connectionClassNameField = findField(installedHandlerClazz, String.class);

        if (connectionClassNameField == null) {
            throw new IllegalStateException("Connection class name field was not found on " + installedHandlerClazz.getName());
        }

        connectionClassNameField.setAccessible(true);
        // The fields are static, so the target object is null.
        connectionClassNameField.set(null, AwsiWsConnection.class.getName());

        Constructor connectionCtor = AwsiWsConnection.class.getDeclaredConstructor(new Class[] { URL.class });

        Field connectionCtorField = findField(installedHandlerClazz, Constructor.class);

        if (connectionCtorField == null) {
            throw new IllegalStateException("Connection constructor field was not found" + installedHandlerClazz.getName());
        }

        connectionCtorField.setAccessible(true);
        connectionCtorField.set(null, connectionCtor);

        Call.setTransportForProtocol(AwsiWsTransport.AWSI_TRANSPORT_NAME, AwsiWsTransport.class);

        ProtocolHelper.registerProtocolHandler(handlerClazz);

        alreadyInstalled = true;
    }

    private static Field findField(Class container, Class type) {
        Field found = null;
        Field fields[] = container.getDeclaredFields();

        // A null array counts as empty, so the loop runs zero times and null is returned.
        int fieldsLen = fields == null ? 0 : fields.length;

        for (int i = 0; i < fieldsLen && found == null; i++) {
            Field field = fields[i];

            int modifiers = field.getModifiers();

            // Skips instance and final fields, so Handler's final parameter array is never
            // matched.
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }

            if (field.getType() == type) {
                found = field;
            }
        }
        return found;
    }

    /**
     * Gives the same name as AwsiWsTransport.AWSI_TRANSPORT_NAME, since both are derived from
     * Handler.
     */
    public static String getProtocolName() {
        return ProtocolHelper.getProtocolHandlerProtocol(Handler.class);
    }

}
