package mellano.awsi.deployment.wsdd;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

import org.apache.axis.AxisEngine;
import org.apache.axis.ConfigurationException;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;

/**
 * Wraps a FileProvider to save the engine configuration into its file through
 * AdminProxy.listConfig, so services are written by WSDDServiceProxy.
 */
public class FileProviderProxy {

	protected FileProvider delegate;

	public FileProviderProxy(FileProvider delegate) {
		this.delegate = delegate;
	}

	protected FileProvider getDelegate() {
		return delegate;
	}

	/**
	 * Writes the engine configuration to the delegate's config file. As in FileProvider, nothing
	 * is written when the delegate is read-only (which includes one built from a stream). The
	 * config is listed before the file is opened, so a failure leaves the file untouched.
	 */
	public void writeEngineConfig(AxisEngine engine) throws ConfigurationException {
		// readOnly and configFile are private to FileProvider and read by field name; the
		// delegate's runtime class must declare them.
		if (ReflectionHelper.getBooleanFld("readOnly", getDelegate())) {
			return;
		}
		File configFile = (File) ReflectionHelper.getByReflection("configFile", getDelegate());
		try {
			Document doc = AdminProxy.listConfig(engine);
			Writer osWriter = new OutputStreamWriter(new FileOutputStream(configFile), XMLUtils.getEncoding());
			PrintWriter writer = new PrintWriter(new BufferedWriter(osWriter));
			XMLUtils.DocumentToWriter(doc, writer);
			writer.println();
			writer.close();
		} catch (Exception e) {
			throw new ConfigurationException(e);
		}
	}
}
