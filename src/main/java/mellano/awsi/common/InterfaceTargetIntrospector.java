/*
 * Factory that also yields parameter names for a method of an interface.
 */
package mellano.awsi.common;

import java.lang.reflect.Method;

public interface InterfaceTargetIntrospector extends ImplFactory {

    public String[] getParameterNames(
        Class intrfc,
        Method intrfcTargetMethod)
        throws Exception;

}
