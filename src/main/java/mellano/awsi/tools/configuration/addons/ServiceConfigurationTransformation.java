/*
 * Contract for moving an add-on's settings between a service's flow handlers and internal
 * configuration objects.
 */
package mellano.awsi.tools.configuration.addons;

import mellano.awsi.tools.configuration.ServiceConfiguration;

public interface ServiceConfigurationTransformation {


    public void convertToInternal(ServiceConfiguration service)
            throws Exception;


    public void convertToSaveable(ServiceConfiguration service)
            throws Exception;


}
