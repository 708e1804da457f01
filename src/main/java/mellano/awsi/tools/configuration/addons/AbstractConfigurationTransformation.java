/*
 * Moves an add-on's settings between a handler entry in a service's input and output flows and a
 * configuration object attached to the service. convertToInternal finds the first handler of the
 * subclass's type in each flow and removes it from the flow's array. It then copies that handler's
 * parameters into the object returned by createAndSetConfigurationObject. convertToSaveable does
 * the reverse: it appends a newly built handler to each flow, fills it from the configuration
 * object, and assigns its priority. Subclasses supply the handler types, names, priority and
 * object accessors, and may supply copiers. The default copiers copy nothing.
 */
package mellano.awsi.tools.configuration.addons;

import mellano.awsi.tools.configuration.FlowConfiguration;
import mellano.awsi.tools.configuration.HandlerConfiguration;
import mellano.awsi.tools.configuration.ParameterConfiguration;
import mellano.awsi.tools.configuration.ServiceConfiguration;

import java.util.Map;

import javax.xml.namespace.QName;

public abstract class AbstractConfigurationTransformation implements ServiceConfigurationTransformation {


    protected String MISSING_ARGUMENT_MESSAGE() {
        return "MUST BE SET";
    }


    protected abstract QName getInputHandlerType();


    protected abstract String getInputHandlerName();


    protected abstract QName getOutputHandlerType();


    protected abstract String getOutputHandlerName();


    /**
     * Returns the object already attached to the service, or null; a null result makes both
     * convertToSaveable and convertFlowToSaveable do nothing.
     */
    protected abstract Object retrieveConfigurationObject(ServiceConfiguration service);


    /**
     * Must return a non-null object attached to the service, since convertFlowToInternal hands it
     * straight to the copier.
     */
    protected abstract Object createAndSetConfigurationObject(ServiceConfiguration service);



    /**
     * The input handler is saved with this value and the output handler with its negation, so 100
     * becomes "100" and "-100".
     */
    protected abstract int handlerPriority();



    /**
     * Input is handled before output, and the service-level hook runs last; each flow that holds a
     * matching handler calls createAndSetConfigurationObject.
     */
    public void convertToInternal(ServiceConfiguration service)
            throws Exception {
        if (!isInstalled()) return;
        convertInputFlowToInternal(service);
        convertOutputFlowToInternal(service);
        convertServiceToInternal(service);
    }


    /**
     * The configuration object is checked first, so missing flows are not created when there is
     * nothing to save. This check also means convertFlowToSaveable cannot return null in the flow
     * methods below.
     */
    public void convertToSaveable(ServiceConfiguration service)
            throws Exception {
        if (!isInstalled()) return;
        if (service == null) return;
        Object configObject = retrieveConfigurationObject(service);
        if (configObject == null) return;

        convertServiceToSaveable(service);
        convertInputFlowToSaveable(service);
        convertOutputFlowToSaveable(service);
    }


    public boolean isInstalled() {
        return true;
    }

    /**
     * An empty anonymous subclass, so both copy directions keep the base no-op bodies unless a
     * subclass overrides this.
     */
    protected ConfigurationDataCopier inputFlowDataCopier() {
        return new ConfigurationDataCopier() {

        };
    }

    protected ConfigurationDataCopier outputFlowDataCopier() {
        return new ConfigurationDataCopier() {

        };
    }



    /**
     * Hook for service-level work after both flows are converted; empty by default.
     */
    protected void convertServiceToInternal(ServiceConfiguration service)
            throws Exception {
    }


    /**
     * Hook that runs before the flows are written; empty by default.
     */
    protected void convertServiceToSaveable(ServiceConfiguration service)
            throws Exception {
    }


    protected void convertInputFlowToInternal(ServiceConfiguration service)
            throws Exception {
        FlowConfiguration flow = service.getInputFlow();
        convertFlowToInternal(service, flow, getInputHandlerType(), inputFlowDataCopier());
    }


    /**
     * A missing input flow is created and attached so that the handler has somewhere to go.
     */
    protected void convertInputFlowToSaveable(ServiceConfiguration service)
            throws Exception {
        FlowConfiguration flow = service.getInputFlow();
        if (flow == null) {
            flow = new FlowConfiguration();
            service.setInputFlow(flow);

        }
        HandlerConfiguration handler = convertFlowToSaveable(service, flow,
                getInputHandlerType(),
                getInputHandlerName(),
                inputFlowDataCopier());
        // The priority is set only after the handler has been appended, which is why the array is
        // passed through setHandlers again.
        handler.setHandlerPriority(Integer.toString(handlerPriority()));
        // sorted again, now that the handler has its priority
        flow.setHandlers(flow.getHandlers());
    }


    protected void convertOutputFlowToInternal(ServiceConfiguration service)
            throws Exception {
        FlowConfiguration flow = service.getOutputFlow();
        convertFlowToInternal(service, flow, getOutputHandlerType(), outputFlowDataCopier());
    }


    protected void convertOutputFlowToSaveable(ServiceConfiguration service)
            throws Exception {
        FlowConfiguration flow = service.getOutputFlow();
        if (flow == null) {
            flow = new FlowConfiguration();
            service.setOutputFlow(flow);
        }

        HandlerConfiguration handler = convertFlowToSaveable(service, flow,
                getOutputHandlerType(),
                getOutputHandlerName(),
                outputFlowDataCopier());
        // The output handler takes the negated priority of the input handler.
        handler.setHandlerPriority(Integer.toString(-handlerPriority()));
        // sorted again, now that the handler has its priority
        flow.setHandlers(flow.getHandlers());
    }


    /**
     * A handler matches when its type string equals handlerType.toString(), which has the form
     * "{namespace}localPart". Only the first match is removed, and any later duplicates stay in
     * the flow.
     */
    protected void convertFlowToInternal(ServiceConfiguration service, FlowConfiguration flow, QName handlerType, ConfigurationDataCopier copier)
            throws Exception {
        if (flow == null) return;
        String handlerTypeName = handlerType.toString();
        HandlerConfiguration[] handlers = flow.getHandlers();
        // retrieving and removing handler
        HandlerConfiguration handler = null;
        int foundinx = -1;
        int handlerslen = (handlers == null) ? 0 : handlers.length;

        // The loop stops at the first match because handler is no longer null.
        for (int i = 0; i < handlerslen && handler == null; i++) {
            if (handlerTypeName.equals(handlers[i].getType())) {
                handler = handlers[i];
                foundinx = i;
            }
        }
        if (handler == null) return;
        HandlerConfiguration[] newhandlers = null;
        // Removing index 1 from [A, X, B]: the first copy moves 1 element (A), and the second
        // moves 3-1-1=1 element (B) from index 2 to index 1, giving [A, B]. If the match was the
        // only handler, newhandlers stays null, so the flow is left with a null array rather than
        // an empty one.
        if (handlerslen > 1) {
            newhandlers = new HandlerConfiguration[handlerslen - 1];
            //copy from handlers to newhandlers
            System.arraycopy(handlers, 0, newhandlers, 0, foundinx);
            System.arraycopy(handlers, foundinx + 1, newhandlers, foundinx, handlerslen - 1 - foundinx);
        }
        flow.setHandlers(newhandlers);
        // The configuration object is created only when a matching handler was found.
        Object configurationObject = createAndSetConfigurationObject(service);
        // copying data:
        copier.handler2configuration(handler, configurationObject);
    }


    /**
     * Returns null without touching the flow when the service has no configuration object.
     * Otherwise the copier fills the new handler's parameters before it is appended as the last
     * entry.
     */
    protected HandlerConfiguration convertFlowToSaveable(ServiceConfiguration service, FlowConfiguration flow, QName handlerType, String handlerName, ConfigurationDataCopier copier)
            throws Exception {
        Object configurationObject = retrieveConfigurationObject(service);
        if (configurationObject == null) return null;
        HandlerConfiguration handlerConfig = new HandlerConfiguration();
        handlerConfig.setName(handlerName);
        handlerConfig.setType(handlerType.toString());

        copier.configuration2handler(configurationObject, handlerConfig);


        HandlerConfiguration[] handlers = flow.getHandlers();
        // A null handler array is treated as empty, so the new handler becomes the flow's only
        // entry.
        if (handlers == null) {
            handlers = new HandlerConfiguration[0];
        }
        HandlerConfiguration[] newhandlers = new HandlerConfiguration[handlers.length + 1];
        System.arraycopy(handlers, 0, newhandlers, 0, handlers.length);

        newhandlers[newhandlers.length - 1] = handlerConfig;
        flow.setHandlers(newhandlers);
        return handlerConfig;
    }


    protected abstract class ConfigurationDataCopier {


        public void handler2configuration(HandlerConfiguration handler, Object configData) {
            //just to override
        }


        public void configuration2handler(Object configData, HandlerConfiguration handler) {
            //just to override
        }

        /**
         * Returns the value of the first parameter whose name matches, or null when there is no
         * match or the handler has no parameters.
         */
        protected String getParameterValue(HandlerConfiguration handler, String parameterName) {
            String value = null;
            ParameterConfiguration[] params = handler.getParameters();
            int paramslen = (params == null) ? 0 : params.length;
            for (int i = 0; i < paramslen && value == null; i++) {
                ParameterConfiguration param = params[i];
                if (param.getName().equals(parameterName)) {
                    value = param.getValue();
                }
            }
            return value;
        }

        /**
         * The parameters built from the map are appended after the existing ones without any check
         * for duplicates. getParameterValue would then return the earlier value for a repeated
         * name.
         */
        protected void addParamsToHandler(HandlerConfiguration handler, Map settings) {
            ParameterConfiguration[] current = handler.getParameters();
            ParameterConfiguration[] delta = ParameterConfiguration.retrieveParams(settings);
            int currentlen = (current == null) ? 0 : current.length;
            ParameterConfiguration[] newconf = new ParameterConfiguration[currentlen + delta.length];
            if (current != null) {
                System.arraycopy(current, 0, newconf, 0, currentlen);
            }
            if (delta != null) {
                System.arraycopy(delta, 0, newconf, currentlen, delta.length);
            }
            handler.setParameters(newconf);
        }


    }

}
