/*
 * Default factory that maps a Java type to the CPPVar subclass that generates its C++ code. Null
 * or void yields a void variable. For any other type the name is first adjusted so it does not
 * clash with the type name. Arrays then recurse on their component type, while primitives, boxed
 * types, String and the date types map to fixed classes. Every other class falls through to a
 * complex variable with its own codec.
 */
package mellano.awsi.ber.gen.cpp.axis;

import mellano.awsi.ber.gen.BERDescriptor;
import mellano.awsi.ber.gen.cpp.CPPVar;
import mellano.awsi.ber.gen.cpp.CPPVarFactory;
import mellano.awsi.ber.gen.java.JavaBERHelper;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

public class AXISCPPVarFactory extends CPPVarFactory
{
    public CPPVar createVar(BERDescriptor desc, Class javaType,
                    String varName, boolean isArrayComponent)
    {
        CPPVar cppVar = null;
        // This test comes first, so adjustVarName is never called with a null type.
        if((javaType == null) || (javaType == void.class))
            cppVar = new CPPVoidVar(desc, varName, isArrayComponent);
        else
        {
            varName = adjustVarName(javaType, varName);

            // Handle arrays. We will use one array type - CPPArrayVar
            // We use recursive call to create var for component type.
            // For example for given javaType byte[] we create CPPArrayVar
            // with componentType CPPByteVar
            boolean isArray = javaType.isArray();
            if(isArray)
            {
                Class componentType = javaType.getComponentType();
                // The component is created with a null name, so it gets a generated one, and it is
                // marked as an array component; CPPArrayVar later renames it to each element
                // expression. For int[][] this nests an array variable over an array variable over
                // an int variable.
                CPPVar componentVar = createVar(desc, componentType,
                                                null, true);
                cppVar =
                    new CPPArrayVar(desc, varName, isArrayComponent, componentVar);
            }
            // The switch to generate primitive CPPVar instances
            else if((javaType == byte.class) || (Byte.class == javaType))
            {
                cppVar = new CPPByteVar(desc, varName, isArrayComponent);
            }
            else if((javaType == boolean.class) || (Boolean.class == javaType))
            {
                cppVar = new CPPBoolVar(desc, varName, isArrayComponent);
            }
            else if((javaType == char.class) || (Character.class == javaType))
            {
                cppVar = new CPPCharVar(desc, varName, isArrayComponent);
            }
            else if((javaType == short.class) || (Short.class == javaType))
            {
                cppVar = new CPPShortVar(desc, varName, isArrayComponent);
            }
            else if((javaType == int.class) || (Integer.class == javaType))
            {
                cppVar = new CPPIntVar(desc, varName, isArrayComponent);
            }
            else if((javaType == long.class) || (Long.class == javaType) ||
                    (BigInteger.class == javaType))
            {
                // BigInteger shares the long mapping.
                cppVar = new CPPLongVar(desc, varName, isArrayComponent);
            }
            else if((javaType == float.class) || (Float.class == javaType))
            {
                cppVar = new CPPFloatVar(desc, varName, isArrayComponent);
            }
            else if((javaType == double.class) || (Double.class == javaType))
            {
                cppVar = new CPPDoubleVar(desc, varName, isArrayComponent);
            }
            else if((String.class  == javaType))
            {
                cppVar = new CPPStringVar(desc, varName, isArrayComponent);
            }
            else if(Date.class == javaType || Calendar.class == javaType)
                cppVar = new CPPDateTimeVar(desc, varName, isArrayComponent);
            else    // default is ComplexType
                cppVar = new CPPComplexVar(desc, varName, isArrayComponent, javaType);
        }

        return cppVar;
    }


    /**
     * Appends _Ref when the last member of the name equals the short class name of the type with
     * all array levels stripped. With type Address[] and the name "p->Address", the result is
     * "p->Address_Ref" if the short name is "Address". A null name is returned unchanged.
     */
    protected String adjustVarName(Class javaType, String varName)
    {
        // We try to prevent collision of varName with javaType
        if(varName != null)
        {
            int x1 = varName.lastIndexOf('.');
            if(x1 >= 0)
                x1++;

            int x2 = varName.lastIndexOf("->");
            if(x2 >= 0)
                x2 += 2;

            // The later separator wins. For "a.b->c" the dot gives 2 and the arrow gives 5, so "c"
            // is compared. When neither separator occurs, both values are -1 and the whole name is
            // used.
            int x = (x1 > x2) ? x1 : x2;
            String lastName;
            if(x < 0)
                lastName = varName;
            else
                lastName = varName.substring(x);

            Class cls = javaType;
            boolean isArr = cls.isArray();
            // Every array level is stripped, so String[][] is compared as String.
            while(isArr)
            {
                cls = cls.getComponentType();
                isArr = cls.isArray();
            }

            String type = JavaBERHelper.getShortClassName(cls);
            if(type.equals(lastName))
                varName += "_Ref";
        }
        return varName;
    }

};
