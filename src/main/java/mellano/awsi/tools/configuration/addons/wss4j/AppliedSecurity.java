/*
 * Defines a fixed set of security action sequences, each an ordered list of action names with a
 * readable message, and converts them to and from space-separated action strings. valueOf splits
 * an input string into tokens, rejoins them with single spaces and looks the result up in a static
 * map built on first use and keyed the same way. The map also holds each constant's rank, which
 * getArgumentDescription uses to sort the enumeration entries produced by ClassParser. Action
 * order matters: two constants hold the same names in reverse order.
 */
package mellano.awsi.tools.configuration.addons.wss4j;

import mellano.awsi.tools.wsdl.ArgumentDescription;
import mellano.awsi.tools.wsdl.ClassParser;
import mellano.awsi.tools.wsdl.arguments.EnumerationArgumentDescription;
import mellano.awsi.tools.wsdl.arguments.SelfDescribing;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Applied security MBean instance
 */

public class AppliedSecurity implements AppliedSecurityMBean, SelfDescribing
{
    /**
     * Each array lists the steps in the order the message text applies them: Encrypt_Signed holds
     * Signature then Encrypt and reads Encrypt(Sign(MSG)).
     */
    public static final AppliedSecurity NoSecurity = new AppliedSecurity(new String[] { "NoSecurity" }, "No security applied");
    public static final AppliedSecurity Authenticate = new AppliedSecurity(new String[] { "UsernameToken" }, "Authenticate(MSG)");
    public static final AppliedSecurity Encrypt = new AppliedSecurity(new String[] { "Encrypt" }, "Encrypt(MSG)");
    public static final AppliedSecurity Signature = new AppliedSecurity(new String[] { "Signature" }, "Sign(MSG)");
    public static final AppliedSecurity Encrypt_Authenticated = new AppliedSecurity(new String[] { "UsernameToken", "Encrypt" }, "Encrypt(Authenticate(MSG))");
    public static final AppliedSecurity Encrypt_Signed = new AppliedSecurity(new String[] { "Signature", "Encrypt" }, "Encrypt(Sign(MSG))");
    public static final AppliedSecurity Sign_Encrypted = new AppliedSecurity(new String[] { "Encrypt", "Signature" }, "Sign(Encrypt(MSG))");

    /**
     * Separator written between action names; valueOf splits on any whitespace, so tabs or
     * repeated spaces in input still match.
     */
    public static final String ACTS_DELIMITER = " ";
    private static final boolean noNillableAllowed = true;

    /**
     * Maps the space-joined action string of each constant to its entry; filled by initActionsMap
     * and read by valueOf and the sort comparator.
     */
    protected static Map actionsMap = new Hashtable();

    protected static boolean isInited = false;
    /**
     * Call this before reading actionsMap; the second check inside the lock stops two racing
     * threads from both filling it, and isInited is set only after all seven entries are in.
     */
    protected static void initActionsMap()
    {
        if (isInited)
            return;
        synchronized (AppliedSecurity.class)
        {
            if (isInited)
                return;
            actionsMap.put(toString(NoSecurity.actions), new ActionMapEntry(NoSecurity, 0));
            actionsMap.put(toString(Authenticate.actions), new ActionMapEntry(Authenticate, 1));
            actionsMap.put(toString(Encrypt.actions), new ActionMapEntry(Encrypt, 2));
            actionsMap.put(toString(Signature.actions), new ActionMapEntry(Signature, 3));
            actionsMap.put(toString(Encrypt_Authenticated.actions), new ActionMapEntry(Encrypt_Authenticated, 4));
            actionsMap.put(toString(Encrypt_Signed.actions), new ActionMapEntry(Encrypt_Signed, 5));
            actionsMap.put(toString(Sign_Encrypted.actions), new ActionMapEntry(Sign_Encrypted, 6));
            isInited = true;
        }
    }

    /**
     * Pairs a constant with its rank from 0 to 6, which the comparator in getArgumentDescription
     * reads.
     */
    protected static class ActionMapEntry
    {
        protected AppliedSecurity action = null;
        protected int order = -1;
        public ActionMapEntry(){}
        public ActionMapEntry(AppliedSecurity action, int order)
        {
            this.action = action;
            this.order = order;
        }
    }

    protected String[] actions = null;
    protected String message = null;
    protected AppliedSecurity(String[] actions, String message)
    {
        // The array is copied, so later changes to the caller's array do not alter the constant.
        this.actions = actions == null ? null : (String[]) actions.clone();
        this.message = message;
    }

    public String getActions()
    {
        return toString(actions);
    }

    public String getMessage()
    {
        return this.message;
    }

    public String toString()
    {
        return this.message;
    }

    /**
     * Appends each name plus a space, then trims the trailing one: {"UsernameToken", "Encrypt"}
     * gives "UsernameToken Encrypt"; null or empty input gives an empty string, never null.
     */
    public static String toString(String[] actions)
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0, actionslen = actions == null ? 0 : actions.length; i < actionslen; i++)
        {
            sb.append(actions[i]).append(ACTS_DELIMITER);
        }
        return sb.toString().trim();
    }

    /**
     * Example: " Encrypt  Signature" yields two tokens, rejoins as "Encrypt Signature" and returns
     * Sign_Encrypted, while "Signature Encrypt" returns Encrypt_Signed; unknown sequences, an
     * empty string and null all return null.
     */
    public static final AppliedSecurity valueOf(String action)
    {
        if (action == null)
            return null;
        StringTokenizer st = new StringTokenizer(action);
        String[] acts = new String[st.countTokens()];
        for(int i = 0; i < acts.length; i++)
        {
            acts[i] = st.nextToken();
        }
        String actK = toString(acts);
        initActionsMap();
        ActionMapEntry entry = (ActionMapEntry) actionsMap.get(actK == null ? "" : actK);
        AppliedSecurity sa = entry == null ? null : entry.action;
        return sa;
    }

    public static ArgumentDescription getArgumentDescription() throws Exception
    {
        ClassParser cp = new ClassParser();
        ArgumentDescription descr = cp.parseArgumentClass(AppliedSecurity.class, false, "appliedSecurity");
        EnumerationArgumentDescription eand = new EnumerationArgumentDescription(descr);
        Map.Entry[] entries = ((EnumerationArgumentDescription) descr).getFixedEntries();
        // The map must be ready before sorting, because the comparator looks up each value's rank
        // by its action string.
        initActionsMap();
        java.util.Arrays.sort(entries, new Comparator(){
            public int compare(Object o1, Object o2)
            {
                Map.Entry e1 = (Map.Entry)o1;
                Map.Entry e2 = (Map.Entry)o2;
                AppliedSecurity a1 = (AppliedSecurity) e1.getValue();
                AppliedSecurity a2 = (AppliedSecurity) e2.getValue();
                AppliedSecurity.ActionMapEntry ame1 = (AppliedSecurity.ActionMapEntry) AppliedSecurity.actionsMap.get(AppliedSecurity.toString(a1.actions));
                AppliedSecurity.ActionMapEntry ame2 = (AppliedSecurity.ActionMapEntry) AppliedSecurity.actionsMap.get(AppliedSecurity.toString(a2.actions));
                return ame1.order - ame2.order;
            }
        });
        for(int i = 0, entrieslen = entries == null ? 0 : entries.length; i < entrieslen; i++)
        {
            Map.Entry entry = entries[i];
            eand.addFixedEntry((String) entry.getKey(), entry.getValue());
        }
        return eand;
    }
}// AppliedSecurity
