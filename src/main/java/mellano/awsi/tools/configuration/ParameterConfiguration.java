package mellano.awsi.tools.configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * The Class ParameterConfiguration holds one WSDD parameter: a name and its value.
 * 
 * The static retrieveParams methods convert between a parameters table (as kept by the WSDD
 * items) and an array of parameter configurations.
 */
public class ParameterConfiguration implements ParameterConfigurationMBean, Cloneable {

    /** The parameter name */
    protected String name = null;

    /** The parameter value */
    protected String value = null;

    /*
     * (non-Javadoc)
     * 
     * @see mellano.awsi.tools.configuration.ParameterConfigurationMBean#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see mellano.awsi.tools.configuration.ParameterConfigurationMBean#setName(java.lang.String)
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see mellano.awsi.tools.configuration.ParameterConfigurationMBean#getValue()
     */
    @Override
    public String getValue() {
        return value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see mellano.awsi.tools.configuration.ParameterConfigurationMBean#setValue(java.lang.String)
     */
    @Override
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Builds parameter configurations from a parameters table. Keys and values are taken in their
     * string form; entries with a null key or value are skipped. The result is sorted by name, so
     * equal tables give equal arrays whatever their hash order.
     * 
     * @param params
     *            the parameters table
     * @return the parameters, or null for a null table
     */
    public static ParameterConfiguration[] retrieveParams(Map params) {
        if (params == null) {
            return null;
        }
        ArrayList list = new ArrayList();
        for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            if (key == null || val == null) {
                continue;
            }
            ParameterConfiguration param = new ParameterConfiguration();
            param.setName(key.toString());
            param.setValue(val.toString());
            list.add(param);
        }
        ParameterConfiguration[] res = new ParameterConfiguration[list.size()];
        list.toArray(res);
        Arrays.sort(res, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((ParameterConfiguration) o1).getName().compareTo(((ParameterConfiguration) o2).getName());
            }
        });
        return res;
    }

    /**
     * Collects parameter configurations into a parameters table. Null slots and parameters with a
     * null name or value are skipped (a Hashtable holds no nulls). When a name repeats, the first
     * parameter wins, as in a lookup over the array.
     * 
     * @param params
     *            the parameters
     * @return the parameters table, empty (never null) for a null array
     */
    public static Properties retrieveParams(ParameterConfiguration[] params) {
        Properties res = new Properties();
        int paramslen = (params == null) ? 0 : params.length;
        for (int i = 0; i < paramslen; i++) {
            ParameterConfiguration param = params[i];
            if (param == null || param.getName() == null || param.getValue() == null) {
                continue;
            }
            if (!res.containsKey(param.getName())) {
                res.setProperty(param.getName(), param.getValue());
            }
        }
        return res;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Both fields are strings, so the shallow copy shares nothing mutable.
        return super.clone();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (getClass() != o.getClass()))
            return false;
        ParameterConfiguration that = (ParameterConfiguration) o;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        if (value != null ? !value.equals(that.value) : that.value != null)
            return false;
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }
}
