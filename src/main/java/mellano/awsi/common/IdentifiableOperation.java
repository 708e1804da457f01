/*
 * Operation that also reports an operation name and a target type.
 */
package mellano.awsi.common;

public interface IdentifiableOperation extends Operation
{
    String getOperationName();
    Class getTargetType();
}
