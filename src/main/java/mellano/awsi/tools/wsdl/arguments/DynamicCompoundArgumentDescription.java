package mellano.awsi.tools.wsdl.arguments;

import mellano.awsi.tools.wsdl.ArgumentDescription;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * dynamic compound description holds a specific descriptions for one of a sub-maps
 * that may be registered for the dynamic entity. the object is holding the description
 * of the compound while the host is holding the dynamic nature of the inner description that
 * zero or one of its configuration/descriptions are in use.
 *
 */
public abstract class DynamicCompoundArgumentDescription extends CompoundArgumentDescription implements DynamicDescription
{

    /**
     * the component memebers to be set for each of the time the dynamic description
     * need to be set.
     */
    protected CompoundArgumentDescription description = null;

    /**
     * description must be non-null, because every accessor below forwards to it. This class is
     * abstract and leaves updateBy to subclasses.
     */
    public DynamicCompoundArgumentDescription(CompoundArgumentDescription description)
    {
        super();
        this.description = description;
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription#getComponents()
     */
    public ArgumentDescription[] getComponents()
    {
        // Components live in the wrapped description. The inherited components field is never
        // written by setComponents here.
        return description.getComponents();
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription#setComponents(mellano.awsi.tools.wsdl.ArgumentDescription[])
     */
    public void setComponents(ArgumentDescription[] components)
    {
        description.setComponents(components);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone() copies only the inherited components field. The wrapped description is
        // then cloned on its own, so the copy does not share it with this object.
        DynamicCompoundArgumentDescription that = (DynamicCompoundArgumentDescription)super.clone();
        that.description = (CompoundArgumentDescription)this.description.clone();
        return that;
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.ArgumentDescription#normalize(java.util.Map, java.util.Map)
     */
    public void normalize(Map names, Map arguments)
    {
        // This delegates entirely. super.normalize is not called, so only the wrapped description
        // and its components are normalized.
        description.normalize(names, arguments);
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription#isNillable()
     */
    public boolean isNillable()
    {
        return description.isNillable();
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription#isNill()
     */
    public boolean isNill()
    {
        return description.isNill();
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription#setNill(boolean)
     */
    public void setNill(boolean nill)
    {
        description.setNill(nill);
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription#getName()
     */
    public String getName()
    {
        // Name, maiden name and path all live in the wrapped description, so renaming through
        // either object renames both.
        return description.getName();
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription#setName(java.lang.String)
     */
    public void setName(String name)
    {
        description.setName(name);
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription#getMaidenName()
     */
    public String getMaidenName()
    {
        return description.getMaidenName();
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription#setMaidenName(java.lang.String)
     */
    public void setMaidenName(String name)
    {
        description.setMaidenName(name);
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription#getPath()
     */
    public String getPath()
    {
        return description.getPath();
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription#setPath(java.lang.String)
     */
    public void setPath(String path)
    {
        description.setPath(path);
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription#getArgumentClass()
     */
    public Class getArgumentClass()
    {
        // The class, getter and setter are likewise read from and written to the wrapped
        // description only.
        return description.getArgumentClass();
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription#setArgumentClass(java.lang.Class)
     */
    public void setArgumentClass(Class argumentClass)
    {
        description.setArgumentClass(argumentClass);
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription#getGetter()
     */
    public Method getGetter()
    {
        return description.getGetter();
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription#setGetter(java.lang.reflect.Method)
     */
    public void setGetter(Method getter)
    {
        description.setGetter(getter);
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription#getSetter()
     */
    public Method getSetter()
    {
        return description.getSetter();
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.CompoundArgumentDescription#setSetter(java.lang.reflect.Method)
     */
    public void setSetter(Method setter)
    {
        description.setSetter(setter);
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.ComplexArgumentDescription#getFullName()
     */
    public String getFullName()
    {
        return description.getFullName();
    }
}
