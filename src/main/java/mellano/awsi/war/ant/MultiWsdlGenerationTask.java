/*
 * Runs the parent generation task once for each WSDL named in a path list and in the single wsdl
 * setting. Each run gets a jar name, and an optional package, made from MessageFormat templates
 * fed the lowercased service name. The shared params object is rewritten before each
 * super.execute() call, so the parent sees one WSDL at a time. A run that throws BuildException is
 * logged and the loop moves on. One BuildException is raised at the end if any run failed.
 */
package mellano.awsi.war.ant;

import java.io.File;
import java.text.MessageFormat;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.Path;

public class MultiWsdlGenerationTask extends AwsiGenerationTask {
    /**
     * Stores the multi-WSDL params subclass as the shared params, which is what lets execute cast
     * it below.
     */
    public GenerationParams createParams() {
        params = new MulitWSDLGenerationParams();
        return params;
    }

    @Override
    public void execute() throws BuildException {
        if (params == null) {
            throw new BuildException("<params> is not defined");
        }
        MulitWSDLGenerationParams wsdlParams = (MulitWSDLGenerationParams) params;
        if (wsdlParams.getWsdls() == null && wsdlParams.getWsdl() == null) {
            throw new BuildException("<wsdls> is not defined");
        }

        String jarNameTemplate = params.getJarOutFile();

        // The template gets the service name as {0}; for example "{0}-client.jar" with service
        // "orders" gives "orders-client.jar".
        MessageFormat jarNameFMT = new MessageFormat(jarNameTemplate);

        String pkgTemplate = params.getPackage();

        // Without a package template every run gets a null package.
        MessageFormat packageTemplateFormat = pkgTemplate != null ? new MessageFormat(pkgTemplate) : null;

        StringBuffer wsdlsBuff = new StringBuffer();
        // The path list comes first, and a separator is appended so the single wsdl value becomes
        // its own token.
        if (wsdlParams.getWsdls() != null) {
            wsdlsBuff.append(wsdlParams.getWsdls().toString());
            wsdlsBuff.append(File.pathSeparator);
        }

        if (wsdlParams.getWsdl() != null) {
            wsdlsBuff.append(wsdlParams.getWsdl());
        }

        StringTokenizer tokenizer = new StringTokenizer(wsdlsBuff.toString(), File.pathSeparator);
        boolean failed = false;

        while (tokenizer.hasMoreTokens()) {
            String wsdl = tokenizer.nextToken();

            // Strips a trailing .wsdl and then keeps only the lowercased file name, so
            // "dir/Orders.wsdl" becomes "orders".
            String svcName = wsdl.endsWith(".wsdl") ? wsdl.substring(0, wsdl.length() - ".wsdl".length()) : wsdl;
            svcName = new File(svcName).getName().toLowerCase();

            Object formatArg[] = { svcName };
            String jarname = jarNameFMT.format(formatArg);

            String pkg = packageTemplateFormat == null ? null : packageTemplateFormat.format(formatArg);

            // These calls overwrite the shared params, so after the loop they hold the last WSDL's
            // values instead of the templates.
            params.setWsdl(wsdl);
            params.setJarOutFile(jarname);
            params.setPackage(pkg);

            try {
                System.out.println("Starting generation " + wsdl + " to " + jarname + "..");
                super.execute();
                System.out.println("Generation succeeded..");
            } catch (BuildException e) {
                failed = true;
                System.out.println("Generation failed:");
                e.printStackTrace();
                System.out.println("---------------------");
            }
        }
        if (failed) {
            throw new BuildException("Generation failed for one or more WSDL files");
        }
    }

    public static class MulitWSDLGenerationParams extends GenerationParams {
        protected Path wsdls = null;

        public Path getWsdls() {
            return wsdls;
        }

        public void addConfiguredWsdls(Path wsdls) {
            this.wsdls = wsdls;
        }

        public void setWsdls(Path wsdls) {
            this.wsdls = wsdls;
        }
    }

}
