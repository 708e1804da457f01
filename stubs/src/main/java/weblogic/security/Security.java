/*
 * Stand-in for the WebLogic class of this name, so that common/WlsEjbController compiles and runs
 * outside WebLogic. It is not the vendor's code: runAs runs the action as the subject through
 * the standard Subject.doAs.
 */
package weblogic.security;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public class Security {
    private Security() {
    }

    public static Object runAs(Subject subject, PrivilegedExceptionAction action) throws PrivilegedActionException {
        return Subject.doAs(subject, action);
    }
}
