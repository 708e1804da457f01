/*
 * Keeps a two-way mapping between field names of a configuration class and handler parameter
 * names. Subclasses fill only the field-to-parameter map, and the reverse map is built from it by
 * swapping keys and values. If two fields share a parameter name, the reverse map keeps only one
 * of them.
 */
package mellano.awsi.tools.configuration.addons;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public abstract class HandlerDataRepresentation {

    protected Properties field2parameterMap = null;
    protected Properties parameter2fieldMap = null;

    protected HandlerDataRepresentation() {
        field2parameterMap = new Properties();
        parameter2fieldMap = new Properties();
        // The reverse map must be built second, because it reads the entries of the first map.
        initField2parameterMap();
        initParameter2fieldMap();
    }


    protected abstract void initField2parameterMap();


    protected void initParameter2fieldMap() {
        Iterator iterator = field2parameterMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            parameter2fieldMap.put(value, key);
        }
    }


    public String field2parameter(String propName) {
        return field2parameterMap.getProperty(propName);
    }


    public String handlerPropery2Field(String propName) {
        return parameter2fieldMap.getProperty(propName);
    }


    /**
     * Object.clone makes a shallow copy, so the clone shares both Properties maps with the
     * original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();

    }
}
