/*
 * Adds an array of local user accounts to the shared handler settings. clone and equals cover both
 * the inherited settings and the users. A copy can therefore be changed without touching the
 * original's user objects, and it compares equal to the original entry by entry.
 */
package mellano.awsi.tools.configuration.addons.wss4j;

import java.util.Arrays;

public class ReceiverConfiguration extends SecurityHandlerConfiguration
    implements ReceiverConfigurationMBean, Cloneable {

    protected LocalUserConfiguration[] localUsers = null;
    
    public LocalUserConfiguration[] getLocalUsers() {
        return localUsers;
    }
    
    public void setLocalUsers(final LocalUserConfiguration[] localUsers) {
        this.localUsers = localUsers;
    }
    
    /**
     * The array is cloned first so the copy has its own slots, then each slot is filled with a
     * clone of that user; null slots stay null.
     */
    public Object clone() throws CloneNotSupportedException {
        ReceiverConfiguration that = (ReceiverConfiguration) super.clone();
        that.localUsers = localUsers == null ? null : (LocalUserConfiguration[])localUsers.clone();
        int localUsersLength = localUsers == null ? 0 : localUsers.length;
        LocalUserConfiguration localUser = null;
        for (int i = 0; i < localUsersLength; i ++) {
            localUser = localUsers[i];
            that.localUsers[i] = localUser == null ? null : (LocalUserConfiguration)localUser.clone();
        }
        return that;
    }

    /**
     * The shared handler settings and the local users, compared element by element.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final ReceiverConfiguration that = (ReceiverConfiguration) o;
        return Arrays.equals(localUsers, that.localUsers);
    }

    /**
     * Combines the inherited hash with Arrays.hashCode of the users, matching the fields that
     * equals checks.
     */
    public int hashCode() {
        return 31 * super.hashCode() + (localUsers != null ? Arrays.hashCode(localUsers) : 0);
    }
    
}
