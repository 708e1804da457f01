/*
 * Creates AWSICustomizedTypeDeserializer instances for one bean type. The runtime customization
 * descriptor is built once, on the first request, from the Java type and the WSDescriptor set at
 * that moment, and every deserializer this factory returns shares it.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.WSDescriptor;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.Deserializer;

import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;

public class AWSICustomizedTypeDeserializerFactory extends BeanDeserializerFactory implements WSDescriptorOwner {

	protected WSDescriptor wsDescriptor = null;

	protected volatile CustomizedTypeRuntimeDescriptor runtimeCustomizationDescriptor = null;

	public AWSICustomizedTypeDeserializerFactory(Class javaType, QName xmlType)
	{
		super(javaType, xmlType);
	}

	public static DeserializerFactory create(Class javaType, QName xmlType){
		return new AWSICustomizedTypeDeserializerFactory(javaType, xmlType);
	}

	public WSDescriptor getWSDescriptor(){
		return this.wsDescriptor;
	}

	public void setWSDescriptor(WSDescriptor descriptor){
		wsDescriptor = descriptor;
	}

	public Deserializer getDeserializerAs(String mechanismType) throws JAXRPCException {
		// The mechanism type is passed on but is not consulted.
		return getGeneralPurpose(mechanismType);
	}
	
	protected org.apache.axis.encoding.Deserializer getGeneralPurpose(String mechanismType) {
		// Double-checked lazy init on a volatile field; if create throws, the field stays null,
		// the error is rethrown as RuntimeException and the next request tries again.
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
		org.apache.axis.encoding.Deserializer deser = new AWSICustomizedTypeDeserializer(
				javaType, xmlType, typeDesc, runtimeCustomizationDescriptor);
		return deser;
	}
}
