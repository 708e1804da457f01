package mellano.awsi.tools.wsdl.arguments;

/**
 * A super-class for abstract components. for now there is no need for special handling
 * thus this is just a place holder.
 *
 */
public class AbstractArgumentDescription extends CompoundArgumentDescription
{

}
