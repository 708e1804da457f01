package mellano.awsi.tools.handlers;

/** The service the tests deploy. */
public class Echo {

  public String echo(String text) {
    return "echo:" + text;
  }
}
