package mellano.awsi.ber.calc;

/** The test service's application exception. */
public class CalcException extends Exception {
  public CalcException(String message) { super(message); }
}
