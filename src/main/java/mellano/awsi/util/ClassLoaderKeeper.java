package mellano.awsi.util;

public class ClassLoaderKeeper { //this class keeps reference to classLoader that must be set for all threads
	private static ClassLoader classLoader;
	/**
	 * Per-thread loader, kept apart from the static one shared by all threads; each thread reads
	 * back only what it set.
	 */
	private static ThreadLocal threadClassLoader = new ThreadLocal();
	public static void setClassLoader(ClassLoader cl)
	{
		classLoader = cl;
	}
	public static ClassLoader getClassLoader() {
		return classLoader;
	}
	private ClassLoaderKeeper() {
		
	}
	public static void setThreadClassLoader(ClassLoader cl) {
		threadClassLoader.set(cl);
		
	}
	public static ClassLoader getThreadClassLoader() {
		return (ClassLoader) threadClassLoader.get();
		
	}

}
