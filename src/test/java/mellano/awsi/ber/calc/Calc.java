package mellano.awsi.ber.calc;

import javax.xml.rpc.holders.IntHolder;

/** The service class the tests generate BER code from and deploy (RPC) over TCP and wstunneling. */
public class Calc implements CalcService {
  public int add(int a, int b) { return a + b; }
  public String greet(String name) { return "Hello " + name; }
  public Point move(Point p, int dx) { p.setX(p.getX() + dx); p.setLabel(p.getLabel() + "!"); return p; }
  public int sum(int[] xs) { int s = 0; for (int i = 0; i < xs.length; i++) s += xs[i]; return s; }
  public void length(String s, IntHolder len) { len.value = s.length(); }
  public int divide(int a, int b) throws CalcException {
    if (b == 0) throw new CalcException("division by zero");
    return a / b;
  }
}
