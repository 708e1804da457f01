package mellano.awsi.tools.wsdl.arguments;

import mellano.awsi.tools.wsdl.ArgumentDescription;

import java.util.Map;

/**
 * super class for all complex elements.
 *
 */
public abstract class ComplexArgumentDescription extends ArgumentDescription
{

    /**
     * gets the array of the components of the argument that are of type argument description.
     *
     * @return the array of the components
     */
    public abstract ArgumentDescription[] getComponents();

    /**
     * sets the array of components contained within this argument. the components should
     * also be of type argument description.
     *
     * @param components the array of elements.
     */
    public abstract void setComponents(ArgumentDescription[] components);

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.ArgumentDescription#normalize(java.util.Map, java.util.Map)
     */
    public void normalize(Map names, Map arguments)
    {
        // The node itself is normalized before its components. A null components array means there
        // is nothing further to visit.
        super.normalize(names, arguments);
        ArgumentDescription[] components = this.getComponents();
        int len = components == null ? 0 : components.length;
        for (int i = 0; i < len; i++)
        {
            // Each component gets this node's name as its path before its own normalize runs, so
            // paths are set from the top down.
            components[i].setPath(this.getName());
            components[i].normalize(names, arguments);
        } // for
    }

}
