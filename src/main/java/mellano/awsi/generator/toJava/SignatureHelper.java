/*
 * Builds and parses the Java method signature strings used for generated web-service operations.
 * updateSignature rewrites the signature text held in an Axis Parameters object from its return
 * and parameter list, keeping the closing-parenthesis tail of the old text. The other static
 * methods read the operation name, parameter names, declared exception classes and return type
 * back out of such a string by splitting on parentheses, commas and whitespace. Backward
 * compatibility is read from the generation parameters first and then from a property.
 */
package mellano.awsi.generator.toJava;

import mellano.awsi.common.AWSIProperties;
import mellano.awsi.generator.WSDescriptor;
import mellano.awsi.generator.WSDescriptorContext;
import mellano.awsi.generator.WSGenerationParamDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.axis.utils.ClassUtils;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;

public class SignatureHelper
{
	private SignatureHelper()
    {
	}
    /**
     * Builds "    public <ret> <name>(<type> <param>, ...)" and then adds the old throws tail, so
     * a return of int, name add and parameters int a and INOUT String b give "    public int
     * add(int a, <holder type for String> b)" plus that tail; a null returnParam yields void.
     */
    public static void updateSignature(String name, Parameters parms)
    {
        StringBuffer signature = new StringBuffer("    public ");
        Parameter ret = parms.returnParam;
        if( ret != null )
        {
            signature.append(ret.getType().getName());
        }
        else
        {
            signature.append("void");
        }
        signature.append(' ').append(name).append('(');
        Iterator iter = parms.list.iterator();
        for( int i = 0; iter.hasNext(); i++ )
        {
            Parameter param = (Parameter)iter.next();
            if( i != 0 )
            {
                signature.append(", ");
            }
            String type = param.getType().getName();
            // INOUT parameters are written with the holder class name, so the generated method can
            // hand the changed value back to the caller.
            if( param.getMode() == Parameter.INOUT )
            {
                type = NamesHelper.getHolderClassName(type);
            }
            signature.append(type).append(' ').append(NamesHelper.getParamName(param));
        }
        // Everything from the first ")" of the previous signature is reused, which keeps its
        // throws clause; with no ")" (or one at index 0) the default RemoteException clause is
        // written instead.
        final int x = parms.signature.indexOf(")");
        if( x > 0 )
        {
            signature.append(parms.signature.substring(x));
        }
        else
        {
            signature.append(") throws java.rmi.RemoteException");
        }
        parms.signature = signature.toString();
    }

    /**
     * Trims the text before the first "(" and returns its last whitespace-separated word, so "
     * public int add(int a)" gives "add"; returns null when "(" is missing or first, and the whole
     * trimmed prefix when it holds no whitespace.
     */
    public static String getOperationName(String sign)
    {
        String name = null;
        int paren = sign.indexOf('(');
        if( paren > 0 )
        {
            name = sign.substring(0, paren).trim();
            int len = name.length();
            for( int i = len - 1; i >= 0; i-- )
            {
                if( Character.isWhitespace(name.charAt(i)) )
                {
                    name = name.substring(i+1, len);
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Splits the text between the first "(" and the next ")" on commas and keeps the last word of
     * each piece, so "(int a, String b)" gives ["a", "b"]; a piece with no inner whitespace adds
     * nothing, and missing parentheses give an empty array.
     */
    public static String[] getParamNames(String signature)
    {
        ArrayList al = new ArrayList();
        int start = signature.indexOf('(');
        if( start < 0 )
        {
            return new String[0];
        }
        int end = signature.indexOf(')', start);
        if( end < 0 )
        {
            return new String[0];
        }
        String ps = signature.substring(start + 1, end).trim();
        int pl = ps.length();
        // Each pass moves start just past the comma found; the last piece ends at pl, which also
        // ends the loop.
        for( start = 0; start < pl; start = end + 1 )
        {
            end = ps.indexOf(',', start);
            if( end < 0 )
            {
                end = pl;
            }
            String s = ps.substring(start, end).trim();
            int l = s.length();
            for( int i = l -1; i >= 0; i-- )
            {
                if( Character.isWhitespace(s.charAt(i)) )
                {
                    String pn = s.substring(i+1, l);
                    al.add(pn);
                    break;
                }
            }
        }
        int sz = al.size();
        String[] result = new String[sz];
        al.toArray(result);
        return result;
    }

    /**
     * Returns null unless "throws" is found and followed by a whitespace character; otherwise
     * loads each comma-separated class name after it, prints a warning for names that fail to
     * load, and keeps only the most general classes.
     */
    public static Class[] getExceptions(String signature)
    {
        String THROWS = "throws";
        int THROWS_LEN = THROWS.length();
        int pos = signature.indexOf(THROWS);
        if( pos < 0 )
        {
            return null;
        }
        pos += THROWS_LEN;
        if( pos >= signature.length()
            || !Character.isWhitespace(signature.charAt(pos)) )
        {
            return null;
        }
        pos++;
        ArrayList al = new ArrayList();
        signature = signature.substring(pos);
        pos = 0;
        int comma = signature.indexOf(',', pos);
        // The do-while handles every piece that ends at a comma; the piece after the last comma,
        // or the whole text when there is none, is handled below.
        if( comma >= 0 )
        {
            do
            {
                String s = signature.substring(pos, comma).trim();
                if( s.length() > 0 )
                {
                    try
                    {
                        Class cls = ClassUtils.forName(s);
                        al.add(cls);
                    }
                    catch( Throwable t )
                    {
                        System.err.println("Warning! Cannot load exception class" + s);
                        t.printStackTrace();
                    }
                }
                pos = comma + 1;
            }
            while( (comma = signature.indexOf(',', pos)) >= 0 );
        }
        comma = signature.length();
        if( pos < comma )
        {
            String s = signature.substring(pos, comma).trim();
            if( s.length() > 0 )
            {
                try
                {
                    Class cls = ClassUtils.forName(s);
                    al.add(cls);
                }
                catch( Throwable t )
                {
                    System.err.println("Warning! Cannot load exception class" + s);
                    t.printStackTrace();
                }
            }
        }
        // A class is kept only when no other listed class is assignable from it, so
        // [java.rmi.RemoteException, java.io.IOException] reduces to [java.io.IOException] because
        // RemoteException extends IOException.
        ArrayList al1 = new ArrayList();
        int sz = al.size();
        for( int i = 0; i < sz; i++ )
        {
            Class cls = (Class)al.get(i);
            boolean found = false;
            for( int j = 0; j < sz; j++ )
            {
                if( j != i )
                {
                    Class cls1 = (Class)al.get(j);
                    if( cls1.isAssignableFrom(cls) )
                    {
                        found = true;
                        break;
                    }
                }
            }
            if( !found )
            {
                al1.add(cls);
            }
        }
        sz = al1.size();
        Class[] result = new Class[sz];
        al1.toArray(result);
        return result;
    }

    /**
     * Returns the second whitespace-separated token, so "public int add(int a)" gives "int"; this
     * relies on exactly one modifier before the type, and fewer than two tokens throw
     * IllegalArgumentException.
     */
    public static String getReturnType(String signature)
    {
        StringTokenizer st = new StringTokenizer(signature);
        if( !st.hasMoreTokens() )
        {
            throw new IllegalArgumentException(signature);
        }
        st.nextToken(); // Skip access modifier (public)
        if( !st.hasMoreTokens() )
        {
            throw new IllegalArgumentException(signature + ": type not found.");
        }
        String s1 = st.nextToken();
        return s1;
    }

    /**
     * Property key read only when the generation parameters do not already ask for
     * backward-compatible clients.
     */
    public static final String SIGNATURES_BACKWARD_REQUIRED = "awsi.signatures.backward";
    public static boolean isBackWardCompatibilityRequired(WSDescriptor descriptor)
    {
        // A null descriptor, context or parameter descriptor falls through to the property check.
        WSDescriptorContext ctx = descriptor != null ? descriptor.getEmitterContext() : null;
        WSGenerationParamDescriptor genparams = ctx != null ? ctx.getGenerationParamDescriptor() : null;
        boolean res = genparams != null && genparams.isBackwardCompatibleClient();
        if( !res )
        {
            String s = AWSIProperties.getProperty(SIGNATURES_BACKWARD_REQUIRED);
            // Boolean.valueOf yields true only for "true" in any case, so a missing property means
            // false.
            res = Boolean.valueOf(s).booleanValue();
        }
        return res;
    }
}
