/*
 * Static helpers that check whether the running Java is older than 1.4, run an action that may
 * call System.exit without ending the virtual machine, and list an object's fields by reflection.
 */
package mellano.awsi.util;

import java.lang.reflect.Field;

public class SystemHelper {

  private SystemHelper() {}

  public static boolean isJdkLess14() {
    try
    {
      String s = System.getProperty("java.version"); //x.y.z ->
      if( s == null ) return false;
      int jv = 14;
      int l = s.length();
      if( l >= 2 && Character.isDigit( s.charAt( 1 ) ) )
      {
        return false; // two-digit major version, 10 and later
      }
      if( l >= 1 )
      {
        // The first and third characters form the number: "1.3.1" gives 13 and returns true,
        // "1.8.0" gives 18, and a single character such as "9" gives 90.
        jv = ( s.charAt( 0 ) - '0' ) * 10;
        if( l >= 3 )
        {
          jv += s.charAt( 2 ) - '0';
        }
      }
      if( jv < 14 )
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    catch( Throwable t )  //never puke
    {
      return false;
    }
  }

  /**
   *  run specified privileged action catching java.lang.SecurityException thrown by System.exit
   *
   *@param  pxa                                the action to run
   *@exception  java.lang.Exception            when the action called System.exit with a non-zero status
   *@exception  java.security.PrivilegedActionException  when run failed
   */
  public static void runNoExit( java.security.PrivilegedExceptionAction pxa )
    throws java.lang.Exception,java.security.PrivilegedActionException
  {
    SecurityManager osm = System.getSecurityManager();

    // Allows every permission check but turns exit into a SecurityException, recording the status
    // and sending later System.err output to a discarded buffer.
    class MySecurityManager extends SecurityManager {

      boolean exitCalled = false, ok = false;
      int lastStatus;

      public void checkPermission( java.security.Permission perm ) {
      }

      public void checkExit( int status ) {
        lastStatus = status;
        exitCalled = true;
        if( status == 0 ) ok = true;
        System.setErr( new java.io.PrintStream( new java.io.ByteArrayOutputStream() ) );
        throw new SecurityException();
      }

    }

    MySecurityManager sm = new MySecurityManager();

    System.setSecurityManager( sm );

    // Both streams go into one buffer while the action runs; the finally block restores them and
    // the previous security manager, then prints the captured text to the real stderr.
    java.io.PrintStream out = System.out, err = System.err;
    java.io.ByteArrayOutputStream storedbuff = new java.io.ByteArrayOutputStream();
    java.io.PrintStream storedouts = new java.io.PrintStream( storedbuff );
    System.setOut( storedouts );
    System.setErr( storedouts );
    try {
      java.security.AccessController.doPrivileged( pxa );
    } catch( java.lang.SecurityException e ) {

    } finally {
      java.lang.System.err.flush();
      java.lang.System.out.flush();
      System.setErr( err );
      System.setOut( out );
      String msg = storedbuff.toString();
      System.err.println( msg );

      System.setSecurityManager( osm );
      // Only an exit with a non-zero status becomes an Exception carrying the captured output.
      if( sm.exitCalled && !sm.ok ) {
        throw new Exception( msg );
      }
    }
  
  }

  public static String dump( Object o )
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("{");
    if( o == null )
    {
      buffer.append("null");
    }
    else
    {
      Class oClass = o.getClass();
      // Walks from the runtime class up through each superclass, static fields included. An object
      // with fields x=1 and y=2 gives "{x=1,y=2}", and null gives "{null}".
      while( oClass != null )
      {
        Field[] fields = oClass.getDeclaredFields();
        for( int i = 0; i < fields.length; i++  )
        { if( buffer.length() > 1 )
          { buffer.append(",");
          }
          fields[ i ].setAccessible(true);
          buffer.append( fields[ i ].getName() );
          buffer.append( "=" );
          try
          {
            buffer.append( fields[ i ].get( o ) );
          }
          catch( IllegalAccessException e )
          {
            // never called.
          }
        }//for
        oClass = oClass.getSuperclass();
      }// while
    }// if-else
    buffer.append("}");
    return buffer.toString();
  }// dump( Object );
}
