/*
 * Models a WS-Addressing endpoint reference as plain Java values (address, port type, service
 * name, reference properties and reference parameters), layered on the named values kept by
 * ReferenceType. It converts to and from the Axis addressing classes. Instances come from a URI or
 * Address, from another instance by copying, or from an Axis EndpointReference.
 * getInternalRepresentation goes the other way by filling in the Axis object that the superclass
 * returns. Each subclass shown supplies createInternalInstance for its matching Axis type. equals
 * compares the runtime class, so instances of two different subclasses are never equal.
 */
package mellano.awsi.common.enhancement.addressing;

import java.net.URI;

import javax.xml.namespace.QName;

import org.apache.axis.message.addressing.AttributedQName;
import org.apache.axis.message.addressing.AttributedURI;
import org.apache.axis.message.addressing.EndpointReference;

public abstract class EndpointReferenceType extends ReferenceType {
    private QName               portType;

    private ServiceNameType     serviceName;

    private Address             address;
  
    /**
     * Starts empty rather than null so the copy constructor can add the source's properties
     * straight into it. The copy constructor and setProperties can still make it null, and every
     * method that reads it checks for null first.
     */
    private ReferencePropertiesType   referenceProperties = new ReferencePropertiesType();

    private ReferenceParametersType referenceParameters = new ReferenceParametersType();

    public EndpointReferenceType() {}

    public EndpointReferenceType(URI address) {
        this.address = new Address(address);
    }

    public EndpointReferenceType(Address address) {
        this.address = address;
    }
    
    /**
     * Builds new objects for the address, port type and service name, so the copy shares none of
     * those with ref. A null ref leaves the defaults: null address, port type and service name,
     * and empty properties and parameters.
     */
    public EndpointReferenceType(EndpointReferenceType ref) {
    	if (ref == null) return;
    	this.address = ref.address == null ? null : new Address(ref.address.getURI());
    	// Round-trips through the {namespace}local text form of QName, so any prefix on the source
    	// QName is lost in the copy.
    	this.portType = ref.portType == null ? null : QName.valueOf(ref.portType.toString());
    	this.serviceName = ref.serviceName == null ? null : 
    		new ServiceNameType(ref.serviceName.getQname(),
    				ref.serviceName.getPort());
    	
    	// Copies the named values that ReferenceType holds itself, in index order, before the
    	// properties and parameters.
    	int valsLen = ref.namedValuesCount();
    	for (int i = 0; i < valsLen; i++) {
    		ReferenceType.NamedValue nv = ref.getNamedValue(i);
    		this.add(nv.getQname(), nv.getValue());
    	}
    	
    	// A null source is mirrored as null. The length then comes out as 0, so the loop below
    	// never touches the field that was just nulled.
    	if (ref.referenceProperties == null) this.referenceProperties = null;
    	int propertiesLen = ref.referenceProperties == null ? 0 : ref.referenceProperties.namedValuesCount();
    	for (int i = 0; i < propertiesLen; i++) {
    		ReferenceType.NamedValue nv = ref.referenceProperties.getNamedValue(i);
    		this.referenceProperties.add(nv.getQname(), nv.getValue());
    	}
    	
    	// Same null handling as for the properties above.
    	if (ref.referenceParameters == null) this.referenceParameters = null;
    	int parametersLen = ref.referenceParameters == null ? 0 : ref.referenceParameters.namedValuesCount();
    	for (int i = 0; i < parametersLen; i++) {
    		ReferenceType.NamedValue nv = ref.referenceParameters.getNamedValue(i);
    		this.referenceParameters.add(nv.getQname(), nv.getValue());
    	}
    }
    
    /**
     * Unlike the copy constructor, this always replaces the parameters and properties with new
     * wrappers around whatever the Axis getParameters and getProperties calls return.
     */
    protected EndpointReferenceType(EndpointReference that) throws Exception {
        super(that);
        // The Axis address is cast to the Axis Address class before wrapping, so an address of any
        // other runtime class throws ClassCastException.
        this.address = that.getAddress() == null ? null : 
            new Address((org.apache.axis.message.addressing.Address)that.getAddress());
        
        this.portType = that.getPortType();
        
        this.serviceName = that.getServiceName() == null ? null : 
            new ServiceNameType(that.getServiceName(), that.getServiceName().getPort());
        
        this.referenceParameters = 
            new ReferenceParametersType(that.getParameters());
        
        this.referenceProperties =
            new ReferencePropertiesType(that.getProperties());
    }
    
    public Address getAddress() {
        return address;
    }
    
    public void setAddress(Address address) {
        this.address = address;
    }
    
    public QName getPortType() {
        return portType;
    }
    public void setPortType(QName portType) {
        this.portType = portType;
    }
    
    public ReferencePropertiesType getProperties() {
        return referenceProperties;
    }
    
    public void setProperties(ReferencePropertiesType properties) {
        this.referenceProperties = properties;
    }

    public ReferenceParametersType getParameters() {
        return referenceParameters;
    }
    
    public void setParameters(ReferenceParametersType parameters) {     
        this.referenceParameters = parameters;
    }   

    public ServiceNameType getServiceName() {
        return serviceName;
    }
    
    public void setServiceName(ServiceNameType serviceName) {
        this.serviceName = serviceName;
    }
    
    /**
     * Prints only the non-null fields, one per line. Reference parameters and the ReferenceType
     * named values are left out. Properties are appended through their own toString, with no
     * label.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        if (address != null) {
            buf.append("Address: " + address);
            buf.append("\n");
        }
        if (portType != null) {
            buf.append("Port Type: " + portType);
            buf.append("\n");
        }
        if (serviceName != null) {
            buf.append("Service Name: " + serviceName);
            buf.append("\n");
            if (serviceName.getPort() != null) {
                buf.append("Port Name: " + serviceName.getPort());
                buf.append("\n");
            }
        }
        if (referenceProperties != null) {
            buf.append(referenceProperties);
        }
        return buf.toString();
    }

    /**
     * Compares the five fields of this class and requires the exact same runtime class, so a
     * ReplyTo and a FaultTo with identical fields are unequal. The named values held by
     * ReferenceType are not part of this comparison.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EndpointReferenceType that = (EndpointReferenceType) o;

        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (referenceParameters != null ? !referenceParameters.equals(that.referenceParameters) : that.referenceParameters != null) return false;
        if (portType != null ? !portType.equals(that.portType) : that.portType != null) return false;
        if (referenceProperties != null ? !referenceProperties.equals(that.referenceProperties) : that.referenceProperties != null) return false;
        if (serviceName != null ? !serviceName.equals(that.serviceName) : that.serviceName != null) return false;

        return true;
    }

    /**
     * Combines the same five fields as equals, using multiplier 29 and counting a null field as 0.
     * Example: with only an address whose hash is h, the result is h·29⁴.
     */
    public int hashCode() {
        int result;
        result = (address != null ? address.hashCode() : 0);
        result = 29 * result + (portType != null ? portType.hashCode() : 0);
        result = 29 * result + (serviceName != null ? serviceName.hashCode() : 0);
        result = 29 * result + (referenceProperties != null ? referenceProperties.hashCode() : 0);
        result = 29 * result + (referenceParameters != null ? referenceParameters.hashCode() : 0);
        return result;
    }
    
    /**
     * The superclass result must be an Axis EndpointReferenceType, or the cast throws. Each null
     * field here becomes null on the Axis object, and the port type is wrapped in an
     * AttributedQName.
     */
    protected Object getInternalRepresentation() throws Exception {
    	org.apache.axis.message.addressing.EndpointReferenceType ert = 
    		(org.apache.axis.message.addressing.EndpointReferenceType)super.getInternalRepresentation();
    	
    	ert.setAddress(address == null ? null :
    		(AttributedURI)address.getInternalRepresentation());
    	
    	ert.setParameters(referenceParameters == null ? null :
    		(org.apache.axis.message.addressing.ReferenceParametersType)
    				referenceParameters.getInternalRepresentation());
    	
    	ert.setPortType(portType == null ? null : new AttributedQName(portType));
    	
    	ert.setProperties(referenceProperties == null ? null : 
    		(org.apache.axis.message.addressing.ReferencePropertiesType)
    	        referenceProperties.getInternalRepresentation());
    	
    	ert.setServiceName(serviceName == null ? null :
    		(org.apache.axis.message.addressing.ServiceNameType)
    				serviceName.getInternalRepresentation());
    	
    	return ert;
    }
}
