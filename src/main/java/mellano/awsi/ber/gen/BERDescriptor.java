package mellano.awsi.ber.gen;

import java.util.HashMap;
import java.util.Map;

/**
 * BER stub and skeleton descriptor common information by any codec and language. It contains data which qualifies specific side
 * like client or server and specific language like Java or C++ to classify codec generating process and its result (text content
 * of the file).
 */
public class BERDescriptor
{
    // Generator's customization and extension members.

    /** Out directory name path. */
    protected String outdir = ".";


    /**
     * Map of classes which should be hidden from the client/server developer. Types present in this map are skipped
     * during codec generation. Use method <code>setHiddenClasses()</code> to assign the collection of hidden classes
     * BEFORE generation process starts.
     */
    protected Map hiddenClasses = new HashMap();

    /**
     * Map of classes which are serialized by their declared fields instead of bean properties. Static and transient
     * fields are excluded. Use method <code>setFieldSerializerMap()</code> to assign the collection of such classes.
     */
    protected Map fieldSerializerMap = new HashMap();

    /** Service name which is used for naming classes and files. */
    protected String serviceName;

    /** Verbose mode flag. */
    protected boolean verbose;


    /**
     * Gets out files directory name.
     * @return outdir field value.
     */
    public String getOutdir()
    {
        // This is "." unless setOutdir is called.
        return outdir;
    }


    /**
     * Getter for property hiddenClasses.
     * @return Value of property hiddenClasses.
     */
    public Map getHiddenClasses()
    {
        // BERCodecEmitter.typeAllowed calls get on this directly, so it must not be set to null.
        return this.hiddenClasses;
    }


    /**
     * Getter for property fieldSerializerMap.
     * @return Value of property fieldSerializerMap.
     */
    public Map getFieldSerializerMap()
    {
        return this.fieldSerializerMap;
    }


    /**
     * Getter for property verbose.
     * @return Value of property verbose.
     */
    public boolean isVerbose()
    {
        return this.verbose;
    }


    /**
     * Getter for property serviceName.
     * @return Value of property serviceName.
     */
    public String getServiceName()
    {
        return this.serviceName;
    }


    /**
     * Sets out files master directory name.
     * @param outdir new out directory.
     */
    public void setOutdir(String outdir)
    {
        this.outdir = outdir;
    }


    /**
     * Setter for property hiddenClasses.
     * @param hiddenClasses New value of property hiddenClasses.
     */
    public void setHiddenClasses(Map hiddenClasses)
    {
        // The map is stored by reference, not copied. BEREmitter hands the same map to both the
        // Java and C++ descriptors, and later changes to it are seen during generation.
        this.hiddenClasses = hiddenClasses;
    }


    /**
     * Setter for property fieldSerializerMap.
     * @param fieldSerializerMap New value of property fieldSerializerMap.
     */
    public void setFieldSerializerMap(Map fieldSerializerMap)
    {
        // Stored by reference like hiddenClasses. Membership switches writeCodec from bean
        // properties to declared fields.
        this.fieldSerializerMap = fieldSerializerMap;
    }


    /**
     * Setter for property verbose.
     * @param verbose New value of property verbose.
     */
    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }


    /**
     * Setter for property serviceName.
     * @param serviceName New value of property serviceName.
     */
    public void setServiceName(String serviceName)
    {
        final String suffix = "SoapBindingImpl";

        // Remove the 'SoapBindingImpl' decoration from the service name to get a plain base name.
        if (serviceName != null && serviceName.endsWith(suffix))
            serviceName = serviceName.substring(0, serviceName.length() - suffix.length());
        this.serviceName = serviceName;
    }
}
