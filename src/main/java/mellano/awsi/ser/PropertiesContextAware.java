package mellano.awsi.ser;

import java.util.Map;

import org.apache.axis.utils.BeanPropertyDescriptor;

/**
 * Interface to manage intraproperty dependencies
 */
public interface PropertiesContextAware {
    /**
     * @param descriptors
     */
    void setPropertyDescriptors(Map<String, BeanPropertyDescriptor> descriptors);

    /**
     * @return
     */
    String[] getReferencedProps();
}
