package mellano.awsi.generator.fromJava.apidocs.jdoc;

import mellano.awsi.generator.fromJava.apidocs.DocumentationProvider;
import mellano.awsi.generator.fromJava.apidocs.DocumentationProviderFactory;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.StringTokenizer;

public abstract class AbstractJavadocsReaderFactory extends DocumentationProviderFactory {
	
	protected static class _Entry{
		protected String[] sources;
		protected DocumentationProvider reader;
	}//_Entry
	
	
	/**
	 * Shared by all subclasses and instances, with one reader per parsed source list. Entries are
	 * only ever added, never removed.
	 */
	protected static ArrayList<_Entry> readers = new ArrayList<_Entry>();

	/**
	 * @see mellano.awsi.generator.fromJava.apidocs.DocumentationProviderFactory#getInstance(java.lang.String[])
	 */
	@Override
	protected DocumentationProvider getInstance(String[] sources) throws Exception {
		//Parse set for files/directories
		DocumentationProvider reader = null;
		String[] pathes = parsePathes(sources);
		//Try to find existing first
		Iterator<_Entry> itr = readers.iterator();
		while(itr.hasNext() && reader==null){
			_Entry entry = itr.next();
			String[] entrySources = entry.sources;
			if( (pathes != sources) && !Arrays.equals(pathes, entrySources))continue;
			reader = entry.reader;
		}
		
		if(reader==null){
			_Entry entry = new _Entry();
			entry.sources = pathes;
			reader = createInstance(pathes);
			entry.reader = reader;
			// Only the insertion is locked; the search loop above iterates the list without this
			// lock.
			synchronized (readers) {
				readers.add(entry);
			}
		}//fi
		
		return reader;
	}//getInstance()
	
	/**
	 * Splits given souces to individual paths (by system path separator).
	 * Always returns a new array of trimmed paths.
 	 */
	protected String[] parsePathes(String[] pathes){
		ArrayList<String> sourcesList = new ArrayList<String>();
		// Example with the Unix separator ':': {" /docs:/more ", null} gives {"/docs", "/more"}.
		// Null entries are skipped, and Windows uses ';' instead.
		for(int i=0; pathes!=null && i<pathes.length; i++){
			String path = pathes[i];
			StringTokenizer st = path!=null?(new StringTokenizer(path, File.pathSeparator)):null;
			while((st!=null) && st.hasMoreElements()){
				String s = st.nextToken();
				if(s!=null)sourcesList.add(s.trim());
			}//end while
		}//end for
		String[] sources = sourcesList.toArray(new String[0]);
		return sources;
	}//parsePathes()
	
	
	
	/**
	 * Creates instance of DocumentationProvider.
	 * Sources that exist as files are converted to file URLs, others are treated as URLs.
	 * 
	 * @param sources - parsed files/directories/URLs desribing sources of documentation
	 * @return DocumentationProvider instance
	 * @exception Exception
	 */
	protected DocumentationProvider createInstance(String[] sources)throws Exception{
		URL[] urls = new URL[sources.length];
		//convert files to URLs
		for(int i=0; i<sources.length; i++){
			String src = sources[i];
			File f = new File(src);
			// An existing path becomes a file: URL; for an existing directory toURI adds the
			// trailing slash URLClassLoader needs. Any other string must parse as a URL, or
			// MalformedURLException propagates.
			URL url = f.exists()?(f.toURI().toURL()):(new URL(src));
			urls[i] = url;
		}
		DocumentationProvider provider = createInstance(urls);
		return provider;
	}//createInstance()
	
	
	/**
	 * Receives the same number of URLs as parsed sources, in the same order.
	 */
	protected abstract DocumentationProvider createInstance(URL[] urls)throws Exception;

}//AbstractJavadocsReaderFactory
