/*
 * Ant task that gives the base AWSI task the -split command and a flat argument array built from
 * its optional settings.
 */
package mellano.awsi.war.ant;

import java.util.ArrayList;

public class WsdlSchemaSplitterTask extends AbstractAWSITask {

    private String wsdl;

    private String targetPath;

    private String xsdFilePrefix;

    private boolean keepMessagesSchema = false;

    private boolean omitSchemaLocationsInTypeSchemas = false;

    @Override
    protected String command() {
        return "-split";
    }

    @Override
    protected String[] commandArgs() {
        // Each string option that is set adds a short flag and then its value, in the fixed order
        // w, t, p, and null options are left out. Each boolean adds a lone flag only when true.
        // For example, wsdl "a.wsdl" with keepMessagesSchema true gives ["w", "a.wsdl",
        // "keepMsg"].
        ArrayList args = new ArrayList();

        if (wsdl != null) {
            args.add("w");
            args.add(wsdl);

        }
        if (targetPath != null) {
            args.add("t");
            args.add(targetPath);

        }
        if (xsdFilePrefix != null) {
            args.add("p");
            args.add(xsdFilePrefix);

        }
        if (keepMessagesSchema) {
            args.add("keepMsg");
        }
        if (omitSchemaLocationsInTypeSchemas) {
            args.add("omitLocations");
        }

        String result[] = new String[args.size()];
        args.toArray(result);
        return result;
    }

    public void setWsdl(String wsdl) {
        this.wsdl = wsdl;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public void setXsdFilePrefix(String xsdFilePrefix) {
        this.xsdFilePrefix = xsdFilePrefix;
    }

    public String getWsdl() {
        return wsdl;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getXsdFilePrefix() {
        return xsdFilePrefix;
    }

    public boolean isKeepMessagesSchema() {
        return keepMessagesSchema;
    }

    public void setKeepMessagesSchema(boolean keepMessagesSchema) {
        this.keepMessagesSchema = keepMessagesSchema;
    }

    public boolean isOmitSchemaLocations() {
        return omitSchemaLocationsInTypeSchemas;
    }

    /**
     * Ant derives the attribute name from this setter, so it is omitSchemaLocations rather than
     * the field's longer name.
     */
    public void setOmitSchemaLocations(boolean omitSchemaLocationsInTypeSchemas) {
        this.omitSchemaLocationsInTypeSchemas = omitSchemaLocationsInTypeSchemas;
    }

}
