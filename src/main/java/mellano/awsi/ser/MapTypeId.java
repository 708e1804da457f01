/*
 * Key identifying a map type by its key and value classes, for use in hash-based lookups. equals
 * compares the classes by identity.
 */
package mellano.awsi.ser;

/**
 * Map type identification
 **/
public class MapTypeId  {
    private Class keyType;
    private Class valueType;

    public MapTypeId(Class keyType, Class valueType) {
        this.keyType = keyType;
        this.valueType = valueType;
    }

    public Class getKeyType() {        
        return keyType;
    }

    public Class getValueType() {        
        return valueType;
    }

    public boolean equals(Object obj) {
        boolean res = true;
        if (this == obj) 
            res = true;
        else if (!(obj instanceof MapTypeId)) 
            res = false;
        else {            
            MapTypeId iid = (MapTypeId)obj;           
            if (keyType != iid.keyType)
                res = false;
            else if (valueType != iid.valueType)
                res = false;
        }
        return res;
    }

    /**
     * Adds the two hash codes, with null counting as 0, so (String, Integer) and (Integer, String)
     * hash alike but are not equal.
     */
    public int hashCode() {
        int hc = 0;
        if (keyType != null)
            hc = keyType.hashCode();
        if (valueType != null)
            hc += valueType.hashCode();
        return hc;
    }

}
