/*
 * Sends deployment descriptors to an Axis server through AdminClient. process(Options, String)
 * stores the options and passes itself to DeployHelper.processDDs as the DeployProcessor callback.
 * Each processDD result is appended to a shared buffer, and process returns that buffer's text.
 */
package mellano.awsi.tools;

import mellano.awsi.util.DeployHelper;
import mellano.awsi.util.DeployProcessor;

import java.io.InputStream;

import org.apache.axis.client.AdminClient;
import org.apache.axis.utils.Options;

public class AdminDeploy extends AdminClient implements DeployProcessor {

	protected boolean isDeploy = true;
	protected Options opts;
	protected StringBuffer messages = new StringBuffer();

	/**
	 * Prints the combined result. A null result or any exception exits with status 1.
	 */
	public static void main(String[] args) {
		try {
			AdminDeploy admin = new AdminDeploy();
			String result = admin.process(args);
			if (result != null)
				System.out.println(result);
			else
				System.exit(1);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	public void processDD(InputStream is) throws Exception {
		messages.append(super.process(opts, is)).append('\n');
	}

	public String process(Options opts, String xmlFile) throws Exception {
		// Must be set before processDDs runs, because processDD passes opts on each call to
		// super.process.
		this.opts = opts;
		DeployHelper.processDDs(xmlFile, isDeploy, this);
		return messages.toString();
	}
}
