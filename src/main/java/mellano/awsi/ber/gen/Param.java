package mellano.awsi.ber.gen;

/**
 * Param description for a method. This class is extension over Var class for information particular
 * for the method. It indicates whether param is incoming to or outgoing from the method.
 */
public class Param
{
    /**
     * Param values for 'direction'. IN and OUT are bit flags; INOUT combines both.
     */
    public static final int IN    = 1;
    /**
     * IN and OUT are separate bits, so INOUT is 3 and both isIn and isOut return true for it.
     */
    public static final int OUT   = 2;
    public static final int INOUT = IN | OUT;


    /** Embedded param obejct. */
    protected Var var;

    /** Parameter direction. See <code>IN</code> and <code>OUT</code> constants above. */
    protected int direction;


    /**
     * Public constructor.
     * @param var Param object to use.
     * @param direction Param direction for the current method.
     */
    public Param(Var var, int direction)
    {
        this.var = var;
        this.direction = direction;
    }


    /**
     * Getter for property var.
     * @return Value of property var.
     */
    public Var getVar()
    {
        return this.var;
    }


    /**
     * Getter for property direction.
     * @return Value of property direction.
     */
    public int getDirection()
    {
        return this.direction;
    }


    /**
     * Test param direction on incoming.
     * @return true if param is incoming.
     */
    public boolean isIn()
    {
        // This is a bit test. A direction of 0 makes both isIn and isOut false, and the
        // constructor does not check the value.
        return (direction & IN) != 0;
    }


    /**
     * Test param direction on outgoing.
     * @return true if param is outgoing.
     */
    public boolean isOut()
    {
        return (direction & OUT) != 0;
    }
}
