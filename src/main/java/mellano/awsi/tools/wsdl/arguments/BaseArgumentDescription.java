package mellano.awsi.tools.wsdl.arguments;

/**
 * base class for description of simple arguments that are java simple type or alike.
 * these includes: Boolean,Byte,Short,Integer,Long,Float,Doublke,Character.
 *
 * note: an enumerated item will be of type string.
 *
 */
public class BaseArgumentDescription extends SimpleArgumentDescription
{
}
