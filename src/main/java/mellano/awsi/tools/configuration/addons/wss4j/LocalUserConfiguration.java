/*
 * Converts between user.-prefixed map entries and an array of name/password pairs.
 * loadLocalUserConfiguration reads every String key that starts with user., and asMap writes the
 * users back under the same prefix, so the two are inverse steps. Equality and hashing use name
 * and password, which lets arrays of users be compared element by element.
 */
package mellano.awsi.tools.configuration.addons.wss4j;

public class LocalUserConfiguration implements Cloneable {

    public final static String name_FIELD = "name";

    /**
     * Marks a user entry; the text after the prefix is the user name, so the key user.alice names
     * alice.
     */
    protected final static String USER_PREFIX = "user.";

    protected String name = null;

    protected String password = null;
    
    protected LocalUserConfiguration[] localUsers = null;

    /**
     * Returns null for a null map and a zero-length array when no key matches. Keys that are not
     * Strings are skipped, and the order follows the map's own iteration order. Each password is
     * the value stored under the same key.
     */
    public static LocalUserConfiguration[] loadLocalUserConfiguration(final java.util.Map props) {
        if (props == null) {
            return null;
        }
        java.util.ArrayList usersList = new java.util.ArrayList();
        java.util.Map.Entry entry = null;
        Object key = null;
        String keyStr = null;
        java.util.Iterator iterator = props.entrySet().iterator();
        for (; iterator.hasNext();) {
            entry = (java.util.Map.Entry) iterator.next();
            key = entry.getKey();
            if (!(key instanceof String)) {
                continue;
            }
            keyStr = (String) key;
            if (keyStr.startsWith(USER_PREFIX)) {
                String name = keyStr.substring(USER_PREFIX.length());
                LocalUserConfiguration user = new LocalUserConfiguration();
                user.setName(name);

                String pwd = (String) props.get(keyStr);
                user.setPassword(pwd);

                usersList.add(user);
            }
        }
        LocalUserConfiguration[] empty = new LocalUserConfiguration[0];
        LocalUserConfiguration[] users = usersList.isEmpty() ? empty
                : (LocalUserConfiguration[]) usersList.toArray(empty);
        return users;
    }
    
    /**
     * Skips a null array, null elements and users without a name; a null password is stored as a
     * null value, which HashMap accepts. When two users share a name, the later one replaces the
     * earlier.
     */
    public static java.util.Map<String, String> asMap(final LocalUserConfiguration[] users) {
        java.util.Map<String, String> m = new java.util.HashMap<String, String>();
        int usersLength = users == null ? 0 : users.length;
        for (int i = 0; i < usersLength; i++) {
            LocalUserConfiguration user = users[i];
            if (user != null) {
                String uname = user.getName();
                if (uname != null) {
                    String key = USER_PREFIX + uname;
                    String pwd = user.getPassword();
                    m.put(key, pwd);
                }
            }
        }
        return m;
    }
    
    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    /**
     * Both fields are immutable Strings, so the shallow copy needs nothing more.
     */
    public Object clone() throws CloneNotSupportedException {
        LocalUserConfiguration that = (LocalUserConfiguration) super.clone();
        return that;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final LocalUserConfiguration that = (LocalUserConfiguration) o;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (password != null ? !password.equals(that.password) : that.password != null) return false;
        return true;
    }

    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }
    
}
