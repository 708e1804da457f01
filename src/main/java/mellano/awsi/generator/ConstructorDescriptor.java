/*
 * Signature descriptor with a forbidden flag, false unless set.
 */
package mellano.awsi.generator;

public class ConstructorDescriptor extends SignatureDescriptor
{
    protected boolean forbidden = false;

	public boolean isForbidden()
	{
		return forbidden;
	}

	public void setForbidden(boolean forbidden)
	{
		this.forbidden = forbidden;
	}
    
    
}
