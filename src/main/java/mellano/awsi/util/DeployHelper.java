/*
 * Finds web-service deployment descriptors and hands each one, as an open stream, to a
 * DeployProcessor. The target may be a directory or a jar, whose .wsdl names are mapped to deploy
 * or undeploy descriptor names through WSBuilder. It may also be a plain descriptor file, which is
 * passed on directly. Names from a directory or jar are then looked up as resources of a class
 * loader rooted at the target.
 */
package mellano.awsi.util;

import mellano.awsi.generator.WSBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipException;

import org.apache.axis.wsdl.toJava.Utils;

public class DeployHelper {

	private DeployHelper() {		
	}
	public static void processDDs(String file, final boolean deploy, DeployProcessor processor)
			throws Exception {
		String[] wsdds = null;
		File target = new File(file);
		if (target.exists()) {
			if (target.isDirectory()) {
				wsdds = target.list(new FilenameFilter() { // get the
					// filtered list
					// of files

					public boolean accept(File dir, String name) {
						// Only names longer than five characters ending in .wsdl, ignoring case,
						// pass; for example Foo.WSDL gives .WSDL and is accepted, while a bare
						// .wsdl is not.
						String extension = name.length() > 5 ? name
								.substring(name.length() - 5) : null;
						return ".wsdl".equalsIgnoreCase(extension);
					}
				});
				for (int i = 0; i < wsdds.length; i++)
					wsdds[i] = deploy ? WSBuilder.getDeployWSDDname(wsdds[i])
							: WSBuilder.getUNDeployWSDDname(wsdds[i]);
			} else {
				try {
					JarFile jarFile = new JarFile(target);
					Enumeration enumerator = jarFile.entries();
					ArrayList wsddList = new ArrayList();
					while (enumerator.hasMoreElements()) {
						JarEntry entry = (JarEntry) enumerator.nextElement();
						if (!entry.isDirectory()) {
							String name = entry.getName();
							String extension = name.length() > 5 ? name
									.substring(name.length() - 5) : null;
							if (".wsdl".equalsIgnoreCase(extension)) {
								name = deploy ? WSBuilder
										.getDeployWSDDname(name) : WSBuilder
										.getUNDeployWSDDname(name);
								wsddList.add(name);
							}

						}
					}
					jarFile.close();
					wsdds = new String[wsddList.size()];
					wsddList.toArray(wsdds);
					if (wsdds.length == 0)
						System.err.println(Utils.getJavaLocalName(processor.getClass().getName())
								+ "Warning: no WSDLs found at" + file + ". Processing is not performed.");
				} catch (ZipException e) { // the file is a deploy descriptor, not
					// jar
					System.err.println("Processing " + file + "...");
					// Opening the target as a jar failed with ZipException, so the target itself
					// is treated as one descriptor; wsdds stays null and the loop below is
					// skipped.
					InputStream is = new FileInputStream(target);
					try {
						processor.processDD(is);
					}
					finally {
						is.close();
					}
				}
			}
		}
		// wsdds is null when the target does not exist or was a plain descriptor, so nothing more
		// is processed.
		if (wsdds != null) {
			for (int i = 0; i < wsdds.length; i++) {
				String name = wsdds[i];
				System.err.println("Processing " + name + "...");
				File canonicalFile = target.getCanonicalFile();
				// A null parent limits the lookup to the target alone, not the application
				// classpath.
				URLClassLoader loader = new URLClassLoader(
						new URL[] { canonicalFile.toURL() }, null);
				InputStream is = null;
				try {
					URL res = loader.findResource(name);
					URLConnection conn = res.openConnection();
					// Disabling caches keeps a jar connection from serving a cached copy of the
					// archive.
					conn.setUseCaches(false);
					is = conn.getInputStream();
				} catch (Throwable th) {
					int __justDebugPoint = 0;
				} finally {
					loader.close();
				}

				// Any failure to find or open the resource leaves is null, which produces a
				// warning instead of an exception.
				if (is != null) {
					try {
						processor.processDD(is);
					}
					finally {
						is.close();
					}
				} else
					System.err.println(Utils.getJavaLocalName(processor.getClass().getName())
							+ "Warning: no processing file " + name + "found. Processing is not performed.");
			}
		}
	}

}
