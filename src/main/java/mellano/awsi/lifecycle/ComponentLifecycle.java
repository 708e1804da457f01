/*
 * Component started with no arguments and later stopped through destroy.
 */
package mellano.awsi.lifecycle;

public interface ComponentLifecycle extends ManageableComponent {
    public void init();
}
