/*
 * Holds a service's addressing settings: a remove-headers flag, an actor and reference property
 * names. Each field maps to a handler parameter of the same name through the inherited maps. clone
 * copies the names array, so changing the clone's array does not affect the original. equals and
 * hashCode compare all three fields by value.
 */
package mellano.awsi.tools.configuration.addons.addressing;

import mellano.awsi.tools.configuration.addons.HandlerDataRepresentation;

import java.util.Arrays;

public class AddressingConfiguration extends HandlerDataRepresentation implements Cloneable {


    public static final String removeHeaders_FIELD = "removeHeaders";

    protected boolean removeHeaders = false;

    public static final String actor_FIELD = "actor";

    protected String actor = null;

    public static final String referencePropertyNames_FIELD = "referencePropertyNames";

    protected String[] referencePropertyNames = null;


    /**
     * The *_FIELD constants are the keys the copier passes to field2parameter, and here each maps
     * to an identically named parameter.
     */
    protected void initField2parameterMap() {
        field2parameterMap.put(removeHeaders_FIELD, "removeHeaders");
        field2parameterMap.put(actor_FIELD, "actor");
        field2parameterMap.put(referencePropertyNames_FIELD, "referencePropertyNames");
    }


    public boolean isRemoveHeaders() {
        return removeHeaders;
    }

    public void setRemoveHeaders(boolean removeHeaders) {
        this.removeHeaders = removeHeaders;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String[] getReferencePropertyNames() {
        return referencePropertyNames;
    }

    public void setReferencePropertyNames(String[] referencePropertyNames) {
        this.referencePropertyNames = referencePropertyNames;
    }


    /**
     * super.clone still shares the mapping tables, but the names array is copied so its elements
     * can be changed independently.
     */
    public Object clone() throws CloneNotSupportedException {
        AddressingConfiguration that = (AddressingConfiguration) super.clone();
        that.referencePropertyNames = this.referencePropertyNames == null ? null : (String[]) this.referencePropertyNames.clone();
        return that;
    }


    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AddressingConfiguration that = (AddressingConfiguration) o;

        if (removeHeaders != that.removeHeaders)
            return false;
        // Two null actors are equal; a null actor never equals a non-null one.
        if (actor != null ? !actor.equals(that.actor) : that.actor != null)
            return false;
        // Arrays.equals compares element by element, and a null array equals only another null
        // array.
        if (!Arrays.equals(referencePropertyNames, that.referencePropertyNames))
            return false;

        return true;
    }


    public int hashCode() {
        int result;
        // Example: removeHeaders true, actor null, names null gives 1, then 31*1+0=31, then
        // 31*31+0=961.
        result = (removeHeaders ? 1 : 0);
        result = 31 * result + (actor != null ? actor.hashCode() : 0);
        result = 31 * result + (referencePropertyNames != null ? Arrays.hashCode(referencePropertyNames) : 0);
        return result;
    }
}
