/*
 * Maps generated type names to nested Java classes by rewriting them into the '$' binary-name form
 * and loading them, and encodes a '$' in a class name as a double underscore for XML names. The
 * String variant treats the last package segment as the enclosing class, while the QName variant
 * builds the package from the namespace and turns one double underscore at a time back into '$'.
 * getAsEncodedCanonicName runs the other way, on the first '$' only. Load failures are swallowed,
 * so the lookups return null when no class is found.
 */
package mellano.awsi.generator.toJava;

import javax.xml.namespace.QName;

import org.apache.axis.utils.ClassUtils;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Utils;

public class InnerClassNamesUtil
{
    /**
     * Stands for '$' in XML-visible names; findAsInnerClass(QName) turns it back and
     * getAsEncodedCanonicName produces it.
     */
    public final static String DOLLAR_CHAR_REPLACEMENT = "__";

    public static Class findAsInnerClass( TypeEntry type ) 
    {
        String clazzname = type.getName();
        Class result = findAsInnerClass( clazzname );
        return result;
    }
    
    @SuppressWarnings("unchecked")
    public static Class findAsInnerClass( String clazzname ) 
    {
        Class result = null;
        String pkg = Utils.getJavaPackageName(clazzname);
        String local =  Utils.getJavaLocalName(clazzname);
        // Example: "a.b.Outer.Inner" gives pkg "a.b.Outer" and local "Inner", so the class tried
        // is "a.b.Outer$Inner"; with no dot in pkg, inx is -1, substring(0, -1) throws, and the
        // result stays null.
        int inx = pkg.lastIndexOf('.');
        try
        {
            String encloser = pkg.substring(inx + 1);
            local = encloser + "$" + local;
            pkg = pkg.substring(0, inx);
            String realName = pkg+"."+local;
            result = ClassUtils.forName(realName);
        }
        catch(Throwable th){}
        
        return result;
    }
    
    @SuppressWarnings("unchecked")
    public static Class findAsInnerClass( QName xmlType ) 
    {
        Class result = null;
        String pkgName = Utils.makePackageName( xmlType.getNamespaceURI() ); 
        String simpleName = Utils.xmlNameToJavaClass( xmlType.getLocalPart() );
        // Each pass rebuilds from the unchanged simpleName and replaces only the occurrence at
        // startPoint, so "A__B__C" tries "A$B__C" and then "A__B$C". A match at index 0 ends the
        // loop at once, as does the first class that loads.
        for( int startPoint = simpleName.indexOf(DOLLAR_CHAR_REPLACEMENT); startPoint > 0 && result == null;  
                 startPoint = simpleName.indexOf(DOLLAR_CHAR_REPLACEMENT,startPoint+1) )
        {
            char[] origChars = simpleName.toCharArray();
            // The new array is one char shorter than the original, because two chars become one
            // '$'.
            char[] fixedChars = new char[ origChars.length-DOLLAR_CHAR_REPLACEMENT.length()+1 ];
            System.arraycopy( origChars, 0, fixedChars, 0, startPoint );
            fixedChars[ startPoint ] = '$';
            System.arraycopy( origChars, startPoint+DOLLAR_CHAR_REPLACEMENT.length(), fixedChars, startPoint+1, fixedChars.length-startPoint-1 );
            String realSimpleName = new String(fixedChars);
            // An empty or null package gives a bare class name with no leading dot.
            String pkgPrefix = ((pkgName != null && pkgName.length() > 0) ? (pkgName + ".") : "");
            String realName = pkgPrefix + realSimpleName;
            try
            {
                result = ClassUtils.forName( realName );
            } catch (Throwable th){}
        }
        return result;
    }
    
    public static String getAsEncodedCanonicName( String clazzName )
    {
        // replace the first '$' in the simple class name with DOLLAR_CHAR_REPLACEMENT
        int dollarInx = clazzName.indexOf('$');
        if (dollarInx != -1) 
        {
            char[] replacementChars = DOLLAR_CHAR_REPLACEMENT.toCharArray();
            // Example: "a.b.Outer$Inner" has dollarInx 9 and simpleNameInx 3, so localDollarInx is
            // 6, the one-based position of '$' in "Outer$Inner". The copies yield
            // "a.b.Outer__Inner", one char longer. With no dot, pkg is "" and localDollarInx is
            // dollarInx + 1.
            int simpleNameInx = clazzName.lastIndexOf('.');
            String pkg = (simpleNameInx == -1 ? "" : clazzName.substring(0, simpleNameInx + 1));
            String simpleName = clazzName.substring(simpleNameInx + 1);
            int localDollarInx = dollarInx - simpleNameInx;

            char[] origChars = simpleName.toCharArray();
            char[] fixedChars = new char[ origChars.length-1+replacementChars.length ];
            System.arraycopy( origChars, 0, fixedChars, 0, localDollarInx-1 );
            System.arraycopy( replacementChars, 0, fixedChars, localDollarInx-1, replacementChars.length );
            System.arraycopy( origChars, localDollarInx, fixedChars, localDollarInx+replacementChars.length-1, origChars.length-localDollarInx );
            String realSimpleName = new String(fixedChars);
            
            clazzName = pkg + realSimpleName;
        }
        return clazzName;
    }
}
