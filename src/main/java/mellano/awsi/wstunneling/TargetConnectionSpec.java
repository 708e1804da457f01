/*
 * Connection settings type; AwsiWsSender looks for it in the message context under the key below.
 */
package mellano.awsi.wstunneling;

public interface TargetConnectionSpec {

    public static final String TARGET_CONNECTION_SPEC_PN = "target.connection.spec";

}
