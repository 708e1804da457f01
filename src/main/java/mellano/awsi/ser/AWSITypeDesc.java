/*
 * Axis type description that tolerates a flipped case of a property name's first letter. Each
 * field added through setFields or addFieldDesc is also indexed under its name with the first
 * letter's case switched. getFieldByName falls back to that index and then to a switched-case
 * lookup. getPropertyDescriptors keeps only bean properties that resolve to a field this way, and
 * getFieldNameForElement maps an element name to its lower-case-first property when only that one
 * exists.
 */
package mellano.awsi.ser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.FieldDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.utils.BeanPropertyDescriptor;

public class AWSITypeDesc extends TypeDesc
{
    /**
     * Filled on the first getPropertyDescriptors call and reused afterwards; fields added later do
     * not change it.
     */
    protected BeanPropertyDescriptor[] propertyDescriptors = null;
    /**
     * Maps a switched-case name to its FieldDesc, so field "amount" is stored under "Amount".
     * Writes synchronize on the map itself.
     */
    protected HashMap caseSwitchedFields = new HashMap();

    public AWSITypeDesc(Class javaClass)
    {
        super(javaClass);
    }

    public AWSITypeDesc(Class javaClass, boolean canSearchParents)
    {
        super(javaClass, canSearchParents);
    }

    @Override
    public BeanPropertyDescriptor[] getPropertyDescriptors()
    {
        if (propertyDescriptors == null)
        {
            // A property is kept only when getFieldByName, including its case fallbacks, finds a
            // FieldDesc for it.
            BeanPropertyDescriptor[] pds = super.getPropertyDescriptors();
            ArrayList apds = new ArrayList();
            for (int i = 0; i < pds.length; i++)
            {
                String propName = pds[i].getName();
                Object field = getFieldByName(propName);
                if (field != null)
                {
                    apds.add(pds[i]);
                }
            }
            propertyDescriptors = new BeanPropertyDescriptor[apds.size()];
            apds.toArray(propertyDescriptors);
        }
        return propertyDescriptors;
    }

    @Override
    public String getFieldNameForElement(QName qname, boolean ignoreNS)
    {
        String fieldName = super.getFieldNameForElement(qname, ignoreNS);
        // Example: an element resolved to "Amount" becomes "amount" when the descriptor map has
        // "amount" but not "Amount".
        if ((fieldName != null) && (fieldName.length() > 0))
        {
            // fall back to the name with a lower-case first letter if only that one is known
            String lowerCaseName = fieldName.toLowerCase().toCharArray()[0] + fieldName.substring(1);
            Map propsMap = getPropertyDescriptorMap();
            if (propsMap != null)
            {
                if (!propsMap.containsKey(fieldName) &&
                    propsMap.containsKey(lowerCaseName))
                {
                    fieldName = lowerCaseName;
                }
            }
        }
        return fieldName;
    }

    @Override
    public void setFields(FieldDesc[] newFields)
    {
        super.setFields(newFields);
        synchronized(caseSwitchedFields)
        {
            // A null array counts as no fields. Entries added by earlier calls stay in the index
            // and are not cleared.
            int newFieldslen = (newFields == null ? 0 : newFields.length);
            for (int i = 0; i < newFieldslen; i++)
            {
                FieldDesc newField = newFields[i];
                String name = switchCase(newField.getFieldName());
                caseSwitchedFields.put(name, newField);
            }
        }
    }

    @Override
    public void addFieldDesc(FieldDesc field)
    {
        super.addFieldDesc(field);
        synchronized(caseSwitchedFields)
        {
            String name = switchCase(field.getFieldName());
            caseSwitchedFields.put(name, field);
        }
    }

    @Override
    public FieldDesc getFieldByName(String name)
    {
        FieldDesc field = super.getFieldByName(name);

        // Lookup order is the exact name, then the switched-case index (field "amount" is found by
        // "Amount"), then the superclass with the name's case switched.
        if ((field == null) && (name != null))
        {
            field = (FieldDesc) caseSwitchedFields.get(name);
        }
        if ((field == null) && (name != null))
        {
            field = super.getFieldByName(switchCase(name));
        }
        return field;
    }

    protected String switchCase(String name)
    {
        if (name == null)
        {return null;}
        // An empty name fails here with StringIndexOutOfBoundsException. Only the first
        // character's case is flipped, so "Amount" and "amount" map to each other.
        char fst = name.charAt(0);
        String _nm = "" + (Character.isLowerCase(fst) ? Character.toUpperCase(fst) : Character.toLowerCase(fst)) +
            name.substring(1);
        return _nm;
    }
}
