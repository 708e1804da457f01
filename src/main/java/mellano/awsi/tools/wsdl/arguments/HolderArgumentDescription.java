package mellano.awsi.tools.wsdl.arguments;

import mellano.awsi.tools.wsdl.ArgumentDescription;

/**
 *
 * a generic class to hold the description of a holder of some arbitrary value.
 *
 */
public class HolderArgumentDescription extends ComplexArgumentDescription
{
    protected ArgumentDescription heldType = null;

    /**
     * @return the heldType
     */
    public ArgumentDescription getHeldType()
    {
        return heldType;
    }

    /**
     * @param heldType the heldType to set
     */
    public void setHeldType(ArgumentDescription heldType)
    {
        this.heldType = heldType;
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.ComplexArgumentDescription#getComponents()
     */
    public ArgumentDescription[] getComponents()
    {
        // There is always exactly one slot, even when heldType is null, and a new array is built
        // on each call.
        return new ArgumentDescription[]{heldType};
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.ComplexArgumentDescription#setComponents(mellano.awsi.tools.wsdl.ArgumentDescription[])
     */
    public void setComponents(ArgumentDescription[] components)
    {
        int componentslen = components == null ? 0 : components.length;
        // Exactly one component is accepted. A null array or any other length throws an Error
        // rather than an exception.
        if (componentslen != 1)
        {
            throw new Error("Invalid components set  siez: " + componentslen);
        } // if
        heldType = components[0];
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException
    {
        HolderArgumentDescription that = (HolderArgumentDescription)super.clone();
        // The held description is cloned, so the copy does not share it with this object.
        that.heldType = this.heldType == null ? null : (ArgumentDescription)this.heldType.clone();
        return that;
    }
}
