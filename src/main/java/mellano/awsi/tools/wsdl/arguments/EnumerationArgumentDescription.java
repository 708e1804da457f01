package mellano.awsi.tools.wsdl.arguments;

import mellano.awsi.tools.wsdl.ArgumentDescription;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * A super class for any enumerated item.
 *
 */
public class EnumerationArgumentDescription extends ArgumentDescription
{
    protected ArrayList fixedValues = null;

    public EnumerationArgumentDescription()
    {
        fixedValues = new ArrayList();
    }

    /**
     * morph simple to enumerated item.
     *
     * @param simple
     */
    public EnumerationArgumentDescription(ArgumentDescription simple)
    {
        // this() runs first so the fixed value list exists. The remaining fields are then copied
        // from simple, which must be non-null.
        this();
        setArgumentClass(simple.getArgumentClass());
        setGetter(simple.getGetter());
        setMaidenName(simple.getMaidenName());
        setName(simple.getName());
        setNill(simple.isNill());
        setNillable(simple.isNillable());
        setPath(simple.getPath());
        setSetter(simple.getSetter());
    }
	
	/**
	 * adds an entry to the fixed enumeration.
	 * 
	 * @param name the name of the field holding the entry.
	 * @param value the value of the entry can be a string or a simple 
	 * 	wrapper or an enumerated item itself.
	 */
	public void addFixedEntry(String name, Object value)
	{
		// Entries keep their insertion order, and duplicate names are not checked.
		FixedEntry fe = new FixedEntry(name, value);
		fixedValues.add(fe);
	}
	
	/**
	 * returns all the fixed entries.
	 * 
	 * @return the fixed entries.
	 */
	public Map.Entry[] getFixedEntries()
	{
		// A new array is built on each call, in insertion order. The entries themselves are
		// shared, so setValue on one changes this enumeration.
		Map.Entry[] entries = new Map.Entry[fixedValues.size()];
		int i = 0;
		for (Iterator iterator = fixedValues.iterator(); iterator.hasNext();)
		{
			FixedEntry fixedEntry = (FixedEntry) iterator.next();
			entries[i++] = fixedEntry;
		}
		return entries;
	}
	
	/**
	 * internal entry for a fixed item. 
	 *
	 */
	public static class FixedEntry implements Map.Entry
	{
		protected String fieldname = null;
		protected Object value = null;
		
		public FixedEntry(String fieldname, Object value)
		{
			super();
			this.fieldname = fieldname;
			this.value = value;
		}
		/* (non-Javadoc)
		 * @see java.util.Map.Entry#getKey()
		 */
		public Object getKey()
		{
			return fieldname;
		}
		/* (non-Javadoc)
		 * @see java.util.Map.Entry#getValue()
		 */
		public Object getValue()
		{
			return value;
		}
		/* (non-Javadoc)
		 * @see java.util.Map.Entry#setValue(java.lang.Object)
		 */
		public Object setValue(Object value)
		{
			this.value = value;
			return null;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString()
		{
			// This prints the value, not the field name, and a null value prints as an empty
			// string.
			return value == null ? "" : value.toString();
		}
	}

}
