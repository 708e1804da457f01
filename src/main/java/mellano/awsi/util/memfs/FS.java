package mellano.awsi.util.memfs;

import mellano.awsi.util.ProtocolHelper;
import mellano.awsi.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class provides individual files interface 
 * for the in-memory file system.
 */
public class FS {

    /**
     * Maps file path to its content.  
     */
    protected static Hashtable store = new Hashtable();

    public static final String protocol = ProtocolHelper.getProtocolHandlerProtocol(Handler.class);

    protected static boolean isRegistered = false;

    public static final String INIT_METHOD = "init"; 

    private static boolean isInited = false;
    private static boolean useNativeStringMatch = false;
    private static Method keepFileSourceMethod = null;
    private static Method keepBuffSourceMethod = null;
    private static Method getFileSourceMethod = null;

    /**
     * A non-null argument that differs from this class is the FS copy defined in the system class
     * loader. The static API is then bound to it so every loader uses one store. Otherwise this
     * copy keeps its own store.
     */
    private static void init(Class FSclassLoadedBySystemCL) throws Exception {
    	
    	if (FSclassLoadedBySystemCL != null && FS.class != FSclassLoadedBySystemCL) {
    		// Called to re-bind static API to the methods just installed. 
    		if (!FS.class.getName().equals(FSclassLoadedBySystemCL.getName())) { // Name must be the same
   				throw new RuntimeException("Unexpected FS class: " + FSclassLoadedBySystemCL.getName());
    		}
    		// These lookups must match the public keep and getAsStream(File) signatures of FS
    		// exactly.
    		keepFileSourceMethod = FSclassLoadedBySystemCL.getMethod("keep", new Class[]{ File.class, File.class, String.class});
    		keepBuffSourceMethod  = FSclassLoadedBySystemCL.getMethod("keep", new Class[]{ byte[].class, File.class });
    		getFileSourceMethod = FSclassLoadedBySystemCL.getMethod("getAsStream", new Class[]{ File.class });
    		// Mark the version just installed as initialized
    		Field isInitedField = FSclassLoadedBySystemCL.getDeclaredField("isInited");
    		// The field is private, so access must be forced. The other copy never runs init
    		// itself, and this makes its verifyInit pass.
    		isInitedField.setAccessible(true);
    		isInitedField.set(null, Boolean.TRUE);
    	}

    	ProtocolHelper.registerProtocolHandler(Handler.class);

    	// String.matches is missing on old runtimes, in which case StringUtils.matches is used
    	// instead.
    	try { // Use String.matches when the runtime has it
		   	String.class.getMethod("matches", new Class[]{String.class});
		   	useNativeStringMatch = true;
    	} catch (Throwable th) {
    		useNativeStringMatch = false;
    	}

        // This is set last, so a failed lookup above leaves FS uninitialized and verifyInit keeps
        // throwing.
        isInited = true;
    }

    /**
     * Helper to verify installer works.
     */
    protected static void verifyInit()  {
        if (!isInited) {
            throw new RuntimeException("Never being initiated. Call to MemfsInstaller must be performed.");
        }
    }

    /**
     * Keeps file hierarchy under given target dir.
     * Leaves the original file unchanged. 
     * 
     * Returns actual list of copied files
     * only (not directories) as their names
     * in memfs.
     * 
     * @param source file or directory
     * @param target 
     */
    public static File[] keep(File source, File target) throws IOException {
        verifyInit();
        return keep(source, target, null);
	}

    /**
     * Keeps directory or file
     * in memfs.
     * 
     * @param source file or directory
     * @param target 
     * @param filter an optional basenames 
     * filter as a regular expression.
     * 
     * Returns actual list of copied files
     * only (not directories) as their names
     * in memfs.
     */
	public static File[] keep(File source, File target, String filter) throws IOException {
        verifyInit();

        ArrayList copied = new ArrayList();

        if (source.isDirectory()) {
            File[] dir =  source.listFiles();
            // The directory name is kept, so source dir a under target t is stored as t/a/...
            File newtarget = new File(target, source.getName());
            // A null from listFiles (an I/O error) is treated as an empty directory.
            for(int j = 0, len = dir == null ? 0 : dir.length; j < len; j++) {
                File file = dir[j];
                File[] kept = keep(file, newtarget, filter);
                for(int i = 0, keptlen = kept == null ? 0 : kept.length; i < keptlen; i++) {
                    copied.add(kept[i]);
                }
            }
            // Only files are returned. An empty directory yields an empty array and leaves no
            // entry.
            File[] kept = new File[copied.size()];
            copied.toArray(kept);
            return kept;
        } else {

            // The filter applies to file basenames only, never to directory names, and must match
            // the whole name.
            if (filter != null) {
                boolean matches = false;
                if (useNativeStringMatch)  {
                    matches = source.getName().matches(filter);
                } else {
                    matches = StringUtils.matches(source.getName(), filter);
                }

                if (!matches) {
                    return new File[0];
                }
            }

            BufferedInputStream bis = new BufferedInputStream(
            		new FileInputStream(source.getCanonicalPath()));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                for (int ch = bis.read(); ch != -1; ch = bis.read()) {
                    baos.write(ch);
                }
            } finally {
                bis.close();
            }
            byte[] buff = baos.toByteArray();

            // The content is stored under target/basename of the source.
            return keep(buff, new File(target, source.getName()));
        }
    }

    /**
     * Keeps the given content in memfs.
     * @param target a path (optionally dir). If has dir portion,
     * will be created under memfs
     */
    public static File[] keep(byte[] source, File target) throws IOException  {
        verifyInit();
        // When bound to the system-loader copy, every call is delegated there so all loaders share
        // one store.
        if (keepBuffSourceMethod != null) {
            try  {
                return (File[])keepBuffSourceMethod.invoke(null, new Object[]{ source, target });
            } catch (InvocationTargetException invex) {
            	// An IOException is unwrapped so callers see the same exception as on the local
            	// path. Anything else is rethrown unchecked.
            	Throwable th = invex.getTargetException();
            	if (th instanceof IOException) {
            		throw (IOException)th;
            	} else {
            		throw new RuntimeException(th);
            	}
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        } else {
            // Keys always use '/' and start with '/'. For example, a\b.txt on Windows becomes
            // /a/b.txt. An existing key is overwritten.
            String key = target.getPath().replace(File.separatorChar, '/');
            if (key.charAt(0) != '/') key = '/' + key;
            store.put(key, source);
            // The returned File is built from the normalized key, not from target.
            return new File[]{ new File(key) };
        }
    }

    /**
     * The method is called by getInputStream of the connection.
     * @param s the file path in memfs
     * @return stream over the file content
     */
    public static InputStream getAsStream(String s) throws IOException {
        verifyInit();
        File f = new File(s);
        return getAsStream(f);
    }

    public static InputStream getAsStream(File f) throws IOException {
        verifyInit();
        if (getFileSourceMethod != null) {
            try  {
                return (InputStream)getFileSourceMethod.invoke(null, new Object[]{ f });
            } catch (InvocationTargetException invex) {
               	Throwable th = invex.getTargetException();
            	if (th instanceof IOException) {
            		throw (IOException)th;
            	} else {
            		throw new RuntimeException(th);
            	}
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        } else {
        	// This is the same normalization as in keep, so a lookup hits the stored key.
        	String key = f.getPath().replace(File.separatorChar, '/');
        	if (!key.startsWith("/")) key = "/" + key;
        	byte[] buff = (byte[])store.get(key);
        	if (buff == null) throw new FileNotFoundException();
        	// Each call returns a new stream over the stored array.
        	return new ByteArrayInputStream(buff);
        }
    }

}
