/*
 * Contract a controller executes: a runnable, serialisable unit with a header, a target and a
 * result.
 */
package mellano.awsi.common;

import java.io.Serializable;

public interface Operation extends Serializable {
    void execute() throws Exception;
    Object getCommonHeader();
    Object get_target();
    Class get_resultType();
    Object get_result();
    void set_result(Object result);
}
