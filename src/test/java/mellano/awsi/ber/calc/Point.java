package mellano.awsi.ber.calc;

/** A bean the test service takes and returns. */
public class Point {
  private int x;
  private String label;

  public int getX() { return x; }
  public void setX(int x) { this.x = x; }
  public String getLabel() { return label; }
  public void setLabel(String label) { this.label = label; }
}
