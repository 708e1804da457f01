/*
 * Hook that adds operation-specific entries to a request's LogContext after execution.
 */
package mellano.awsi.tools.tracelog;

import mellano.awsi.common.Operation;

public interface OperationDataReader
{
   public void updateLogContext(Operation operation, LogContext context);
}
