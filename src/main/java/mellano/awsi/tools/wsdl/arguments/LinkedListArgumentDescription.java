package mellano.awsi.tools.wsdl.arguments;

/**
 * A super class for components that holds more components. this is a place holder
 * for complex recursive data structures.
 *
 */
public class LinkedListArgumentDescription extends CompoundArgumentDescription
{

}
