/*
 * Static string utilities that change the case of the first character, strip characters, and turn
 * a string into a path or URL prefix ending in a separator. createURL relies on normalizePath, so
 * its results end in '/' or '\\'.
 */
package mellano.awsi.ber;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Helper methods for string and path handling.
 */
public class StringHelper
{
    public static String firstUpper(String s)
    {
        // Null and empty strings are returned unchanged, so charAt(0) is never reached on them.
        if (s == null || s.length() == 0)
            return s;
        char first = Character.toUpperCase(s.charAt(0));
        return first + s.substring(1);
    }

    public static String firstLower(String s)
    {
        if (s == null || s.length() == 0)
            return s;
        char first = Character.toLowerCase(s.charAt(0));
        return first + s.substring(1);
    }

    /** Removes all space chars in given string. */
    public static String removeSpaces(String s)
    {
        int l = s.length();
        char[] ch = new char[l];
        s.getChars(0, l, ch, 0);
        char[] ch1 = new char[l];
        int p = 0;
        // ch1 has the input's length, and p ends as the number of kept characters. For example, "a
        // b" keeps 2, giving "ab".
        for (int i = 0; i < l; i++)
            if (!Character.isSpaceChar(ch[i]))
                ch1[p++] = ch[i];
        return new String(ch1, 0, p);
    }

    /** Removes all specified characters in given string. */
    public static String removeChar(String s, char c)
    {
        int l = s.length();
        char[] ch = new char[l];
        s.getChars(0, l, ch, 0);
        char[] ch1 = new char[l];
        int p = 0;
        for (int i = 0; i < l; i++)
            if (ch[i] != c)
                ch1[p++] = ch[i];
        return new String(ch1, 0, p);
    }

    public static String normalizePath(String path)
    {
        if (path == null)
            return "";
        int l = path.length();
        if (l == 0)
            return path;
        // For example, "dir" becomes "dir/", while "dir/" and "dir\\" are left as they are.
        switch (path.charAt(l - 1))
        {
            case '/':
            case '\\': break;
            default: path += '/';
        }
        return path;
    }

    public static String createURL(String s) throws MalformedURLException
    {
        URL url;
        try
        {
            url = new URL(s);
            return normalizePath(s);
        }
        catch (MalformedURLException ex)
        {
            File f = new File(s);
            url = f.toURL();
            return normalizePath("file://" + url.getFile());
        }
    }
}
