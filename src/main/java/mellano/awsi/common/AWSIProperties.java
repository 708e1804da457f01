package mellano.awsi.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * getProperty looks in three places in order: values from setProperty or the initializer, then JVM
 * system properties, then awsi.properties. Values are trimmed.
 */
public class AWSIProperties {
    /*
     * Initializer class
     */
    public static final String INITIALIZER_CLS = "com.mellano.awsi.Initializer";

    /**
     * If true, skip over customer over-ride by this predefined name. false is
     * default.
     */
    public static final String SKIP_AIF_INIT_OVERRIDE = "awsi.init.aif.override.skip";

    /*
     * Initializer public get Properties method name
     */
    public static final String INITIALIZER_MTD = "getProperties";
    /*
     * awsi.properties file is looked up in <HOME>
     */
    public static final String HOME = "mellano.system.home";

    /*
     * Base name of the awsi properties file
     */
    public static final String BUNDLE = "awsi";

    /**
     * Optional location of the AWSI runtime environment.
     */
    public static final String RUNTIME_HOME = "awsi.runtime.home";

    private static Properties properties;
    private static String configurationSource;
    private static Properties customProperties;

    private static Logger logger = Logger.getLogger(AWSIProperties.class.getName());

    static {
        // The file must be loaded before the initializer runs, because SKIP_AIF_INIT_OVERRIDE may
        // be set in awsi.properties.
        properties = new Properties();
        configurationSource = null;
        customProperties = new Properties();
        loadProperties();
        loadOptionalInitializer();
    }

    private AWSIProperties() {
    }

    /**
     * If the initializer exists, it will be executed to override [add onto] awsi.properties
     */
    private static void loadOptionalInitializer() {
        Properties overrideProperties = null;
        // A missing value reads as false, so the initializer runs unless the property is "true",
        // in any letter case.
        if (getBoolean(SKIP_AIF_INIT_OVERRIDE) == true) {
            logger.log(Level.CONFIG, "*** optional initializer by AIF config is skipped using property: "
                    + SKIP_AIF_INIT_OVERRIDE);
            return;
        }
        try {
            Class initializerCls = Class.forName(INITIALIZER_CLS);
            if (initializerCls != null) {
                Object initializer = initializerCls.newInstance();
                Method mtd = null;
                try {
                    // getDeclaredMethod finds only methods declared on the initializer class
                    // itself, not inherited ones.
                    mtd = initializerCls.getDeclaredMethod(INITIALIZER_MTD);
                } catch (NoSuchMethodException e) {
                    logger.log(Level.CONFIG, "*** initializer must have a public method " + INITIALIZER_MTD);
                }
                if (initializer != null && mtd != null) {
                    overrideProperties = (Properties) mtd.invoke(initializer);
                }
            }
        } catch (Throwable t) {
            // Any failure to load, instantiate or invoke the initializer is only logged, and the
            // file values stay in effect.
            logger.log(Level.CONFIG, "*** loading initializer faild - ", t);
        }
        if (overrideProperties != null) {
            for (Object key : overrideProperties.keySet()) {
                // Initializer values go into customProperties, so they override both system
                // properties and the file.
                setProperty(String.valueOf(key), String.valueOf(overrideProperties.get(key)));
            }
            logger.log(Level.CONFIG, "*** loading initializer properties is done ***");
        }
    }

    private static void loadProperties() {
        String fname = BUNDLE + ".properties";

        try {
            InputStream is = null;
            // first try with mellano.system.home
            String s = System.getProperty(HOME);
            // The mellano.system.home directory is tried first. A separator is added only if one is
            // missing, e.g. "/opt/x" gives "/opt/x/awsi.properties".
            if (s != null) {

                int l = s.length();
                if (l > 0) {
                    char f = s.charAt(l - 1);
                    if (f != '/' && f != '\\') {
                        s = s + File.separatorChar;
                    }
                } else {
                    s = s + File.separatorChar;
                }

                try {
                    is = new FileInputStream(s + fname);
                    System.out.println("Loaded " + fname + " from " + s + fname);
                    configurationSource = s + fname;
                } catch (IOException ex) {
                    // ignore any exception
                }
            }

            // When there is no home file, the classpath is searched: the context loader, else this
            // class's loader, then the system loader.
            if (is == null) {
                URL url = null;
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                if (cl != null) {
                    url = cl.getResource(fname);
                } else {
                    cl = AWSIProperties.class.getClassLoader();
                    if (cl != null) {
                        url = cl.getResource(fname);
                    }
                }
                if (url == null) {
                    url = ClassLoader.getSystemClassLoader().getResource(fname);
                }
                if (url != null) {
                    is = url.openStream();
                    configurationSource = url.toExternalForm();
                    System.out.println("Loaded " + fname + " from " + url);
                }
            }
            // An IOException here is swallowed. Whatever was read before it stays in properties.
            if (is != null) {
                try {
                    properties.load(is);
                } finally {
                    is.close();
                }
            }
        } catch (IOException ex) {
        }
    }

    public static String getProperty(String name) {
        String value = null;

        value = customProperties.getProperty(name);

        if (value == null) {
            // java call line parameters override the properties/
            value = System.getProperty(name);
            // lastly, fall back to awsi.properties
            if (value == null)
                value = getConfiguredProperty(name);
        }

        if (value != null) {
            value = value.trim();
        }
        return value;
    }

    private static String getConfiguredProperty(String name) {
        String value = null;

        value = properties.getProperty(name);
        return value;
    }

    /**
     * Returns the path or URL the file came from, or null if no file was found.
     */
    public static String getConfigurationSource() {
        return configurationSource;
    }

    public static boolean getBoolean(String name) {
        String value = getProperty(name);
        // A null, missing or non-"true" value yields false.
        return Boolean.valueOf(value).booleanValue();
    }

    /**
     * Returns all the properties for the current system, mixing in AWSI layers and Java's System layes
     * 
     * @return new properties with copy between properties
     */
    public static Properties getProperties() {
        Properties res = getAWSIProperties();
        // Unlike getProperty, system properties overwrite AWSI values in this merged copy.
        res.putAll(System.getProperties());
        return res;
    }

    /**
     * Returns all the properties for the current system, mixing in AWSI layers
     * 
     * @return new properties with copy from private properties
     */
    public static Properties getAWSIProperties() {
        Properties res = new Properties();
        // Custom values are added after the file values, so they win. The result is a new object,
        // so changing it does not affect lookups.
        res.putAll(properties);
        res.putAll(customProperties);
        return res;
    }

    /**
     * Override any property value in this AWSI section. It overrides system properties and command line parameters
     * 
     * @param name
     * @param value
     */
    public static void setProperty(String name, String value) {
        // Properties rejects null, so a null name or value throws NullPointerException.
        customProperties.setProperty(name, value);
    }

    /*
     * Removed a temporary property value that was added by setProperty
     */
    public static void unsetProperty(String name) {
        // Removes only the override. File and system values become visible again.
        customProperties.remove(name);
    }
}
