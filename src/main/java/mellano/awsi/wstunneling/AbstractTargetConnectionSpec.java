/*
 * Base spec whose three invoker hooks all return null. With these hooks AwsiWsConnection.init
 * falls back to the class name in AWSIProperties.
 */
package mellano.awsi.wstunneling;

public abstract class AbstractTargetConnectionSpec implements TargetConnectionSpec {

    public TargetConnectionInvoker getConnectionInvoker() {
        return null;
    }

    public Class getConnectionInvokerClass() {
        return null;
    }

    public String getConnectionInvokerClassName() {
        return null;
    }

}
