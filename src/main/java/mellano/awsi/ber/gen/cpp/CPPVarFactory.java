package mellano.awsi.ber.gen.cpp;

import mellano.awsi.ber.gen.BERDescriptor;
import mellano.awsi.common.AWSIProperties;

/**
 * Singleton whose concrete class comes from the PROP_CPP_VAR_FACTORY property. It falls back to
 * AXISCPPVarFactory when the property is unset.
 */
abstract public class CPPVarFactory
{
    public static final String PROP_CPP_VAR_FACTORY = "mellano.ber.CPPVarFactory";

    private static CPPVarFactory instance;

    public static CPPVarFactory getInstance()
    {
        if(instance == null)
        {
            synchronized(CPPVarFactory.class)
            {
                // The check is repeated under the lock so that concurrent first calls create only
                // one instance.
                if(instance == null)
                {
                    String className = AWSIProperties.getProperty(PROP_CPP_VAR_FACTORY);
                    if(className == null)
                        className =
                            "mellano.awsi.ber.gen.cpp.axis.AXISCPPVarFactory";

                    try
                    {
                        Class c = Class.forName(className);
                        instance = (CPPVarFactory) c.newInstance();
                    }
                    catch(Exception ex)
                    {
                        throw new RuntimeException("Cannot instantiate CPPVarFactory.", ex);
                    }
                }
            }
        }
        return instance;
    }


    /**
     * Returns CPPVar instance of the proper type for the given Java type.
     *
     * @param desc BERDescriptor
     * @param javaType variable type
     * @param varName variable name
     * @param isArrayComponent whether the variable is an array component
     * @return CPPVar instance of the proper type
     */
    public abstract CPPVar createVar(BERDescriptor desc, Class javaType,
            String varName, boolean isArrayComponent);

}
