package mellano.awsi.ser;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.logging.AWSINotificationMessage;
import mellano.awsi.logging.Log4jNotificationAppender;
import mellano.awsi.util.ClassUtil;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Utility class used for checking if deserializer helper classes 
 * were defined for the specific type.
 */
public class AWSISerializationVerifier
{
    private static final Logger log = Logger.getLogger(AWSISerializationVerifier.class);

    /** 
     * Key of the property that enables reporting of types
     * for which the deserializer helper class is missing.
     */
    public static final String AWSI_SER_CHECK_HELPER_REPORT = "awsi.ser.checkHelper.report";

    /** Indicates that this class was initialized */
    private static boolean initialized = false;
    
    /**
     * Checks if the deserializer helper class exists for the specified type.
     * When called from the server and the helper class is missing,
     * a warning notification is logged.
     * 
     * @param javaType
     * 			class of the type to be checked
     */	
    public static void checkHelperExistance(Class javaType)
    {
        // The property is read on every call, so the check can be turned on or off at runtime.
        if (!AWSISerializationVerifier.isEnabled())
        {
            return;
        }
        // Finding out the full name of the class of the type (the element class for arrays)
        Class baseType = javaType;
        while (baseType.isArray())
        {
            baseType = baseType.getComponentType();
        }
        String typeName = baseType.getName();
        // Constructing the full name of the deserializer helper class
        String helperName = typeName + "_Helper";

        // Looking for the right stack trace
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // The check runs only when the servlet class below appears somewhere on the current call
        // stack.
        boolean isFromServer = false;
        // Scanning the stack for the structure signature 
        // of being invoked from servlet engine
        for (int i = 0;i < stack.length;i++)
        {
            StackTraceElement frame = stack[i];
            String cname = frame.getClassName();

            if (cname.equals("mellano.awsi.tools.console.AwsiServlet"))
            {
                isFromServer = true;
                break;
            }
        }

        try
        {
            // Checking only if called from the server,
            // also don't verify types that are built-in
            if (isFromServer && isValidType(javaType))
            {
                // Trying to load the helper class from the default classloader
                ClassLoader loader = ClassUtil.getDefaultClassLoader();
                // Only a missing class is reported; the loaded class itself is not used.
                loader.loadClass(helperName);
            }
        }
        catch (ClassNotFoundException cnfe)
        {
            // producing the notification that will be logged into appropriate location                     
            StringBuffer buff = new StringBuffer();
            buff.append("AWSISerializationVerifier#checkHelperExistance a helper is missing for type: {0}");
            buff.append("\n\t<extra-class>{0}</extra-class> should be added to AWSI WSDescriptor.");
            // Both {0} placeholders are filled with the type name.
            AWSINotificationMessage msg = new AWSINotificationMessage(buff.toString(),new Object[] {typeName},typeName);
            // reporting appender installed during the configuration
            log.warn(msg);
        }
    }

    /**
     * Validates type. For example for the built-in types helper 
     * doesnt exist
     * 
     * @param javaType
     * 			class of the java type to be validate
     */
    private static boolean isValidType(Class javaType)
    {
        boolean valid = true;
        if (javaType.isArray())
        {
            // Only one array level is removed, so int[] reduces to a primitive and is skipped.
            javaType = javaType.getComponentType();
        }
        String typeName = javaType.getName();

        // Ignoring all the types supported inside the java.
        if ((typeName.startsWith("java.")) || (typeName.startsWith("javax.")))
        {
            valid = false;
        }
        // Ignore all the primitives
        else if (javaType.isPrimitive())
        {
            valid = false;
        }
        return valid;
    }

    /**
     * Tests if the the helper verification is enabled in the configuration.
     * Sets up the logging configuration on first use. 
     */
    private static boolean isEnabled()
	{
        boolean enabled = AWSIProperties.getBoolean(AWSI_SER_CHECK_HELPER_REPORT);
        // Setup happens once, and only after the property has first been seen as true.
        if (!initialized && enabled)
        {
            // Synchronizing initialization
            synchronized (AWSISerializationVerifier.class)
            {
                // Marking the initialization as done
                initialized = true;
                // Setting to warn level & adding the notification appender
                if (!log.isEnabledFor(Level.WARN))
                {
                    log.setLevel(Level.WARN);
                    log.addAppender(new Log4jNotificationAppender());
                }
            }
        }
        return enabled;
	}
}
