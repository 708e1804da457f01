package mellano.awsi.common.enhancement.addressing;

/**
 * Base for types in this package that convert to an Axis addressing object. Callers cast the
 * returned Object to the Axis type they expect.
 */
abstract class InternalableDataType {
	
	/**
	 * Returns the internal representation of this object.
	 */
	protected abstract Object getInternalRepresentation() throws Exception;
}
