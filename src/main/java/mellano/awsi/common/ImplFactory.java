/*
 * Produces an object for a given implementation class name.
 */
package mellano.awsi.common;

public interface ImplFactory {

    public Object getInstance(String implClassname);

}
