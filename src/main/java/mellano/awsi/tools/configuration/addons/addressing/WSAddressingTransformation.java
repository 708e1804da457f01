/*
 * Adapts the Apache Axis addressing handler to the generic flow/object transformation. Both flows
 * use the same handler type but different names, with priority 100 on input and -100 on output.
 * Only the input flow has a real copier. The output flow keeps the base no-op copier, so the saved
 * output handler has no parameters, and loading it only removes it from the flow. The copier maps
 * actor, the remove-headers flag and reference property names between handler parameters and the
 * AddressingConfiguration, storing the names as one comma-joined string.
 */
package mellano.awsi.tools.configuration.addons.addressing;

import mellano.awsi.tools.configuration.HandlerConfiguration;
import mellano.awsi.tools.configuration.ServiceConfiguration;
import mellano.awsi.tools.configuration.addons.AbstractConfigurationTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.apache.axis.message.addressing.handler.AddressingHandler;

public class WSAddressingTransformation extends AbstractConfigurationTransformation {

    /**
     * If resolving the Axis handler class throws any Throwable, the result is false, and both
     * conversions then return without doing anything.
     */
    public boolean isInstalled() {
        boolean res;
        try {
            Class clazz = AddressingHandler.class;
            res = true;
        } catch (Throwable th) {
            res = false;
        }
        return res;
    }

    protected int handlerPriority() {
        return 100;
    }

    /**
     * The type is compared as its QName string form, "{namespace}classname", against handler type
     * strings.
     */
    protected QName getInputHandlerType() {
        QName qn = new QName("http://xml.apache.org/axis/wsdd/providers/java", AddressingHandler.class.getName());
        return qn;
    }

    protected QName getOutputHandlerType() {
        QName qn = new QName("http://xml.apache.org/axis/wsdd/providers/java", AddressingHandler.class.getName());
        return qn;
    }

    protected String getInputHandlerName() {
        return "_wsadressing_awsi_receiver_handler";
    }

    protected String getOutputHandlerName() {
        return "_wsadressing_awsi_sender_handler";
    }


    protected ConfigurationDataCopier inputFlowDataCopier() {
        return new AddressingDataCopier();
    }


    protected Object retrieveConfigurationObject(ServiceConfiguration service) {
        return service == null ? null : service.getAddressingConfiguration();
    }


    /**
     * An object that is already attached is reused, so values read from the handler overwrite its
     * three fields.
     */
    protected Object createAndSetConfigurationObject(ServiceConfiguration service) {
        AddressingConfiguration addrConf = service.getAddressingConfiguration();
        if (addrConf == null) {
            addrConf = new AddressingConfiguration();
            service.setAddressingConfiguration(addrConf);
        }
        return addrConf;
    }

    protected class AddressingDataCopier extends ConfigurationDataCopier {
        protected AddressingDataCopier() {
        }


        /**
         * All three fields are overwritten. A missing actor parameter sets the actor to null. The
         * flag is true only for a case-insensitive "true"; a missing or any other value gives
         * false. A missing names parameter gives an empty array rather than null.
         */
        public void handler2configuration(HandlerConfiguration handler, Object configData) {
            AddressingConfiguration addrConf = (AddressingConfiguration) configData;

            String actor_K = addrConf.field2parameter(AddressingConfiguration.actor_FIELD);
            String actor = getParameterValue(handler, actor_K);
            addrConf.setActor(actor);

            String remove_K = addrConf.field2parameter(AddressingConfiguration.removeHeaders_FIELD);
            String removeStr = getParameterValue(handler, remove_K);
            addrConf.setRemoveHeaders(Boolean.valueOf(removeStr));

            String refrops_K = addrConf.field2parameter(AddressingConfiguration.referencePropertyNames_FIELD);
            String refrops = getParameterValue(handler, refrops_K);
            if (refrops == null) refrops = "";
            // StringTokenizer skips empty tokens, so "a,,b" yields ["a", "b"].
            StringTokenizer st = new StringTokenizer(refrops, ",");

            ArrayList al = new ArrayList();
            while (st.hasMoreTokens()) {
                al.add(st.nextToken());
            }
            String[] refs = new String[al.size()];
            al.toArray(refs);
            addrConf.setReferencePropertyNames(refs);

        }


        /**
         * The actor is written only when it is non-empty, and the flag is always written as "true"
         * or "false". Names are joined with commas after null and empty entries are dropped, so
         * ["a", "", "b"] becomes "a,b". A name that itself contains a comma would be read back as
         * two names.
         */
        public void configuration2handler(Object configData, HandlerConfiguration handler) {
            super.configuration2handler(configData, handler);
            AddressingConfiguration addrConf = (AddressingConfiguration) configData;

            Map m = new HashMap();
            String actor = addrConf.getActor();
            if (actor != null && !"".equals(actor)) {
                String actor_K = addrConf.field2parameter(AddressingConfiguration.actor_FIELD);
                m.put(actor_K, actor);

            }
            String isremove = Boolean.valueOf(addrConf.isRemoveHeaders()).toString();
            String isremove_K = addrConf.field2parameter(AddressingConfiguration.removeHeaders_FIELD);
            m.put(isremove_K, isremove);

            String[] refs = addrConf.getReferencePropertyNames();
            StringBuffer sb = new StringBuffer();
            int refslen = refs == null ? 0 : refs.length;
            for (int i = 0; i < refslen; i++) {
                String ref = refs[i];
                if (ref != null && !"".equals(ref)) {
                    sb.append(ref).append(",");
                }
            }
            // removing last comma
            if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
            // The names parameter is left out entirely when no non-empty names remain; loading it
            // back then gives an empty array.
            if (sb.length() > 0) {
                String refs_K = addrConf.field2parameter(AddressingConfiguration.referencePropertyNames_FIELD);
                String refsStr = sb.toString();
                m.put(refs_K, refsStr);
            }
            // The parameters are appended to any the handler already has; convertFlowToSaveable
            // passes a freshly built handler here.
            addParamsToHandler(handler, m);
        }
    }
}
