/*
 * Base contract for started components: destroy releases them at shutdown.
 */
package mellano.awsi.lifecycle;

public interface ManageableComponent {
    public void destroy();
}
