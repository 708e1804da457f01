/*
 * Creates AWSICustomizedTypeSerializer instances for one bean type. The shared
 * CustomizedTypeRuntimeDescriptor is built lazily on the first request from the Java type and
 * whatever WSDescriptor is set by then, and later setWSDescriptor calls do not rebuild it.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.WSDescriptor;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.Serializer;

import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

public class AWSICustomizedTypeSerializerFactory extends BeanSerializerFactory implements WSDescriptorOwner {
	
	protected WSDescriptor wsDescriptor = null;
	
	protected volatile CustomizedTypeRuntimeDescriptor runtimeCustomizationDescriptor = null;

	public AWSICustomizedTypeSerializerFactory(Class javaType, QName xmlType)
	{
		super(javaType, xmlType);
	}

	public static SerializerFactory create(Class javaType, QName xmlType){
		return new AWSICustomizedTypeSerializerFactory(javaType, xmlType);
	}
	
	public WSDescriptor getWSDescriptor(){
		return this.wsDescriptor;
	}

	public void setWSDescriptor(WSDescriptor descriptor){
		wsDescriptor = descriptor;
	}
	
	public Serializer getSerializerAs(String mechanismType) throws JAXRPCException {
		return getGeneralPurpose(mechanismType);
	}

	protected org.apache.axis.encoding.Serializer getGeneralPurpose(String mechanismType) {
		// Double-checked locking on the volatile field; a failure in create is rethrown as
		// RuntimeException and leaves the field null, so the next call retries.
		if(runtimeCustomizationDescriptor == null){
			synchronized(this){
				if(runtimeCustomizationDescriptor == null){
					try{
						runtimeCustomizationDescriptor = CustomizedTypeRuntimeDescriptor.create(javaType, wsDescriptor);
					}
					catch(Throwable th){
						throw new RuntimeException(th);
					}
				}
			}
		}		
		// Each call returns a new serializer; unlike the deserializer factory, this one also
		// passes the WSDescriptor on, for property verification.
		org.apache.axis.encoding.Serializer ser = new AWSICustomizedTypeSerializer(
				javaType, xmlType, typeDesc, runtimeCustomizationDescriptor, wsDescriptor);
		return ser;
	}
}
