/*
 * Maps each WSDL operation type to the string used as the mep attribute in WSDD deployment output.
 * Each constant pairs that attribute text with its OperationType, and fromOperationType finds a
 * constant by type for the code that writes WSDD.
 */
package mellano.awsi.deployment.wsdd;

import javax.wsdl.OperationType;

public enum MethodExecutionPattern { 

  REQUEST_RESPONSE("request-response", OperationType.REQUEST_RESPONSE), 
  ONE_WAY("oneway", OperationType.ONE_WAY), 
  SOLICIT_RESPONSE("solicit-response", OperationType.SOLICIT_RESPONSE), 
  NOTIFICATION("notification", OperationType.NOTIFICATION);

  private String wsddMepString;
  private OperationType operationType;

  MethodExecutionPattern(String wsddMepString, OperationType operationType) {
    this.wsddMepString = wsddMepString;
    this.operationType = operationType;
  }

  MethodExecutionPattern(OperationType operationType) {

    if (operationType == null) {
      throw new IllegalArgumentException("null OperationType");
    }

    this.operationType = operationType;

    if (OperationType.NOTIFICATION.equals(operationType)) {
      this.wsddMepString = "notification";
    }
    else if (OperationType.ONE_WAY.equals(operationType)) {
      this.wsddMepString = "oneway";
    }
    else if (OperationType.REQUEST_RESPONSE.equals(operationType)) {
      this.wsddMepString = "request-response";
    }
    else if (OperationType.SOLICIT_RESPONSE.equals(operationType)) {
      this.wsddMepString = "solicit-response";
    }

  }

  public String getWsddMepString() {
    return wsddMepString;
  }

  public OperationType getOperationType() {
    return operationType;
  }

  /**
   * Scans the constants in declaration order and returns the first whose type equals the argument.
   * For OperationType.ONE_WAY it passes REQUEST_RESPONSE and returns ONE_WAY, whose string is
   * oneway. A null or unmatched type yields null.
   */
  public static MethodExecutionPattern fromOperationType(OperationType operationType) {
    MethodExecutionPattern[] all = values();
    for (MethodExecutionPattern mep : all) {
      if (mep.getOperationType().equals(operationType)) {
        return mep;
      }
    }
    return null;
  }
}
