/*
 * Stand-in for the WebSphere class of this name, so that common/WasEJBController compiles and
 * runs outside WebSphere. It is not the vendor's code: the run-as subject is only kept for the
 * current thread.
 */
package com.ibm.websphere.security.auth;

import javax.security.auth.Subject;

public class WSSubject {
    private static ThreadLocal runAsSubject = new ThreadLocal();

    private WSSubject() {
    }

    public static void setRunAsSubject(Subject subject) {
        runAsSubject.set(subject);
    }

    public static Subject getRunAsSubject() {
        return (Subject) runAsSubject.get();
    }
}
