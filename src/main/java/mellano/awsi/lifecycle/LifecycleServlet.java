/*
 * Loads startup components named in AWSI properties plus two built-in components, starts them when
 * the servlet starts and tears them down when it stops. loadILifecycles gathers class names from
 * keys that start with the lifecycle prefix, sorts them by the number after the prefix, and
 * appends the built-in names from getAwsiLifecycles. It then loads each class through loadLCClass
 * and instantiates it. init stores the resulting array in ilifecycles and calls each component's
 * no-arg or ServletConfig init in list order, and destroy walks the same array backwards. A
 * failure in one component is printed to standard error and the others go on.
 */
package mellano.awsi.lifecycle;

import mellano.awsi.async.CallbackMDBContainer;
import mellano.awsi.async.CallbackRequestQueue;
import mellano.awsi.common.AWSIProperties;
import mellano.awsi.util.StringUtils;
import mellano.awsi.wstunneling.server.J2EEContainerAwsiServletInvoker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.axis.utils.ClassUtils;

public class LifecycleServlet extends HttpServlet {
    /**
     * Property key prefix: any key that starts with it names a component class, and an order
     * number may follow it.
     */
    public static final String PROP_LIFECYCLE_CLASS = "mellano.awsi.lifecycle.class";
    /**
     * Where the order suffix starts in a key; the number is cut off from this point.
     */
    private static final int PROP_LIFECYCLE_CLASS_L = PROP_LIFECYCLE_CLASS
            .length();
    private static final Integer INTEGER_0 = new Integer(0);
    /**
     * Class whose bytes loadLCClass copies into the system class loader when a component class
     * fails with NoClassDefFoundError.
     */
    private static final String CL_CLASS_NAME =
            "mellano.awsi.lifecycle.ComponentLifecycle";
    /**
     * Components in start order, set by init and reused by destroy; it holds only the classes that
     * loaded and instantiated.
     */
    private ManageableComponent[] ilifecycles;


    /**
     * Returns the configured components first, in ascending order number, then the built-in ones.
     * A class that can't be loaded, instantiated or cast to ManageableComponent is logged and left
     * out, so the array can be shorter than the list of names.
     */
    private ManageableComponent[] loadILifecycles() {
        // TreeMap keyed by order number, so its values come out sorted. Two keys with the same
        // number, such as class1 and class01, share one slot, and the one iterated last wins.
        final Map smap = new TreeMap(new java.util.Comparator() {
                                         @Override
                                         public int compare(final Object o1,
                                                            final Object o2) {
                                             if (o1 == o2) {
                                                 return 0;
                                             }
                                             if (!(o1 instanceof Integer)) {
                                                 return -1;
                                             }
                                             Integer i1 = (Integer) o1;
                                             int ii1 = i1.intValue();
                                             if (!(o2 instanceof Integer)) {
                                                 return 1;
                                             }
                                             Integer i2 = (Integer) o2;
                                             int ii2 = i2.intValue();
                                             // Ascending numeric order: keys 5, -1 and 0 come out
                                             // as -1, 0, 5.
                                             return ii1 - ii2;
                                         }
                                     });
        Properties props = AWSIProperties.getProperties();
        Iterator iter = props.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            try {
                if (key.startsWith(PROP_LIFECYCLE_CLASS)) {
                    Integer x = INTEGER_0;
                    // The digits must follow the prefix directly. "mellano.awsi.lifecycle.class3"
                    // gets order 3 and the bare key gets 0. "mellano.awsi.lifecycle.class.3" fails
                    // to parse and is only logged.
                    String s = key.substring(PROP_LIFECYCLE_CLASS_L);
                    if (s != null && s.length() > 0) {
                        x = Integer.valueOf(s);
                    }
                    // A blank or whitespace-only value is skipped and leaves its number unused.
                    String clsName = (String) props.get(key);
                    if (clsName != null) {
                        clsName = clsName.trim();
                        if (clsName.length() > 0) {
                            smap.put(x, clsName);
                        }
                    }
                }
            } catch (Throwable t) {
                // A non-numeric suffix ends up here; that key is skipped and the loop goes on.
                System.err.println("Warning! Please check AWSI properties:" +
                        " startup class init error - invalid config property: " +
                        key + ". " + t);
            }
        }

        // Built-in components always come after every configured one, whatever numbers the
        // properties use.
        ArrayList al = new ArrayList(smap.values());
        String[] awsis = getAwsiLifecycles();
        int awsisLen = (awsis == null) ? 0 : awsis.length;
        for (int i = 0; i < awsisLen; i++) {
            String awsiLyfeCycleClass = awsis[i];
            if (awsiLyfeCycleClass != null &&
                    !"".equals(awsiLyfeCycleClass)) {
                al.add(awsiLyfeCycleClass.trim());
            }
        }
        ArrayList ilifecyclesList = new ArrayList();
        for (int i = 0; i < al.size(); i++) {
            String clsName = (String) al.get(i);
            try {
                Class cls = loadLCClass(clsName);
                ManageableComponent ilifecycle =
                    (ManageableComponent) cls.newInstance();
                ilifecyclesList.add(ilifecycle);
            } catch (Throwable t) {
                System.err.println("Warning! Please check AWSI properties:" +
                        " startup class init error - invalid definition for: " +
                        clsName);
            }
        }
        ManageableComponent[] ilifecycles =
            new ManageableComponent[ilifecyclesList.size()];
        ilifecyclesList.toArray(ilifecycles);
        return ilifecycles;
    }

    /**
     * super.init runs before the components start. A component that implements ComponentLifecycle
     * gets init() even if it also implements ConfigAwareComponentLifecycle, and one that
     * implements neither is reported as unexpected. A component whose init throws stays in
     * ilifecycles and still gets destroy later.
     */
    public void init(final ServletConfig config) throws ServletException {
        super.init(config);
        ilifecycles = loadILifecycles();

        for (int i = 0; i < ilifecycles.length; i++) {
            try {
                ManageableComponent component = ilifecycles[i];
                if (component instanceof ComponentLifecycle) {
                    ((ComponentLifecycle)component).init();
                } else if (component instanceof ConfigAwareComponentLifecycle) {
                    ((ConfigAwareComponentLifecycle)component).init(config);
                } else {
                    throw new IllegalArgumentException("Unexpected component type: " +
                        component.getClass());
                }
            } catch (Throwable t) {
                System.err.println("Warning! Error while AWSI startup class init " +
                        ilifecycles[i].getClass().getName() + ". " + t);
            }
        }
    }

    public void destroy() {
        // Reverse order, so components that started later stop first; each failure is logged and
        // the loop goes on.
        for (int i = ilifecycles.length - 1; i>=0; i--) {
            try {
                ilifecycles[i].destroy();
            } catch (Throwable t) {
                System.err.println("Warning! Error while AWSI shutdown class destroy " +
                        ilifecycles[i].getClass().getName() + ". " + t);
            }
        }
    }

    /**
     * Loads the class through Axis ClassUtils.forName. Only on NoClassDefFoundError does it read
     * the ComponentLifecycle class file from this class's loader, define it in the system class
     * loader through the reflected defineClass, and retry the lookup. If that class file isn't
     * found, it returns null, and the caller's newInstance then fails and is logged. Other
     * exceptions reach the caller.
     */
    private Class loadLCClass(final String clsName) throws Exception {
        Class res = null;
        try {
            res = ClassUtils.forName(clsName);
        } catch (NoClassDefFoundError ex) {
            if (res == null) {
                ClassLoader currentClassLoader =
                    this.getClass().getClassLoader();
                ClassLoader systemClassLoader =
                    ClassLoader.getSystemClassLoader();

                Method defineClassMethod =
                    ClassLoader.class.getDeclaredMethod("defineClass",
                                                        new Class[] {
                                                            String.class,
                                                            byte[].class,
                                                            int.class, int.class,
                                                            ProtectionDomain.class
                                                        });
                // defineClass is protected in ClassLoader, so it must be made accessible before
                // invoke.
                defineClassMethod.setAccessible(true);
                String s = CL_CLASS_NAME;
                // Gives "mellano/awsi/lifecycle/ComponentLifecycle.class".
                s =
 StringUtils.replaceAll(s, ".", "/") + ".class"; //NON-NLS-1$ //NON-NLS-2$
                InputStream is =
                    currentClassLoader.getResourceAsStream(s);
                if (is != null) {
                    ByteArrayOutputStream baos;
                    try {
                        baos = new ByteArrayOutputStream();
                        byte[] buf = new byte[512];
                        int l;
                        // Copies the whole stream in 512-byte chunks until read reports the end of
                        // the stream.
                        while ((l = is.read(buf)) > 0) {
                            baos.write(buf, 0, l);
                        }
                    } finally {
                        is.close();
                    }
                    byte[] bytes = baos.toByteArray();
                    // The defined class gets the protection domain of CallbackRequestQueue, and
                    // the null name lets defineClass take the name from the bytes.
                    ProtectionDomain pd =
                        CallbackRequestQueue.class.getProtectionDomain();
                    Class cls =
                        (Class) defineClassMethod.invoke(systemClassLoader,
                                                         new Object[] {
                                                             null, bytes,
                                                             new Integer(0),
                                                             new Integer(bytes.length),
                                                             pd
                                                         });
                    // Retries now that the interface is defined in the system loader.
                    res = ClassUtils.forName(clsName);
                }
            }
        }
        return res;
    }

    /**
     * Built-in component classes, started after the configured ones in this order and stopped
     * before them.
     */
    private String[] getAwsiLifecycles() {
        return new String[] {
            J2EEContainerAwsiServletInvoker.class.getName(),
            CallbackMDBContainer.class.getName()
        };
    }
}
