package mellano.awsi.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.rpc.holders.Holder;

import org.apache.axis.utils.ClassUtils;
import org.apache.axis.utils.JavaUtils;

public class AWSIClassUtils {
    
    /**
     * Creates Class instances of classes that are assignable to a specific type.
     * @param typeClass A Class instance of a certain type.
     * @param classesDir A directory containing classes to load.
     * @return An array of Class objects.
     * @throws IOException 
     * @throws MalformedURLException 
     */
    public static Class[] findClassOfType(Class typeClass, File classesDir)
        throws MalformedURLException, IOException
    {
        Class[] clazzes = ClassFinder.loadFromPath(classesDir.getCanonicalPath());
        int clazzeslen = (clazzes==null) ? 0 : clazzes.length;
        ArrayList classes = new ArrayList();
        for (int i=0; i<clazzeslen; i++) {
            Class clazz = clazzes[i];
            if (typeClass.isAssignableFrom(clazz)) {
                classes.add(clazz);
            }
        }
        return (Class[])(Class[])classes.toArray(new Class[0]);
    }
    
    /**
     * Saves a Class to a file in a specified directory.
     * @param outdir An output directory.
     * @param cls A Class to save.
     * @return A File containing the saved Class, or null if the class
     * cannot be saved. The file is deleted when the VM exits.
     */
    public static File saveClass(File outdir, Class cls)
    {
        String name = null;
        try {
            if (cls == null) return null;
            ClassLoader cl = cls.getClassLoader();
            name = cls.getName();
            String fname = name.replace('.', '/') + ".class";
            InputStream is = cl.getResourceAsStream(fname);
            if (is==null) return null;
            try {
                File file = new File(outdir, fname);
                File p = file.getParentFile();
                if (p!=null) p.mkdirs();
                file.deleteOnExit();
                OutputStream os = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[1024];
                    int c;
                    while ((c=is.read(buf))>0) {
                        os.write(buf, 0, c);
                    }
                } finally {
                    os.close();
                }
                return file;
            } finally {
                is.close();
            }
        } catch (Throwable t) {
            System.err.println("Warning! Cannot save class " + name + ". " + t.getMessage());
            t.printStackTrace();
            return null;
        }
    }
    
    /**
     * Prepends "java.class.path" property with a specified value.
     * @param path A file denoting a path value, which should be prepended to the
     * "java.class.path" property.
     * @return A value of "java.class.path", the property is set to.
     */
    public static String prependClasspath(File path)
    {
        String cp = System.getProperty("java.class.path");
        try {
            String od = path.getCanonicalPath();
            if (cp==null || cp.length()==0) {
                cp = od;
            } else {
                // check if the path already exists in CLASSPATH
                boolean found = false;
                StringTokenizer st = new StringTokenizer(cp, File.pathSeparator);
                while (!found && st.hasMoreTokens()) {
                    String nd = st.nextToken();
                    String s = new File(nd).getCanonicalPath();
                    if (od.equals(s)) found = true;
                }
                if (!found) {
                    cp = od + File.pathSeparatorChar + cp;
                    System.setProperty("java.class.path", cp);
                }
            }
        } catch (IOException ex) {
            System.err.println("Warning! Cannot prepend path " + path+ " to CLASSPATH."
                + ex.getMessage());
        }
        return cp;
    }

    public static void setDefaultClassLoader(ClassLoader loader)
    {
        ClassUtils.setDefaultClassLoader(loader);
    }
    public static ClassLoader getDefaultClassLoader()
    {
        return ClassUtils.getDefaultClassLoader();
    }
    
    public static Class forName(String className)
        throws ClassNotFoundException
    {
        return ClassUtils.forName(className);
    }
    public static boolean isHolderType(Class type)
    {
        boolean res = Holder.class.isAssignableFrom(type);
        return res;
    }
    
    public static Class getHoldType(Class holder)
    {
        if (!isHolderType(holder)) return null;
        else {
            Class holdClazz = JavaUtils.getHolderValueType(holder);
            return holdClazz;
        }
    }
    
    public static void copy(Object from, Object to)
        throws IntrospectionException, IllegalAccessException, InvocationTargetException
    {
        if (from == null || to == null) {
            throw new NullPointerException("args can't be null");
        }
        
        PropertyDescriptor[] props =
            Introspector.getBeanInfo(from.getClass()).getPropertyDescriptors();
        int propsLen = props==null ? 0 : props.length;
        
        for (int i=0; i<propsLen; i++) {
            PropertyDescriptor prop = props[i];
            Method getter = prop.getReadMethod();
            Method setter = prop.getWriteMethod();
            if (setter!=null && getter!=null) {
                Object value = getter.invoke(from);
                setter.invoke(to, value);
            }
        }
    }
}
