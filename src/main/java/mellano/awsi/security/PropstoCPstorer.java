/*
 * Makes a property map loadable as a classpath resource by writing it into an in-memory file
 * system. The constructor opens URLClassLoader.addURL through reflection. storeInCP installs the
 * memory file system and adds a default crypto provider if none is set. It then stores the
 * properties under a random directory and file name, adds that directory's URL to the system class
 * loader, and returns the file name.
 */
package mellano.awsi.security;

import mellano.awsi.util.IdHelper;
import mellano.awsi.util.memfs.FS;
import mellano.awsi.util.memfs.MemfsInstaller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.Properties;

import org.apache.ws.security.components.crypto.Merlin;

public class PropstoCPstorer
{
    protected Method addURLmethod = null;

    public PropstoCPstorer()
        throws Exception
    {
        addURLmethod = URLClassLoader.class.getDeclaredMethod("addURL", new Class[] {URL.class});
        addURLmethod.setAccessible(true);
    }

    public String storeInCP(Map cryptoProps)
        throws Exception
    {
        MemfsInstaller.install();
        ClassLoader cl = ClassLoader.getSystemClassLoader();
        // addURL is only reachable on a URLClassLoader, so any other system loader is rejected
        // before anything is written.
        if (!(cl instanceof URLClassLoader))
            throw new RuntimeException("Can't add URL to non-URLClassLoader");

        Properties props = new Properties();
        props.putAll(cryptoProps);
        this.addSpecifics(props);

        // now store props into memfs (CP)
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        props.store(baos, null);
        byte[] data = baos.toByteArray();
        // path is unique for almost sure
        String path = IdHelper.nextString(8) + "/";
        String name = IdHelper.nextString(8);
        File targetFile = new File(path, name);
        FS.keep(data, targetFile);
        String urlStr = FS.protocol + ":/" + path;
        URL url = new URL(urlStr);
        // add new classpath to CL
        synchronized (cl){
            addURLmethod.invoke(cl, new Object[] {(URL)url});
        	}
        // Only the file name is returned; with its directory on the classpath, the name resolves
        // as a top-level resource.
        return name;
    }

    protected void addSpecifics(Properties props)
    {
        final String MERLINproviderKEY = "org.apache.ws.security.crypto.provider";
        // default provider
        if (props.getProperty(MERLINproviderKEY) == null)
            props.setProperty(MERLINproviderKEY, Merlin.class.getName());
    }



}
