package mellano.awsi.ber.gen;

/**
 * All subclasses of Var class represent different representation of variable used in various messaging engines
 * and protocols. It may be simple primitive variable, complex object or whole structure stored in message
 * itself.
 */
public abstract class Var
{
    /**
     * Get type name of the object represented by this Var.
     */
    public abstract String getTypeName();

    /**
     * Get the name of the variable. Depending on the type of the variable it may represent some
     * getter/setter methods name or real field name of the object.
     */
    public abstract String getName();
}
