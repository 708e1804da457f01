/*
 * Property descriptor that wraps another one while overriding its name and its readable and
 * writeable flags. The flags start as copies of the delegate's. They can later be narrowed, but
 * never widened beyond what the delegate allows. The sibling-descriptor map is passed to the
 * delegate, and referenced property names are read from it, when the delegate is
 * PropertiesContextAware.
 */
package mellano.awsi.ser;

import java.util.Map;

import org.apache.axis.utils.BeanPropertyDescriptor;

public class CustomizedPropertyDescriptor extends ProxyPropertyDescriptor implements PropertiesContextAware
{
    protected String propertyName = null;
    protected boolean canRead = false;
    protected boolean canWrite = false;

    protected Map<String,BeanPropertyDescriptor> siblings = null;

    public CustomizedPropertyDescriptor(BeanPropertyDescriptor pd)
    {
        super(pd);

        propertyName = pd.getName();
        canRead = pd.isReadable();
        canWrite = pd.isWriteable();
    }

    public CustomizedPropertyDescriptor(String propertyName, BeanPropertyDescriptor pd)
    {
        // A null propertyName keeps the delegate's name, which the one-argument constructor
        // copied.
        this(pd);

        if (propertyName != null)
        {this.propertyName = propertyName;}
    }

    @Override
    public String getName()
    {
        return propertyName;
    }

    @Override
    public boolean isReadable()
    {
        return canRead;
    }

    public void setCanRead(boolean canRead)
    {
        // Turning read access off is always allowed; turning it on for a delegate that cannot be
        // read throws IllegalArgumentException. setCanWrite applies the same rule to write access.
        if (!pd.isReadable() && canRead)
        {
            throw new IllegalArgumentException("Can't set readable=true to non-readeable delegate property " + pd.getName());

        }
        this.canRead = canRead;
    }

    public void setCanWrite(boolean canWrite)
    {
        if (!pd.isWriteable() && canWrite)
        {
            throw new IllegalArgumentException("Can't set writeable=true to non-writeable delegate property " + pd.getName());

        }
        this.canWrite = canWrite;
    }

    @Override
    public boolean isWriteable()
    {
        return canWrite;
    }

    //------------------------------- PropertiesContextAware -----------------------------------
    @Override
    public void setPropertyDescriptors(Map<String, BeanPropertyDescriptor> descriptors)
    {
        this.siblings = descriptors;
        // The map is stored here and also forwarded, so a wrapped context-aware descriptor sees
        // the same siblings.
        if (pd instanceof PropertiesContextAware)
        {
            ((PropertiesContextAware) pd).setPropertyDescriptors(descriptors);
        }
    }

    @Override
    public String[] getReferencedProps()
    {
        // Returns an empty array when the delegate is not context-aware.
        String[] res = (pd instanceof PropertiesContextAware) ? ((PropertiesContextAware) pd).getReferencedProps() : new String[0];
        return res;
    }
}
