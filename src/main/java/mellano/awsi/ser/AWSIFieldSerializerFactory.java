/*
 * Produces AWSIFieldSerializer instances and decides their recursive flag. The flag comes from the
 * FieldSerDescriptor the WSDescriptor holds for the type. When no WSDescriptor is given, it comes
 * from an optional "_Helper" class. With neither source it stays false.
 */
package mellano.awsi.ser;

import mellano.awsi.generator.FieldSerDescriptor;
import mellano.awsi.generator.WSDescriptor;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.utils.ClassUtils;

public class AWSIFieldSerializerFactory extends AWSIBeanSerializerFactory
{
      /**
       * Read by getGeneralPurpose and passed to every serializer this factory builds.
       */
      protected boolean recursive=false;


    public static SerializerFactory create(Class javaType, QName xmlType)
    {
        return new AWSIFieldSerializerFactory(javaType, xmlType);
    }

    public AWSIFieldSerializerFactory(Class javaType, QName xmlType)
    {
        super(javaType, xmlType);
        init(javaType);
    }

    public AWSIFieldSerializerFactory(Class javaType, QName xmlType, WSDescriptor descriptor)
    {
        super(javaType, xmlType, descriptor);
        // With a descriptor that has no entry for the type, no helper lookup is made and recursive
        // stays false.
        if (descriptor != null)
        {
            FieldSerDescriptor fldSerDesc = descriptor.getFieldSerDescriptor(javaType);
            if (fldSerDesc != null)
            {
                init(javaType,fldSerDesc);
            }

        }
        else
        {
            init(javaType);
        }
    }

    protected void init(Class clazz)
    {
        FieldSerDescriptor fieldSerDescriptor = null;

        // Helper named after the type with "_Helper" appended, for example com.x.Order_Helper; any
        // failure to load or instantiate it leaves the descriptor null.
        String helperClass = clazz.getName() + "_Helper";
        try
        {
            Class helperclazz = ClassUtils.forName(helperClass);
            FieldSerDescriptOwner descowner = (FieldSerDescriptOwner) helperclazz.newInstance();
            fieldSerDescriptor = descowner.getDescriptor();
        }
        catch (java.lang.Throwable th)
        {
            //helper class is not required
        }

        init(clazz,fieldSerDescriptor);
    }

     protected void init(Class clazz,FieldSerDescriptor fieldSerDescriptor)
     {
        // A null descriptor means non-recursive.
        recursive= fieldSerDescriptor != null ? fieldSerDescriptor.isRecursive() : false;
     }
     protected Serializer getGeneralPurpose(String mechanismType)
     {
        Serializer ser =
                new AWSIFieldSerializer(javaType, xmlType, typeDesc, descriptor,recursive);
        return ser;
    }

}
