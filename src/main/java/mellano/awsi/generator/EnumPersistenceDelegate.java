/*
 * Lets java.beans encoding recreate an enum constant as a call to Enum.valueOf, using the
 * constant's declaring class and its string form.
 */
package mellano.awsi.generator;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class EnumPersistenceDelegate
	extends PersistenceDelegate
{
	@Override
	protected Expression instantiate(Object object, Encoder encoder) {
		return object == null? null: new Expression(object, Enum.class, "valueOf", new Object[] {((Enum<?>) object).getDeclaringClass(), object.toString()});
	}
}
