/*
 * Serializes bean types whose property list comes from a CustomizedTypeRuntimeDescriptor instead
 * of plain bean introspection. Serialization uses every descriptor the runtime descriptor holds,
 * while schema writing and property verification use only its local descriptors. When construction
 * is customized, constructor checks go to the descriptor.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.CustomizedTypeDescriptor;
import mellano.awsi.generator.CustomizedTypeUtil;
import mellano.awsi.generator.WSDescriptor;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

public class AWSICustomizedTypeSerializer extends AWSIBeanSerializer{

	protected CustomizedTypeRuntimeDescriptor custDescriptor = null;

	public AWSICustomizedTypeSerializer(Class javaType,
								QName xmlType,
								TypeDesc typeDesc, 
								CustomizedTypeRuntimeDescriptor custDescriptor) {
		super(javaType, xmlType, typeDesc, custDescriptor.getBeanPropertyDescriptors().values().toArray(new BeanPropertyDescriptor[0]));
		this.custDescriptor = custDescriptor;
	}

	public AWSICustomizedTypeSerializer(Class javaType,
			QName xmlType,
			TypeDesc typeDesc, 
			CustomizedTypeRuntimeDescriptor custDescriptor,
			WSDescriptor descriptor) {
		super(javaType, xmlType, typeDesc, custDescriptor.getBeanPropertyDescriptors().values().toArray(new BeanPropertyDescriptor[0]), descriptor);
		this.custDescriptor = custDescriptor;
	}
	
	public Element writeSchema(Class javaType, Types types) throws Exception
	{
		// Write the schema from the local properties only, then restore the full list
		BeanPropertyDescriptor[] stored = this.propertyDescriptor;
		BeanPropertyDescriptor[] locals = custDescriptor.getLocalBeanPropertyDescriptors();
		this.propertyDescriptor = locals;
		try{
			return super.writeSchema(javaType, types);
		}
		finally{
			this.propertyDescriptor = stored;
		}
	}

	protected void checkConstructorCompliance(Class javaType, List<CheckResEntry> contradictionsList){
		if(custDescriptor.isConstructionCustomized()){
			// When customized construction is not allowed the check ends at once; when it is
			// allowed, reference links are verified against all properties and contradictionsList
			// is left unchanged.
			if(!custDescriptor.isConstructionAllowed())
				return;
			Map props = custDescriptor.getBeanPropertyDescriptors();
			custDescriptor.constructorRuntimeDescriptor.verifyReferenceLinks(props);
		}
		else
			super.checkConstructorCompliance(javaType, contradictionsList);
	}

	protected BeanPropertyDescriptor[] getVerifiedPropsList(Class type) throws Exception {
		BeanPropertyDescriptor[] result = null;
		// The type may be any type reached during verification, not only javaType; a customization
		// found for it in the WSDescriptor supplies its local properties, and otherwise the bean
		// rules apply.
		CustomizedTypeDescriptor custDescr = (this.descriptor == null ? null : CustomizedTypeUtil.findDescriptor(type, this.descriptor));
		if(custDescr != null){
			CustomizedTypeRuntimeDescriptor rundesc = CustomizedTypeRuntimeDescriptor.create(custDescr);
			result = rundesc.getLocalBeanPropertyDescriptors();
		}
		else
			result = super.getVerifiedPropsList(type);
		return result;
	}

	protected boolean isAllowedJBType(java.lang.Class clazz)
	{
		return isAllowedPropertyType(clazz);
	}
}
