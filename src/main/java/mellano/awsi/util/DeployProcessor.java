/*
 * Callback given each descriptor stream found by processDDs; the caller closes it.
 */
package mellano.awsi.util;

import java.io.InputStream;

public interface DeployProcessor {
	public void processDD(InputStream is) throws Exception;
}
