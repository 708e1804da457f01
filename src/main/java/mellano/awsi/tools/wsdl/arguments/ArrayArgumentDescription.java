package mellano.awsi.tools.wsdl.arguments;

import mellano.awsi.tools.wsdl.ArgumentDescription;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.axis.utils.JavaUtils;

/**
 * A super class to hold on to array description. an array is a compound
 * argument that is dynamic in the number of components. thus the
 * getComponents() - will produce at any given runtime the array components.
 */
public class ArrayArgumentDescription extends ComplexArgumentDescription
{
    protected int arrayDimension = 0;
    protected Class arrayType = null;
    protected Method indexedGetter = null;
    protected Method indexedSetter = null;
    protected ArgumentDescription entryDescription = null;
    /**
     * entryDescription is the template every new element is cloned from, and entries holds the
     * current elements in order.
     */
    protected ArrayList entries = new ArrayList();

    /**
     * @return the arrayDimension
     */
    public int getArrayDimension()
    {
        return arrayDimension;
    }

    /**
     * @param arrayDimension the arrayDimension to set
     */
    public void setArrayDimension(int arrayDimension)
    {
        this.arrayDimension = arrayDimension;
    }

    /**
     * @return the arrayType
     */
    public Class getArrayType()
    {
        return arrayType;
    }

    /**
     * @param arrayType the arrayType to set
     */
    public void setArrayType(Class arrayType)
    {
        this.arrayType = arrayType;
    }

    /**
     * @return the indexedGetter
     */
    public Method getIndexedGetter()
    {
        return indexedGetter;
    }

    /**
     * @param indexedGetter the indexedGetter to set
     */
    public void setIndexedGetter(Method indexedGetter)
    {
        this.indexedGetter = indexedGetter;
    }

    /**
     * @return the indexedSetter
     */
    public Method getIndexedSetter()
    {
        return indexedSetter;
    }

    /**
     * @param indexedSetter the indexedSetter to set
     */
    public void setIndexedSetter(Method indexedSetter)
    {
        this.indexedSetter = indexedSetter;
    }

    /**
     * @return the entryDescription
     */
    public ArgumentDescription getEntryDescription()
    {
        return entryDescription;
    }

    /**
     * @param entryDescription the entryDescription to set
     */
    public void setEntryDescription(ArgumentDescription entryDescription)
    {
        this.entryDescription = entryDescription;
    }

    /**
     * return the internal entries as an array.
     *
     * @return the internal entries as an array.
     */
    public ArgumentDescription[] getEntries()
    {
        // Builds a new array on each call, so callers can change it without changing the list. The
        // elements themselves are shared, not copied.
        ArgumentDescription[] ents = new ArgumentDescription[entries.size()];
        entries.toArray(ents);
        return ents;
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.ComplexArgumentDescription#getComponents()
     */
    public ArgumentDescription[] getComponents()
    {
        return getEntries();
    }

    /* (non-Javadoc)
     * @see mellano.awsi.tools.wsdl.arguments.ComplexArgumentDescription#setComponents(mellano.awsi.tools.wsdl.ArgumentDescription[])
     */
    public void setComponents(ArgumentDescription[] components)
    {
        // Replaces all current entries, and a null array leaves the list empty. The given elements
        // are stored as they are, not cloned.
        entries.clear();
        int componentslen = components == null ? 0 : components.length;
        for (int i = 0; i < componentslen; i++)
        {
            ArgumentDescription component = components[i];
            entries.add(component);
        }
    }
        /**
     * adds an array element by cloning the original entry description
     */
    public void addArrayElement()
    {
        try
        {
            // Each element is a separate clone of the template, so entryDescription must be set
            // before the first element is added.
            ArgumentDescription entry =
                (ArgumentDescription)entryDescription.clone();
            // The clone's name is reset to its maiden name, whatever name the template carries.
            entry.setName(entry.getMaidenName());
            entries.add(entry);
        } catch (CloneNotSupportedException cnex)
        {
            // The checked clone failure is rethrown unchecked, with its stack trace as the message
            // text.
            throw new RuntimeException(JavaUtils.stackToString(cnex));
        } // try
    }

    /**
     * removes the  last element from the list,
     */
    public void removeArrayElement()
    {
        // Removing from an empty array does nothing.
        if (entries.size() > 0)
        {
            entries.remove(entries.size() - 1);
        } // if
    }

    /**
     * adds or removes elements to match a required size.
     *
     * @param size a new size to be in use (greater or equal to zero)
     */
    public void setArraySize(int size)
    {
        // Negative sizes are ignored and leave the array unchanged. Example: with 2 entries, size
        // 5 clones three new elements onto the end, and size 1 drops the last one.
        if (size < 0)
        {
            return;
        } // if

        // grow the list for as mush as need be
        while(entries.size() < size)
        {
            addArrayElement();
        } // while

        // shrink the list for as much as need be
        while (entries.size() > size)
        {
            removeArrayElement();
        } // while
    }

    /**
     * get the actual number of elements current in the array.
     *
     * @return the actual number of elements current in the array.
     */
    public int getArraySize()
    {
        return entries.size();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException
    {
        // Only entries is rebuilt here. Each element is cloned into a fresh list, so the copy
        // shares neither the list nor its elements. Other fields stay as super.clone() left them.
        ArrayArgumentDescription that = (ArrayArgumentDescription)super.clone();

        // clone the entries
        that.entries = new ArrayList();
        for (int i = 0; i < this.entries.size(); i++)
        {
            ArgumentDescription ag = (ArgumentDescription)this.entries.get(i);
            ArgumentDescription agCL = (ArgumentDescription)ag.clone();
            that.entries.add(agCL);
        } // for

        return that;
    }

}
