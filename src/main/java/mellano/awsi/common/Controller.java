/*
 * Base class for pluggable controllers that run operations and deliver asynchronous callbacks,
 * with static lookups that decide which controller to use. getController() lazily creates one
 * global instance from the mellano.awsi.controller property. It falls back to DefaultController
 * when the property is unset or empty, or when the class fails to load.
 * getController(applicationId) reads a per-id property and caches the instance per id. It also
 * caches a miss, so a failed lookup isn't repeated, and then falls back to the global controller.
 * Subclasses override execute, callback and the empty request hooks.
 */
package mellano.awsi.common;

import mellano.awsi.async.CallbackOperation;

import java.io.IOException;
import java.util.HashMap;

import org.apache.axis.utils.ClassUtils;

/**
 * Controller executes operations and delivers callbacks.
 * 
 * Controller is a per application-id configurable class. When no controller is configured, a per VM
 * DefaultController is used.
 * 
 */
public abstract class Controller {
    public static final String PROP_CONTROLLER = "mellano.awsi.controller";

    /**
     * Sentinel stored in controllerTable for ids without their own controller; it tells "looked
     * up, none found" apart from null, meaning "never looked up".
     */
    private static final Object NULL_Object = new Object();

    private static Controller controller = null;
    private static HashMap controllerTable = new HashMap();

    public Controller() {
    }

    public static Controller getController() {
        // Locking on the class means the global controller is created once, even under concurrent
        // first calls.
        synchronized (Controller.class) {
            if (controller == null) {
                try {
                    String controllerClass = AWSIProperties.getProperty(PROP_CONTROLLER);
                    if (controllerClass != null && !"".equals(controllerClass)) {
                        controller = getInstance(controllerClass);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Also reached when loading the configured class threw; since controller is never
            // reset, DefaultController then stays in use for the life of the VM.
            if (controller == null) {
                controller = new DefaultController();
            }
        }

        return controller;
    }

    public static Controller getController(String applicationId) {
        // A null id goes straight to the global controller. Otherwise the property is suffixed
        // with the id, e.g. "x" reads "mellano.awsi.controller.x".
        if (applicationId != null)
            synchronized (controllerTable) {
                Object o = controllerTable.get(applicationId);
                if (o != NULL_Object) {
                    Controller controller = null;
                    if (o == null) {
                        try {
                            String controllerClass = AWSIProperties.getProperty(PROP_CONTROLLER + '.'
                                    + applicationId);
                            if (controllerClass != null) {
                                controller = getInstance(controllerClass);
                                controllerTable.put(applicationId, controller);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        controller = (Controller) o;
                    }
                    if (controller != null) {
                        return controller;
                    }
                    // Reached when the property is missing or loading failed; later calls for this
                    // id skip the lookup and go straight to the global controller.
                    controllerTable.put(applicationId, NULL_Object);
                }
            }

        // default
        return getController();
    }

    private static Controller getInstance(String controllerClass) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException, IOException {
        // The class is resolved through AXIS ClassUtils and must have an accessible no-arg
        // constructor for newInstance.
        Class cls = ClassUtils.forName(controllerClass);
        return (Controller) cls.newInstance();
    }

    public void execute(Operation operation) throws Exception {
        operation.execute();
    }

    public void callback(CallbackOperation operation, Object[] chunks) throws Exception {
        // With no chunks, the operation's own result is delivered as one callback; otherwise each
        // chunk goes in order, e.g. three chunks give three calls, always with null and 0 as the
        // first arguments.
        if (chunks == null) {
            operation.callback(null, 0, operation.getResult());
        } else {
            for (int i = 0; i < chunks.length; i++) {
                operation.callback(null, 0, chunks[i]);
            }
        }
    }

    /**
     * Hooks around a request; they do nothing here, and subclasses may override them.
     */
    public void startRequest(Operation operation) throws Exception {
    }

    public void endRequest(Operation operation) throws Exception {
    }

}
