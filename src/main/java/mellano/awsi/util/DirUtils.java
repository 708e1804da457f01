/*
 * Static helpers for file trees and run-time compilation: copying, deleting and listing directory
 * trees, packing a tree into a jar, unpacking zip archives, and compiling a source tree with a
 * compiler loaded by reflection. contentSet is the shared walker, and its sorted set puts each
 * directory before its contents, so copy creates folders before their files and rm deletes in
 * reverse. getRelativePath maps walked files to names under the root for copy and pack. compile
 * gathers a classpath from several class-loader chains through getClassLoaderClasspath, and it can
 * capture the compiler's console output by swapping System.out and System.err.
 */
package mellano.awsi.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.axis.utils.ClassUtils;

public class DirUtils{

	/**
	 * Jar file name that loadToolsClass looks for in the JDK lib folder; it is read from the
	 * tools.jar system property at class load and is public, so callers can reassign it.
	 */
	public static String TOOLS_JAR = System.getProperty("tools.jar","tools.jar");

	/**
	 * Copy stuff (dirs/contents/jars) from one place to other
	 * @param source
	 * @param target
	 * @throws IOException
	 */
	public static void copy(File source, File target)  throws IOException{
		copy(source,target,true);
	}

	/**
	 * Copy stuff (dirs/contents/jars) from one place to other
	 * @param source
	 * @param target
	 * @param overwrite - flag, if "true" every file of target will be deleted if equlsName file already exists in target
	 * @throws IOException
	 */
	public static void copy(File source, File target, boolean overwrite) throws IOException{
		if(!source.exists()){
			throw new FileNotFoundException(source.getAbsolutePath());
		}
		if(!target.exists()){
			target.mkdirs();
		}
		// A path sorts after its own prefix, so every directory precedes the files inside it and
		// its mkdirs runs before they are opened for writing.
		SortedSet allFilesSet = contentSet(source,true);

		Object[] entries = allFilesSet.toArray();
		int len = entries == null ? 0 : entries.length;

		for(int i = 0 ; i < len ; i++){
			File currsourcefile =  (File)entries[i];
			// With source /s, the file /s/a/b.txt maps to a/b.txt, so it lands at target/a/b.txt.
			String relativename = getRelativePath(source, currsourcefile);
			File currtarget =  new File(target,relativename);
			// With overwrite off only existing files are skipped; an existing directory falls
			// through, so its contents are merged.
			if(currtarget.exists()){
				if(overwrite){
					currtarget.delete();
				}else if(currtarget.isFile()){
					continue;
				}
			}
			if(currsourcefile.isDirectory()){
				currtarget.mkdirs();
			}else{
			
				// An IOException from either stream closes both and aborts the rest of the copy.
				try(BufferedInputStream bis = new BufferedInputStream(new FileInputStream(currsourcefile.getCanonicalPath()));
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(currtarget.getCanonicalPath()))){
					byte[] buffer = new byte[8192];
					int hasBeingRead = -1;
					while((hasBeingRead=bis.read(buffer))>0){
						bos.write(buffer,0,hasBeingRead);
					}
					bos.flush();
				}
			}
		}
	}
	
	public static boolean compile(File source, File target)
		throws Exception
	{
		return compile(source, target, null);
	}

	public static boolean compile(File source, File target, StringBuffer out)
		throws Exception
	{
		return compile(source, target, out, null);
	}

	/**
	 * Compiles every .java file under source into target. When out is non-null, console output
	 * written during the compiler run is captured and appended to it; classPathes URLs are decoded
	 * and added to the classpath.
	 */
	public static boolean compile(File source, File target, StringBuffer out, URL[] classPathes)
		throws Exception
	{
		if(source == null || target == null){
			throw new FileNotFoundException("Source or Target path for compilation directory is null");
		}
		if(!source.exists()){
			throw new FileNotFoundException(source.getCanonicalPath());
		}else if(source.isDirectory()){
			String[] sourceFilesNames = source.list();
			if(sourceFilesNames == null || sourceFilesNames.length==0){
				throw new RuntimeException( "Source Directory \"" + source.getCanonicalPath() + "\" is "+
											"empty. There are no source files for compilation. wsdl2java failed to generate sources.");
			}
		}
		if(target.exists()&& !target.isDirectory()){
			throw new RuntimeException("target "+target.getCanonicalPath()+" is not directory");
		}
		target.mkdirs();
		// Arguments form -g -d target -classpath cp -sourcepath source, then each .java file, with
		// backslashes turned into forward slashes.
		List argsList = new ArrayList();
		argsList.add("-g");
		argsList.add("-d");
		argsList.add(target.getCanonicalPath());
		String classPath = System.getProperty("java.class.path");
		StringBuffer classPathSB = new StringBuffer(classPath);
		int classPatheslen = classPathes == null ? 0 : classPathes.length;
		
		for(int i = 0 ; i < classPatheslen ; i++){
			URL classPathURL = classPathes[i];
			classPathSB.append(File.pathSeparatorChar).append(new File(decodedPath(classPathURL)).getCanonicalPath());
		}
		// All three calls append to the same classPathSB, so the string kept from the last call
		// holds java.class.path, the extra URLs and all three loader chains. Each call starts a
		// fresh visited set, so a loader shared by the chains is listed once per chain.
		ClassLoader cl = AWSIClassUtils.getDefaultClassLoader();
		classPath = getClassLoaderClasspath(cl,classPathSB,null);
		cl = DirUtils.class.getClassLoader();
		classPath = getClassLoaderClasspath(cl,classPathSB,null);
		cl = Thread.currentThread().getContextClassLoader();
		classPath = getClassLoaderClasspath(cl,classPathSB,null);

		argsList.add("-classpath");
		argsList.add(classPath);
		argsList.add("-sourcepath");
		argsList.add(source.getAbsolutePath().replace('\\','/'));

		SortedSet allFilesSet = contentSet(source, false);
		Iterator itr = allFilesSet.iterator();
		while(itr.hasNext()){
			String fname = ((File)itr.next()).getAbsolutePath().replace('\\','/');
			if(!fname.endsWith(".java")){
				continue;
			}
			argsList.add(fname);
		}
		String[] javacargs = new String[argsList.size()];
		argsList.toArray(javacargs); 
		PrintStream stdout = System.out;
		PrintStream stderr = System.err;
		ByteArrayOutputStream outbaos = new ByteArrayOutputStream();
		ByteArrayOutputStream errbaos = new ByteArrayOutputStream();
		PrintStream outps = new PrintStream(outbaos);
		PrintStream errps = new PrintStream(errbaos);
		// Redirection comes before javac because both built-in compilers read System.out during
		// the call, so their messages reach outbaos.
		if(out!=null){
			System.setOut(outps);
			System.setErr(errps);
		}
		boolean res = false;
		try{
			res = javac(javacargs);
		}finally{
			if(out!=null){
				outps.flush();
				errps.flush();

				// Only one stream is reported: stderr text if there is any, else stdout text; the
				// original streams are then restored even if javac threw.
				String s = errbaos.toString(); 
				if(s!=null&&s.length()>0){
					out.append(s);
				}else{
					s = outbaos.toString();
					if(s!=null&&s.length()>0){
						out.append(s);
					}
				}
				System.setOut(stdout);
				System.setErr(stderr);
			}
		}
		return res;
	}

	
	
	/**
	 *	Constant representing the configuration property of the javac compiler to 
	 *	be used. If system property is not set then the compiler to be chosen 
	 *	depending on JDK version.
	 *	For JDK version below 1.4 DirUtils.Compiler_13 will be used and for
	 *	version 1.4 and above DirUtils.Compiler_14
	 */
	public static final String AWSI_COMPILER_CLASS = "awsi.compiler.class";


	/**
	 * The awsi.compiler.class system property, loaded through Axis's default class loader, takes
	 * precedence; otherwise the JDK version check picks Compiler_13 or Compiler_14. The chosen
	 * class needs an accessible no-argument constructor and must implement Compiler, or the cast
	 * throws ClassCastException.
	 */
	@SuppressWarnings("deprecation")
	private static boolean javac(String[] javacargs) throws Exception{
		String compilerClassName = System.getProperty(AWSI_COMPILER_CLASS);
		Class compilerClazz = null;
		boolean jdkLess14 = SystemHelper.isJdkLess14();
		if(compilerClassName!=null){
			compilerClazz = ClassUtils.getDefaultClassLoader().loadClass(compilerClassName);
		}else if(jdkLess14){
			compilerClazz = Compiler_13.class;
		}else{
			compilerClazz = Compiler_14.class;
		}
		Compiler compiler = (Compiler)compilerClazz.newInstance();
		boolean res = compiler.compile(javacargs);
		return res;
	}

	public interface Compiler{
		public boolean compile(String[] args)throws Exception ;
	}	

	/**
	 * Runs the older sun.tools.javac.Main from tools.jar, built with System.out as its output
	 * stream; its compile returns a Boolean success flag. A failure to load that class becomes a
	 * RuntimeException asking for a JDK.
	 */
	protected static class Compiler_13 implements Compiler{
		@SuppressWarnings("deprecation")
		public boolean compile(String[] args)throws Exception {
			boolean res ;
			Class javacClass =  null;
			try{
				javacClass = loadToolsClass("sun.tools.javac.Main");
			}catch(Exception e){
				throw new RuntimeException("Could not find the sun.tools.javac.Main class for compilation. Please verify you are using JDK (not JRE)");
			}
			Constructor javacCtor = javacClass.getConstructor(new Class[]{OutputStream.class, String.class});
			Method javacCompileMethod = javacClass.getMethod("compile",new Class[]{String[].class});
			Object javac = javacCtor.newInstance(new Object[]{System.out,"Javac"});
            
            Boolean bres = (Boolean)javacCompileMethod.invoke(javac,new Object[]{args});
            res = bres.booleanValue();
			return res;
		}
	}	

	/**
	 * Runs com.sun.tools.javac.Main from tools.jar with a PrintWriter over System.out. The writer
	 * is flushed so buffered messages reach the stream that compile may have redirected. Only exit
	 * code 0 counts as success.
	 */
	protected static class Compiler_14 implements Compiler{
		public boolean compile(String[] args) throws Exception{
			boolean res ;
			Class javacClass =  loadToolsClass("com.sun.tools.javac.Main");
			Constructor javacCtor = javacClass.getConstructor(new Class[]{});
			Method javacCompileMethod = javacClass.getMethod("compile",new Class[]{String[].class,PrintWriter.class});
			Object javac = javacCtor.newInstance(new Object[]{});
			PrintWriter pw = new PrintWriter(System.out);
			Integer ires = (Integer)javacCompileMethod.invoke(javac,new Object[]{args,pw});
			pw.flush();
			res = ires.intValue() == 0;
			return res;
		}
	}
	
	public static void pack(File source, File target)throws IOException{
		pack(source,target,null);
	}

	/**
	 * Writes every file under source into a new jar at target, each named by its path relative to
	 * source with '/' separators; directories get no entries. An existing target file is replaced,
	 * a directory there is rejected, and missing parent folders are made.
	 */
	public static void pack(File source, File target, String excludePrefix)throws IOException{
		if(!source.exists()){
			throw new FileNotFoundException(source.getCanonicalPath());
		}
		if(target.exists()){
			if(target.isDirectory()){
				throw new RuntimeException("target "+target.getCanonicalPath()+" is directory");
			}else{
				target.delete();
			}
		}else{
			File parent = target.getParentFile();
			if(parent!=null&&!parent.exists()){
				parent.mkdirs();
			}
		}
		source = source.getCanonicalFile();
		target = target.getCanonicalFile();
		try(JarOutputStream jos = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(target)))){
			SortedSet allFilesSet = contentSet(source, false);
			Iterator itr = allFilesSet.iterator();
			while(itr.hasNext()){
				File fileentry = (File)itr.next();
				String relativeEntryName = getRelativePath(source, fileentry);
				// With prefix META-INF, META-INF/MANIFEST.MF is skipped but META-INF-old/a.txt is
				// kept, since a separator must follow the prefix.
				if(excludePrefix!=null&&excludePrefix.length()>0&&
					(relativeEntryName.startsWith(excludePrefix+File.separator) || 
					 relativeEntryName.startsWith(excludePrefix+'/'))
				){
					continue;
				}
				if(relativeEntryName != null){
					relativeEntryName = relativeEntryName.replace(File.separatorChar,'/');
				}
				JarEntry jarentry = new JarEntry(relativeEntryName);
				jos.putNextEntry(jarentry);
				try(BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileentry))){
					byte[] buffer = new byte[8192];
					int hasBeingRead = -1;
					while((hasBeingRead=bis.read(buffer))>0){
						jos.write(buffer,0,hasBeingRead);
					}
					jos.flush();
					jos.closeEntry();
				}
			}
			jos.finish();
		}
	}

	/**
	 * Extracts all entries into target, creating each file's parent folder since archives need not
	 * list folders first; existing files are overwritten.
	 */
	public static void unpack(File source, File target)throws Exception{
		if(!source.exists()){
			throw new FileNotFoundException(source.getCanonicalPath());
		}
		if(target.exists()&& !target.isDirectory()){
			throw new RuntimeException("target "+target.getCanonicalPath()+" is not directory");
		}
		target.mkdirs();
		try(ZipFile compresssed = new ZipFile(source)){
			Enumeration en = compresssed.entries();
			while(en.hasMoreElements()){
				ZipEntry entry = (ZipEntry)en.nextElement();
				String name = entry.getName();
				// The trailing separator in the check below also drops an entry that resolves to
				// target itself.
				File entryF = new File(target,name);
				// skip entries that would end up outside of the target directory
				if(!entryF.getCanonicalPath().startsWith(target.getCanonicalPath()+File.separator)){
					continue;
				}
				if (entry.isDirectory()) {
					entryF.mkdirs();
					continue;
				}
				File parent = entryF.getParentFile();
				if(!parent.exists()){
					parent.mkdirs();
				}
				try(InputStream is = compresssed.getInputStream(entry);
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(entryF))){
					int len = 0;
					byte buff[] = new byte[512];
					while ((len = is.read(buff)) != -1) {
						bos.write(buff,0,len);
					}
					bos.flush();
				}
			}
		}
	}

	/**
	 * Copies one named entry to target, overwriting it, and returns false without writing anything
	 * when no entry has exactly that name. The parent folder of target must already exist.
	 */
	public static boolean unpackEntry(File source, String entry, File target)throws Exception{
		if(!source.exists()){
			throw new FileNotFoundException(source.toString());
		}
		try(JarFile warJF = new JarFile(source)){
			JarEntry jarentry = warJF.getJarEntry(entry);
			if(jarentry==null){
				return false;
			}
			try(InputStream is = warJF.getInputStream(jarentry);
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(target))){
				int len = 0;
				byte buff[] = new byte[512];
				while ((len = is.read(buff)) != -1) {
					 bos.write(buff,0,len);
				}
				bos.flush();
			}
			return true;
		}
	}
	
	/**
	 * Remove stuff (dirs/contents/links) from wherever
	 * @param target from where to remove
	 * @return true if everything was deleted, false otherwise
	 */		
	public static boolean rm(File target)throws IOException{
		if(!target.exists()){
			return true;
		}
		// Walking from the last element deletes contents before their directory. A failed delete
		// clears res, but the loop goes on.
		SortedSet allFilesSet = contentSet(target, true);
		Object[] entries = allFilesSet.toArray();
		int len = entries == null ? 0 : entries.length;
		boolean res = true; 
		for(int i = len-1 ; i > -1 ; i--){
			res &= ((File)entries[i]).delete();
		}
		return res;
	}

	 static protected Class jarLoaderClass = null;
	 static protected Field jarField = null;
	 static protected Field ucpField = null;
	 static protected Field loadersField = null;

	/**
	 * Closes the loader's open handles, the one on jarToDelete included, so the file can be
	 * deleted, then deletes it. Classes already loaded stay usable, but the closed loader loads no
	 * new ones.
	 */
	public static boolean removeLoadedJar(URLClassLoader loader,File jarToDelete)throws Exception{
		File deleted = jarToDelete.getCanonicalFile();
		// Closing the loader closes every jar file it holds open, jarToDelete among them.
		loader.close();
		boolean removed = deleted.delete();
		// On failure the parent URLClassLoader is closed and the delete retried there, up the
		// chain until it succeeds or the parent is not a URLClassLoader.
		if(!removed && loader.getParent() instanceof URLClassLoader){
			URLClassLoader papa = (URLClassLoader)loader.getParent(); 
			removed = removeLoadedJar(papa, deleted);
		}
		return removed;
	}

	/**
	 * Recursive walk: a file gives a one-element set, a missing path an empty set, and a directory
	 * all files below it, plus each directory when dirsIncluded is set. A directory whose listing
	 * fails counts as empty.
	 */
	public static SortedSet contentSet(File target,boolean dirsIncluded)throws IOException{
		SortedSet set = new TreeSet();
		if(!target.isDirectory()){
			if(target.exists()){
				set.add(target);
			}
			return set;
		}
		
		if(dirsIncluded){
			set.add(target);
		}
		File[] entries = target.listFiles();
		int len = entries == null ? 0 :entries.length;
		for(int i = 0 ; i < len ; i++){
			set.addAll(contentSet(entries[i],dirsIncluded));
		}
		return set;
	}

	/**
	 * Lists the canonical ancestors of both paths from the root, counts the shared leading ones,
	 * adds ../ for each further directory of relationDir, then joins the remaining names of
	 * sourceFile with '/'. Only directories count as relationDir ancestors, so a file given there
	 * stands for its folder.
	 */
	public static String getRelativePath(File relationDir, File sourceFile) throws IOException{
		relationDir=relationDir.getCanonicalFile();
		ArrayList<File> relationList = new ArrayList<File>();
		File f = relationDir;
		while(f!=null){
			if(f.isDirectory()){
				relationList.add(0, f);
			}
			f = f.getParentFile();
		}
		sourceFile=sourceFile.getCanonicalFile();
		ArrayList<File> sourceList = new ArrayList<File>();
		f = sourceFile;
		while(f!=null){
			sourceList.add(0, f);
			f = f.getParentFile();
		}
		// Example: /a/b and /a/b/c/d.txt share /, /a and /a/b, so no ../ is added and the result
		// is c/d.txt; relationDir /a/x.txt with sourceFile /a/x.txt gives x.txt.
		int commonPathLen = 0;
		while(commonPathLen<relationList.size() && commonPathLen < sourceList.size() && relationList.get(commonPathLen).equals(sourceList.get(commonPathLen))){
			commonPathLen++;
		}
		StringBuffer relativePathBuffer=new StringBuffer();
	    for (int i=relationList.size();i>commonPathLen;i--) {
			relativePathBuffer.append("../");
		}
		relativePathBuffer.append("./");
		for(int i=commonPathLen;i<sourceList.size();i++){
			f=sourceList.get(i);
			relativePathBuffer.append(f.getName());
			if(i+1<sourceList.size()){
		    	relativePathBuffer.append("/");	
			}
		}
		String res = relativePathBuffer.toString();
		// Cuts the ./ left when no ../ was added; a sourceFile equal to relationDir gives an empty
		// string.
		if(res.startsWith("./")){
			res = res.substring("./".length());
		}
		return res;
	}
	
	/**
	 * The name is baseDir, a separator, the prefix if any, then the current millisecond count; a
	 * null baseDir means java.io.tmpdir. While that directory exists the name is rebuilt, and it
	 * changes only once the clock moves on.
	 */
	public static File getTmpDir(String baseDir,String prefix){
		File tmpDir = null;
		do{//looping until unique tmp dir is getting created.
			String tmpdirName = null;
			if(baseDir == null){
				baseDir = System.getProperty("java.io.tmpdir");
			}
			tmpdirName = baseDir + File.separatorChar;
			if(prefix != null){
				tmpdirName = tmpdirName + prefix;
			}
			tmpdirName = tmpdirName + System.currentTimeMillis() + File.separatorChar;
			tmpDir = new File(tmpdirName);
		}while(tmpDir.exists());
		tmpDir.mkdirs();
		return tmpDir;
	}

	/**
	 * Derives the JDK home from java.home by dropping a trailing separator and a trailing jre,
	 * then loads clazzName from TOOLS_JAR in its lib folder. Each call uses a new URLClassLoader
	 * parented by Axis's default loader. Through parent delegation, a class that loader can see is
	 * taken from it first; otherwise a missing jar ends in ClassNotFoundException.
	 */
	public static Class loadToolsClass(String clazzName)throws Exception{
		Class clazz = null;
		String jHome = System.getProperty("java.home");
		if(jHome.charAt(jHome.length()-1)==File.separatorChar){
			jHome = jHome.substring(0, jHome.length()-1);
		}
		if(jHome.endsWith("jre")){
			jHome = jHome.substring(0,jHome.length()-3);
		}
		String toolsJar = jHome+File.separatorChar+"lib"+File.separatorChar+TOOLS_JAR;
		File toolsJarFile = new File(toolsJar);
		URLClassLoader ucl = new URLClassLoader(new URL[]{toolsJarFile.toURL()}, ClassUtils.getDefaultClassLoader());
		clazz = ucl.loadClass(clazzName);
		return clazz;
	}

	/**
	 * Copy file from one place to other. Missing directories in target path
	 * will be created.
	 * @param sourceFile
	 * @param targetFile
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void copyFile(File sourceFile, File targetFile)throws IOException{
		sourceFile = sourceFile.getCanonicalFile();
		copyFile(new FileInputStream(sourceFile), targetFile);
	}

	/**
	 * This method is for copying non-file stream into file
	 * @param sourceFileIS
	 * @param targetFile
	 * @throws IOException
	 */
	public static void copyFile(InputStream sourceFileIS, File targetFile) throws IOException{
		// Missing parent directories are created and target is overwritten. sourceFileIS is closed
		// when the copy ends.
		File targetParent = targetFile.getParentFile();
		if(targetParent!=null){
			targetParent.mkdirs();
		}else{
			targetFile = targetFile.getCanonicalFile();
		}
		try(BufferedInputStream bis = new BufferedInputStream(sourceFileIS);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile))){
			byte[] buffer = new byte[8192];
			int hasBeingRead = -1;
			while((hasBeingRead=bis.read(buffer))>0){
				bos.write(buffer,0,hasBeingRead);
			}
			bos.flush();
		}
	}

	/**
	 * Keeps the source's file name inside targetDirName. An existing local file is copied
	 * directly; otherwise the string is tried as a URL. If it is neither, the local copy is still
	 * tried and fails with an IOException.
	 */
	public static void copyFileInto(String sourceFileName, String targetDirName) throws IOException{
		File sourceFile = new File(sourceFileName);
		URL sourceURL = null;
		boolean tryUrl = false;
		try{
			sourceFile = sourceFile.getCanonicalFile();
			if(!sourceFile.exists()){
				tryUrl = true;
			}
		}catch(Exception ex){
			tryUrl = true;
		}
		if(tryUrl){
			try{
				sourceURL = new URL(sourceFileName);
			}catch(MalformedURLException malex){}
		}
		File targetFile = new File(targetDirName, sourceFile.getName());
		if(sourceURL != null){
			copyFileInto(sourceURL, targetDirName);
		}else{
			copyFile(sourceFile, targetFile);
		}
	}

	/**
	 * The target name is the last segment of the URL's file part, query included, with '?' made
	 * '.', so /svc?wsdl gives svc.wsdl. An existing file of that name is overwritten.
	 */
	public static File copyFileInto(URL sourceFileName, String targetDirName) throws IOException{
		File dummyFile = new File(sourceFileName.getFile());
		String fileName = dummyFile.getName();
		fileName = fileName.replace('?','.');
		File targetFile = new File(targetDirName, fileName);
		copyFile(sourceFileName.openStream(), targetFile);
		return targetFile;
	}

	/**
	 * Appends the classpath entries of loader and its parents to classPathSB and returns the whole
	 * buffer, earlier content included. visited keeps a loader from being handled twice within one
	 * call tree, such as ancestors shared by MultiparentClassLoader parents. Each entry gets a
	 * leading path separator.
	 */
	public static String getClassLoaderClasspath(ClassLoader loader, StringBuffer classPathSB, HashSet visited)throws Exception{
		ClassLoader current = loader;
		if(classPathSB==null){
			classPathSB = new StringBuffer();
		}
		if(visited == null){
			visited = new HashSet();
		}
		while(current != null && !visited.contains(current)){
			visited.add(current);
			if(current instanceof URLClassLoader){
				URLClassLoader ucl = (URLClassLoader)current;
				URL[] urls = ucl.getURLs();
				int urlslen = urls == null ? 0 : urls.length;
				for(int i = 0 ; i < urlslen ; i++){
					URL url = urls[i];
					File f = new File(decodedPath(url));
					classPathSB.append(File.pathSeparatorChar).append(f.getCanonicalPath());
				}				
			}else if(current instanceof MultiparentClassLoader){
				MultiparentClassLoader mcl = (MultiparentClassLoader)current;
				ClassLoader[] mclParents = mcl.getParents();
				if(mclParents!=null&&mclParents.length>0){
					for(int i = 0 ; i < mclParents.length ; i++){
						getClassLoaderClasspath(mclParents[i], classPathSB, visited);
					}
				}
			}else{
				// Other loaders contribute the String from a public no-argument getClasspath if
				// they have one; a missing method or a failed call adds nothing.
				try{
					Method m = current.getClass().getMethod("getClasspath");
					if(m!=null&&String.class.isAssignableFrom(m.getReturnType())){
						String cp = (String)m.invoke(current);
						if(cp!=null){
							classPathSB.append(File.pathSeparatorChar).append(cp);
						}
					}
				}catch(Throwable t){}
			}
			current = current.getParent();
		}
		return classPathSB.toString();
	}

	private static String decodedPath(URL url) throws Exception{
		// '+' is escaped first because URLDecoder reads it as a space: /lib/a+b%20c.jar decodes to
		// /lib/a+b c.jar.
		return URLDecoder.decode(url.getPath().replace("+", "%2B"), "UTF-8");
	}

}
