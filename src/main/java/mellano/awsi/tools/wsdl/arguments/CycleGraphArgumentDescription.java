package mellano.awsi.tools.wsdl.arguments;

import mellano.awsi.tools.wsdl.ArgumentDescription;

/**
 *  this is a place holder to mark the second usage of a compound class, to avoid cycles within the serialization,
 *  having the description of that entity again ( or part of it), or in the case of the compound class was
 *  single time usage it should be logged for generation and nothing more to do in the 'visit' of the second usage.
 *
 */
public class CycleGraphArgumentDescription extends LinkedListArgumentDescription
{
    protected ArgumentDescription original;

    /**
     * create an instance of the second reference to given original
     *
     * @param original the description referenced a second time
     */
    public CycleGraphArgumentDescription(ArgumentDescription original)
    {
        super();
        this.original = original;
    }

    /**
     * @return the original
     */
    public ArgumentDescription getOriginal()
    {
        return original;
    }

    /**
     * @param original the original to set
     */
    public void setOriginal(CompoundArgumentDescription original)
    {
        this.original = original;
    }


    /**
     * Reporting no components stops walks such as normalize from descending into the original a
     * second time.
     */
    public ArgumentDescription[] getComponents()
    {
        return new ArgumentDescription[0];
    }

    /**
     * The class is read from the original on each call, so original must be non-null.
     */
    public Class getArgumentClass()
    {
        return original.getArgumentClass();
    }

}
