/*
 * Forwards default class-loader get/set and name-based class lookup straight to the Axis
 * ClassUtils static methods, adding no logic of its own.
 */
package mellano.awsi.util;

import org.apache.axis.utils.ClassUtils;

public class ClassUtil {
	public static void setDefaultClassLoader(ClassLoader loader) {
		ClassUtils.setDefaultClassLoader(loader);
	}

	public static ClassLoader getDefaultClassLoader() {
		return ClassUtils.getDefaultClassLoader();
	}

	public static Class forName(String className) throws ClassNotFoundException {
		return ClassUtils.forName(className);
	}
}
