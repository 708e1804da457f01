package mellano.awsi.util;

/**
 * Child-first loader: classes and resources are taken from its own URLs before the parent is
 * asked.
 */
public class ReverseSearchOrderLoader extends java.net.URLClassLoader {
    public ReverseSearchOrderLoader(java.net.URL[] urls) {
        super(urls);
    }

    public ReverseSearchOrderLoader(java.net.URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    /**
       * Get stream to the content of resource as InputStream
       * @param name The name of the resource to get stream for
       * @return stream or null if resource is not found
       */
      public java.io.InputStream getResourceAsStream(String name) {
        // This loader's URLs are searched first, then the parent; a read failure gives null just as
        // a missing resource does.
        java.net.URL url = findResource(name);
        if (url == null) {
          return super.getResourceAsStream(name);
        }
        try {
          return url != null ? url.openStream() : null;
        }
        catch (java.io.IOException ioex) {
          return null;
        }
      }

      /**
       * Defines and resolves a class from the given bytes
       * @param buff Buffer containing the class data
       * @return the defined class
       */
      protected synchronized Class defineClass(byte[] buff) throws ClassFormatError {
        // With a null name, the class name is taken from the class bytes.
        Class cl = super.defineClass((String) null, buff, 0, buff.length);
        super.resolveClass(cl);
        return cl;
      }

      /**
           * Load class from this loader's URLs first
           * @param name The name of the class to load
           * @param resolve If true link the class
           * @return A class which was found or class found by super
           */
          protected synchronized Class loadClass(String name, boolean resolve) throws
              ClassNotFoundException {
            // A class that has already been defined is returned, because defining the same name
            // again raises LinkageError.
            Class c = findLoadedClass(name);
            if (c != null) {
              return c;
            }
            try {
              // For example, "a.b.C" becomes "a/b/C.class".
              String resname = name.replace('.', '/') + ".class";
              java.net.URL res = super.findResource(resname);
              java.io.InputStream is = (res == null) ? null : res.openStream();
              byte[] buff = null;

              if (is != null) {
                // read data from resource
                java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
                try {
                  for (int n = -1; (n = is.read()) != -1; baos.write(n)) {
                    ;
                  }
                }
                finally {
                  is.close();
                }
                buff = baos.toByteArray();

                // set package defintion
                int x = name.lastIndexOf('.');
                if (x >= 0) {
                  String pkg = name.substring(0, x);
                  try {
                    // The package is defined without manifest attributes; IllegalArgumentException
                    // for an already defined package is ignored so further classes of that package
                    // still load.
                    definePackage(pkg, null, null, null, null, null, null, null);
                  }
                  catch (IllegalArgumentException e) {
                    ;
                  }
                }
                c = defineClass(buff);
              }
              else {
                // let the System set search order
                c = super.loadClass(name, resolve);
              }
            }
            catch (Throwable ex) {
              // Any failure, including ClassFormatError, is reported as ClassNotFoundException
              // with the cause attached.
              throw new ClassNotFoundException("failed to load", ex);
            }
            if (resolve) {
              resolveClass(c);
            }
            return c;
          }
}
