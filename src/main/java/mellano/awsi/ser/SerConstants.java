package mellano.awsi.ser;

import mellano.awsi.common.AWSIProperties;

/**
 *
 * Constants shared by all of the Serialization/Deserialization code
 * Also some configuration info is stored here
 */
public class SerConstants {
    public static final String AWSI_DEFAULT_NS =
            "http://awsi.mellano.com";
    public static final String AWSI_ARRAYS_NS =
            "http://awsi.mellano.com/arrays";
    public static final String PROP_NIL_DATE_TIME =
            "mellano.awsi.nilDateTime";
    /**
     * Read once when the class loads. It is null if the property is not configured.
     */
    public static String NIL_DATE_TIME = AWSIProperties.getProperty(PROP_NIL_DATE_TIME);
    public static final String PROP_serializeStackTrace =
            "mellano.awsi.serializeStackTrace";
    /**
     * Boolean.valueOf yields true only for "true", ignoring case. A missing property means false.
     */
    private static boolean serializeStackTrace =
            Boolean.valueOf(AWSIProperties.getProperty(PROP_serializeStackTrace)).booleanValue();
    private static boolean isDateTimeLocal = false;
    private static ThreadLocal dateTimeLocal = new ThreadLocal();

    private SerConstants() {
    }

    /**
     * @return Returns the nilDateTime.
     */
    public static String getNilDateTime() {
        String result = null;

        // The flag is global and is never reset here. Once any thread sets a local value, every
        // thread checks its own slot, and threads without one fall back to NIL_DATE_TIME.
        if(isDateTimeLocal) {
            result = (String)dateTimeLocal.get();
        }

        if(result == null) {
            result = NIL_DATE_TIME;
        }

        return result;
    }

    /**
     * @param nilDateTime The nilDateTime to set.
     */
    public static void setNilDateTime(String nilDateTime) {
        // Changes the value for all threads except those holding a thread-local override.
        NIL_DATE_TIME = nilDateTime;
    }

    /**
     * Sets nilDateTime in thread local.  Overrides value set by setNilDateTime(...).
     * @param nilDateTime nilDateTime
     */
    public static void setNilDateTimeLocal(String nilDateTime) {
        isDateTimeLocal = true;
        dateTimeLocal.set(nilDateTime);
    }

    public static boolean isSerializeStackTrace() {
        return serializeStackTrace;
    }

    public static void setSerializeStackTrace(boolean isSerializeStackTrace) {
        serializeStackTrace = isSerializeStackTrace;
    }

}
