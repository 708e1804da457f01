package mellano.awsi.generator;

/**
 * Checked exception for builder failures. Its constructors mirror those of Exception, so a wrapped
 * cause stays reachable through getCause().
 */
public class WSBuilderException extends Exception {

  /**
   * Default constructor
   */
  public WSBuilderException() {
  }

  /**
   * Constructor with an overridden String for message
   * 
   * @param message
   *          The message that will be returned
   */
  public WSBuilderException(String message) {
    super(message);
  }

  /**
   * Constructor to wrap an exception
   * 
   * @param cause
   *          the original throwable
   */
  public WSBuilderException(Throwable cause) {
    super(cause);
  }

  /**
   * Constructor to wrap an exception, but with custom message
   * 
   * @param message
   *          The message that will be returned
   * @param cause
   *          the original throwable
   */
  public WSBuilderException(String message, Throwable cause) {
    super(message, cause);
  }
}
