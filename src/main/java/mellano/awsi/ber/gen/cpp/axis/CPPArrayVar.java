/*
 * Generates C++ code for a Java array, held as a struct with a size field and an element pointer.
 * One component variable serves every element: it is renamed to the element expression and then
 * prints its own encode or decode code inside the loop, so pointer elements get the inherited NULL
 * handling. Byte arrays map to xsd__base64Binary and use __size and __ptr instead of m_Size and
 * m_Array.
 */
package mellano.awsi.ber.gen.cpp.axis;

import mellano.awsi.ber.gen.BERDescriptor;
import mellano.awsi.ber.gen.cpp.CPPBERHelper;
import mellano.awsi.ber.gen.cpp.CPPVar;

import java.io.PrintWriter;
import java.util.Map;

/**
 * Generates C++ array variables declaration and BERCodec class code.
 *
 */
public class CPPArrayVar extends CPPVar
{
    public static final String ARRAY_SUFFIX = "_Array";

    protected String type;
    protected CPPVar componentVar;


    public CPPArrayVar(BERDescriptor desc, String type, String name,
            boolean isArrayComponent, CPPVar componentVar)
    {
        super(desc, name,  isArrayComponent);

        this.type = type;
        this.componentVar = componentVar;
    }

    public CPPArrayVar(BERDescriptor desc, String name,
            boolean isArrayComponent, CPPVar componentVar)
    {
        // The struct type comes from the component, for example xsd__int_Array for an int
        // component.
        this(desc, componentVar.getArrayType(), name, isArrayComponent, componentVar);
    }

    public String getTypeName()
    {
        return type;
    }

    public String getArrayType()
    {
        return getDirectType() + ARRAY_SUFFIX;
    }

    public CPPVar getComponentVar()
    {
        return componentVar;
    }

    public String getSetNullValueExpression(String varName)
    {
        // Zeroes the whole struct, so a null array ends with size 0 and an all-zero pointer field.
        return "memset(&" + varName + ", 0, sizeof(" + getTypeName() + "))";
    }


    protected void writeFieldEncode(PrintWriter pw, String berContainer, String indent,
            Map includes) throws Exception
    {
        // Elements go into a new constructed container, which is added to the parent only after
        // the loop, so the array forms a single child of berContainer.
        String berContainerA = nextVar();
        pw.println(indent + "BERConstructed* " + berContainerA + " = new BERConstructed();");
        String i = nextVar();
        String arrayType = componentVar.getArrayType();
        String szName = "m_Size";
        String arrayName = "m_Array";
        if("xsd__base64Binary".equals(arrayType) || "xsd__hexBinary".equals(arrayType))
        {
            szName = "__size";
            arrayName = "__ptr";
        }

        pw.println(indent + "for(int " + i + " = 0; " + i + " < " + name + '.' + szName + "; " + i + "++)");
        pw.println(indent + '{');

        indent = CPPBERHelper.incIndent(indent);
        // Passing a real name also clears the component's declaration flag, so elements are never
        // redeclared. The component keeps this name after the call.
        componentVar.setName(name + '.' + arrayName + '[' + i + ']');
        componentVar.writeEncode(pw, berContainerA, indent, includes);
        indent = CPPBERHelper.decIndent(indent);

        pw.println(indent + "}");
        pw.println(indent + berContainer + "->addChild(" + berContainerA + ");");
    }

    protected void writeFieldDecode(PrintWriter pw , String berVar, String indent,
            Map includes) throws Exception
    {
        String vbera = nextVar();
        String varsz = nextVar();

        String arrayType = componentVar.getArrayType();
        String szName = "m_Size";
        String arrayName = "m_Array";
        if("xsd__base64Binary".equals(arrayType) || "xsd__hexBinary".equals(arrayType))
        {
            szName = "__size";
            arrayName = "__ptr";
        }

        pw.println(indent + "BERConstructed* " + vbera + " = (BERConstructed*)" + berVar + ';');
        // The element count comes from the number of children. With no children the code allocates
        // a zero-length array and the loop does not run.
        pw.println(indent + "int " + varsz + " = " + vbera + "->getChildrenCount();");
        // The allocation is printed before the loop because each iteration decodes into an element
        // of this array.
        pw.println(indent + name + '.' + arrayName + " = new " + componentVar.getDirectType() + '[' +
             varsz + "];");
        pw.println(indent + name + '.' + szName + " = " + varsz + ';');

        String i = nextVar();
        pw.println(indent + "for(int " + i + " = 0; " + i + " < " + varsz + "; " + i + "++)");
        pw.println(indent + '{');

        indent = CPPBERHelper.incIndent(indent);
        componentVar.setName(name + '.' + arrayName + '[' + i + ']');
        // The loop index also serves as the child index, so element i is read from child i.
        componentVar.writeDecode(pw, vbera, i, indent, includes);
        indent = CPPBERHelper.decIndent(indent);

        pw.println(indent + "}");
    }
}
