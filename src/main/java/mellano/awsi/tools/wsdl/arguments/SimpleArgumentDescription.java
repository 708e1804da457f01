package mellano.awsi.tools.wsdl.arguments;

import mellano.awsi.tools.wsdl.ArgumentDescription;
import mellano.awsi.tools.wsdl.Instantiator;

/**
 * this is a super class to any java entity that is not itself complex, and used as a
 * leaf node for components of a complex type.
 *
 */
public abstract class SimpleArgumentDescription extends ArgumentDescription
{
    /**
     * This starts null, and nothing here sets it other than setInstantiator.
     */
    protected Instantiator instantiator = null;

    /**
     * @return the instantiator
     */
    public Instantiator getInstantiator()
    {
        return instantiator;
    }

    /**
     * @param instantiator the instantiator to set
     */
    public void setInstantiator(Instantiator instantiator)
    {
        this.instantiator = instantiator;
    }

}
