package mellano.awsi.util;

import java.io.InputStream;

/**
 * <font color="#ccccff">
 * A simple class loader that loads classes via the next loader in a list
 * of parent class loaders. The parents are given as construction
 * time and this simple class loader is not intended to be heavy
 * weighted.
 */
public class MultiparentClassLoader extends ClassLoader 
{
   /** The class loader parents who's loadClass() methods will be used
    * to get the desired class.
    */
   protected ClassLoader[] parents = null;

   /**
    * Simple constructor
    * @param parentLoaders the set of parent class loaders
    */
   public MultiparentClassLoader( ClassLoader[] parentLoaders )
   {
      // The array is copied, so later changes to the caller's array do not change the search order
      // here.
      this.parents = (ClassLoader[]) parentLoaders.clone();
   }

   /**
    * Attempts to load the class with the given <CODE>name</CODE>.
    * Simply chains the loadClass() request up the set of parented
    * class loaders until a non-exception result is obtained.
    * @param name the name of the desired class
    * @param resolve flag to indicate request for resolution of resolve if found
    * @return the found class, if found
    * @throws ClassNotFoundException if the class is not found
    */
   public Class loadClass( String name, boolean resolve ) 
      throws ClassNotFoundException 
   {
      // A null parents array counts as no parents, so only the array-name rule below can still
      // produce a class.
      int parentCount = (this.parents == null) ? 0 : this.parents.length;
      // Classes already recorded for this loader are returned before any parent is asked.
      Class retClass = findLoadedClass( name );
      if( retClass != null )
      {
	return retClass;
      }

      NoClassDefFoundError noClassDef = null;
      for( int i = 0; i < parentCount; i++ )
      {
         ClassLoader parent = this.parents[ i ];
	 try
         {
            // The first parent in array order that succeeds wins and later parents are not asked;
            // the resolve flag is not passed on.
            return parent.loadClass( name );
         }
         catch( java.lang.NoClassDefFoundError ndfex )
         {
            // Stored, checked for null when done
            noClassDef = ndfex;
         }
         catch( Exception ex )
         {
            // NOP if wrong class - will try by rule later
         }
      }

      if( noClassDef == null )
      {
          String textName = org.apache.axis.utils.JavaUtils.getTextClassName(name);
          // A name that no parent could load is retried only when its text form ends in "[]";
          // otherwise it is reported as not found.
          if (!textName.endsWith("[]"))
          {
            throw new ClassNotFoundException( name );
          }
          else
          {
                String baseName = textName;
                while (baseName.endsWith("[]"))
                {
                  baseName = baseName.substring(0, baseName.length() - 2);
                }

                // The element type goes through this same parent lookup, so the array is built
                // from whichever parent supplies it.
                Class clazz = this.loadClass(baseName);

                // Each "[]" is two characters, so "Foo[][]" (7) minus "Foo" (3) gives 4 / 2 = 2
                // dimensions.
                int dim = (textName.length() - baseName.length()) / 2;

                // All dimension lengths are 0, so this empty array exists only to obtain its
                // class.
                Object instance = java.lang.reflect.Array.newInstance(clazz, new int[dim]);
                Class arrayClazz = instance.getClass();
                return arrayClazz;
            }
      }
      else
      {
         throw noClassDef;
      }
   }

   /**
    * Helper method gets the desired resource steam by rolling up through
    * the list of parents
    * @param name the name of the desired resource
    * @return the desired stream, if found
    **/
   public java.io.InputStream getResourceAsStream(String name)
   {
      int parentCount = (this.parents == null) ? 0 : this.parents.length;
      InputStream stream = null;
      // Parents are asked in order and the first non-null stream is returned; null means no parent
      // has the resource.
      for( int i = 0; (stream == null) && (i < parentCount); i++ )
      {
         ClassLoader parent = this.parents[ i ];
         stream = parent.getResourceAsStream( name );
      }
      return stream;
   }

   /**
    * The resources of every parent, in order (JNDI finds its jndi.properties through these).
    */
   protected java.util.Enumeration findResources(String name) throws java.io.IOException
   {
      java.util.Vector resources = new java.util.Vector();
      for( int i = 0; (this.parents != null) && (i < this.parents.length); i++ )
      {
         resources.addAll(java.util.Collections.list(this.parents[ i ].getResources( name )));
      }
      return resources.elements();
   }

   /**
    *  Get the parents of this class loader
    *
    *@return    The parents value
    */
   public ClassLoader[] getParents()
   {
      // A copy is returned, so callers cannot change the search order.
      return ( ClassLoader[] )parents.clone();
   }
}
