package mellano.awsi.ber.gen.java;

import mellano.awsi.ber.gen.BERDescriptor;
import mellano.awsi.common.AWSIProperties;

import java.lang.reflect.Field;

/**
 * Convention to control the creation of JavaVar descendants.
 */
public class JavaVarFactory {
    
    /** a Property name to specify concrete JavaVarFactory */
    public static final String PROP_JAVA_VAR_FACTORY = "mellano.ber.JavaVarFactory";
    
    /**
     * The Holder type is optional on the classpath. When loading fails, holderBaseClass stays null
     * and isHolder always returns false.
     */
    private static final String HOLDER_CLASS_NAME = "javax.xml.rpc.holders.Holder";
    private static final Class holderBaseClass;
    static {
        Class hbc = null;
        try {
            hbc = Class.forName(HOLDER_CLASS_NAME);
        } catch(Throwable t) {
            // this is ok; do nothing.
        }
        holderBaseClass = hbc;
    }

    /** Singleton Var factory instance */
    private static JavaVarFactory instance;
    
    /** 
     * Singleton creator. Uses Property ({@link #PROP_JAVA_VAR_FACTORY}) 
     * to get a class name of implementation; uses the AXIS JavaVarFactory 
     * as a default if not specified. 
     */
    public static JavaVarFactory getInstance() {
        // Created on first call from the class named by the property, or the AXIS factory by
        // default. If loading or casting fails, instance stays null, so the next call tries again.
        if(instance == null) synchronized(JavaVarFactory.class) {
            if(instance == null) {
                String s = AWSIProperties.getProperty(PROP_JAVA_VAR_FACTORY); 
                if (s == null) {
                    s = "mellano.awsi.ber.gen.java.axis.AXISJavaVarFactory"; // default JavaVarFactory class name
                }
                try {
                    Class cls = Class.forName(s);
                    instance = (JavaVarFactory)cls.newInstance();
                }
                catch (Exception ex) {
                    throw new RuntimeException("Cannot instantiate JavaVarFactory.", ex);
                }
            }
        }
        return instance;
    }
    
    protected JavaVarFactory() {
        
    }
    
    /**
     * Creates the <code>JavaVar</code> descendant based on the 
     * <code>javaType</code> passed in.
     */
    public JavaVar createVar(BERDescriptor desc, Class javaType, String varName) throws Exception {
        
        JavaVar javaVar = null;
        
        if (isHolder(javaType)) {
            javaVar = new JavaHolderVar(desc, javaType, varName);
        }
        else {
            boolean isArray = javaType.isArray();
            if (isArray) {
                Class componentType = javaType.getComponentType();
                JavaVar componentVar = createVar(desc, componentType, null);
                
                javaVar = new JavaArrayVar(desc, javaType, varName, componentVar); 
            }
            else {
                javaVar = new JavaVar(desc, javaType, varName);
            }
        }
        
        return javaVar;
    }
    
    /**
     * True only when Holder is loaded, the type implements it, and the type has a public "value"
     * field. getField throws rather than returning null, and that exception, like one for a null
     * type, ends in false.
     */
    public static boolean isHolder(Class type) {
        boolean result = false;
        if (holderBaseClass != null) {
            try {
                if (holderBaseClass.isAssignableFrom(type)) {
                    Field fvalue = type.getField("value");
                    result = fvalue != null;
                }
            }
            catch (Throwable t) {
                // this is ok; do nothing
            }
        }
        return result;
    }
    
}
