package mellano.awsi.util;

import java.util.StringTokenizer;

public class ProtocolHelper {
    /**
	 * Inverse get pkg handler to obtain the procotol it was set up for
     * @param handlerClass is a package handler clas (name)
     * @return protocol handled by such handler.
     * this code below relies to some assumptions that does not look like "handler pollution free"
     * but ... it works.
     */
    public static String getProtocolHandlerProtocol(Class handlerClass) {
        String className = handlerClass.getName();
        char[] chars = className.toCharArray();

        int end = 0;
        int start = 0;

        int i = chars.length - 1;
        int count = 0;
        // Walks back to the second-to-last dot, keeping the last two dot positions in start and
        // end.
        while (i > -1 && count < 2) {
            if (chars[i] == '.') {
                count++;
                end = start;
                start = i;
            }
            i--;
        }
        // The segment between those dots is the protocol, e.g. "a.b.http.Handler" gives "http".
        String protocol = className.substring(start + 1, end);

        return protocol;
    }
    /**
     * Encourage Java to register package handler: adds the package that contains
     * the protocol package of the handler to java.protocol.handler.pkgs if not already there
     * @param handlerClass is a package handler clas (name)
     */
    public static void registerProtocolHandler(Class handlerClass) {
        String className = handlerClass.getName();
        String protocol = ProtocolHelper.getProtocolHandlerProtocol(handlerClass);

        int index = className.lastIndexOf(protocol);
        index = index - 1;
        // Drops the protocol segment and its dot, e.g. "a.b.http.Handler" gives "a.b", which is
        // the form java.protocol.handler.pkgs expects.
        String pkg = className.substring(0, index);

        // here add to System property if not already there
        String pkgs = System.getProperty("java.protocol.handler.pkgs");

        // The "" + prefix keeps the tokenizer from failing on a null property; the null case
        // itself is settled on the assignment below.
        StringTokenizer st = new StringTokenizer("" + pkgs, "|");
        boolean found = false;
        while (st.hasMoreTokens() && !found) {
            if (st.nextToken().equals(pkg)) {
                found = true;
            }
        }
        // The package is appended with '|' only when it is absent, so repeated registration does
        // not duplicate it.
        pkgs = (pkgs == null) ? pkg : (found) ? pkgs : pkgs + "|" + pkg;
        System.setProperty("java.protocol.handler.pkgs", pkgs);
    }
}
