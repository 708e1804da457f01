package mellano.awsi.common;

public class AWSIConstants {
    /**
     * Controls if a call to a service on the local machine will be made using the local stub or via the remote stub
     */
    public static final String PROP_PREFER_LOCAL_CALL = "mellano.awsi.preferLocalCall";

    /**
     * Holder for constants only, never instantiated.
     */
    private AWSIConstants() {

    }
}
