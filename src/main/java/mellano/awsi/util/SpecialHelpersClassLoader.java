package mellano.awsi.util;

/*
// Helper classes for java./javax. classes and for inner classes are loaded
// under masked names: java./javax. names get a leading underscore, and
// names containing '$' are encoded by InnerClassNamesUtil.
*/
      
public class SpecialHelpersClassLoader extends java.net.URLClassLoader 
{

   // a name ending with "_Helper" is masked if it is in java./javax. or names an inner class
   public static boolean shouldBeMasked( String name )
   {
     // Only names ending in "_Helper" are considered, e.g. "java.util.Date_Helper" becomes
     // "_java.util.Date_Helper".
     boolean res = name.endsWith("_Helper");
     if( res )
     {
       res =  name.startsWith("java.") ||   name.startsWith("javax.") ||  name.indexOf('$') != -1 ;
     }
     return res;
   }

   public static String mask( String name )
   {
     if( name.startsWith("java.") || name.startsWith("javax.")   )
     {
        name = "_" + name;
     }
     int dollarInx = name.indexOf( '$' );
     if(  dollarInx != -1  )
     {
       // The '$' encoding runs after the underscore prefix, so it sees the prefixed name.
       name =  mellano.awsi.generator.toJava.InnerClassNamesUtil.getAsEncodedCanonicName(name);
     }
      return name;
   } //mask
   
   public SpecialHelpersClassLoader( java.net.URL[] urls, java.lang.ClassLoader parent ) 
   {
    super(urls, parent);
   }
   public SpecialHelpersClassLoader( java.net.URL[] urls ) 
   {
    super(urls);
   }
   public SpecialHelpersClassLoader( java.lang.ClassLoader parent) 
   {
    // With no URLs, every lookup goes to the parent, using the masked name.
    super(new java.net.URL[] {}, parent);
   }

           
   protected Class loadClass( String name, boolean resolve)
                         throws ClassNotFoundException
   {
       if( shouldBeMasked( name ))
       {
         // Masking comes before delegation, so both the parent and the URLs are searched under the
         // masked name.
         name = mask( name );
       }

       return super.loadClass( name, resolve );
   }

}   //SpecialHelpersClassLoader
