package mellano.awsi.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class StringUtils {

    private StringUtils() {}

    public static String firstUpper(String s) {
        // An empty string is returned unchanged.
        if (s.length() > 0)
            s = Character.toUpperCase(s.charAt(0)) + s.substring(1);
        return s;
    }

    public static String firstLower(String s) {
        if (s.length() > 0)
            s = Character.toLowerCase(s.charAt(0)) + s.substring(1);
        return s;
    }

    public static String getJavaFileName(String pkg, String cls) {
        // For example, "a.b" and "C" give "a/b/C.java" with '/' as separator.
        return pkg.replace('.', File.separatorChar) + File.separatorChar + cls + ".java";
    }

    public static String getShortClassName(String className) {
      // The +1 makes a name without a dot give 0 and stay whole; "a.b.Foo" gives "Foo".
      int x = className.lastIndexOf( '.') + 1;
      if (x > 0) {
        className = className.substring(x);
      }
      return className;
    }

    /**
     * A null array gives null and an empty array gives ""; the separator goes only between
     * elements.
     */
    public static String array2string(String[] array, char separator) {
        if (array == null) {
            return null;
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; i++) {
                if (i > 0) {
                    // if not first
                    sb.append(separator);
                }
                sb.append(array[i]);
            }
            return sb.toString();
        }
    }

    /**
     Replace all text2find that are found in source with
     replaceWith
     @param source string to search within
     @param text2find search string
     @param replaceWith replacement string
     @return something that looks like
     source.replaceAll(text2find, replaceWith)
     */
    public static String replaceAll(String source, String text2find,
                                    String replaceWith) {
        // Literal replacement, not a regex like String.replaceAll. Matches do not overlap, e.g.
        // ("aXbX", "X", "-") gives "a-b-".
        StringBuffer res = new StringBuffer();
        int ls = source.length();
        int lt2f = text2find.length();
        int x1 = 0;
        int x = source.indexOf(text2find);
        if (x < 0 || lt2f == 0) {
            // simple mist case - no substitution required
            return source;
        }
        while (x >= 0) {
            res.append(source.substring(x1, x)).append(replaceWith);
            x1 = x + lt2f;
            // Stops once the match reaches the end, so no tail is appended.
            if (x1 >= ls) {
                break;
            } else {
                x = source.indexOf(text2find, x1);
            }
        }
        if (x1 < ls) {
            res.append(source.substring(x1));
        }
        return res.toString();
    }

    public static String replaceFirst(String source, String text2find,
                                      String replaceWith) {
        return replaceCommon(true, source, text2find, replaceWith);
    }

    public static String replaceLast(String source, String text2find,
                                     String replaceWith) {
        return replaceCommon(false, source, text2find, replaceWith);
    }

    public static String replaceCommon(
        boolean isFirst, String source, String text2find,
        String replaceWith) {
        StringBuffer res = new StringBuffer();
        int lt2f = text2find.length();
        // Only the single first or last occurrence is replaced, as isFirst selects.
        int x = isFirst
            ? source.indexOf(text2find)
            : source.lastIndexOf(text2find);

        if (x >= 0) {
            // substitution required
            res.append(source.substring(0, x)).append(replaceWith).
                append(source.substring(x + lt2f));
            return res.toString();
        } else {
            // simple mist case - no substitution required
            return source;
        }
    }

    // -----------------------------------------------
    //
    //  HERE START THE CODE HAVING REGEXP AS
    //  A PART OF FUNCTIONALITY
    //
    // -----------------------------------------------

    protected static boolean isMatchInited = false;
    protected static boolean isStringMatchUsed = false;

    /**
     * Jakarta regexp
     */
    static class StoredRegexp {
        RE regexp = null;
        /**
         * Stays true unless compilation succeeds.
         */
        boolean failed = true;
    }

    protected static Map compiledPatterns = new HashMap();

    /**
     * Checks whether the string matches
     * @param string source string
     * @param pattern should this string match the pattern
     * @return true if matches. Note, most likely you will need to prepare pattern prior to
     * using it in this method as the patterns in String and regexp are different.
     */
    public static boolean matches(String string, String pattern) 
    {
      if( !isMatchInited )
      { synchronized( StringUtils.class )
        {
          // Reflection checks once whether String.matches exists; if it does not, Jakarta regexp
          // is used.
          try
          { Class stringClass = String.class;
            stringClass.getMethod("matches", stringClass );
            isStringMatchUsed = true;
          }
          catch(NoSuchMethodException nsmex )
          {
            isStringMatchUsed = false;
          }
          isMatchInited = true;
        }
      }

      boolean res;
      if( isStringMatchUsed )
      { res = string.matches( pattern );
      }
      else
      { StoredRegexp storedPattern = (StoredRegexp) compiledPatterns.get( pattern );
        // Compiled patterns are cached by pattern text, failures included, so an invalid pattern
        // is compiled once and then always gives false.
        if( storedPattern == null )
        { storedPattern = new StoredRegexp();
          try
          { storedPattern.regexp = new RE( pattern );
            storedPattern.failed = false;
          }
          catch( RESyntaxException resex )
          { storedPattern.failed = true;
          }
          synchronized( compiledPatterns )
          { compiledPatterns.put( pattern, storedPattern );
          }
        }
        // A pattern that failed to compile gives false instead of throwing.
        res = storedPattern.failed ? false : storedPattern.regexp.match(string);
      }
      return res;
    }
}
