/*
 * Lets java.beans encoding recreate an enumeration-like object by calling its class's static
 * fromString method with the instance's toString value.
 */
package mellano.awsi.generator.toJava;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class EnumerationPersistenceDelegate extends PersistenceDelegate {
	
    protected Expression instantiate(Object oldInstance, Encoder out) {
        return oldInstance == null ? null :
            new Expression(oldInstance, oldInstance.getClass(), "fromString", new Object[]{ 
                oldInstance.toString() 
            });
    }
}
