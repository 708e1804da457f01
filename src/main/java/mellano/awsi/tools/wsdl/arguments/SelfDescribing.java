/*
 * Marker interface whose only member is a constant naming a method.
 */
package mellano.awsi.tools.wsdl.arguments;

public interface SelfDescribing
{

    public static final String GetArgumentDescription_METHOD_NAME = "getArgumentDescription";


}
