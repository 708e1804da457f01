/*
 * Component started with the servlet's ServletConfig and later stopped through destroy.
 */
package mellano.awsi.lifecycle;

import javax.servlet.ServletConfig;

public interface ConfigAwareComponentLifecycle extends ManageableComponent {
    public void init(ServletConfig sc);
}
