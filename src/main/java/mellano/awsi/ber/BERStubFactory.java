/*
 * Looks up, instantiates and caches BER stub factories by class name, but only while BER use is
 * switched on. The switch is read from the mellano.awsi.useBer system property at class load, or
 * set through setUseBer. Subclasses supply the stubs through getBERStub.
 */
package mellano.awsi.ber;

import java.util.Hashtable;

import org.apache.axis.utils.ClassUtils;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class BERStubFactory {

    public static final String PROP_useBer = "mellano.awsi.useBer";

    // Boolean.getBoolean yields true only when the property equals "true", ignoring case.
    protected static boolean useBer = Boolean.getBoolean("mellano.awsi.useBer");
    protected static Hashtable berStubFactories = new Hashtable();


    public static boolean isUseBer() {
        return useBer;
    }

    public static void setUseBer(boolean useBer) {
        BERStubFactory.useBer = useBer;
    }


    // Returns null when BER is off or loading fails; a failed class is not cached, so every later
    // call retries it and prints the warning again.
    public static BERStubFactory getBERStubFactory(String className) {
        BERStubFactory berStubFactory = null;

        if (useBer) {
            berStubFactory = (BERStubFactory)berStubFactories.get(className);
            if (berStubFactory == null) {
                try {
                    Class berStubFactoryClass = ClassUtils.forName(className);
                    berStubFactory = (BERStubFactory)berStubFactoryClass.newInstance();
                    berStubFactories.put(className, berStubFactory);
                }
                catch (Exception ex) {
                    System.err.println("Warning! cannot load BER stub factory class: "
                        + className + ". For this service BER support is disabled.");
                    ex.printStackTrace();
                }
            }
        }

        return berStubFactory;
    }


    public abstract Object getBERStub(String call);

}
