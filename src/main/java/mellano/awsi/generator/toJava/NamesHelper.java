/*
 * Turns Axis WSDL parameter names into Java identifiers and builds class and holder names. Names
 * may contain '>' separators: getParamName joins every part, capitalising each part after a '>',
 * and getFieldName keeps only the last part. isHeader checks a parameter's field name against
 * WSBuilder.HEADER_FIELD.
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.generator.WSBuilder;
import mellano.awsi.util.StringUtils;

import javax.xml.namespace.QName;

import org.apache.axis.utils.JavaUtils;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.toJava.Utils;

public class NamesHelper
{
    private NamesHelper()
    {
        super();
    }

    static String getParamName(Parameter param)
    {
        String name = param.getName();
        // Repeats until no '>' remains: "a>b>c" becomes "aBC", and a leading '>' is only dropped.
        for (int x = name.indexOf('>'); x >= 0; x = name.indexOf('>'))
        {
            if (x > 0) name = name.substring(0, x) + StringUtils.firstUpper(name.substring(x + 1));
            else name = name.substring(0, x) + name.substring(x + 1);
        }
        name = Utils.xmlNameToJava(name);
        return name;
    }

    static String getFieldName(Parameter param)
    {
        return getFieldName(param.getName());
    }

    static String getFieldName(String name)
    {
        // lastIndexOf gives -1 when there is no '>', so x is at least 0 and the whole name is
        // used; the test below therefore always passes.
        int x = name.lastIndexOf('>') + 1;
        if (x >= 0) name = StringUtils.firstLower(name.substring(x));
        // A result that is not a valid Java identifier gets a leading underscore.
        if (!JavaUtils.isJavaId(name)) name = "_" + name;
        return name;
    }

    static String getFullClassName(String packageName, String className)
    {
        String fullClassName = null;
        if (packageName == null || packageName.length() == 0) fullClassName = className;
        else fullClassName = packageName + '.' + className;
        return fullClassName;
    }

    static String getHolderClassName(String className)
    {
        // Example: "com.x.Foo" gives "com.x.holders.FooHolder"; a name with no dot gives
        // "holders.FooHolder".
        int x = className.lastIndexOf('.') + 1;
        String s = className.substring(0, x);
        s += "holders." + className.substring(x) + "Holder";
        return s;
    }

    static boolean isHeader(Parameter param)
    {
        String name = getFieldName(param);
        return WSBuilder.HEADER_FIELD.equals(name);
    }

    public static QName getHeaderXmlType(String namespace, Class cls)
    {
        // The local part is StringUtils.getShortClassName applied to the class's full name.
        return new QName(namespace, StringUtils.getShortClassName(cls.getName()));
    }
}
