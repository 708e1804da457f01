/*
 * Names shared by the local invoker for tags, attributes and request property keys. Each *_PROP
 * constant is its base name prefixed with '.', the delimiter PropsHelper puts between an argument
 * name and a suffix, so ".service" or ".wsdl" is the key form looked up in request data.
 */
package mellano.awsi.tools.monitor.localinvoker;

public interface TagConstants
{
    public static final String    ROOT_TAG            = "allservices";
    public static final String    ROOT_TAG_PROP       = "."+ROOT_TAG;
    public static final String    POSTPONE_TAG        = "postpone";
    public static final String    POSTPONE_TAG_PROP   = "."+POSTPONE_TAG;
    public static final String    SERVICE_TAG         = "service";
    public static final String    SERVICE_TAG_PROP    = "."+SERVICE_TAG;
    public static final String    METHOD_TAG          = "method";
    public static final String    METHOD_TAG_PROP     = "."+METHOD_TAG;
    public static final String    ARG_TAG             = "arg";
    public static final String    FIXVAL_TAG          = "fix";
    public static final String    NAME_ATTR           = "name";
    public static final String    NAME_ATTR_PROP      = "."+NAME_ATTR;
    public static final String    MESSAGE_TAG         = "message";
    public static final String    ERROR_TAG           = "error";
    public static final String    ERROR_ENTRY_TAG     = "line";
    public static final String    WSDL_ATTR           = "wsdl";
    public static final String    WSDL_ATTR_PROP      = "."+WSDL_ATTR;
    public static final String    URL_ATTR            = "url";
    public static final String    URL_ATTR_PROP       = "."+URL_ATTR;
    public static final String    TITLE_ATTR          = "title";
    public static final String    CLASS_ATTR          = "class";
    public static final String    QN_ATTR             = "qname";
    /**
     * Suffix for an argument's current nil flag, which PropsHelper compares with the ".newisnil"
     * key of the same prefix.
     */
    public static final String    ISNIL_ATTR          = "isnil";
    public static final String    ISNILABLE_ATTR      = "nillable";
    public static final String    SIMPLETYPE_ATTR     = "simple";
    public static final String    BOOL_ATTR           = "boolean";
    public static final String    ENUMTYPE_ATTR       = "enum";
    public static final String    ARRAYTYPE_ATTR      = "array";
    /**
     * Suffix for an argument's current array size, paired with ".newsize" in PropsHelper's resize
     * scan and size lookup.
     */
    public static final String    ARRAYSIZE_ATTR      = "size";
    public static final String    COMPOUNDTYPE_ATTR   = "compound";
    public static final String    HOLDERTYPE_ATTR     = "compound";
}
