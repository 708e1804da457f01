/*
 * Adds the fixed pair TestK=TestVal to every context, printed as TestK='TestVal' at the end of
 * each log line.
 */
package mellano.awsi.tools.tracelog;

import mellano.awsi.common.Operation;

public class TestOperationDataReader implements OperationDataReader
{
   public void updateLogContext(Operation operation, LogContext context)
   {
      context.getAdditionalData().put("TestK","TestVal");
   }
}
