/*
 * Bean serializer whose property descriptors come from SerFieldUtil, with the recursive flag
 * choosing which descriptor set is used. Both compliance checks are empty, so no constructor or
 * property contradictions are recorded. writeSchema temporarily swaps in the non-recursive
 * descriptors. updatePDs trims the descriptors to the fields the TypeDesc names before the base
 * update runs.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.WSDescriptor;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.description.FieldDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.utils.BeanPropertyDescriptor;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

public class AWSIFieldSerializer extends AWSIBeanSerializer
{


    public AWSIFieldSerializer(Class javaType, QName xmlType)
    {
        // Uses the class's registered TypeDesc and the non-recursive descriptor set.
        this(javaType, xmlType, TypeDesc.getTypeDescForClass(javaType),false);

    }

    public AWSIFieldSerializer(Class javaType, QName xmlType, TypeDesc typeDesc,boolean recursive)
    {
        super(javaType, xmlType, typeDesc, SerFieldUtil.getPropertyDescriptors(javaType,recursive));
    }

    public AWSIFieldSerializer(Class javaType, QName xmlType, TypeDesc typeDesc, BeanPropertyDescriptor[] propertyDescriptor)
    {
        super(javaType, xmlType, typeDesc, propertyDescriptor);
    }

    public AWSIFieldSerializer(Class javaType, QName xmlType, TypeDesc typeDesc,  WSDescriptor descriptor,boolean recursive)
    {
        super(javaType, xmlType, typeDesc, SerFieldUtil.getPropertyDescriptors(javaType,recursive),descriptor);
    }


    protected void checkConstructorCompliance(Class javaType, List contradictionsList)
    {
    }

    protected void checkPropertiesCompliance(Class javaType, List contradictionsList)
    {
    }


    public Element writeSchema(Class javaType, Types types) throws Exception
    {
        // The current descriptors are saved and restored in finally, so the serializer gets them
        // back even if writing the schema throws, while the schema itself always uses the
        // non-recursive set.
        BeanPropertyDescriptor[] bpd = propertyDescriptor;
        BeanPropertyDescriptor[] xbpd = SerFieldUtil.getPropertyDescriptors(javaType, false);
        propertyDescriptor = xbpd;
        try
        {
            return super.writeSchema(javaType, types);
        }
        finally
        {
            propertyDescriptor = bpd;
        }
    }
    protected void updatePDs(Class javaType)
        {
            if(typeDesc!=null)
          {   FieldDesc[] fds=typeDesc.getFields();
            // Filters only when the counts differ, keeping descriptors whose name matches a
            // TypeDesc field, in TypeDesc field order; for example, fields [id, name] with
            // descriptors [name, extra, id] give [id, name].
            if(fds!=null&&propertyDescriptor.length!=fds.length)
                {
                    List<BeanPropertyDescriptor> bpdList=new ArrayList<BeanPropertyDescriptor>();
                    for(int i=0;i<fds.length;i++)
                    {
                        for(BeanPropertyDescriptor fpd:propertyDescriptor)
                        {
                           if(fds[i]!=null&&fpd!=null&&fds[i].getFieldName().equals(fpd.getName()))
                           {
                               bpdList.add(fpd);
                           }
                        }
                    }
                    propertyDescriptor=  bpdList.toArray(new BeanPropertyDescriptor[0]);
                }
          }

            super.updatePDs(javaType);
        }
}
