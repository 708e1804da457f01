/*
 * Invoker that AwsiWsConnection.init configures with the connection spec, which may be null, right
 * after creating it.
 */
package mellano.awsi.wstunneling;

public interface InitiableTargetConnectionInvoker extends TargetConnectionInvoker {

    void init(TargetConnectionSpec spec) throws Exception;

}
