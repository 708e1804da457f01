package mellano.awsi.ber.calc;

import javax.xml.rpc.holders.IntHolder;

/** The interface of the test service, which the generated BER stub implements. */
public interface CalcService {
  int add(int a, int b);
  String greet(String name);
  Point move(Point p, int dx);
  int sum(int[] xs);
  void length(String s, IntHolder len);
  int divide(int a, int b) throws CalcException;
}
