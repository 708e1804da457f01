/*
 * Reads a web-service invocation request held as Properties. It picks the next step from which
 * keys are present, and it reads or writes per-argument state under keys made of the argument
 * name, '.', and a suffix. For an argument "items", the current array size is "items.size", a
 * requested new size is "items.newsize" and the requested nil flag is "items.newisnil".
 * isRebuildRequested combines an explicit build flag with two scans, each comparing a current
 * value against its requested counterpart. Both getInstance methods hand out one shared instance.
 */
package mellano.awsi.tools.monitor.localinvoker;

import mellano.awsi.tools.wsdl.ArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.ArrayArgumentDescription;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropsHelper implements TagConstants
{
    /**
     * Separates an argument name from its suffix. The scans split keys at its last occurrence, so
     * a name that itself contains dots still yields the final suffix.
     */
    public static final char DELIMITER = '.';

    public static final String BUILD_REQUIRED = "build";
    public static final String ARRAY_NEWLENGTH = "newsize";
    public static final String NEW_ISNIL = "newisnil";

    protected static PropsHelper instance = new PropsHelper();

    protected PropsHelper()
    {
    }

    /**
     * Array size used when a request carries neither a new nor a current size for the argument.
     */
    protected int DEFAULT_ARRAYS_SIZE()
    {
        return 1;
    }

    public static PropsHelper getInstance()
    {
        return instance;
    }

    /**
     * The type argument is not read, so every caller gets the same shared instance.
     */
    public static PropsHelper getInstance(String type)
    {
        return instance;
    }

    /**
     * Checks keys in a fixed precedence. A method key means invoke; otherwise a service key lists
     * its methods; otherwise a wsdl key adds that WSDL; with none of them the services are listed.
     * A request carrying both method and service keys is therefore an invocation.
     */
    public Invocator.InvocationAction nextAction(Properties reqData)
    {
        String method_id = reqData.getProperty(METHOD_TAG_PROP);
        if (method_id != null)
            return Invocator.InvocationAction.INVOCATION;
        String service_id = reqData.getProperty(SERVICE_TAG_PROP);
        if (service_id != null)
            return Invocator.InvocationAction.METHODS_LIST;
        String wsdlfile = reqData.getProperty(WSDL_ATTR_PROP);
        if (wsdlfile != null)
            return Invocator.InvocationAction.ADD_WSDL;
        return Invocator.InvocationAction.SERVICES_LIST;
    }

    /**
     * Surrounding whitespace is trimmed, and null comes back when the key is absent.
     */
    public String getWsdlFileName(Properties reqData)
    {
        String wsdlfile = reqData.getProperty(WSDL_ATTR_PROP);
        if (wsdlfile != null)
            wsdlfile = wsdlfile.trim();
        return wsdlfile;
    }

    public String getPostponeID(Properties reqData)
    {
        String postpone = reqData.getProperty(POSTPONE_TAG_PROP);
        return postpone;
    }

    public String getServiceID(Properties reqdata)
    {
        String svcid = reqdata.getProperty(SERVICE_TAG_PROP);
        return svcid;
    }

    public String getMethodID(Properties reqdata)
    {
        String methodID = reqdata.getProperty(METHOD_TAG_PROP);
        return methodID;
    }

    /**
     * Reads only the requested flag (name + ".newisnil"), not the current one. An absent key
     * counts as not nil.
     */
    public boolean isNil(ArgumentDescription arg, Properties data)
    {
        String name = arg.getName();
        String isnil_K = name + DELIMITER + NEW_ISNIL;
        String isnil_Val = data.getProperty(isnil_K);
        boolean isnil = isNilValue(isnil_Val);
        return isnil;
    }

    /**
     * Scans for keys ending in ".isnil" and compares each with the ".newisnil" key of the same
     * prefix, stopping at the first difference. Both values go through isNilValue, so a missing
     * key equals any value other than on, checked or true. For example, "a.isnil"="true" with no
     * "a.newisnil" reports a change, while "a.isnil"="no" with none does not.
     */
    public boolean isNilChanged(Properties data)
    {
        boolean answer = false;

        Set entries = data.keySet();
        for (Iterator iterator = entries.iterator(); iterator.hasNext() && !answer; )
        {
            String propK = (String) iterator.next();
            int inx = propK.lastIndexOf(DELIMITER);
            if (inx == -1) continue;
            String type = propK.substring(inx + 1);
            if (ISNIL_ATTR.equals(type))
            {
                String currnil = data.getProperty(propK);
                String newNilK = propK.substring(0, inx + 1) + NEW_ISNIL;
                String newnil = data.getProperty(newNilK);
                if (isNilValue(currnil) != isNilValue(newnil))
                {
                    answer = true;
                }
            }
        }
        return answer;
    }

    protected boolean isNilValue(String isnil_Val)
    {
        // Case-insensitive match on on, checked or true. Null and every other string mean not nil.
        boolean isnil = (isnil_Val != null && (isnil_Val.equalsIgnoreCase("on")
                                               || isnil_Val.equalsIgnoreCase("checked")
                                               || isnil_Val.equalsIgnoreCase("true")));
        return isnil;
    }

    public boolean isRebuildRequested(Properties props)
    {
        // An empty property set always requests a build. Otherwise the "build" key decides:
        // Boolean.valueOf accepts only "true", ignoring case, and a missing key defaults to false.
        boolean answer = props.isEmpty() ? true : Boolean.valueOf(props.getProperty(BUILD_REQUIRED, "false")).booleanValue();
        // Either scan can still force a rebuild when the build flag is false.
        answer |= (isResizeRequested(props) || isNilChanged(props));
        return answer;
    }

    /**
     * Works like isNilChanged, but compares ".size" keys with ".newsize" keys. An absent or empty
     * new size is not a request.
     */
    public boolean isResizeRequested(Properties data)
    {
        boolean answer = false;
        Set entries = data.keySet();
        for (Iterator iterator = entries.iterator(); iterator.hasNext() && !answer;)
        {
            String propK = (String) iterator.next();
            int inx = propK.lastIndexOf(DELIMITER);
            if (inx==-1) continue;
            String type = propK.substring(inx+1);
            if (ARRAYSIZE_ATTR.equals(type))
            {
                String currlen = data.getProperty(propK);
                String newLenK = propK.substring(0, inx+1) + PropsHelper.ARRAY_NEWLENGTH;
                String newlength = data.getProperty(newLenK);
                if (newlength!=null && newlength.length()>0)
                {
                    // A non-numeric value on either side, or a missing current size, makes
                    // parseInt throw; that key is then treated as unchanged and the scan goes on.
                    try
                    {
                        answer = (Integer.parseInt(newlength)!=Integer.parseInt(currlen));
                    }
                    catch (Throwable th)
                    {
                        answer = false;
                    }
                }
            }
        }

        return answer;
    }

    public int getArraySize(ArrayArgumentDescription arg, Properties data)
    {
        String name = arg.getName();
        String currSize_K = name + DELIMITER + ARRAYSIZE_ATTR;
        String currSize_Val = data.getProperty(currSize_K);
        String newSize_K = name + DELIMITER + PropsHelper.ARRAY_NEWLENGTH;
        String newSize_Val = data.getProperty(newSize_K);
        // A non-blank new size wins over the current size, which wins over the default.
        // "items.newsize"="" with "items.size"="4" gives 4, and neither key gives 1. A non-numeric
        // chosen value throws NumberFormatException to the caller.
        int size = (newSize_Val != null && newSize_Val.trim().length() > 0) ? Integer.parseInt(newSize_Val) :
                   (currSize_Val != null) ? Integer.parseInt(currSize_Val) : DEFAULT_ARRAYS_SIZE();
        // Negative sizes are clamped, so "-2" yields 0.
        return size > -1 ? size : 0;
    }

    /**
     * Stores the description's own array size as the current size, as a decimal string under name
     * + ".size", replacing any existing entry.
     */
    public void setArraySize(ArrayArgumentDescription arg, Map data)
    {
        String name = arg.getName();
        String currSize_K = name + DELIMITER + ARRAYSIZE_ATTR;
        int len = arg.getArraySize();
        String val = Integer.toString(len);
        data.put(currSize_K, val);
    }

}
