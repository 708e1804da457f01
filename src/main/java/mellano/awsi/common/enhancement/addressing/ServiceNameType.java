/*
 * Holds a service QName and an optional port name, and converts both to and from the Axis
 * ServiceNameType. Equality and hashing cover both fields. Only the port has a setter, so the
 * QName is fixed once the object is constructed.
 */
package mellano.awsi.common.enhancement.addressing;

import javax.xml.namespace.QName;

public class ServiceNameType extends InternalableDataType {
    private String port = null;
    private QName qname = null;
	
    public ServiceNameType(QName qname) {
        this.qname = qname;
    }
    
    public ServiceNameType(QName qname, String port) {
    	this(qname);
    	this.port = port;
    }
    
    /**
     * Rebuilds the QName from just the namespace URI and the local part, so any prefix on the Axis
     * object is not kept.
     */
    protected ServiceNameType(
    		org.apache.axis.message.addressing.ServiceNameType that) {
    	
    	this(new QName(that.getNamespaceURI(), that.getLocalPart()), that.getPort());
    }
    
	public String getPort() {
		return port;
	}
	
	public void setPort(String port) {
		this.port = port;
	}
	
	public QName getQname() {
		return qname;
	}
	
	public boolean equals(Object o) {
		if( this == o ) return true;
		if( o == null || getClass() != o.getClass() ) return false;
		
		ServiceNameType that = (ServiceNameType) o;
		
		if( port != null ? !port.equals( that.port ) : that.port != null ) return false;
		if( qname != null ? !qname.equals( that.qname ) : that.qname != null ) return false;
		
		return true;
	} 
	
	/**
	 * The port is hashed first. Example: with port "p" and a null qname, the result is
	 * "p".hashCode() times 29.
	 */
	public int hashCode() {
		int result;
		result = (port != null ? port.hashCode() : 0);
		result = 29 * result + (qname != null ? qname.hashCode() : 0);
		return result;
	}
	
	/**
	 * Passes the QName and the port straight to the Axis constructor, nulls included.
	 */
	protected Object getInternalRepresentation() throws Exception {
		org.apache.axis.message.addressing.ServiceNameType that =
			new org.apache.axis.message.addressing.ServiceNameType(qname, port);
		
		return that;
	}
}
