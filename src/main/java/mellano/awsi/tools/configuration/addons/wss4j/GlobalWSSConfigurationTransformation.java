/*
 * Extends the WSS configuration transformation for global services by moving processor settings
 * between flat service parameters and the global security configuration. On load, parameters named
 * awsi.processor. followed by a QName string become ProcessorConfiguration objects with that
 * element type and with the parameter value as class name. On save, each processor is turned back
 * into such a parameter and appended to the service's parameters. Both directions run the base
 * conversion first and stop for services that are not GlobalServiceConfiguration or have no global
 * security configuration.
 */
package mellano.awsi.tools.configuration.addons.wss4j;

import mellano.awsi.tools.configuration.GlobalServiceConfiguration;
import mellano.awsi.tools.configuration.ParameterConfiguration;
import mellano.awsi.tools.configuration.ServiceConfiguration;

import java.util.ArrayList;

import javax.xml.namespace.QName;

/**
 * Global service WSS-enabled configuration transformation
 */
public class GlobalWSSConfigurationTransformation extends WSSConfigurationTransformation
{
    /**
     * Moves every parameter whose name starts with "awsi.processor." followed by a type into the global
     * security configuration as a processor. Only the other parameters stay on the service.
     */
    protected void convertServiceToInternal(ServiceConfiguration service) throws Exception
    {
        // The base conversion runs while the processor parameters are still in the service's list.
        super.convertServiceToInternal(service);
        if (!(service instanceof GlobalServiceConfiguration))
        {
            return;
        }
        GlobalServiceConfiguration globalServiceConfiguration = (GlobalServiceConfiguration) service;
        GlobalSecurityConfiguration secConfig = globalServiceConfiguration != null ? (GlobalSecurityConfiguration) globalServiceConfiguration.getGlobalSecurityConfiguration() : null;
        if (secConfig == null)
        {
            return;
        }
        // copy configuration parameters set
        ParameterConfiguration[] params = service.getParameters();
        if (params != null)
        {
            // The loop reads a copy, and the service's array is replaced only at the end.
            params = (ParameterConfiguration[]) params.clone();
        }

        ArrayList processorsList = new ArrayList();
        ArrayList untouchedParams = new ArrayList();

        // separate processor parameters from the remaining ones
        int len = params == null ? 0 : params.length;
        for (int i = 0; i < len; i++)
        {
            ParameterConfiguration param = params[i];
            String paramName = param.getName();
            // A name equal to the bare prefix has no type after it, so propertyName2ProcessorType
            // returns null and the parameter stays on the service.
            if (isProcessorTypePropertyName(paramName) && propertyName2ProcessorType(paramName) != null)
            {
                String type = propertyName2ProcessorType(paramName);
                // QName.valueOf reads {namespace}local or a plain local name:
                // "awsi.processor.{urn:a}Sign" gives namespace urn:a and local part Sign.
                QName typeQName = QName.valueOf(type);
                String processorClassName = param.getValue();

                ProcessorConfiguration processor = new ProcessorConfiguration();
                processor.setElementType(typeQName);
                processor.setProcessorClass(processorClassName);

                processorsList.add(processor);
            }
            else // keep the remaining parameters
            {
                untouchedParams.add(param);
            }
        }// end (for each) ... filtering operation

        // aggregate processor configuration
        ProcessorConfiguration[] processors = new ProcessorConfiguration[processorsList.size()];
        processorsList.toArray(processors);
        // Any processors already held are replaced, with an empty array when no processor
        // parameters were found.
        secConfig.setProcessors(processors); // end of aggregate configuration

        // set the remaining parameters back
        params = (ParameterConfiguration[]) untouchedParams.toArray(new ParameterConfiguration[0]);
        // The remaining parameters keep their original relative order.
        service.setParameters(params);
        // end of filtering
    }// end (method) convertServiceToInternal

    protected void convertServiceToSaveable(ServiceConfiguration service) throws Exception
    {
        super.convertServiceToSaveable(service);

        if (!(service instanceof GlobalServiceConfiguration))
        {
            return;
        }
        GlobalServiceConfiguration globalServiceConfiguration = (GlobalServiceConfiguration) service;
        GlobalSecurityConfiguration globalSecConfig = (GlobalSecurityConfiguration) (globalServiceConfiguration != null ? (SecurityConfiguration) globalServiceConfiguration.getGlobalSecurityConfiguration() : null);
        if (globalSecConfig == null)
        {
            return;
        }
        ProcessorConfiguration[] processors = globalSecConfig.getProcessors();
        int processorsLen = processors == null ? 0 : processors.length;
        if (processorsLen == 0)
        {
            return;
        }
        ArrayList processorParamsList = new ArrayList();
        for (int i = 0; i < processorsLen; i++)
        {
            ProcessorConfiguration processor = processors[i];
            // QName.toString writes {namespace}local, or only the local part when there is no
            // namespace, which is the form propertyName2ProcessorType and QName.valueOf read back.
            String name = processorType2PropertyName(processor.getElementType().toString());
            ParameterConfiguration conf = new ParameterConfiguration();
            conf.setName(name);
            conf.setValue(processor.getProcessorClass());
            processorParamsList.add(conf);
        }
        if (processorsLen > 0)
        {
            ParameterConfiguration[] params = service.getParameters();
            int params_len = params == null ? 0 : params.length;
            ParameterConfiguration[] newParams = new ParameterConfiguration[params_len + processorsLen];
            if (params_len > 0)
            {
                System.arraycopy(params, 0, newParams, 0, params_len);
            }
            // Processor parameters are appended after the existing ones, so they come last in the
            // saved list.
            System.arraycopy(processorParamsList.toArray(new ParameterConfiguration[0]), 0, newParams, params_len, processorsLen);
            service.setParameters(newParams);
        }
    }// end (method) convertServiceToSaveable

    protected Object createAndSetConfigurationObject(ServiceConfiguration service)
    {
        // Reuses any security configuration already on the service and creates a
        // GlobalSecurityConfiguration only when there is none.
        SecurityConfiguration secConf = service.getSecurityConfiguration();
        if (secConf == null)
        {
            secConf = new GlobalSecurityConfiguration();
            service.setSecurityConfiguration(secConf);
        }
        return secConf;
    }

    private static final String PROCESSOR_PREFIX = "awsi.processor.";

    protected boolean isProcessorTypePropertyName(String key)
    {
        return (key != null && key.startsWith(PROCESSOR_PREFIX));
    }// end (method) isProcessorTypePropertyName

    /**
     * Returns the text after the prefix, or null when the key is null or no longer than the
     * prefix; whether the key starts with the prefix is not checked here.
     */
    protected String propertyName2ProcessorType(String key)
    {
        String qnameString = null;
        if (key != null && key.length() > PROCESSOR_PREFIX.length())
        {
            qnameString = key.substring(PROCESSOR_PREFIX.length());
        }
        return qnameString;
    }// end (method) propertyName2ProcessorType

    protected String processorType2PropertyName(String qName)
    {
        String propName = PROCESSOR_PREFIX + qName;
        return propName;
    }// end (method) processorType2PropertyName
} // end of (class) GlobalWSSConfigurationTransformation
