package mellano.awsi.ber.gen;

import java.io.PrintWriter;
import java.util.List;

/**
 * BER stub customizing interface. Defines callback methods invoked during stub generation.
 */
public interface BERStubCustomizer
{
    /** Starts writing first customized stub header. */
    public void startFile(PrintWriter out, String className) throws Exception;

    /** This method invoked then stub starts writing data to message object. */
    public void preEncode(PrintWriter out, String methodName, String messageName, Param param, List variables) throws Exception;

    /** This method invoked then stub finishes encoding param objects. */
    public void postEncode(PrintWriter out, String methodName, String messageName, Param param, List variables) throws Exception;

    /**
     * This method invoked then stub starts writing data to message object. This is for incoming arguments pre decoding
     * processing.
     */
    public void preDecode(PrintWriter out, String methodName, String messageName, Param param, List variables) throws Exception;

    /**
     * This method invoked then stub finishes decoding data from message object. This is for client side and this is
     * implicitly incoming only arguments post decoding processing.
     */
    public void postDecode(PrintWriter out, String methodName, String messageName, Param param, List variables) throws Exception;
}
