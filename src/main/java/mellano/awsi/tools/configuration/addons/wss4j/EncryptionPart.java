/*
 * Describes one message part to encrypt by element name, optional namespace and an Element or
 * Content mode, and converts arrays of parts to and from a single configuration string. Each part
 * is written with a MessageFormat pattern as {mode}{namespace}name, and parts are joined with
 * semicolons; parsing splits on semicolons and applies the same pattern in reverse. Null or empty
 * namespaces are written as Null and read back as null.
 */
package mellano.awsi.tools.configuration.addons.wss4j;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Encryption part MBean instance
 */

public class EncryptionPart implements EncryptionPartMBean, Cloneable
{
    /**
     * Quoted braces are literal, so mode Element, no namespace and name Body format as
     * "{Element}{Null}Body", and a null mode gives "{}{Null}Body".
     */
    protected static final String configurationFormat = "'{'{0}'}{'{1}'}'{2}";

    protected EncryptionMode encryptionMode = null;
    protected String nameSpace = null;
    protected String name = null;

    public EncryptionPart()
    {
    }

    public EncryptionMode getEncryptionMode()
    {
        return encryptionMode;
    }

    public void setEncryptionMode(EncryptionMode encryptionMode)
    {
        this.encryptionMode = encryptionMode;
    }

    public String getNameSpace()
    {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace)
    {
        this.nameSpace = nameSpace;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Object clone() throws CloneNotSupportedException
    {
        // The copy shares the mode constant and the immutable strings with the original.
        EncryptionPart that = (EncryptionPart) super.clone();
        return that;
    }
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EncryptionPart that = (EncryptionPart) o;

        // EncryptionMode does not override equals, so modes compare by identity, which matches
        // when both parts hold one of the two shared constants.
        if (encryptionMode != null ? !encryptionMode.equals(that.encryptionMode) : that.encryptionMode != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (nameSpace != null ? !nameSpace.equals(that.nameSpace) : that.nameSpace != null) return false;

        return true;
    }// equals

    public int hashCode()
    {
        int result;
        result = (encryptionMode != null ? encryptionMode.hashCode() : 0);
        result = 31 * result + (nameSpace != null ? nameSpace.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    // names->configuration static transform
    public static class EncryptionMode implements EncryptionModeMBean
    {
        public static final EncryptionMode Element = new EncryptionMode("Element");
        public static final EncryptionMode Content = new EncryptionMode("Content");

        private static final boolean noNillableAllowed = true;

        protected String mode = null;
        protected EncryptionMode(String mode)
        {
            this.mode = mode;
        }
        public String toString()
        {
            return mode;
        }
        /**
         * Null or empty gives null, exactly "Element" gives Element, and any other string, a
         * misspelling included, gives Content.
         */
        public static EncryptionMode valueOf(String s)
        {
            if (s == null || "".equals(s))
                return null;
            if (Element.mode.equals(s))
                return Element;
            return Content;
        }
    }// EncryptionMode

    // EncryptionPart[] transformation
    public static String valueOf(EncryptionPart[] parts)
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0, partslen = parts == null ? 0 : parts.length; i < partslen; i++)
        {
            EncryptionPart part = parts[i];
            // Parts without a name write nothing.
            if (part == null || part.name == null || "".equals(part.name))
                continue;
            String s = MessageFormat.format(configurationFormat,
                new Object[]{
                    part.encryptionMode == null ? "" : part.encryptionMode.mode,
                    part.nameSpace == null || "".equals(part.nameSpace) ? "Null" : part.nameSpace,
                    part.name
                });
            sb.append(s);
            if (i < partslen - 1)
                sb.append(";");
        }
        String s = sb.toString();
        // An empty result, as for null, empty or all-unnamed input, is returned as null rather
        // than an empty string.
        return s.length() > 0 ? s : null;
    }
    public static EncryptionPart[] valueOf(String partsConfig)
    {
        if (partsConfig == null)
            return null;
        ArrayList partsList = new ArrayList();
        for(StringTokenizer st = new StringTokenizer(partsConfig, ";"); st.hasMoreElements(); )
        {
            String partStr = ((String) st.nextToken()).trim();
            // A piece that does not match the pattern, or that throws while being read, is left
            // out and the rest are still read, so the result can be shorter than the number of
            // semicolon-separated pieces.
            try
            {
                MessageFormat pf = new MessageFormat(configurationFormat);
                Object[] data = pf.parse(partStr);
                EncryptionPart part = new EncryptionPart();
                // An empty mode section parses to an empty string, which EncryptionMode.valueOf
                // turns back into null.
                part.encryptionMode = EncryptionMode.valueOf((String) data[0]);
                // The Null placeholder written for a missing namespace maps back to null.
                part.nameSpace = "Null".equals(data[1]) ? null : (String) data[1];
                part.name = (String) data[2];
                partsList.add(part);
            }
            catch (Throwable th)
            {
                int i = 0;
            }
        }
        EncryptionPart[] parts = new EncryptionPart[partsList.size()];
        partsList.toArray(parts);
        return parts;
    }
}// EncryptionPart
