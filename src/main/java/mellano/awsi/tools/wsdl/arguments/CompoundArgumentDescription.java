package mellano.awsi.tools.wsdl.arguments;

import mellano.awsi.tools.wsdl.ArgumentDescription;

/**
 * super class for all components that hold components. these includes the following:
 *
 *
 * A struct described as JavaBean.
 *
 * An enumerated item.
 *
 * A concrete class describe as an extension to its superclass(es). this description
 * should contain the super class(es) elements as well .
 *
 *
 */
public class CompoundArgumentDescription extends ComplexArgumentDescription
{
    /**
     * This may be null until set. setComponents keeps the caller's array itself, so later changes
     * to that array show here.
     */
    protected ArgumentDescription [] components = null;

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.ComplexArgumentDescription#getComponents()
     */
    public ArgumentDescription[] getComponents()
    {
        return components;
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.ComplexArgumentDescription#setComponents(mellano.awsi.tools.wsdl.ArgumentDescription[])
     */
    public void setComponents(ArgumentDescription[] components)
    {
        this.components = components;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException
    {
        CompoundArgumentDescription that = (CompoundArgumentDescription)super.clone();

        // clont the components
        int len = this.components == null ? 0 : this.components.length;
        that.components = new ArgumentDescription [len];
        for(int i=0 ; i < len; i++)
        {
            ArgumentDescription ag = (ArgumentDescription)this.components[i].clone();
            that.components[i] = ag;
        }

        return that;
    }
}
